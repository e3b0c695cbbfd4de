package com.evveza.androidmatkaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UPIPayment {
    private static final String TAG = "UPIPayment";
    /**
     * The same code starts the payment and filters results in processPaymentResult, so the host
     * must pass it through unchanged.
     */
    private static final int UPI_PAYMENT_REQUEST_CODE = 123;
    
    /**
     * Package names of specific UPI apps used to target one app; ALL is a marker meaning "use the
     * chooser".
     */
    String AMAZON_PAY = "in.amazon.mShop.android.shopping";
    String BHIM_UPI = "in.org.npci.upiapp";
    String GOOGLE_PAY = "com.google.android.apps.nbu.paisa.user";
    String PHONE_PE = "com.phonepe.app";
    String PAYTM = "net.one97.paytm";
    String ALL = "ALL";

    /**
     * The payment is started from this activity, so the result arrives in its onActivityResult.
     */
    private final Activity activity;
    private UPIPaymentListener upiPaymentListener;

    public UPIPayment(Activity activity) {
        this.activity = activity;
    }

    public void setUPIPaymentListener(UPIPaymentListener listener) {
        this.upiPaymentListener = listener;
    }

    public void startPayment(Context context, String amount, String paymentappName, String upi) {
        String transactionNote = "";
        String payeeName = "";

        transactionNote = "checking out";
        // "TID" followed by the millisecond clock, so two calls within the same millisecond get
        // the same reference.
        String transactionId = "TID" + System.currentTimeMillis(); // Transaction ID from the current time
        payeeName = "Merchant";

        String paymentApp;
        // Maps the caller's app name to a package; any unknown name falls back to ALL.
        switch (paymentappName) {
            case "gpay":
                paymentApp = GOOGLE_PAY;
                break;
            case "phonepe":
                paymentApp = PHONE_PE;
                break;
            case "paytm":
                paymentApp = PAYTM;
                break;
            default:
                paymentApp = ALL;
                break;
        }
        // Every payment currently goes through the app chooser
        paymentApp = ALL;

        // The UPI deep-link keys are pa (payee address), pn (payee name), tn (note), am (amount),
        // cu (currency) and tr (reference); the Uri builder encodes each value.
        final Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", upi)
                .appendQueryParameter("pn", payeeName)
                .appendQueryParameter("tn", transactionNote)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .appendQueryParameter("tr", transactionId)
                .build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        Log.e("url", uri.toString());
        upiPayIntent.setData(uri);

        // Because paymentApp is set to ALL just above, this is the branch that runs.
        if (paymentApp.equals(ALL)) {
            Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
            // A null result means no installed app can handle the link, and the single-argument
            // error is reported.
            if (null != chooser.resolveActivity(activity.getPackageManager())) {
                activity.startActivityForResult(chooser, UPI_PAYMENT_REQUEST_CODE);
            } else {
                upiPaymentListener.onPaymentError("No UPI app found! Please install a UPI enabled app to continue.");
            }
        } else {
            // The targeted path uses the chooser if the chosen app is not installed.
            upiPayIntent.setPackage(paymentApp);
            if (null != upiPayIntent.resolveActivity(activity.getPackageManager())) {
                activity.startActivityForResult(upiPayIntent, UPI_PAYMENT_REQUEST_CODE);
            } else {
                Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
                if (null != chooser.resolveActivity(activity.getPackageManager())) {
                    activity.startActivityForResult(chooser, UPI_PAYMENT_REQUEST_CODE);
                } else {
                    upiPaymentListener.onPaymentError("No UPI app found! Please install a UPI enabled app to continue.");
                }
            }
        }
    }

    // Method to process UPI Payment Response if needed in the activity
    public void processPaymentResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to the host and are left alone.
        if (requestCode != UPI_PAYMENT_REQUEST_CODE) {
            return;
        }

        // Null data is reported as a cancellation whatever the resultCode is.
        if (data != null) {
            String resultStr = data.getStringExtra("response");
            
            if (resultCode == Activity.RESULT_OK) {
                if (resultStr != null) {
                    try {
                        Log.e(TAG, "Response: " + resultStr);
                        // Parse the "key=value&key=value" response string
                        Map<String, String> resMap = new HashMap<>();
                        // For example, "Status=SUCCESS&txnId=123" gives {Status=SUCCESS,
                        // txnId=123}; "a=" and "a=b=c" do not split into exactly two parts and are
                        // dropped.
                        String[] responseArray = resultStr.split("&");
                        for (String responseElement : responseArray) {
                            String[] keyValue = responseElement.split("=");
                            if (keyValue.length == 2) {
                                resMap.put(keyValue[0], keyValue[1]);
                            }
                        }

                        // Extract and clean status values
                        String transactionStatus = resMap.get("Status");
                        // Missing keys become "", so a reply with no Status falls through to the
                        // unknown-status case.
                        transactionStatus = transactionStatus != null ? transactionStatus.trim() : "";
                        
                        String transactionId = resMap.get("txnId");
                        transactionId = transactionId != null ? transactionId.trim() : "";
                        
                        String transactionRefId = resMap.get("txnRef");
                        transactionRefId = transactionRefId != null ? transactionRefId.trim() : "";
                        
                        String responseCode = resMap.get("responseCode");
                        responseCode = responseCode != null ? responseCode.trim() : "";

                        Log.e(TAG, "Parsed Response - Status: " + transactionStatus + 
                              ", TxnId: " + transactionId + 
                              ", TxnRef: " + transactionRefId + 
                              ", ResponseCode: " + responseCode);

                        // Check transaction status with exact matches
                        switch (transactionStatus) {
                            // Success is accepted in three casings, while "submitted" and
                            // "failure" match only in lowercase; "FAILURE" reaches the default
                            // case.
                            case "success":
                            case "Success":
                            case "SUCCESS":
                                // Success
                                UPIPaymentResponse successResponse = new UPIPaymentResponse(
                                    true,
                                    "Transaction successful",
                                    transactionId,
                                    transactionRefId,
                                    resultStr);
                                // The success response includes the raw reply string along with
                                // the parsed IDs.
                                upiPaymentListener.onPaymentSuccess(successResponse);
                                break;

                            case "submitted":
                                // Pending - Transaction is submitted but not yet complete
                                upiPaymentListener.onPaymentError("Transaction submitted but pending confirmation", resultStr);
                                break;

                            case "failure":
                                // Failed
                                upiPaymentListener.onPaymentError("Transaction failed", resultStr);
                                break;

                            default:
                                // If status is unknown
                                upiPaymentListener.onPaymentError("Transaction status unknown: " + transactionStatus, resultStr);
                                break;
                        }
                    } catch (Exception e) {
                        upiPaymentListener.onPaymentError("Error parsing response: " + e.getMessage(), resultStr);
                    }
                } else {
                    // resultStr is null here, so the raw-response argument is null.
                    upiPaymentListener.onPaymentError("No response data received", resultStr);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled the transaction
                upiPaymentListener.onPaymentError("Transaction cancelled by user");
            } else {
                // Some other activity result
                upiPaymentListener.onPaymentError("Transaction failed");
            }
        } else {
            // No result data returned
            upiPaymentListener.onPaymentError("Transaction cancelled");
        }
    }
}
