/*
 * Routes each app launch by the Firebase Auth session and then removes itself, so it never shows a
 * screen of its own.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Launcher: a signed-in user goes on to MainActivity, anyone else to LoginActivity.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing here keeps this empty screen off the back stack, so Back from the chosen
        // screen does not return to it.
        finish();
    }
}
