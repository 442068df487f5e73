/*
 * E-mail sign-in screen. attemptLogin checks both fields, then calls FirebaseAuth. On success it
 * records the session with Util.saveSign and replaces the whole task with MainActivity. A failed
 * sign-in only shows a toast and leaves the fields as they are.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in with e-mail and password. Success opens MainActivity as RegisterActivity does; the
 * register button opens RegisterActivity, whose Back comes back here.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmailText;
    private EditText mPassText;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailText = findViewById(R.id.login_email_text);
        mPassText = findViewById(R.id.login_pass_text);

        Button mLogin = findViewById(R.id.login_button);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button mRegister = findViewById(R.id.login_register_button);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // finish takes this screen off the stack, so a later return to it creates it
                // afresh.
                finish();
            }
        });

        // mAuth is set after the listeners are attached, but it is read only inside attemptLogin,
        // which cannot run before onCreate returns.
        mAuth = FirebaseAuth.getInstance();
    }

    private void attemptLogin() {
        // Both values are trimmed, so leading or trailing spaces in the password are dropped
        // before sign-in; "  abc  " is sent as "abc".
        String email = mEmailText.getText().toString().trim();
        String pass = mPassText.getText().toString().trim();

        // Email is checked first, so with both fields empty only the email field shows the error.
        if (TextUtils.isEmpty(email)) {
            mEmailText.setError(getString(R.string.error_field_required));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            mPassText.setError(getString(R.string.error_field_required));
            return;
        }

        mAuth.signInWithEmailAndPassword(email, pass)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Util.saveSign(getApplicationContext(), "session", "true");
                            Intent main = new Intent(getApplicationContext(), MainActivity.class);
                            // NEW_TASK with CLEAR_TASK clears the back stack, so Back from
                            // MainActivity does not return to this screen.
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(main);
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "E-mail ou senha inválidos.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
