/*
 * Shows the entries stored under the "UsefulPhoneNumbers" database node as a list sorted by name,
 * and places a call to the number of a tapped row. onCreate attaches a live listener through
 * buildUsefulPhoneNumberList. Each snapshot replaces mUsefulPhoneNumbers, which the inner adapter
 * and ActiveCall both read by row position, so the adapter and the click handler are rebuilt
 * together from the same snapshot. onDestroy detaches the listener, and both back paths open
 * MainActivity instead of returning through the back stack.
 */
package com.jalbelio.harmonia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UsefulPhoneNumberActivity extends AppCompatActivity {

    /**
     * Replaced as a whole on each data change, then sorted by name. Adapter rows and ActiveCall
     * index into it by position, and it stays null until the first snapshot installs an adapter.
     */
    private List<UsefulPhoneNumber> mUsefulPhoneNumbers;
    /**
     * Kept so that onDestroy can detach the same reference it listened on.
     */
    private DatabaseReference mUsefulPhoneNumbersDatabase;
    /**
     * The listener returned by addValueEventListener, stored so it can be passed back to
     * removeEventListener.
     */
    private ValueEventListener mUsefulPhoneNumbersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_phone_number);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        final ListView opts = findViewById(R.id.useful_phone_number_options);

        buildUsefulPhoneNumberList(opts);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener registered in buildUsefulPhoneNumberList. Both fields are set
        // during onCreate, so this relies on onCreate having run.
        mUsefulPhoneNumbersDatabase.removeEventListener(mUsefulPhoneNumbersListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed, so it also opens MainActivity rather
        // than only closing this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly and finishes this activity instead of calling super, so
        // back lands on MainActivity whatever opened this screen.
        Intent intent = new Intent(UsefulPhoneNumberActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void buildUsefulPhoneNumberList(final ListView listView) {

        mUsefulPhoneNumbersDatabase = FirebaseDatabase.getInstance()
                .getReference().child("UsefulPhoneNumbers");

        // The listener fires on every change under the node until onDestroy. Each change rebuilds
        // the list and installs a new adapter.
        mUsefulPhoneNumbersListener = mUsefulPhoneNumbersDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mUsefulPhoneNumbers = new ArrayList<>();

                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    // Maps each child onto UsefulPhoneNumber. The order in which children arrive
                    // does not matter, because the list is sorted next.
                    UsefulPhoneNumber usefulPhoneNumber = postSnapshot.getValue(UsefulPhoneNumber.class);
                    mUsefulPhoneNumbers.add(usefulPhoneNumber);
                }

                // Sorting must happen before the adapter and the click listener are set, because
                // both the rows shown and the positions passed to ActiveCall index the sorted
                // list.
                sortUsefulPhoneNumbersByName();
                UsefulPhoneNumbersAdapter mAdapter = new UsefulPhoneNumbersAdapter();
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        ActiveCall(position);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    private void sortUsefulPhoneNumbersByName() {
        Collections.sort(mUsefulPhoneNumbers, new Comparator<UsefulPhoneNumber>() {
            @Override
            public int compare(UsefulPhoneNumber usefulPhoneNumber, UsefulPhoneNumber t1) {
                // String.compareTo is case-sensitive, so "Zoo" sorts before "ambulance" because
                // uppercase letters come first.
                return usefulPhoneNumber.getNamePhone().compareTo(t1.getNamePhone());
            }
        });
    }

    private void requestionPermission() {
        // Only asks for CALL_PHONE and does not place the call, so the row has to be tapped again
        // once the permission is granted.
        ActivityCompat.requestPermissions(UsefulPhoneNumberActivity.this,
                new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    /**
     * position is the row in the sorted list, not a database key. ACTION_CALL dials at once,
     * without the dialer's confirmation, and needs CALL_PHONE to be granted.
     */
    private void ActiveCall(int position){

        Intent intentCall = new Intent(Intent.ACTION_CALL);
        String number = mUsefulPhoneNumbers.get(position).getPhoneNumber();

        intentCall.setData(Uri.parse("tel:"+number));

        // Without the permission, the built intent is dropped and only the request is made. With
        // the permission, the call starts immediately.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestionPermission();
        }

        else {
            startActivity(intentCall);
        }

    }

    public class UsefulPhoneNumbersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUsefulPhoneNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsefulPhoneNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is reloaded or re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View mView = convertView;
            if (convertView == null) {
                // Inflates the custom_settings row layout, whose image view and description text
                // view hold the icon and the entry's name.
                mView = getLayoutInflater().inflate(R.layout.custom_settings, null);
            }

            CircleImageView usefulPhoneNumberImageView = (CircleImageView)mView
                    .findViewById(R.id.settings_image);
            TextView usefulPhoneNumbersNameView = mView.findViewById(R.id.settings_description_text);
            usefulPhoneNumbersNameView.setText(mUsefulPhoneNumbers.get(position).getNamePhone());

            // Every row shows the same local chevron drawable, which is also used as the
            // placeholder and the error image, so each row looks the same whatever the load does.
            int picture = R.drawable.ic_chevron_right_gray_24dp;

            Picasso.get().load(picture).resize(120, 120).centerCrop()
                    .placeholder(picture).error(picture).into(usefulPhoneNumberImageView);
            return mView;
        }
    }

}
