/*
 * Tests the MPIN login screen against an in-process HTTP server that answers login_mpin.php with a
 * canned body set by each test. Each test opens the screen for mobile 9876543210, then checks the
 * request body, the saved preferences, the started activity, the dialog or the toast. Before every
 * test constant.prefix is pointed at that server's port and ANDROID_ID is fixed, so the request's
 * target and its deviceId are both known.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MpinLoginTest {
    /**
     * These are the same preferences the screen reads and writes, named by constant.prefs and
     * opened with mode 0 (private).
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(constant.prefs, 0);
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile; it stays
     * null until a request arrives, which lets tests assert that nothing was sent.
     */
    private volatile String request;
    /**
     * The body for the next request, which each test sets before submitting.
     */
    private String answer;

    @Before
    public void serve() throws Exception {
        // Port 0 takes any free port; the chosen port is read back below for constant.prefix.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/login_mpin.php", exchange -> {
            // The raw form body is kept so tests can look for the mpin=, mobile=, deviceId= and
            // session= pairs in it.
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // constant.prefix is a shared static, so each test resets it here;
        // answersOtherThanJsonOrNoneGiveToasts later moves it to a dead port.
        constant.prefix = "http://localhost:" + server.getAddress().getPort() + "/";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Builds the screen through setup() with mobile 9876543210; a null starting leaves the extra
     * out, which selects the unlock path that finishes with a result.
     */
    private Mpin_new_login open(String starting) {
        Intent in = new Intent(app, Mpin_new_login.class).putExtra("mobile", "9876543210");
        if (starting != null) {
            in.putExtra("starting", starting);
        }
        return Robolectric.buildActivity(Mpin_new_login.class, in).setup().get();
    }

    /**
     * Types the pin, clicks submit, then waits up to about 10 s (200 rounds of 50 ms) with the
     * main looper idled each round, until the screen finishes or a dialog or toast appears. It
     * returns even if none does, so the caller's asserts report the failure.
     */
    private EditText submit(Mpin_new_login a, String pin) throws InterruptedException {
        EditText field = a.findViewById(R.id.mpin);
        field.setText(pin);
        a.findViewById(R.id.submit).performClick();
        BooleanSupplier answered = () -> a.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null;
        for (int i = 0; i < 200 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return field;
    }

    @Test
    public void startShowsForgotOnlyWithSavedMpinButNeverTheMpin() {
        Mpin_new_login a = open("1");
        assertEquals(View.GONE, a.findViewById(R.id.forgot_button).getVisibility());
        // apply() updates the in-memory preferences at once, so the next open sees the saved mpin.
        prefs.edit().putString("mpin", "1234").apply();
        a = open("1");
        EditText field = a.findViewById(R.id.mpin);
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.forgot_button).getVisibility());
        a.findViewById(R.id.submit).performClick();
        assertEquals("Enter Valid Mpin", field.getError().toString());
        assertNull(request);
    }

    @Test
    public void rightMpinLogsIn() throws Exception {
        answer = "{\"success\":\"1\",\"user\":\"9876543210\"}";
        Mpin_new_login a = open("1");
        submit(a, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The session is read back from prefs, so the check holds for whatever value the screen
        // stored and sent.
        for (String field : new String[]{"mpin=1234", "mobile=9876543210", "deviceId=device-1", "session=" + prefs.getString("session", "?")}) {
            assertTrue(request, request.contains(field));
        }
        // A successful login saves the mpin and mobile.
        assertEquals("1234", prefs.getString("mpin", ""));
        assertEquals("9876543210", prefs.getString("mobile", ""));
    }

    @Test
    public void wrongMpinShowsDialog() throws Exception {
        answer = "{\"success\":\"0\"}";
        EditText field = submit(open("1"), "1111");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MPin does not match !!", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // The wrong PIN is cleared from the field.
        assertEquals("", field.getText().toString());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shortMpinIsRefused() {
        Mpin_new_login a = open("1");
        EditText field = a.findViewById(R.id.mpin);
        field.setText("123");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Enter Valid Mpin", field.getError().toString());
        assertNull(request);
    }

    @Test
    public void answersOtherThanJsonOrNoneGiveToasts() throws Exception {
        answer = "<html>";
        submit(open("1"), "1234");
        assertEquals("Something went wrong !", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        int port;
        // Binding port 0 and closing the socket yields a port with nothing listening, so the next
        // request fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        constant.prefix = "http://localhost:" + port + "/";
        submit(open("1"), "1234");
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingerprintAtStartOpensMainActivity() {
        Mpin_new_login a = open("1");
        // Robolectric's biometric shadow completes the prompt the screen opened; idling the looper
        // then delivers the callback.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fingerprintUnlockReturnsLockPassed() {
        Mpin_new_login a = open(null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        // On the unlock path a fingerprint success returns RESULT_OK with result=lock_passed
        // instead of opening MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("lock_passed", shadowOf(a).getResultIntent().getStringExtra("result"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fingerprintErrorShowsToast() {
        Mpin_new_login a = open("1");
        // An authentication error leaves the screen open and only shows a toast.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "no sensor");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not able to authenticate fingerprint", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotOpensRecoverAccount() throws Exception {
        // The recover JSON is built from these saved values, and ReoverAccount is then opened with
        // that same intent to check what it displays.
        prefs.edit().putString("mpin", "1234").putString("mobile", "9876543210").putString("name", "Ravi").putString("session", "s1").apply();
        open("1").findViewById(R.id.forgot_button).performClick();
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(ReoverAccount.class.getName(), in.getComponent().getClassName());
        JSONObject recover = new JSONObject(in.getStringExtra("recover"));
        assertEquals("9876543210", recover.getString("mobile"));
        assertEquals("Ravi", recover.getString("name"));
        assertEquals("s1", recover.getString("session"));
        ReoverAccount screen = Robolectric.buildActivity(ReoverAccount.class, in).setup().get();
        assertEquals("Ravi\n9876543210", ((TextView) screen.findViewById(R.id.account)).getText().toString());
    }
}
