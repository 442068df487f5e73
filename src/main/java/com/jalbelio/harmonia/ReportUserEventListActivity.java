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

/**
 * Lists the signed-in user's events, newest first, and keeps the list live. After onCreate wires
 * the adapter to eventList, getCurrentUserId, initDatabaseInstances and loadEvents run as a chain.
 * Each step is reached only if the one before it succeeded, so with no signed-in user nothing is
 * loaded and the list stays empty. Each database change clears and refills eventList, sorts it and
 * refreshes the adapter that shares that list.
 */
public class ReportUserEventListActivity extends AppCompatActivity {

    /* coleção de todos eventos do usuário */
    private final List<Events> eventList = new ArrayList<>();

    private FirebaseAuth mAuth;

    private UserEventAdapter mAdapter;

    /**
     * Firebase Auth uid. It stays null when nobody is signed in, and onBackPressed passes it on as
     * the ID extra.
     */
    private String mCurrentUserId;

    private DatabaseReference mRootDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user_event_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mEventsList = findViewById(R.id.user_event_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new UserEventAdapter(eventList);

        mEventsList.setHasFixedSize(true);
        mEventsList.setLayoutManager(mLinearLayout);
        mEventsList.setAdapter(mAdapter);

        /* recebe id do usuário autenticado no Firebase Auth */
        getCurrentUserId();
    }

    /* recebe id do usuário autenticado no Firebase Auth */
    private void getCurrentUserId() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    /* instancia referência raiz para o Firebase Database */
    private void initDatabaseInstances() {
        mRootDatabase = FirebaseDatabase.getInstance().getReference();
        loadEvents();
    }

    /* carregar lista de eventos do usuário específico */
    private void loadEvents() {
        // Listens on UserEvents/{uid}/events; the listener stays attached and reruns the callback
        // on every change.
        mRootDatabase.child("UserEvents").child(mCurrentUserId).child("events")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        /* o listener é chamado a cada alteração; evita itens duplicados */
                        eventList.clear();

                        for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                            Events event = eventSnapshot.getValue(Events.class);

                            // Every child is added as read, with no null check.
                            eventList.add(event);
                        }

                        sortEventsByDate();

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /* ordenar lista de eventos por data */
    private void sortEventsByDate() {
        // Below API 24 Comparator.reversed is unavailable, so events stay in database order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(eventList, new Comparator<Events>() {
                @Override
                public int compare(Events event, Events t1) {
                    // Timestamps compare as text, reversed to put the greatest string first. For
                    // timestamps with equal digit counts that is the newest.
                    return String.valueOf(event.getTimestamp()).compareTo(String.valueOf(t1.getTimestamp()));

                }
            }.reversed());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returns to EventActivity with the user id as ID, and finishAffinity removes this screen
        // so back does not lead here again.
        startActivity(new Intent(this, EventActivity.class).putExtra("ID", mCurrentUserId));
        finishAffinity();
    }
}
