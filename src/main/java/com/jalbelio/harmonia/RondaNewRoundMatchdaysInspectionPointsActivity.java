/*
 * Shows the active inspection points of one group as a list ordered by position, and lets the user
 * flip that order with a floating button. onCreate reads the group and round-matchday values
 * passed in the intent and wires the RecyclerView to an adapter that shares mInspectionPoints. It
 * then starts a live listener whose callback refills, sorts and redraws that list. The sort
 * direction lives in rm_reversed: the button toggles it, each database update reuses it, and the
 * back action hands it on. Going back rebuilds every extra for RondaNewRoundMatchdaysActivity, so
 * received values travel on unchanged except rm_reversed and, through addInactives and
 * delInactives, rm_inactives.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RondaNewRoundMatchdaysInspectionPointsActivity extends AppCompatActivity {

    private DatabaseReference mRootDatabase;
    /**
     * Filled only by the database callback. The adapter holds this same instance, so it is cleared
     * and refilled in place rather than replaced, and each change is followed by
     * notifyDataSetChanged.
     */
    private final List<InspectionPoint> mInspectionPoints = new ArrayList<>();
    private RondaNewRoundMatchdayInspectionPointsAdapter mAdapter;
    /**
     * Kept so onDestroy can remove the listener that loadInspectionPoints registered on this node.
     */
    private DatabaseReference mInspectionPointsDatabase;
    private ValueEventListener mInspectionPointsListener;

    // VARIABLES PASADAS ENTRE ACTIVIDADES
    private String groupID = "", groupName = "", groupImage = "";
    /**
     * These values are not shown on this screen; they are carried so onBackPressed can hand them
     * back. The empty defaults are overwritten in onCreate, where getStringExtra gives null for
     * any missing extra.
     */
    private String rm_id = "", rm_name = "";
    /**
     * One flag per extra RM_ISD0 to RM_ISD6, each false when its extra is absent.
     */
    private boolean rm_isD0 = false, rm_isD1 = false, rm_isD2 = false, rm_isD3 = false, rm_isD4 = false, rm_isD5 = false, rm_isD6 = false;
    private String rm_start_time = "", rm_end_time = "";
    private String rm_idUser = "";
    /**
     * rm_reversed starts from the RM_REVERSED extra, so the list opens in the direction chosen
     * before leaving.
     */
    private boolean rm_status = false, rm_reversed = false;
    /**
     * getStringArrayListExtra gives null when RM_INACTIVES is absent, which is why addInactives
     * and delInactives test for null.
     */
    private List<String> rm_inactives = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_new_round_matchdays_inspection_points);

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
        rm_inactives = getIntent().getStringArrayListExtra("RM_INACTIVES");
        rm_isD0 = getIntent().getBooleanExtra("RM_ISD0", false);
        rm_isD1 = getIntent().getBooleanExtra("RM_ISD1", false);
        rm_isD2 = getIntent().getBooleanExtra("RM_ISD2", false);
        rm_isD3 = getIntent().getBooleanExtra("RM_ISD3", false);
        rm_isD4 = getIntent().getBooleanExtra("RM_ISD4", false);
        rm_isD5 = getIntent().getBooleanExtra("RM_ISD5", false);
        rm_isD6 = getIntent().getBooleanExtra("RM_ISD6", false);

        // RECUPERAMOS EL RECYCLERVIEW DE PUNTOS DE INSPECCION
        RecyclerView mInspectionPointsList = (RecyclerView) findViewById(R.id.round_matchdays_inspection_points_list_recycler);

        // DEFINIMOS EL LAYOUT DE LA LISTA
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);

        // DECLARACION DEL ADAPTADOR Y SU VINCULACION A LA VISTA
        mAdapter = new RondaNewRoundMatchdayInspectionPointsAdapter(mInspectionPoints);

        // CONFIGURACION DEL RECYCLERVIEW
        mInspectionPointsList.setHasFixedSize(true);
        mInspectionPointsList.setLayoutManager(mLinearLayout);
        // The adapter is attached before loading starts because the database callback calls
        // mAdapter.notifyDataSetChanged.
        mInspectionPointsList.setAdapter(mAdapter);

        // CARGA DE LOS PUNTOS DE INSPECCION
        loadInspectionPoints();

        // BOTON PARA ORDEN INVERSO LISTA
        FloatingActionButton recycle = (FloatingActionButton)findViewById(R.id.round_matchdays_inspection_points_recycle_button);
        // Toggling re-sorts the points already loaded without a new read, and the new direction
        // also applies to later database updates. For example, positions 1, 2, 3 become 3, 2, 1
        // after one tap and 1, 2, 3 after a second.
        recycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // INVIERTE EL SENTIDO DE LA ORDENACION
                rm_reversed = !rm_reversed;

                // SI QUEDA EN ORDEN ASCENDENTE
                if (!rm_reversed) {
                    // ORDENO EN ASCENDENTE
                    sortInspectionPointsByPosition();

                // SINO LA LISTA SE ORDENA DE FORMA DESCENDENTE
                } else {
                    // ORDENO EN DESCENDENTE
                    sortReversedInspectionPointsByPosition();
                }

                // LO ENVIO AL ADAPTER
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // STRINGLIST: INACTIVOS ADDS
    public void addInactives(String i) {

        // Creates the list lazily, so adding works even when the intent carried no RM_INACTIVES.
        // Duplicates are not checked, so an id added twice is stored twice.
        if (rm_inactives == null) {
            rm_inactives = new ArrayList<>();
        }

        rm_inactives.add(i);
    }

    // STRINGLIST: INACTIVOS DELS
    public void delInactives(String i) {

        // remove(Object) drops only the first matching entry. A null list or an absent value
        // leaves things as they are.
        if (rm_inactives != null) {
            rm_inactives.remove(i);
        }
    }

    // CARGA LOS PUNTOS DE INSPECCION
    private void loadInspectionPoints() {

        // CARGANDO LOS PUNTOS DE INSPECCION ACTIVOS DEL GRUPO
        mInspectionPointsDatabase = mRootDatabase.child("InspectionPoints").child(groupID);
        // The listener fires once with the current data and again on each later change under
        // InspectionPoints/{groupID}, so the callback rebuilds the list from scratch every time.
        mInspectionPointsListener = mInspectionPointsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Cleared first so each snapshot replaces the previous contents instead of being
                // appended to them.
                mInspectionPoints.clear();

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    InspectionPoint inspectionPoint = postSnapshot.getValue(InspectionPoint.class);

                    // Skips entries that fail to map and those whose status is false, so only
                    // active points are listed.
                    if (inspectionPoint != null && inspectionPoint.getStatus()) {

                        // The group name and image come from the intent, not from the stored
                        // point, and are copied onto each point kept.
                        inspectionPoint.setGroupName(groupName);
                        inspectionPoint.setGroupImage(groupImage);

                        mInspectionPoints.add(inspectionPoint);
                    }
                }

                // ORDENACION POR POSICION
                if (!rm_reversed) {
                    // Reads rm_reversed when the callback runs, so an update that arrives after
                    // the user flipped the order keeps the flipped direction.
                    sortInspectionPointsByPosition();
                } else {
                    sortReversedInspectionPointsByPosition();
                }

                // LO ENVIO AL ADAPTER
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // ORDENAR LOS PUNTOS DE INSPECCION POR POSICION
    private void sortInspectionPointsByPosition() {

        // Comparator.reversed, used by the sibling method, needs API level N. Below N, neither
        // method sorts, and the list stays in the order the snapshot delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(mInspectionPoints, new Comparator<InspectionPoint>() {

                @Override
                public int compare(InspectionPoint userOne, InspectionPoint userTwo) {

                    // Sorts ascending by position: positions 3, 1, 2 become 1, 2, 3.
                    return userOne.getPosition().compareTo(userTwo.getPosition());
                }
            });
        }
    }

    // ORDENAR LOS PUNTOS DE INSPECCION POR POSICION EN ORDEN INVERSO
    private void sortReversedInspectionPointsByPosition() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(mInspectionPoints, new Comparator<InspectionPoint>() {

                @Override
                public int compare(InspectionPoint userOne, InspectionPoint userTwo) {

                    // Uses the same comparison as the ascending sort, and reversed() flips it, so
                    // positions 3, 1, 2 become 3, 2, 1.
                    return userOne.getPosition().compareTo(userTwo.getPosition());
                }
            }.reversed());
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the live listener so later updates no longer touch this activity's list and
        // adapter.
        mInspectionPointsDatabase.removeEventListener(mInspectionPointsListener);
        super.onDestroy();
    }

    // BOTON DE RETORNO DE LA TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it rebuilds the same intent as the
            // back key; super is still called afterwards.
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
        // The cast holds because the list is either the ArrayList from the intent or one created
        // by addInactives.
        intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);

        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so the new screen does not stack on top of them.
        finishAffinity();
    }
}
