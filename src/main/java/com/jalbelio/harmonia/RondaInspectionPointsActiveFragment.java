/*
 * Lists one group's inspection points whose status is true and lets the user drag them into a new
 * order that is written back to the database. The group id, name and image come from the host
 * activity's intent. A value listener on InspectionPoints/groupID refills the shared list, sorts
 * it by the stored position strings and notifies the adapter. A drag swaps the rows locally, then
 * updatePosition rewrites the stored positions, and those writes trigger the listener again. The
 * listener is detached in onDestroyView.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import java.util.Objects;

public class RondaInspectionPointsActiveFragment extends Fragment {

    private RecyclerView mInspectionPointsList;
    View rootView;

    private RondaInspectionPointsAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so the listener refills this same list and only has to
     * notify the adapter.
     */
    private final List<InspectionPoint> mInspectionPoints = new ArrayList<>();

    private DatabaseReference mRootDatabase;

    private String groupID = "";
    private String groupName = "";
    private String groupImage = "";

    private DatabaseReference mInspectionPointsDatabase;
    private ValueEventListener mInspectionPointsListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ronda_inspection_points_active, container, false);

        // Group details come from the host activity's intent, so that activity must have been
        // started with ID, NAME and IMAGE extras; requireNonNull fails fast if the fragment has no
        // activity.
        groupID = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("ID");
        groupName = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("NAME");
        groupImage = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("IMAGE");

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        mInspectionPointsList = rootView.findViewById(R.id.inspection_points_list_recycler);

        LinearLayoutManager mLinearLayout = new LinearLayoutManager(rootView.getContext());

        mAdapter = new RondaInspectionPointsAdapter(mInspectionPoints);

        mInspectionPointsList.setHasFixedSize(true);
        mInspectionPointsList.setLayoutManager(mLinearLayout);
        mInspectionPointsList.setAdapter(mAdapter);

        loadInspectionPoints();

        // Dragging in any direction reorders points; the swipe directions are 0, so swiping is
        // disabled.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mInspectionPointsList);

        return rootView;
    }

    /**
     * Saves a move from index position1 to position2 by shifting the stored positions between them
     * by one and writing position2 to the moved point. Stored positions are two-digit zero-padded
     * strings and are treated as equal to list indices. Example: moving index 3 to 1 writes 02 and
     * 03 to the points stored at 1 and 2, and 01 to the moved point.
     */
    private void updatePosition(List<InspectionPoint> inspectionPoints, int position1, int position2) {
        String positionAux;

        // onMove has just swapped the list. On API level N and above, sorting by the
        // still-unchanged stored positions restores the earlier order, so index position1 again
        // holds the dragged point.
        sortInspectionPointsByPosition();

        InspectionPoint inspectionPoint1 = inspectionPoints.get(position1);

        if (position1 > position2) {
            for (InspectionPoint inspectionPoint : inspectionPoints) {
                int i = Integer.parseInt(inspectionPoint.getPosition());

                // Moving up: each point stored from position2 up to, but not including, position1
                // moves one slot down the list, so its number grows by one.
                if (i >= position2 && i < position1) {
                    positionAux = String.valueOf(i + 1);

                    // Pads single digits, e.g. 7 becomes 07, so that the string sort keeps numeric
                    // order up to 99.
                    if (positionAux.length() == 1)
                        positionAux = "0" + positionAux;

                    mRootDatabase
                            .child("InspectionPoints")
                            .child(groupID)
                            .child(inspectionPoint.getId())
                            .child("position")
                            .setValue(positionAux);
                }
            }

        } else {
            for (InspectionPoint inspectionPoint : inspectionPoints) {
                int i = Integer.parseInt(inspectionPoint.getPosition());

                // Moving down: each point stored after position1 up to and including position2
                // moves one slot up, so its number drops by one.
                if (i > position1 && i <= position2) {
                    positionAux = String.valueOf(i - 1);

                    if (positionAux.length() == 1)
                        positionAux = "0" + positionAux;

                    mRootDatabase
                            .child("InspectionPoints")
                            .child(groupID)
                            .child(inspectionPoint.getId())
                            .child("position")
                            .setValue(positionAux);
                }
            }
        }

        positionAux = String.valueOf(position2);

        if (positionAux.length() == 1)
            positionAux = "0" + positionAux;

        // Each setValue is a separate write, and each one fires the value listener in
        // loadInspectionPoints, which reloads and re-sorts the list.
        mRootDatabase
                .child("InspectionPoints")
                .child(groupID)
                .child(inspectionPoint1.getId())
                .child("position")
                .setValue(positionAux);
    }

    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both indices are read before the swap; the list and the view are updated first so
            // the drag shows at once, and the database is updated after that.
            int position1 = viewHolder.getAdapterPosition();
            int position2 = target.getAdapterPosition();
            Collections.swap(mInspectionPoints, position1, position2);
            Objects.requireNonNull(mInspectionPointsList.getAdapter()).notifyItemMoved(position1, position2);

            updatePosition(mInspectionPoints, position1, position2);
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    private void loadInspectionPoints() {

        mInspectionPointsDatabase = mRootDatabase.child("InspectionPoints").child(groupID);
        // The listener is kept so onDestroyView can detach it; it fires once with the current data
        // and again on every change under this group's node.
        mInspectionPointsListener = mInspectionPointsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mInspectionPoints.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    InspectionPoint inspectionPoint = snapshot.getValue(InspectionPoint.class);

                    // Only points with status true belong on this page. Group name and image are
                    // copied onto each point so the editor opened from the adapter can receive
                    // them.
                    if (inspectionPoint != null && inspectionPoint.getStatus()) {
                        inspectionPoint.setGroupName(groupName);
                        inspectionPoint.setGroupImage(groupImage);
                        mInspectionPoints.add(inspectionPoint);
                    }
                }

                sortInspectionPointsByPosition();

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaching stops updates to a list and adapter whose views no longer exist.
        mInspectionPointsDatabase.removeEventListener(mInspectionPointsListener);
        super.onDestroyView();
    }

    /**
     * Compares position strings lexically, which matches numeric order only because they are
     * zero-padded to the same length; it sorts only on API level N or higher.
     */
    private void sortInspectionPointsByPosition() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Collections.sort(mInspectionPoints, new Comparator<InspectionPoint>() {
                @Override
                public int compare(InspectionPoint c1, InspectionPoint c2) {
                    return c1.getPosition().compareTo(c2.getPosition());
                }
            });
        }
    }
}
