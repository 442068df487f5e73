/*
 * Shows the group's inactive round matchdays and keeps them in step with the database. Each change
 * under RoundMatchdays/<group id> empties the shared list and walks every child. It keeps those
 * whose status is false, tags them with the group name and image, and makes a follow-up read per
 * matchday for the keys under InactiveInspectionPoints. Each entry is added only when its own read
 * answers, so the row order follows answer order rather than database order. The live listener
 * lives from onCreateView until onDestroyView.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fragment class to show the inactive RoundMatchday list, called from ViewPagerAdapter
 */

public class RondaRoundMatchdaysInactiveFragment extends Fragment {

    /**
     * Shared with the adapter by reference, which is why every clear or add is followed by
     * notifyDataSetChanged.
     */
    private final List<RoundMatchday> mRoundMatchdays = new ArrayList<>();

    private DatabaseReference mRootDatabase;

    private RondaRoundMatchdaysAdapter mAdapter;

    /**
     * Taken from the host activity's intent. groupID picks the subtree to watch, and the name and
     * image are stamped onto each entry so the editor can show them.
     */
    private String groupID = "", groupName = "", groupImage = "";

    private DatabaseReference mRoundMatchdaysDatabase;
    private ValueEventListener mRoundMatchdaysListener;
    /**
     * Counts the rebuilds; nested reads of an earlier rebuild see a newer count and add nothing.
     */
    private int mLoads;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ronda_round_matchdays_inactive, container, false);

        // getActivity must be non-null here; a detached fragment throws instead of reading the
        // extras.
        groupID = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("ID");
        groupName = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("NAME");
        groupImage = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("IMAGE");

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        RecyclerView mRoundMatchdaysList = v.findViewById(R.id.round_matchdays_inactive_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(v.getContext());

        mAdapter = new RondaRoundMatchdaysAdapter(mRoundMatchdays);
        mRoundMatchdaysList.setHasFixedSize(true);
        mRoundMatchdaysList.setLayoutManager(mLinearLayout);
        mRoundMatchdaysList.setAdapter(mAdapter);

        loadRoundMatchdays();

        return v;
    }

    private void loadRoundMatchdays() {
        // round matchdays reference
        mRoundMatchdaysDatabase = mRootDatabase.child("RoundMatchdays").child(groupID);
        // Stored so onDestroyView removes this exact listener from this exact reference.
        mRoundMatchdaysListener = mRoundMatchdaysDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Example: a snapshot takes load 3 and starts its per-matchday reads. Another
                // change arrives, takes load 4 and empties the list. Any answers still owed to
                // load 3 then see 3 against 4 and are dropped, so only the latest rebuild fills
                // the list.
                final int load = ++mLoads;
                mRoundMatchdays.clear();
                // The list is cleared and announced before the loop, so old rows disappear even
                // when the new snapshot has no inactive entries.
                mAdapter.notifyDataSetChanged();

                for(DataSnapshot dataItem : dataSnapshot.getChildren()) {
                    final RoundMatchday roundMatchday = dataItem.getValue(RoundMatchday.class);
                    // only if status is false, is inactive
                    if(roundMatchday != null && !roundMatchday.isStatus()) {
                        roundMatchday.setGroupName(groupName);
                        roundMatchday.setGroupImage(groupImage);

                        // This read only tests for an InactiveInspectionPoints child; the keys are
                        // fetched by the nested read.
                        mRootDatabase.child("RoundMatchdays").child(groupID).child(roundMatchday.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.hasChild("InactiveInspectionPoints")) {
                                    mRootDatabase.child("RoundMatchdays").child(groupID).child(roundMatchday.getId()).child("InactiveInspectionPoints").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            // Stops an answer from an older rebuild from adding
                                            // its entry to the current list.
                                            if (load != mLoads) return;
                                            // inactive inspection points
                                            List<String> roundMatchdayInactiveIP = new ArrayList<>();
                                            for (DataSnapshot inspectionPoint : snapshot.getChildren()) {
                                                // Keys become the list and child values are not
                                                // used. A node with children x, y and z gives [x, y,
                                                // z].
                                                roundMatchdayInactiveIP.add(inspectionPoint.getKey());
                                            }
                                            roundMatchday.setInactiveInspectionPoints(roundMatchdayInactiveIP);
                                            mRoundMatchdays.add(roundMatchday);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                        }
                                    });
                                }
                                else if (load == mLoads) {
                                    mRoundMatchdays.add(roundMatchday);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Each new view attaches a fresh listener in onCreateView, so the old one is detached here
        // to stop it from rebuilding the list as well.
        mRoundMatchdaysDatabase.removeEventListener(mRoundMatchdaysListener);
        super.onDestroyView();
    }
}
