/*
 * Shows the account being recovered by parsing the JSON string in the "recover" intent extra and
 * printing its name and mobile on two lines.
 */
package com.evveza.androidmatkaa;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReoverAccount extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reover_account);
        try {
            // Both keys must be present, as must valid JSON; otherwise JSONException is caught
            // below and the text view keeps its layout text.
            JSONObject account = new JSONObject(getIntent().getStringExtra("recover"));
            ((TextView) findViewById(R.id.account)).setText(account.getString("name") + "\n" + account.getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
