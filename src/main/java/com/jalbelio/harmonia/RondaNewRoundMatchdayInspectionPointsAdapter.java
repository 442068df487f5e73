/*
 * Lists inspection points in a RecyclerView, each with its description and an on/off switch
 * showing whether the point is active for the current round matchday. At bind time the switch
 * state comes from the RM_INACTIVES id list in the hosting Activity's Intent. A tap writes or
 * deletes the point's id under RoundMatchdays/GROUP_ID/RM_ID/InactiveInspectionPoints in Firebase
 * and mirrors the change in the hosting activity through addInactives or delInactives. The adapter
 * therefore needs that activity as its context and GROUP_ID and RM_ID present in its Intent.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class RondaNewRoundMatchdayInspectionPointsAdapter extends RecyclerView.Adapter<RondaNewRoundMatchdayInspectionPointsAdapter.RondaNewRoundMatchdayInspectionPointsViewHolder>{

    /**
     * Backing list used for both binding and the item count; it is kept by reference, so changes
     * to it appear only after the adapter is notified.
     */
    private List<InspectionPoint> mRondaNewRoundMatchdayInspectionPoints;

    RondaNewRoundMatchdayInspectionPointsAdapter (List<InspectionPoint> inspectionPointList) {
        this.mRondaNewRoundMatchdayInspectionPoints = inspectionPointList;
    }

    @Override
    public RondaNewRoundMatchdayInspectionPointsAdapter.RondaNewRoundMatchdayInspectionPointsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_round_matchdays_inspection_points, viewGroup, false);
        return new RondaNewRoundMatchdayInspectionPointsAdapter.RondaNewRoundMatchdayInspectionPointsViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RondaNewRoundMatchdayInspectionPointsAdapter.RondaNewRoundMatchdayInspectionPointsViewHolder inspectionPointViewHolder, int position) {
        final InspectionPoint inspectionPoint = mRondaNewRoundMatchdayInspectionPoints.get(position);

        Intent intentAct = ((Activity) inspectionPointViewHolder.itemView.getContext()).getIntent();
        // Read fresh from the Intent on every bind; null when the extra is absent, in which case
        // every described point shows as active.
        List<String> rm_inactives = intentAct.getStringArrayListExtra("RM_INACTIVES");

        // Description text and switch state are set only for points that have a description.
        if (inspectionPoint.getDescription() != null) {
            inspectionPointViewHolder.descriptionText.setText(inspectionPoint.getDescription());

            boolean ind = false;

            // The switch is off when the point is listed among the inactive ones
            if (rm_inactives != null) {
                for (final String inactive_id : rm_inactives) {
                    // Matching is by substring, so an inactive entry "abc" turns off a point whose
                    // id is "abc123".
                    if (inspectionPoint.getId().contains(inactive_id)) {
                        inspectionPointViewHolder.statusSwitch.setChecked(false);
                        ind = true;
                        break;
                    }
                }
            }

            // Explicitly switching on is required because recycled holders may still carry an off
            // state from an earlier item.
            if (!ind) {
                inspectionPointViewHolder.statusSwitch.setChecked(true);
            }
        }

        inspectionPointViewHolder.statusSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseReference mRootDatabase = FirebaseDatabase.getInstance().getReference();
                Intent intentAct = ((Activity) v.getContext()).getIntent();
                String groupID = intentAct.getExtras().getString("GROUP_ID");
                String rm_id = intentAct.getExtras().getString("RM_ID");

                if (!rm_id.isEmpty()) {
                    // The switch has already toggled when this listener runs, so unchecked means
                    // the user just turned the point off and it is recorded as inactive.
                    if (!inspectionPointViewHolder.statusSwitch.isChecked()) {
                        mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).child("InactiveInspectionPoints").child(inspectionPoint.getId()).setValue(inspectionPoint.getId());
                        ((RondaNewRoundMatchdaysInspectionPointsActivity) inspectionPointViewHolder.itemView.getContext()).addInactives(inspectionPoint.getId());
                    } else {
                        // Switching back on deletes the entry, so only inactive points are ever
                        // stored under this node.
                        mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).child("InactiveInspectionPoints").child(inspectionPoint.getId()).removeValue();
                        ((RondaNewRoundMatchdaysInspectionPointsActivity) inspectionPointViewHolder.itemView.getContext()).delInactives(inspectionPoint.getId());
                    }
                } else {
                    // An empty RM_ID means the matchday has no database id yet, so nothing is
                    // written and the user is asked to save the matchday first.
                    Snackbar.make(((Activity) v.getContext()).findViewById(R.id.round_matchdays_inspection_points_activity), "Primeiro salve a Jornada!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRondaNewRoundMatchdayInspectionPoints.size();
    }

    static class RondaNewRoundMatchdayInspectionPointsViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        Switch statusSwitch;

        RondaNewRoundMatchdayInspectionPointsViewHolder(View v) {
            super(v);
            // Both views are looked up once per holder and reused on every bind.
            descriptionText = (TextView) v.findViewById(R.id.round_matchdays_inspection_points_text);
            statusSwitch = (Switch) v.findViewById(R.id.round_matchdays_inspection_points_switch);
        }

    }


}
