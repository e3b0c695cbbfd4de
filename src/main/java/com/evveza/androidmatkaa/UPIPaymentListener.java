/*
 * Callbacks for a UPI payment outcome, with errors reported optionally alongside the raw reply.
 */
package com.evveza.androidmatkaa;

public interface UPIPaymentListener {
    void onPaymentSuccess(UPIPaymentResponse response);
    void onPaymentError(String error);
    void onPaymentError(String error, String rawResponse);
}
