/*
 * Drives the MPIN login screen by hand under Robolectric for the mobile given in -Dmobile, then
 * prints whether Forgot MPIN is shown. If -Dmpin is set, it also submits that MPIN and prints the
 * first outcome seen: a started activity, a dialog message, a toast or a field error.
 */
package com.evveza.androidmatkaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The host's part: Robolectric is the device here; this opens the app's launcher screen.
// mvn -q test -Dtest=Launch -Dmobile=9876543210 -Dmpin=1234
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The screen sends ANDROID_ID as deviceId (MpinLoginTest checks this), so a fixed value
        // gives the server a known device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launch-device");
        // starting=1 takes the app-start path, which opens MainActivity on success; without it the
        // screen returns a result instead.
        Intent in = new Intent(app, Mpin_new_login.class).putExtra("starting", "1").putExtra("mobile", System.getProperty("mobile"));
        Mpin_new_login a = Robolectric.buildActivity(Mpin_new_login.class, in).setup().get();
        EditText mpin = a.findViewById(R.id.mpin);
        boolean forgot = a.findViewById(R.id.forgot_button).getVisibility() == View.VISIBLE;
        System.out.println("MPIN screen: field '" + mpin.getText() + "', Forgot MPIN " + (forgot ? "shown" : "hidden"));
        String pin = System.getProperty("mpin");
        // Without -Dmpin the run only reports the screen's first state.
        if (pin == null) {
            return;
        }
        mpin.setText(pin);
        a.findViewById(R.id.submit).performClick();
        // Validation errors such as an empty or three-digit PIN are set during the click itself,
        // so no waiting is needed for them.
        String outcome = mpin.getError() == null ? null : "field error: " + mpin.getError();
        // Polls up to 200 times at 50 ms each, about 10 s in all, and idles the main looper each
        // round so the login request's callback can post. If nothing appears in that time the
        // outcome prints as null.
        for (int i = 0; i < 200 && outcome == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (next != null) {
                outcome = "opened " + next.getComponent().getShortClassName();
            } else if (dialog != null) {
                outcome = "dialog: " + ((TextView) dialog.findViewById(R.id.msg)).getText();
            } else if (ShadowToast.getLatestToast() != null) {
                outcome = "toast: " + ShadowToast.getTextOfLatestToast();
            }
        }
        System.out.println(outcome);
    }
}
