/*
 * Shows one group's details in a window sized and centred like a popup, filled entirely from
 * string extras of the starting intent: name, address, CEP, phone, status, image URL, ID and
 * PARENT. PARENT picks the mode. From GroupsActivity, each flip of the status switch is written to
 * the group's status node in Firebase, and the outcome is shown in a toast. From MyGroupsActivity,
 * the switch is hidden. The checklist button passes the same ID on to GroupCheckListsActivity, and
 * the close button only finishes.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

public class GroupsPopupActivity extends Activity{

    Button close;
    Button list_group_checklists;
    TextView mGroupName;
    TextView mAddress;
    TextView mPhone;
    TextView mCEP;
    CircleImageView mImage;

    /**
     * Points at Groups/<ID> and is assigned only in the GroupsActivity branch of onCreate, which
     * is also the only place the switch listener that writes through it is attached.
     */
    private DatabaseReference mGroupDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_popup);

        close = findViewById(R.id.group_close_button);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list_group_checklists = findViewById(R.id.list_group_checklists_button);

        list_group_checklists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListGroupChecklists();
            }
        });

        mImage = (CircleImageView) findViewById(R.id.selected_group_image);
        mGroupName = (TextView) findViewById(R.id.selected_group_name_text);
        mAddress = (TextView) findViewById(R.id.selected_group_address_text);
        mCEP = (TextView) findViewById(R.id.selected_group_cep_text);
        mPhone = (TextView) findViewById(R.id.selected_group_phone_text);
        // Declared final because the anonymous listener below reads it to update its own label.
        final Switch mStatus = (Switch) findViewById(R.id.active_group_switch);

        mGroupName.setText(getIntent().getStringExtra("NAME"));
        mAddress.setText(getIntent().getStringExtra("ADDRESS"));
        mCEP.setText(getIntent().getStringExtra("CEP"));
        mPhone.setText(getIntent().getStringExtra("PHONE"));
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing or different
        // STATUS extra leaves the switch unchecked with the layout's own label.
        boolean status = Boolean.parseBoolean(getIntent().getStringExtra("STATUS"));
        mStatus.setChecked(status);
        if (status) mStatus.setText(getString(R.string.status_active));

        String image = getIntent().getStringExtra("IMAGE");

        // A null or empty URL skips Picasso entirely, so the image view keeps whatever the layout
        // gives it.
        if(image != null && !image.isEmpty()){
            Picasso
                .get()
                .load(image)
                .resize(120,120)
                .centerCrop()
                .placeholder(R.drawable.ic_image_gray_24dp)
                .error(R.drawable.ic_image_gray_24dp)
                .into(mImage);
        }

        String parent = getIntent().getStringExtra("PARENT");

        if(parent.equals("GroupsActivity")) {
            String Group_id = getIntent().getStringExtra("ID");

            mGroupDatabase = FirebaseDatabase.getInstance().getReference().child("Groups").child(Group_id);

            // Attached after setChecked above, so the initial state taken from the intent does not
            // trigger a database write; only later user toggles do.
            mStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeStatusGroupDataBase(isChecked);
                    if (isChecked) {
                        mStatus.setText(getString(R.string.status_active));
                    } else {
                        mStatus.setText(R.string.status_inactive);
                    }
                }
            });

        } else if (parent.equals("MyGroupsActivity")) {
            // INVISIBLE keeps the switch's space in the layout, so the other views do not shift.
            mStatus.setVisibility(View.INVISIBLE);
        }

        // Here begins the magic that transform the activity in a popup
        setDisplayMetrics();
    }

    /**
     * Must run after setContentView, since it resizes and repositions the window that holds the
     * inflated layout.
     */
    private void setDisplayMetrics(){

        //Make activity's width be 90% of the screen's width
        //Make activity's height be 65% of the screen's height
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // For example, on a 1080 by 2400 pixel display the window becomes 972 by 1560 pixels, with
        // the int casts dropping any fraction.
        getWindow().setLayout((int)(width*.9), (int)(height*.65));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.x = 0;
        // With CENTER gravity, x and y are offsets from the centred position, so -20 lifts the
        // window 20 pixels above centre.
        params.y = -20;

        getWindow().setAttributes(params);
    }

    private void changeStatusGroupDataBase(boolean bool){
        // The write is asynchronous, and the listener runs once the write succeeds or fails. Each
        // toggle issues its own write and shows its own toast.
        mGroupDatabase.child("status").setValue(bool).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    Toast.makeText(getApplicationContext(), "Ok. Atualizado!", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "falha ao tentar atualizar no banco de dados", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showListGroupChecklists() {

        Intent intent = new Intent(getApplicationContext(), GroupCheckListsActivity.class);

        // Reads ID from this activity's own intent, so the button works in either PARENT mode; if
        // the extra is absent, null is forwarded.
        String id = getIntent().getStringExtra("ID");
        intent.putExtra("ID", id);

        startActivity(intent);
    }
}
