package com.jalbelio.harmonia;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

/**
 * Lists the rounds of a report. Each row's button shows the round's state, and only finished
 * rounds open the map of scanned points.
 */
public class ReportRondaAdapter extends RecyclerView.Adapter<ReportRondaAdapter.ReportRondaViewHolder> {

    private List<Round> mRoundList;

    ReportRondaAdapter(List<Round> roundList) {
        mRoundList = roundList;
    }

    @NonNull
    @Override
    public ReportRondaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_rounds, viewGroup, false);

        return new ReportRondaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportRondaViewHolder holder, int position) {
        final Round round = mRoundList.get(position);

        // Shows the zero-based adapter position, so the first round is labelled 0.
        holder.positionText.setText(String.valueOf(position));
        holder.startTimeText.setText(round.getStart_time());
        holder.endTimeText.setText(round.getEnd_time());
        // A recycled row may still hold the clicks set for an earlier round.
        holder.statusButton.setOnClickListener(null);
        holder.itemView.setOnClickListener(null);

        /* verificação dos estados da rodada */
        if (round.getStatus().contentEquals("Iniciar")) {
            // Status strings must match exactly, including case and accents.
            holder.statusButton.setText("Iniciar");
            holder.statusButton.setTextColor(Color.parseColor("#fb8c03"));
        } else if (round.getStatus().contentEquals("Iniciada")) {
            holder.statusButton.setText("Iniciada");
            holder.statusButton.setTextColor(Color.parseColor("#0000FF"));
        } else if (round.getStatus().contentEquals("Concluída")) {
            holder.statusButton.setText("Concluída");
            holder.statusButton.setTextColor(Color.parseColor("#008000"));

            /* clique no botão relativo à rodada para ir ao histórico de pontos escaneados */
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map screen builds its database path from these four ids. It only starts
                    // loading when GROUP_ID and ROUND_ID are present.
                    Intent intent = new Intent(v.getContext(), ReportRondaMapActivity.class);
                    intent.putExtra("GROUP_ID", round.getGroup_id());
                    intent.putExtra("RM_ID", round.getRm_id());
                    intent.putExtra("JOURNEY_ID", round.getJourney_id());
                    intent.putExtra("ROUND_ID", round.getId());
                    v.getContext().startActivity(intent);
                }
            });

            /* clique no layout relativo à rodada para ir ao histórico de pontos escaneados */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ReportRondaMapActivity.class);
                    intent.putExtra("GROUP_ID", round.getGroup_id());
                    intent.putExtra("RM_ID", round.getRm_id());
                    intent.putExtra("JOURNEY_ID", round.getJourney_id());
                    intent.putExtra("ROUND_ID", round.getId());
                    v.getContext().startActivity(intent);
                }
            });
        }

        /* caso o status seja Iniciar ou Iniciada, há algumas possibilidades */
        if (round.getStatus().contentEquals("Iniciar") || round.getStatus().contentEquals("Iniciada")) {

            /* checa se foi ou não justificado */
            if (round.isJustified()) {

                // This block runs after the status block, so a justification replaces the
                // "Iniciar"/"Iniciada" label set above.
                holder.statusButton.setText("Justificado");
                holder.statusButton.setTextColor(Color.parseColor("#0000FF"));

                /* clique no botão relativo à rodada, para visualizar a justificativa de não realização da mesma */
                holder.statusButton.setOnClickListener(new View.OnClickListener() {
                    // The cast means this adapter must be shown inside ReportRondaActivity. Any
                    // other host throws ClassCastException on click.
                    @Override
                    public void onClick(View v) {
                        ((ReportRondaActivity) holder.itemView.getContext()).showDialogJustification(round.getJustification());
                    }
                });
            }
            /* e, ainda, checa se o tempo acabou e o status continua "Iniciar" ou "Iniciada" */
            else {

                // The deadline is stored as a string of epoch milliseconds. A missing one skips
                // the expiry check, and a non-numeric one makes Long.parseLong throw.
                if (round.getTimestamp() != null) {
                    long timestamp1 = Long.parseLong(round.getTimestamp());
                    long timestamp2 = new Date().getTime();

                    // Compared against the current epoch milliseconds. A passed deadline relabels
                    // the round as not done. This check is reached only when there is no
                    // justification, so the justification takes precedence.
                    if (timestamp1 < timestamp2) {
                        holder.statusButton.setText("Não efetuada");
                        holder.statusButton.setTextColor(Color.parseColor("#b10708"));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRoundList.size();
    }

    /* classe para contruir o item layout relativo à rodada */
    static class ReportRondaViewHolder extends RecyclerView.ViewHolder {
        TextView positionText, startTimeText, endTimeText;
        Button statusButton;

        /**
         * In this adapter the layout's delete button carries only the status label and its click.
         */
        ReportRondaViewHolder(View view) {
            super(view);

            positionText = itemView.findViewById(R.id.round_position_text);
            startTimeText = itemView.findViewById(R.id.round_start_time_text);
            endTimeText = itemView.findViewById(R.id.round_end_time_text);
            statusButton = itemView.findViewById(R.id.round_delete_button);
        }
    }
}
