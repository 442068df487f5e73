/*
 * Lists the active users of profile 5 in a group, sorted by username, so one can be picked for a
 * round matchday. onCreate reads the passed group and round-matchday values and attaches an
 * adapter that shares userList. loadUsers then listens on the group's user ids and looks up each
 * user record with a one-time read. Each accepted user is added, the whole list is re-sorted and
 * the adapter notified, so the list grows as lookups return in any order. Going back rebuilds the
 * intent for RondaNewRoundMatchdaysActivity from the values received here, unchanged.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RondaNewRoundMatchdaysSelectUserActivity extends AppCompatActivity {

    private DatabaseReference mRootDatabase;
    private RondaNewRoundMatchdaysSelectUserAdapter mAdapter;
    private DatabaseReference mUsersDatabase;
    private ValueEventListener mUsersListener;

    // VARIABLES PASADAS ENTRE ACTIVIDADES
    private String groupID = "", groupName = "", groupImage = "";
    /**
     * These values are only carried through to onBackPressed. The chosen user is handed on by the
     * adapter, so rm_idUser here stays the value that was received.
     */
    private String rm_id = "", rm_name = "";
    private boolean rm_isD0 = false, rm_isD1 = false, rm_isD2 = false, rm_isD3 = false, rm_isD4 = false, rm_isD5 = false, rm_isD6 = false;
    private String rm_start_time = "", rm_end_time = "";
    private String rm_idUser = "";
    private boolean rm_status = false, rm_reversed = false;
    private List<String> rm_inactives = new ArrayList<>();

    /**
     * Shared by reference with the adapter. It is changed only inside database callbacks, and each
     * change is followed by notifyDataSetChanged.
     */
    private final List<User> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_scrap_list);

        // CONFIGURACION DE LA TOOLBAR
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // INICIANDO DATABASE REFERENCE
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        // RECIBIMOS LAS VARIABLES PASADAS ENTRE ACTIVIDADES
        groupID = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("NAME");
        groupImage = getIntent().getStringExtra("IMAGE");

        rm_id = getIntent().getStringExtra("RM_ID");
        rm_name = getIntent().getStringExtra("RM_NAME");
        rm_start_time = getIntent().getStringExtra("RM_START_TIME");
        rm_end_time = getIntent().getStringExtra("RM_END_TIME");
        rm_status = getIntent().getBooleanExtra("RM_STATUS", false);
        rm_idUser = getIntent().getStringExtra("RM_IDUSER");
        rm_reversed = getIntent().getBooleanExtra("RM_REVERSED", false);
        // Null when the extra is missing; onBackPressed passes it on as it is.
        rm_inactives = getIntent().getStringArrayListExtra("RM_INACTIVES");
        rm_isD0 = getIntent().getBooleanExtra("RM_ISD0", false);
        rm_isD1 = getIntent().getBooleanExtra("RM_ISD1", false);
        rm_isD2 = getIntent().getBooleanExtra("RM_ISD2", false);
        rm_isD3 = getIntent().getBooleanExtra("RM_ISD3", false);
        rm_isD4 = getIntent().getBooleanExtra("RM_ISD4", false);
        rm_isD5 = getIntent().getBooleanExtra("RM_ISD5", false);
        rm_isD6 = getIntent().getBooleanExtra("RM_ISD6", false);

        // RECUPERAMOS EL RECYCLERVIEW DE USUARIOS
        RecyclerView mUserList = findViewById(R.id.scrap_list_recycler);

        // DEFINIMOS EL LAYOUT DE LA LISTA
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);

        // DECLARACION DEL ADAPTADOR Y SU VINCULACION A LA VISTA
        mAdapter = new RondaNewRoundMatchdaysSelectUserAdapter(userList);

        // CONFIGURACION DEL RECYCLERVIEW
        mUserList.setHasFixedSize(true);
        mUserList.setLayoutManager(mLinearLayout);
        // Attached before loadUsers so the callbacks have an adapter to notify.
        mUserList.setAdapter(mAdapter);

        // CARGA DE LOS USUARIOS
        loadUsers();
    }

    // CARGA LOS USUARIOS DEL GRUPO
    private void loadUsers() {

        // CARGANDO LOS USUARIOS DEL GRUPO
        mUsersDatabase = mRootDatabase.child("GroupUsers").child(groupID).child("users");
        // Fires with the current ids and again whenever GroupUsers/{groupID}/users changes, and
        // each firing starts a fresh round of user lookups.
        mUsersListener = mUsersDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // VACIO LA LISTA PARA NO DUPLICAR USUARIOS
                userList.clear();
                // Notified right after clearing so the view drops old rows even if no user passes
                // the filter this time.
                mAdapter.notifyDataSetChanged();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    // The user id is taken from each child's value, not from its key.
                    String userID = postSnapshot.getValue().toString();

                    // One one-time read per id. The replies arrive independently and in no fixed
                    // order, which is why the list is re-sorted on each arrival.
                    mRootDatabase.child("Users").child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Users that fail to map, are inactive or have another profile are
                            // left out without notice. For example, an active ana of profile 5 and
                            // a luis of profile 3 give a one-row list.
                            User user = dataSnapshot.getValue(User.class);

                            // SI EL USUARIO ESTA ACTIVO Y TIENE PERFIL 5 PUEDE CONTINUAR
                            if (user != null && user.getStatus() && user.getProfile() == 5) {

                                // Re-sorting after each add keeps the list ordered: if maria
                                // returns before ana, the list reads maria, then ana, maria.
                                userList.add(user);

                                // ORDENO LA LISTA ALFABETICAMENTE
                                sortUsersByName();

                                // LO ENVIO AL ADAPTER
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // ORDENAR LOS USUARIOS POR NOMBRE
    private void sortUsersByName() {

        Collections.sort(userList, new Comparator<User>() {

            @Override
            public int compare(User userOne, User userTwo) {

                // String.compareTo is case-sensitive, so capitalised names sort before lowercase
                // ones; for example, Zoe comes before ana.
                return userOne.getUsername().compareTo(userTwo.getUsername());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes only the listener on the group's ids. One-time user reads already issued finish
        // on their own.
        mUsersDatabase.removeEventListener(mUsersListener);
        super.onDestroy();
    }

    // BOTON DE RETORNO DE LA TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so the up arrow and the back key rebuild
            // the same intent.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // REDEFINIMOS EL METODO ONBACKPRESSED
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, RondaNewRoundMatchdaysActivity.class);

        intent.putExtra("GROUP_ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);

        intent.putExtra("RM_ID", rm_id);
        intent.putExtra("RM_NAME", rm_name);
        intent.putExtra("RM_ISD0", rm_isD0);
        intent.putExtra("RM_ISD1", rm_isD1);
        intent.putExtra("RM_ISD2", rm_isD2);
        intent.putExtra("RM_ISD3", rm_isD3);
        intent.putExtra("RM_ISD4", rm_isD4);
        intent.putExtra("RM_ISD5", rm_isD5);
        intent.putExtra("RM_ISD6", rm_isD6);
        intent.putExtra("RM_START_TIME", rm_start_time);
        intent.putExtra("RM_END_TIME", rm_end_time);
        intent.putExtra("RM_IDUSER", rm_idUser);
        intent.putExtra("RM_STATUS", rm_status);
        intent.putExtra("RM_REVERSED", rm_reversed);
        // The cast holds for a list obtained from getStringArrayListExtra.
        intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);

        startActivity(intent);
        // Closes this activity and those below it with the same affinity, so the rebuilt screen
        // replaces the stack instead of piling onto it.
        finishAffinity();
    }
}
