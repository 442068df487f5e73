/*
 * Shows the signed-in user's own solicitations, newest first by timestamp text. A single
 * persistent listener on the user's solicitations node rebuilds the whole list on every change,
 * and onDestroy removes it. Back and up lead to SolicitationActivity instead of the previous
 * screen.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportUserSolicitationListActivity extends AppCompatActivity {
    /**
     * Handed to the adapter at creation and refilled in place by the listener.
     */
    private final List<Solicitation> solicitationList = new ArrayList<>();
    private UserSolicitationAdapter mAdapter;
    private DatabaseReference mRootDatabase;
    private String mCurrentUserId;
    /**
     * The user's solicitations node and its listener, removed in onDestroy.
     */
    private DatabaseReference mSolicitationsDatabase;
    private ValueEventListener mSolicitationsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user_solicitation_list);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mSolicitationList = (RecyclerView) findViewById(R.id.user_solicitation_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new UserSolicitationAdapter(solicitationList);

        mSolicitationList.setHasFixedSize(true);
        mSolicitationList.setLayoutManager(mLinearLayout);
        mSolicitationList.setAdapter(mAdapter);
        // Called after the adapter is set, since the listener notifies mAdapter.
        getCurrentUserId();
    }

    /**
     * Without a signed-in user nothing is loaded, the list stays empty and mCurrentUserId stays
     * null.
     */
    private void getCurrentUserId() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    private void initDatabaseInstances(){
        mRootDatabase = FirebaseDatabase.getInstance().getReference();
        loadSolicitation();
    }

    private void loadSolicitation() {
        // Persistent listener: this runs again, and refills the list, on every change under the
        // user's solicitations.
        mSolicitationsDatabase = mRootDatabase.child("UserSolicitations")
                .child(mCurrentUserId)
                .child("solicitations");
        mSolicitationsListener = mSolicitationsDatabase
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Cleared first, so each firing shows exactly the current children and no
                        // entry is listed twice.
                        solicitationList.clear();
                        for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                            Solicitation mSolicitation = userSnapshot.getValue(Solicitation.class);
                            solicitationList.add(mSolicitation);
                        }
                        // Sorted once per firing, after all children are added.
                        sortSolicitationByDate();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
    }

    private void sortSolicitationByDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Compares timestamps as text, reversed: "1700" is placed before "1600". Below API 24
            // (N) the order the children arrived in is kept.
            Comparator<Solicitation> byTimestamp = (up1, up2) -> String.valueOf(up1.getTimestamp()).compareTo(String.valueOf(up2.getTimestamp()));
            Collections.sort(solicitationList, byTimestamp.reversed());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no user was signed in, in which case no listener was added.
        if (mSolicitationsListener != null) mSolicitationsDatabase.removeEventListener(mSolicitationsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed; super still supplies the return value.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens SolicitationActivity with the current user id as the "ID" extra, which is null if
        // no user was signed in. finishAffinity then closes this activity along with those below
        // it in the task.
        startActivity(new Intent(ReportUserSolicitationListActivity.this, SolicitationActivity.class)
                .putExtra("ID", mCurrentUserId));
        finishAffinity();
    }
}
