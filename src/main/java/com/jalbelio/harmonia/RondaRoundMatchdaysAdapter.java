/*
 * Binds each round matchday in a list to a row showing its name, and opens the matchday editor
 * when that name is tapped. The list is the caller's own object, so the fragments that fill it
 * decide what is shown and signal changes through notifyDataSetChanged. A tap sends every field of
 * the matchday as RM_ extras, together with the group's id, name and image, so the editor receives
 * that existing matchday's values.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RondaRoundMatchdaysAdapter extends RecyclerView.Adapter<RondaRoundMatchdaysAdapter.RondaRoundMatchdaysViewHolder> {

    /**
     * Held by reference, not copied. Its size is the row count and its order is the row order.
     */
    private List<RoundMatchday> mRondaRoundMatchdays;

    RondaRoundMatchdaysAdapter(List<RoundMatchday> roundMatchdayList) {
        mRondaRoundMatchdays = roundMatchdayList;
    }

    // create a new view holder for a list row
    @NonNull
    @Override
    public RondaRoundMatchdaysViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_round_matchdays, viewGroup, false);
        return new RondaRoundMatchdaysViewHolder(v);
    }

    // replace the contents of a view
    @Override
    public void onBindViewHolder(@NonNull RondaRoundMatchdaysViewHolder roundMatchdayViewHolder, final int position) {
        final RoundMatchday roundMatchday = mRondaRoundMatchdays.get(position);

        // A null name leaves the text untouched, so a reused row keeps the text it was last bound
        // with.
        if (roundMatchday.getName() != null)
            roundMatchdayViewHolder.nameText.setText(roundMatchday.getName());

        // The listener is placed on the name text, not the whole row. It is replaced on every
        // bind, so it always refers to the matchday now at this position.
        roundMatchdayViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RondaNewRoundMatchdaysActivity.class);
                // The group id comes from the matchday itself, while the name and image are the
                // values the fragments stamped onto it.
                intent.putExtra("GROUP_ID", roundMatchday.getGroupId());
                intent.putExtra("NAME", roundMatchday.getGroupName());
                intent.putExtra("IMAGE", roundMatchday.getGroupImage());
                intent.putExtra("RM_ID", roundMatchday.getId());
                intent.putExtra("RM_NAME", roundMatchday.getName());
                intent.putExtra("RM_START_TIME", roundMatchday.getStart_time());
                intent.putExtra("RM_END_TIME", roundMatchday.getEnd_time());
                intent.putExtra("RM_STATUS", roundMatchday.isStatus());
                intent.putExtra("RM_ISD0", roundMatchday.isD0());
                intent.putExtra("RM_ISD1", roundMatchday.isD1());
                intent.putExtra("RM_ISD2", roundMatchday.isD2());
                intent.putExtra("RM_ISD3", roundMatchday.isD3());
                intent.putExtra("RM_ISD4", roundMatchday.isD4());
                intent.putExtra("RM_ISD5", roundMatchday.isD5());
                intent.putExtra("RM_ISD6", roundMatchday.isD6());
                intent.putExtra("RM_IDUSER", roundMatchday.getIdUser());
                intent.putExtra("RM_REVERSED", roundMatchday.isReversed());
                // This extra needs an ArrayList. The fragments set this field with ArrayList
                // instances when the matchday has inactive points.
                intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) roundMatchday.getInactiveInspectionPoints());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRondaRoundMatchdays.size();
    }

    /**
     * ViewHolder class for RecyclerView adapter
     */
    static class RondaRoundMatchdaysViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;

        RondaRoundMatchdaysViewHolder(@NonNull View view) {
            super(view);

            nameText = view.findViewById(R.id.round_matchdays_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
