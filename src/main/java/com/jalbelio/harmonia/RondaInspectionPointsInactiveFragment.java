/*
 * Lists one group's inspection points whose status is false, without drag reordering. The group
 * id, name and image come from the host activity's intent. A value listener on
 * InspectionPoints/groupID refills the shared list on every change, sorts it by position and
 * notifies the adapter. The listener is removed when the view is destroyed.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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

public class RondaInspectionPointsInactiveFragment extends Fragment {

    private RecyclerView mInspectionPointsList;
    View rootView;

    private RondaInspectionPointsAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so refilling it and notifying the adapter is enough to
     * update the rows.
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

        rootView = inflater.inflate(R.layout.fragment_ronda_inspection_points_inactive, container, false);

        // The host activity must have been started with ID, NAME and IMAGE extras; requireNonNull
        // fails fast if the fragment has no activity.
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

        return rootView;
    }

    private void loadInspectionPoints() {

        // The listener is kept for onDestroyView; it fires once with the current data and again
        // after every write under this group, including reorders made on the active page.
        mInspectionPointsDatabase = mRootDatabase.child("InspectionPoints").child(groupID);
        mInspectionPointsListener = mInspectionPointsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mInspectionPoints.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    InspectionPoint inspectionPoint = snapshot.getValue(InspectionPoint.class);

                    // Takes exactly the points the active page skips, namely those whose status is
                    // false, and copies the group name and image onto each one for the editor.
                    if (inspectionPoint != null && !inspectionPoint.getStatus()) {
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
        // Detaching stops callbacks into a list and adapter whose views are gone.
        mInspectionPointsDatabase.removeEventListener(mInspectionPointsListener);
        super.onDestroyView();
    }

    /**
     * Lexical order of the zero-padded position strings equals numeric order; the sort runs only
     * on API level N or higher.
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
