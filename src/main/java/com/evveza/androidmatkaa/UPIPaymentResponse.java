/*
 * Holds the result of one UPI payment: the success flag, a message, the transaction id and
 * reference id, and the raw response text. All of these are final, set once by the constructor and
 * only read back through getters.
 */
package com.evveza.androidmatkaa;

public class UPIPaymentResponse {
    private final boolean success;
    private final String message;
    private final String transactionId;
    private final String transactionRefId;
    private final String rawResponse;

    public UPIPaymentResponse(boolean success, String message, String transactionId, String transactionRefId, String rawResponse) {
        this.success = success;
        this.message = message;
        this.transactionId = transactionId;
        this.transactionRefId = transactionRefId;
        this.rawResponse = rawResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
