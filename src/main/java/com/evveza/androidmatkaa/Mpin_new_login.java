/*
 * Unlocks the app with either a fingerprint or a 4-digit MPIN checked by the server. onCreate
 * reads the optional "starting" extra, loads preferences and wires the views. It then makes a
 * 30-character session token and opens the biometric prompt at once, so the prompt and the MPIN
 * form run side by side and whichever succeeds first ends the activity. Submitting a 4-character
 * MPIN saves the session token to preferences and POSTs it with the device id, the MPIN and the
 * "mobile" extra. On a "success" of "1" the activity stores the login data, clears the app lock
 * and opens MainActivity.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class Mpin_new_login extends AppCompatActivity {
    EditText mpin;
    TextView submit;
    SharedPreferences preferences;
    /**
     * Stays "" when the activity is opened as a lock screen for a result; any other value means it
     * must start MainActivity itself after unlocking.
     */
    String starting = "";


    private LinearLayout forgotButton;
    /**
     * Regenerated on each onCreate, saved to preferences on submit, and sent as the "session"
     * parameter, so the stored and sent values match.
     */
    String session = "";
    /**
     * 36 characters in all, ten digits and 26 lowercase letters; each index is drawn uniformly, so
     * their order does not matter.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin_new_login);


        // Overwrites the "" default only when the extra exists, so a missing extra keeps the
        // lock-screen behaviour.
        if (getIntent().hasExtra("starting")) {
            starting = getIntent().getStringExtra("starting");
        }

        // Mode 0 is private mode; this must run before initViews, which reads the stored "mpin".
        preferences = getSharedPreferences(constant.prefs, 0);
        initViews();
        session = getRandomString(30);


        // The main executor runs the callbacks on the UI thread, where the Toasts, startActivity
        // and finish below must run.
        Executor executor = ContextCompat.getMainExecutor(Mpin_new_login.this);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Also fires when the user taps the Cancel button; the MPIN form stays usable
                // afterwards.
                Toast.makeText(Mpin_new_login.this, "Not able to authenticate fingerprint", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // An empty starting means a caller is waiting for a result, so the lock is passed
                // back instead of starting a new screen.
                if (starting.equals("")) {
                    Application.setIsLocked(false);
                    Intent returnIntent = new Intent();
                    // The caller reads the "result" extra and expects "lock_passed".
                    returnIntent.putExtra("result", "lock_passed");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Application.setIsLocked(false);
                    Intent in = new Intent(getApplicationContext(),
                            MainActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    finish();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Called for each finger that is not recognised while the prompt stays open, so
                // this toast can appear several times.
                super.onAuthenticationFailed();
                Toast.makeText(Mpin_new_login.this, "Not able to authenticate fingerprint", Toast.LENGTH_SHORT).show();
            }


        });
        // BiometricPrompt requires negative button text when device credentials are not allowed,
        // and build() throws without it.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock app")
                .setDescription("Use your fingerprint to login ")
                .setNegativeButtonText("Cancel")
                .build();
        biometricPrompt.authenticate(promptInfo);


    }


    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Each of the n characters is picked by a SecureRandom.nextInt(36) index into
     * ALLOWED_CHARACTERS, so a length of 30 gives 36^30 possible tokens.
     */
    private static String getRandomString(int sizeOfRandomString) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }


    private void initViews() {
        mpin = findViewById(R.id.mpin);
        forgotButton = findViewById(R.id.forgot_button);

        submit = findViewById(R.id.submit);

        // The forgot option appears only once an MPIN has been stored by an earlier successful
        // login.
        if (!preferences.getString("mpin", "").equals("")) {
            forgotButton.setVisibility(View.VISIBLE);
            forgotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missing preference keys become "", so the recovery screen always receives
                    // all three fields.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("mobile", getSharedPreferences(constant.prefs, 0).getString("mobile", ""));
                        jsonObject.put("name", getSharedPreferences(constant.prefs, 0).getString("name", ""));
                        jsonObject.put("session", getSharedPreferences(constant.prefs, 0).getString("session", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The recovery data travels as a JSON string in the "recover" extra.
                    startActivity(new Intent(Mpin_new_login.this, ReoverAccount.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("recover", jsonObject.toString()));
                }
            });
        }

        submit.setOnClickListener(view -> {
            String pin = mpin.getText().toString();
            // Only the length is checked here, so any 4-character entry is sent to the server.
            if (pin.length() == 4) {
                SharedPreferences.Editor editor = getSharedPreferences(constant.prefs, 0).edit();
                // The token is saved before the request so the stored value is the same one
                // getParams sends.
                editor.putString("session", session).apply();
                apicall();
            } else {
                mpin.setError("Enter Valid Mpin");
            }
        });
    }

    /**
     * Creates a new request queue on each call and posts form parameters; the reply must be JSON
     * with a "success" field.
     */
    private void apicall() {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "login_mpin.php",
                response -> {
                    Log.e("response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with no "success" key makes getString throw, which ends in the
                        // "Something went wrong" toast.
                        if (jsonObject.getString("success").equals("1")) {
                            preferences.edit().putString("mpin", mpin.getText().toString().trim()).apply();
                            preferences.edit().putString("is_pin_asked", "true").apply();
                            preferences.edit().putString("mobile", "true").apply();

                            SharedPreferences.Editor editor = getSharedPreferences(constant.prefs, 0).edit();
                            // The stored "mobile" ends up holding the server's "user" value,
                            // because this write comes after the earlier one.
                            editor.putString("mobile", jsonObject.getString("user")).apply();
                            Application.setIsLocked(false);

                            Intent in = new Intent(getApplicationContext(),
                                    MainActivity.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            finish();
                        } else {

                            // Inside the lambda, this is the activity, which the dialog needs as
                            // its context.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                            LayoutInflater inflater2 = LayoutInflater.from(this);
                            View v2 = inflater2.inflate(R.layout.msg_dialog_error, null);
                            TextView close = v2.findViewById(R.id.close);
                            TextView msg = v2.findViewById(R.id.msg);
                            msg.setText("MPin does not match !!");
                            builder1.setView(v2);
                            // Because the dialog cannot be cancelled, only the close view
                            // dismisses it.
                            builder1.setCancelable(false);

                            AlertDialog alert11 = builder1.create();
                            close.setOnClickListener(v1 -> alert11.dismiss());
                            // The transparent window background lets the custom layout's own
                            // background show.
                            alert11.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            alert11.show();
                            // Clears the field so the user can try again.
                            mpin.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Something went wrong !", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers network and HTTP errors.
                        error.printStackTrace();
                        Toast.makeText(Mpin_new_login.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // ANDROID_ID identifies the device to the server.
                params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                params.put("mpin", mpin.getText().toString());
                // The mobile number comes from the launching intent, not from preferences.
                params.put("mobile", getIntent().getStringExtra("mobile"));

                params.put("session", session);
                // Only the key names are logged.
                Log.e("params", "" + params.keySet());

                return params;
            }
        };
        // Sets an initial timeout of 0 and keeps Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
