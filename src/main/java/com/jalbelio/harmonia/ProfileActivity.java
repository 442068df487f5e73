package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the signed-in user's own Users/<uid> record.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        final CircleImageView mImage = findViewById(R.id.profile_image);
        final TextView mName = findViewById(R.id.profile_name_text);
        final TextView mEmail = findViewById(R.id.profile_email_text);
        final TextView mCpf = findViewById(R.id.profile_cpf_text);
        final TextView mPhone = findViewById(R.id.profile_phone_text);
        final TextView mDateOfBirth = findViewById(R.id.profile_dateofbirth_text);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("Users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user == null) {
                            return;
                        }
                        mName.setText(user.getUsername());
                        mEmail.setText(user.getEmail());
                        mCpf.setText(user.getCpf());
                        mPhone.setText(user.getPhone());
                        mDateOfBirth.setText(user.getDateofbirth());

                        // "default" means no photo yet: the layout's placeholder stays.
                        String image = user.getImage();
                        if (image != null && !image.equals("default") && !image.isEmpty()) {
                            Picasso.get().load(image).resize(120, 120).centerCrop()
                                    .placeholder(R.drawable.user_120px).error(R.drawable.user_120px)
                                    .into(mImage);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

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
}
