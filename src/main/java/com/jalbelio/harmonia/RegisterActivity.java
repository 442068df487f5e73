/*
 * Registers a new account only for people whose CPF appears in a pending-registration list kept in
 * the Firebase Realtime Database. The pending list under NewUsers is read once when the screen is
 * created. Pressing the register button checks every form field locally, then looks the CPF up in
 * that list, which sets the profile, group and pending entry id. Only then is a Firebase
 * Authentication account created, followed by a Users record, group links for some profiles, and
 * removal of the pending entry. A session flag is saved and the main screen replaces this task; on
 * any failure the form reappears with a message.
 */
package com.jalbelio.harmonia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.santalu.maskedittext.MaskEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate after the date field's click listener is set; the dialog reads it only
     * when the field is tapped, and by then it is set.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private EditText mNameText;
    private AutoCompleteTextView mEmailText;
    private MaskEditText mCpfText;
    private MaskEditText mPhoneText;
    private EditText mPassText;
    private EditText mRepassText;
    private TextView mDatePic;
    private String mName;
    private String mEmail;
    private String mCpf;
    private String mPhone;
    private String mDateOfBirth;
    private String mPass;
    /**
     * mProfile, mGroup and newUserID are filled by isCpfRequested from the matching pending entry
     * and read later by createUserDataBase.
     */
    private int mProfile;
    /**
     * Null until the one-time NewUsers read finishes, and stays null if that read is cancelled.
     */
    private List<NewUser> newUsers;
    private String newUserID;
    private View mFormView;
    private View mProgressView;
    private DatabaseReference rootReference;


    /**
     * Set only after the authentication account is created; createUserDataBase relies on it being
     * non-null.
     */
    private FirebaseUser mUser;
    //Firebase authentication
    private FirebaseAuth mAuth;
    //grupo do novo usuário, vindo do cadastro pendente
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        mNameText = findViewById(R.id.name_text);
        mEmailText = findViewById(R.id.email_text);
        mCpfText = findViewById(R.id.cpf_text);
        mPhoneText = findViewById(R.id.phone_text);
        mPassText = findViewById(R.id.pass_text);
        mRepassText = findViewById(R.id.repass_text);
        mDatePic = findViewById(R.id.date_pic);
        mDatePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens on today's date each time, not on a date chosen earlier.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(RegisterActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        mDateSetListener,
                        year,month,day);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // DatePicker months start at 0, so month index 2 is shown as 3; day and month have
                // no zero padding, giving text like 5/3/ followed by the year.
                String date = day+"/"+(month+1)+"/"+year;
                mDatePic.setText(date);

            }
        };

        mFormView = findViewById(R.id.register_form);
        mProgressView = findViewById(R.id.register_progress);
        Button mRegister = findViewById(R.id.register_button);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        mAuth = FirebaseAuth.getInstance();
        rootReference = FirebaseDatabase.getInstance().getReference();

        // Starts the asynchronous pending-list read; a register attempt made before it completes
        // finds no CPF match.
        getNewUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same route as the back key.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Back always goes to the login screen; finishAffinity closes this activity and the
        // activities below it in the task that share its affinity.
        startActivity(new Intent(this, LoginActivity.class));
        finishAffinity();
    }


    /**
     * Checks all fields in one pass so every error is shown at once, then starts the asynchronous
     * account creation only if none failed.
     */
    private void attemptRegister(){

        /* Reseting errors*/
        mNameText.setError(null);
        mEmailText.setError(null);
        mCpfText.setError(null);
        mPhoneText.setError(null);
        mPassText.setError(null);
        mRepassText.setError(null);
        mDatePic.setError(null);

        /* Storing values at the time of the register attempt. */
        mName = mNameText.getText().toString().trim();
        mEmail = mEmailText.getText().toString().trim();
        // Objects.requireNonNull turns null text from the mask field into an immediate
        // NullPointerException here.
        mCpf = Objects.requireNonNull(mCpfText.getText()).toString().trim();
        mPhone = Objects.requireNonNull(mPhoneText.getText()).toString().trim();
        mPass = mPassText.getText().toString().trim();
        String mRepass = mRepassText.getText().toString().trim();
        mDateOfBirth = mDatePic.getText().toString().trim();

        boolean cancel = false;
        // Later failing checks overwrite these, so the last failing field of each kind gets focus.
        // Plain fields win over the mask fields, and the date field is never focused.
        View focusText = null;
        MaskEditText focusMask = null;

        /* Check for a valid Name and set error
        *  if it is invalid to any of this confitions: Empty*/
        if(TextUtils.isEmpty(mName)){
            mNameText.setError(getString(R.string.error_field_required));
            focusText = mNameText;
            cancel = true;
        }

        /* Check for a valid Email and set error
         *  if it is invalid to any of this confitions: Empty or not valid */
        if(TextUtils.isEmpty(mEmail)){
            mEmailText.setError(getString(R.string.error_field_required));
            focusText = mEmailText;
            cancel = true;
        }else if(!isEmailValid(mEmail)){
            mEmailText.setError(getString(R.string.error_invalid_email));
            focusText = mEmailText;
            cancel = true;
        }

        /* Check for a valid CPF and set error
         *  if it is invalid to any of this confitions: Empty or not valid */
        if(TextUtils.isEmpty(mCpf)){
            mCpfText.setError(getString(R.string.error_field_required));
            focusMask = mCpfText;
            cancel = true;
        }else if (!isCpfValid(mCpf)){
            mCpfText.setError(getString(R.string.error_invalid_cpf));
            focusMask = mCpfText;
            cancel = true;
        }

        /* Check for a valid phone number and set error
         *  if it is invalid to any of this confitions: Empty or not valid */
        if(TextUtils.isEmpty(mPhone)){
            mPhoneText.setError(getString(R.string.error_field_required));
            focusMask = mPhoneText;
            cancel = true;
        }else if (!isPhoneValid(mPhone)){
            mPhoneText.setError(getString(R.string.error_invalid_phone));
            focusMask = mPhoneText;
            cancel = true;
        }

        /* Check for a valid DateOfBirth and set error
         *  if it is invalid to any of this confitions: Empty */
        if(TextUtils.isEmpty(mDateOfBirth)){
            mDatePic.setError(getString(R.string.error_field_required));
            cancel = true;
        }

        /* Check for a valid password and set error
         *  if it is invalid to any of this confitions: Empty or not valid */
        if(TextUtils.isEmpty(mPass)){
            mPassText.setError(getString(R.string.error_field_required));
            focusText = mPassText;
            cancel = true;
        }else if (isPasswordInvalid(mPass)){
            mPassText.setError(getString(R.string.error_invalid_password));
            focusText = mPassText;
            cancel = true;
        }
        /* Check for a valid ConfirmPassword and set error
         *  if it is invalid to any of this confitions: Empty or not valid */
        if(TextUtils.isEmpty(mRepass)){
            mRepassText.setError(getString(R.string.error_field_required));
            focusText = mRepassText;
            cancel = true;
        }else if(isPasswordInvalid(mRepass)){
            mRepassText.setError(getString(R.string.error_invalid_password));
            focusText = mRepassText;
            cancel = true;
        }
        /* Check if Password match and set error
         *  if it does not match */
        if(!confirmPassword(mPass,mRepass)){
            mRepassText.setError(getString(R.string.error_match_password));
            focusText = mRepassText;
            cancel = true;
        }

        /* if any error was found*/
        if (cancel) {
            if (focusText != null) {
                /* It will focus a field with error.*/
                focusText.requestFocus();
            }else if (focusMask != null) {
                /* It will focus a field with error.*/
                focusMask.requestFocus();
            }
            /* There is no error, review by predefined cases*/
        } else {
            /* Show a progress spinner, and kick off the
             * user register attempt.*/
            showProgress(true);
            // The CPF lookup comes before any account is created, so an unknown CPF never leaves
            // an authentication account behind.
            if(isCpfRequested(mCpf)){
                createUserAuthentication();
            }else {
                showProgress(false);
                Toast.makeText(getApplicationContext(),"CPF não encontado.",Toast.LENGTH_SHORT).show();

            }
        }
    }



    private boolean isEmailValid(String email){
        // Only checks for an @ anywhere in the text, so a value such as a@ passes.
        return email.contains("@");
    }

    private boolean isCpfValid(String cpf){
        return Util.validateCPF(cpf);
    }

    private boolean isPhoneValid(String phone){
        // Compares the whole trimmed text returned by the mask field against 15 characters; any
        // other length fails.
        return (phone.length()==15);
    }

    private boolean isPasswordInvalid(String password){
        // Six characters after trimming is the minimum; five fails.
        return (password.length()<6);
    }

    private boolean confirmPassword(String pass, String repass) {
        return pass.equals(repass);
    }

    /**
     * Shows the progress UI and hides the register form.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set at once and set again when the fade ends, so each view ends up visible
        // or gone to match show.
        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private boolean isCpfRequested(String cpf){
        boolean result = false;
        // pending registrations not loaded yet
        if(newUsers == null){
            return false;
        }
        // The loop does not stop at a match, so if several pending entries share the CPF, the last
        // one sets the profile, group and pending id.
        for(NewUser newUser: newUsers){
            if(cpf.equals(newUser.getCpf())){
                mProfile = newUser.getProfile();
                // Built from the pending entry's group fields with true as the third argument; it
                // is written to the database later, only for profiles 3 to 5.
                mGroup = new Group(newUser.getGroupId(),newUser.getGroupName(),true);
                result = true;
                newUserID = newUser.getId();
            }
        }

        return result;
    }


    private void getNewUsers(){
        rootReference.child("NewUsers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The list is rebuilt from the snapshot each time this callback runs.
                newUsers = new ArrayList<>();

                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    NewUser newUser = postSnapshot.getValue(NewUser.class);
                    newUsers.add(newUser);
                }
            }

            // On cancellation newUsers keeps its previous value, which is null on first load, so
            // every CPF lookup fails.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void removeNewUser(String newUserID){
        // Deletes the pending entry by id after a successful registration; only a failure is
        // reported to the user.
        rootReference.child("NewUsers").child(newUserID).removeValue()
                .addOnCompleteListener( new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(),"falha ao tentar excluir no banco de dados",Toast.LENGTH_SHORT).show();
                        }
                    }
                } );
    }


    private void createUserAuthentication(){

        // Uses the email and password captured by attemptRegister; the listener is registered with
        // this activity as its host.
        mAuth.createUserWithEmailAndPassword(mEmail,mPass)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // User created, store its data in the database
                            mUser = mAuth.getCurrentUser();
                            // The database record is written only after the account exists, since
                            // it is keyed by the new uid.
                            createUserDataBase();

                        } else {
                            // If user creation fails, display a message to the user.
                            showProgress(false);
                            Toast.makeText(RegisterActivity.this, "Falha na autenticação. Por favor verifique seus dados e tente novamente.",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    private void createUserDataBase() {
        // The record stores the checked form values plus the profile found by the CPF lookup.
        User user = new User(mUser.getUid(),mName,mEmail,mCpf,mPhone,mDateOfBirth,mProfile,true,"default");
        rootReference.child("Users").child(mUser.getUid()).setValue(user)
                .addOnCompleteListener( new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(),"Ok. Cadatrado!",Toast.LENGTH_SHORT).show();
                            // Only profiles 3, 4 and 5 are linked to the pending group, in both
                            // directions: the group under the user's UserGroups entry and the uid
                            // under the group's GroupUsers entry.
                            if(mProfile == 3||mProfile == 4||mProfile == 5){
                                rootReference.child("UserGroups").child(mUser.getUid())
                                        .child("groups").child(mGroup.getId()).setValue(mGroup);
                                rootReference.child("GroupUsers").child(mGroup.getId()).child("users")
                                        .child(mUser.getUid()).setValue(mUser.getUid());
                            }
                            // The group writes above are not awaited; the pending entry is removed
                            // and the main screen opened straight away.
                            removeNewUser(newUserID);
                            showMain();
                        }else {
                            // The account without its profile is removed, so the same email can register again.
                            mUser.delete();
                            showProgress(false);
                            Toast.makeText(getApplicationContext(),"falha ao tentar incluir no banco de dados",Toast.LENGTH_SHORT).show();
                        }
                    }
                } );
    }

    private void showMain() {
        // Stores a session flag of true through Util.saveSign before leaving.
        Util.saveSign(getApplicationContext(), "session", "true");
        showProgress(false);
        Intent log = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes the main screen the root of a fresh task, so back cannot
        // return to this form.
        log.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(log);
        finish();
    }
}
