/*
 * Shows the group's active round matchdays in a list that follows the database live. A value
 * listener on RoundMatchdays/<group id> rebuilds the shared list on every change. It clears the
 * list, keeps only entries whose status is true, and stamps each with the group name and image. It
 * then reads that matchday again to collect the keys of its InactiveInspectionPoints before adding
 * it. Those reads answer later and in any order, so entries appear one at a time. The listener is
 * attached in onCreateView and removed in onDestroyView.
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
 * Fragment class to show the active RoundMatchday list, called from ViewPagerAdapter
 */

public class RondaRoundMatchdaysActiveFragment extends Fragment {

    /**
     * The adapter holds this same list object, so clearing or adding here changes the rows, and
     * each change is followed by notifyDataSetChanged. Being final keeps that shared reference
     * fixed.
     */
    private final List<RoundMatchday> mRoundMatchdays = new ArrayList<>();

    private DatabaseReference mRootDatabase;

    private RondaRoundMatchdaysAdapter mAdapter;

    /**
     * Read from the host activity's intent. groupID selects the database subtree, while the name
     * and image are copied into each entry for the editor screen.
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
        View v = inflater.inflate(R.layout.fragment_ronda_round_matchdays_active, container, false);

        // Throws if the fragment is not attached to an activity when its view is created.
        groupID = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("ID");
        groupName = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("NAME");
        groupImage = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("IMAGE");

        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        RecyclerView mRoundMatchdaysList = v.findViewById(R.id.round_matchdays_list_recycler);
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
        // The reference and the returned listener are both kept so onDestroyView can detach
        // exactly this listener.
        mRoundMatchdaysListener = mRoundMatchdaysDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Example: a first snapshot takes load 1 and starts its nested reads. A change
                // arrives before they answer, so the second snapshot takes load 2 and clears the
                // list. A late answer from the first round then compares 1 with 2 and adds
                // nothing, so no entry appears twice.
                final int load = ++mLoads;
                mRoundMatchdays.clear();
                // Notified straight after clearing, so the rows empty at once while the nested
                // reads are still pending.
                mAdapter.notifyDataSetChanged();

                for(DataSnapshot dataItem : dataSnapshot.getChildren()) {
                    final RoundMatchday roundMatchday = dataItem.getValue(RoundMatchday.class);
                    // only if status is true, is active
                    if(roundMatchday != null && roundMatchday.isStatus()) {
                        roundMatchday.setGroupName(groupName);
                        roundMatchday.setGroupImage(groupImage);

                        // Reads this matchday's node once only to learn whether it has an
                        // InactiveInspectionPoints child; the list itself comes from a second read
                        // below.
                        mRootDatabase.child("RoundMatchdays").child(groupID).child(roundMatchday.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // check if inactive list is created
                                if (dataSnapshot.hasChild("InactiveInspectionPoints")) {
                                    mRootDatabase.child("RoundMatchdays").child(groupID).child(roundMatchday.getId()).child("InactiveInspectionPoints").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            // The staleness check runs before the list is touched,
                                            // so an entry from an older rebuild is never mixed in
                                            // with the current ones.
                                            if (load != mLoads) return;
                                            // inactive inspection points
                                            List<String> roundMatchdayInactiveIP = new ArrayList<>();
                                            for (DataSnapshot inspectionPoint : snapshot.getChildren()) {
                                                // Only the child keys are kept and their values are
                                                // ignored. A node with children a and b yields the
                                                // list [a, b].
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
        // onCreateView attaches a new listener each time the view is created, so this one must be
        // detached here. Otherwise it would keep rebuilding the same list alongside the new
        // listener.
        mRoundMatchdaysDatabase.removeEventListener(mRoundMatchdaysListener);
        super.onDestroyView();
    }
}
