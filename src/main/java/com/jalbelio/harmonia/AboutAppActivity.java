/*
 * Shows the about screen with the version name of the running build. It also turns on the action
 * bar's up arrow, and pressing it acts like the back key.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's name and version.
 */
public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView mVersion = findViewById(R.id.about_version_text);
        // The label is built from BuildConfig.VERSION_NAME, so it follows each release without any
        // change to the layout.
        String version = "Versão " + BuildConfig.VERSION_NAME;
        mVersion.setText(version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
