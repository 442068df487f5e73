/*
 * Fills a details popup for one user only from string extras, with no database read, and binds a
 * switch that writes the user's status back. The Users/<ID> reference is built once in onCreate.
 * Each later toggle writes a Boolean under it and shows a toast when the write finishes. Missing
 * extras leave their fields empty, while PROFILE and STATUS go through string handling first.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Popup with one user's details, all read from the extras UsersActiveFragment sends. The switch
 * writes Users/<ID>/status.
 */
public class UsersPopupActivity extends Activity {

    /**
     * Set once in onCreate from the ID extra; changeStatusUserDataBase relies on it.
     */
    private DatabaseReference mUserDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_popup);

        Button close = findViewById(R.id.user_close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CircleImageView mImage = findViewById(R.id.selected_user_image);
        TextView mName = findViewById(R.id.selected_user_name_text);
        TextView mEmail = findViewById(R.id.selected_user_email_text);
        TextView mCpf = findViewById(R.id.selected_user_cpf_text);
        TextView mPhone = findViewById(R.id.selected_user_phone_text);
        TextView mDateOfBirth = findViewById(R.id.selected_user_dateofbirth_text);
        TextView mProfile = findViewById(R.id.selected_user_profile_text);
        final Switch mStatus = findViewById(R.id.active_user_switch);

        mName.setText(getIntent().getStringExtra("NAME"));
        mEmail.setText(getIntent().getStringExtra("EMAIL"));
        mCpf.setText(getIntent().getStringExtra("CPF"));
        mPhone.setText(getIntent().getStringExtra("PHONE"));
        mDateOfBirth.setText(getIntent().getStringExtra("DATEOFBIRTH"));
        // String concatenation: PROFILE "2" gives "Perfil 2", and a missing extra gives "Perfil
        // null".
        String profile = "Perfil " + getIntent().getStringExtra("PROFILE");
        mProfile.setText(profile);

        // parseBoolean is true only for "true" in any letter case; a missing or different value
        // reads as inactive.
        boolean status = Boolean.parseBoolean(getIntent().getStringExtra("STATUS"));
        mStatus.setChecked(status);
        // Only the active label is set here; when inactive, the switch keeps its layout text.
        if (status) mStatus.setText(getString(R.string.status_active));

        // "default" means no photo yet: the layout's placeholder stays.
        String image = getIntent().getStringExtra("IMAGE");
        if (image != null && !image.equals("default") && !image.isEmpty()) {
            // Loaded at 120 by 120 and cropped to fill; the user drawable shows while loading and
            // if the load fails.
            Picasso.get().load(image).resize(120, 120).centerCrop()
                    .placeholder(R.drawable.user).error(R.drawable.user).into(mImage);
        }

        mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users")
                .child(getIntent().getStringExtra("ID"));

        // Attached after setChecked, so the initial state writes nothing.
        mStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label changes at once, before the write completes, and is not rolled back if
                // the write fails.
                changeStatusUserDataBase(isChecked);
                if (isChecked) {
                    mStatus.setText(getString(R.string.status_active));
                } else {
                    mStatus.setText(R.string.status_inactive);
                }
            }
        });
    }

    private void changeStatusUserDataBase(boolean bool) {
        // setValue is asynchronous; the listener runs later and reports success or failure only
        // through a toast.
        mUserDatabase.child("status").setValue(bool).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Ok. Atualizado!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "falha ao tentar atualizar no banco de dados", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
