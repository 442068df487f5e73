/*
 * Password change screen. attemptChange trims and checks both fields, then asks FirebaseAuth to
 * update the signed-in user's password. A toast reports the outcome either way, and the screen
 * closes only on success.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Changes the signed-in user's password, with RegisterActivity's rules: at least 6 characters and
 * the repeat equal.
 */
public class PasswordInternalActivity extends AppCompatActivity {

    private EditText mPassText;
    private EditText mRepassText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_internal);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mPassText = findViewById(R.id.password_new_text);
        mRepassText = findViewById(R.id.password_repeat_text);

        Button mSave = findViewById(R.id.password_save_button);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptChange();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Trimming happens before both checks: " abcdef " passes as the six-character "abcdef", and
     * "abcdef " matches a repeat of "abcdef".
     */
    private void attemptChange() {
        String pass = mPassText.getText().toString().trim();
        String repass = mRepassText.getText().toString().trim();

        // Length is checked first, so a short password shows only that error even when the repeat
        // also differs; "abc12", with 5 characters, is rejected.
        if (pass.length() < 6) {
            mPassText.setError(getString(R.string.error_invalid_password));
            return;
        }
        if (!pass.equals(repass)) {
            mRepassText.setError(getString(R.string.error_match_password));
            return;
        }

        // getCurrentUser must be non-null, so this screen needs a signed-in user. Firebase can
        // refuse the update, for example when the sign-in is not recent, and that ends in the
        // failure toast.
        FirebaseAuth.getInstance().getCurrentUser().updatePassword(pass)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Ok. Senha alterada!",
                                    Toast.LENGTH_SHORT).show();
                            // On failure the screen stays open with the typed values.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "falha ao tentar alterar a senha",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
