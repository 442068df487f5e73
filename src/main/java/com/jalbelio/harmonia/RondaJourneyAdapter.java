/*
 * Binds matchdays to rows that show their name and, on a tap, starts RondaJourneyRoundsActivity
 * with the matchday's fields as Intent extras. The list comes from RondaJourneyActivity by
 * reference, so the rows reflect its in-place changes only after that activity notifies the
 * adapter.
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

public class RondaJourneyAdapter extends RecyclerView.Adapter<RondaJourneyAdapter.RondaJourneyViewHolder> {

    /**
     * Not copied; it is the same list that RondaJourneyActivity clears and refills.
     */
    private List<RoundMatchday> mRondaRoundMatchdays;

    RondaJourneyAdapter(List<RoundMatchday> roundMatchdayList) {

        mRondaRoundMatchdays = roundMatchdayList;
    }

    @NonNull
    @Override
    public RondaJourneyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_round_matchdays, viewGroup, false);

        return new RondaJourneyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RondaJourneyViewHolder rondaJourneyViewHolder, int position) {


        final RoundMatchday roundMatchday = mRondaRoundMatchdays.get(position);

        // set journey name
        if (roundMatchday.getName() != null) {

            // When the name is null this set is skipped, so a recycled row keeps the previous
            // item's text.
            rondaJourneyViewHolder.nameText.setText(roundMatchday.getName());
        }

        // The listener is replaced on every bind, so it captures the matchday now at this
        // position.
        rondaJourneyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), RondaJourneyRoundsActivity.class);
                // Of these extras, RondaJourneyRoundsActivity reads GROUP_ID and RM_ID to build
                // its database paths, and NAME and RM_NAME for its header texts.
                intent.putExtra("GROUP_ID", roundMatchday.getGroupId());
                intent.putExtra("NAME", roundMatchday.getGroupName());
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
                intent.putExtra("RM_USER_ID", roundMatchday.getIdUser());

                // putStringArrayListExtra takes an ArrayList, so this cast relies on the stored
                // list being one; the lists set in RondaJourneyActivity are built as ArrayLists.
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
     * Holds the row's name view so that binding does not look it up again.
     */
    static class RondaJourneyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        RondaJourneyViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.round_matchdays_text);
        }
    }

}
