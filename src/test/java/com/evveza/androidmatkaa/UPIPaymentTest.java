/*
 * Tests UPIPayment through a listener that records each callback as a single string with its
 * fields joined by "|", so every assertion compares one line. The tests cover starting a payment,
 * which needs a resolvable chooser, and reading results by request code, result code and the
 * Status in the response text.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UPIPaymentTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so the activity, payment and heard list start
     * fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final UPIPayment payment = new UPIPayment(activity);

    {
        // This instance initializer runs after the field initializers above, so payment already
        // exists when the listener is attached.
        payment.setUPIPaymentListener(new UPIPaymentListener() {
            @Override
            public void onPaymentSuccess(UPIPaymentResponse r) {
                heard.add(r.isSuccess() + "|" + r.getMessage() + "|" + r.getTransactionId() + "|" + r.getTransactionRefId() + "|" + r.getRawResponse());
            }

            @Override
            public void onPaymentError(String error) {
                heard.add(error);
            }

            @Override
            public void onPaymentError(String error, String rawResponse) {
                heard.add(error + "|" + rawResponse);
            }
        });
    }

    @Test
    public void startPaymentGoesThroughTheChooser() {
        payment.startPayment(activity, "10.00", "gpay", "shop@upi");
        // At first Robolectric resolves no activity for the chooser intent, so the payment reports
        // that no UPI app exists and starts nothing.
        assertEquals("No UPI app found! Please install a UPI enabled app to continue.", heard.get(0));
        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.getNextStartedActivity());

        ComponentName chooser = new ComponentName("android", "android.ChooserActivity");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering a chooser activity with a default-category filter makes the chooser intent
        // resolvable.
        pm.addActivityIfNotPresent(chooser);
        pm.addIntentFilterForActivity(chooser, filter);
        payment.startPayment(activity, "10.00", "gpay", "shop@upi");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // 123 is the request code that processPaymentResult later accepts; code 7 is ignored.
        assertEquals(123, started.requestCode);
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        // The link carries the payee percent-encoded (@ as %40), the amount, INR and a reference
        // beginning with TID; only this prefix is checked.
        assertTrue(target.getDataString(), target.getDataString().startsWith("upi://pay?pa=shop%40upi&pn=Merchant&tn=checking%20out&am=10.00&cu=INR&tr=TID"));
        // The second start adds no further callback.
        assertEquals(1, heard.size());
    }

    /**
     * Clears heard, feeds in one result and returns the first callback, or null if none came.
     */
    private String result(int requestCode, int resultCode, Intent data) {
        heard.clear();
        payment.processPaymentResult(requestCode, resultCode, data);
        return heard.isEmpty() ? null : heard.get(0);
    }

    private String ok(String response) {
        return result(123, Activity.RESULT_OK, new Intent().putExtra("response", response));
    }

    @Test
    public void paymentResultIsReadByStatus() {
        String raw = "txnId=T1&txnRef=R1&Status=SUCCESS&responseCode=00";
        // With Status=SUCCESS, txnId and txnRef are parsed out and the raw text is kept; every
        // other status goes to the two-argument error callback.
        assertEquals("true|Transaction successful|T1|R1|" + raw, ok(raw));
        assertEquals("Transaction submitted but pending confirmation|Status=submitted", ok("Status=submitted"));
        assertEquals("Transaction failed|Status=failure", ok("Status=failure"));
        assertEquals("Transaction status unknown: odd|Status=odd", ok("Status=odd"));
        // A RESULT_OK intent without a response extra reports its raw response as null.
        assertEquals("No response data received|null", result(123, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void paymentResultWithoutAnAnswer() {
        // Without response data only the one-argument error is called: RESULT_CANCELED gives
        // cancelled, another code such as 5 gives failed, and null data gives cancelled.
        assertEquals("Transaction cancelled by user", result(123, Activity.RESULT_CANCELED, new Intent()));
        assertEquals("Transaction failed", result(123, 5, new Intent()));
        assertEquals("Transaction cancelled", result(123, Activity.RESULT_OK, null));
        // A request code other than 123 produces no callback at all.
        assertNull(result(7, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS")));
    }
}
