/*
 * Lists the rounds of a journey, showing each round's position, start and end time, and a status
 * button whose label, colour and click action follow the round's status and the current time of
 * day. Rounds marked "Iniciar" or "Iniciada" open the QR circuit screen, forwarding the extras of
 * the host activity's launch intent plus the round's id and times. Once such a round's end has
 * passed, an unjustified round asks the host activity for a justification dialog, and a justified
 * one only shows a message. "Concluída" rounds only show a message.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Adaptador de listagem de rondas das jornadas de ronda.
 */

public class RondaJourneyRoundsAdapter extends RecyclerView.Adapter<RondaJourneyRoundsAdapter.RondaJourneyRoundViewHolder> {

    /**
     * Kept by reference rather than copied, so whoever owns this list must call a notify method
     * after changing it.
     */
    private List<Round> mRoundList;

    RondaJourneyRoundsAdapter(List<Round> roundList) {
        this.mRoundList = roundList;
    }

    @NonNull
    @Override
    public RondaJourneyRoundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_rounds, viewGroup, false);

        return new RondaJourneyRoundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RondaJourneyRoundViewHolder holder, int position) {

        // getStatus must return non-null here: each status check below calls contentEquals on it.
        final Round round = mRoundList.get(position);

        // The raw adapter position is shown, so the first round reads 0.
        holder.positionText.setText(String.valueOf(position));
        holder.startTimeText.setText(round.getStart_time());
        holder.endTimeText.setText(round.getEnd_time());

        if (round.getStatus().contentEquals("Iniciar")) {

            holder.statusButton.setText("Iniciar");
            holder.statusButton.setTextColor(Color.parseColor("#fb8c03"));

        } else if (round.getStatus().contentEquals("Iniciada")) {

            holder.statusButton.setText("Iniciada");
            holder.statusButton.setTextColor(Color.parseColor("#0000FF"));

        } else if (round.getStatus().contentEquals("Concluída")) {

            holder.statusButton.setText("Concluída");
            holder.statusButton.setTextColor(Color.parseColor("#008000"));
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Snackbar anchors on the view with id ronda_journey_rounds_activity, so
                    // the context must be an Activity whose layout contains that view.
                    Snackbar.make(((Activity) v.getContext()).findViewById(R.id.ronda_journey_rounds_activity), "Concluída!", Snackbar.LENGTH_LONG).show();
                }
            });

        }

        // These two statuses share one click path. The overdue check below can then replace both
        // the label and the listener set here.
        if (round.getStatus().contentEquals("Iniciar") || round.getStatus().contentEquals("Iniciada")) {

            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The circuit screen gets its context from the extras this host activity was
                    // started with. requireNonNull throws if that intent carried no extras.
                    Intent intentAct = ((Activity)v.getContext()).getIntent();

                    String groupID = Objects.requireNonNull(intentAct.getExtras()).getString("GROUP_ID");
                    String groupName = Objects.requireNonNull(intentAct.getExtras()).getString("NAME");
                    String rm_id = intentAct.getExtras().getString("RM_ID");
                    String rm_name = intentAct.getExtras().getString("RM_NAME");
                    String rm_user_id = intentAct.getExtras().getString("RM_USER_ID");
                    boolean rm_reversed = intentAct.getExtras().getBoolean("RM_REVERSED",false);

                    String journey_id = intentAct.getExtras().getString("JOURNEY_ID");
                    // A null or empty JOURNEY_ID extra falls back to the round's own journey id,
                    // if it has one.
                    if (journey_id == null || journey_id.isEmpty()) {
                        if (round.getJourney_id() != null) {
                            journey_id = round.getJourney_id();
                        }
                    }

                    List<String> rm_inactives = intentAct.getStringArrayListExtra("RM_INACTIVES");

                    Intent intent = new Intent(v.getContext(), RondaJourneyRoundsCircuitActivity.class);

                    intent.putExtra("GROUP_ID", groupID);
                    intent.putExtra("NAME", groupName);
                    intent.putExtra("RM_ID",rm_id);
                    intent.putExtra("RM_NAME",rm_name);
                    intent.putExtra("ROUND_ID", round.getId());
                    intent.putExtra("ROUND_START", round.getStart_time());
                    intent.putExtra("ROUND_END", round.getEnd_time());
                    intent.putExtra("RM_USER_ID",rm_user_id);
                    intent.putExtra("RM_REVERSED",rm_reversed);
                    intent.putExtra("JOURNEY_ID", journey_id);
                    intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);

                    // Started from the item view's context, which must be an Activity for the
                    // casts above to hold.
                    v.getContext().startActivity(intent);

                }
            });

            // The current time is cut to minutes before parsing. At 14:30:45 now becomes 14:30, so
            // a round ending at 14:30 counts as overdue only from 14:31.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String currTime = sdf.format(new Date());

            LocalTime now = LocalTime.parse(currTime);

            // Both times must be in a form LocalTime.parse accepts, such as "HH:mm", or binding
            // throws DateTimeParseException.
            LocalTime end = LocalTime.parse(round.getEnd_time());
            LocalTime start = LocalTime.parse(round.getStart_time());

            // The check is strict and compares times of day only, with no date. A round that ends
            // before it starts crosses midnight, so from its start on it is not overdue: at 23:00,
            // a round from 22:00 to 00:30 is running.
            boolean isNowAfterEnd = now.isAfter(end) && (!end.isBefore(start) || now.isBefore(start));

            if (isNowAfterEnd) {

                // An overdue round reads "Não efetuada" until it is justified, then "Justificado".
                if(!round.isJustified()) {

                    holder.statusButton.setText("Não efetuada");
                    holder.statusButton.setTextColor(Color.parseColor("#b10708"));
                    holder.statusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intentAct = ((Activity) v.getContext()).getIntent();

                            String group_id = Objects.requireNonNull(intentAct.getExtras()).getString("GROUP_ID");
                            String rm_id = intentAct.getExtras().getString("RM_ID");

                            String journey_id = intentAct.getExtras().getString("JOURNEY_ID");
                            if (journey_id == null || journey_id.isEmpty()) {
                                if (round.getJourney_id() != null) {
                                    round.getJourney_id();
                                }
                            }

                            ((RondaJourneyRoundsActivity) holder.itemView.getContext()).showDialogJustification(group_id,
                                    rm_id, round.getId(), round.getStart_time(), round.getEnd_time());

                        }
                    });

                } else {

                    holder.statusButton.setText("Justificado");
                    holder.statusButton.setTextColor(Color.parseColor("#0000FF"));
                    holder.statusButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Snackbar.make(((Activity) v.getContext()).findViewById(R.id.ronda_journey_rounds_activity), "Concluída!", Snackbar.LENGTH_LONG).show();
                        }

                    });

                }

            }

        }

    }

    @Override
    public int getItemCount() {
        return mRoundList.size();
    }


    /**
     * The fields are set in their initializers, which run after super(view), so itemView is
     * already assigned when findViewById is called.
     */
    static class RondaJourneyRoundViewHolder extends RecyclerView.ViewHolder {

        TextView positionText = itemView.findViewById(R.id.round_position_text);
        TextView startTimeText = itemView.findViewById(R.id.round_start_time_text);
        TextView endTimeText = itemView.findViewById(R.id.round_end_time_text);
        /**
         * The status button is the view with id round_delete_button in custom_rounds.
         */
        Button statusButton = itemView.findViewById(R.id.round_delete_button);

        RondaJourneyRoundViewHolder (View view) {
            super(view);
        }

    }

}
