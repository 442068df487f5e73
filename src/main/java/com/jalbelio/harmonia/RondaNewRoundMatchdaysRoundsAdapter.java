package com.jalbelio.harmonia;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;
import java.util.Objects;

/**
 * Shows the rounds of a round matchday and deletes a round from the database on tap.
 */
public class RondaNewRoundMatchdaysRoundsAdapter extends RecyclerView.Adapter<RondaNewRoundMatchdaysRoundsAdapter.RondaNewRoundMatchdaysRoundsViewHolder> {

    private List<Round> mRoundList;

    // CONSTRUCTOR DE LA CLASE ADAPTER
    RondaNewRoundMatchdaysRoundsAdapter(List<Round> mRoundList) {
        this.mRoundList = mRoundList;
    }

    // INFLAMOS Y DEFINIMOS LAYOUT A UTILIZAR POR CADA ITEM
    @NonNull
    @Override
    public RondaNewRoundMatchdaysRoundsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rounds, parent, false);
        return new RondaNewRoundMatchdaysRoundsViewHolder(v);
    }

    // ASOCIAR CAMPOS DE CADA ITEM CON LA INFORMACION OBTENIDA
    @Override
    public void onBindViewHolder(@NonNull RondaNewRoundMatchdaysRoundsViewHolder holder, final int position) {

        // RECUPERO CADA RONDA
        final Round round = mRoundList.get(position);

        // This is the zero-based adapter index, so the first round reads "0".
        holder.positionText.setText(String.valueOf(position));
        holder.startTimeText.setText(round.getStart_time());
        holder.endTimeText.setText(round.getEnd_time());

        // BOTON PARA ELIMINAR LA RONDA
        holder.delButton.setOnClickListener(new View.OnClickListener() {
            // Deletes RoundMatchdays/{groupID}/{rm_id}/Rounds/{roundId}. mRoundList is not changed
            // here. The snackbar needs a view with id ronda_new_round_matchdays_layout in the host.
            @Override
            public void onClick(View v) {

                // CONEXION A FIREBASE
                DatabaseReference mRootDatabase = FirebaseDatabase.getInstance().getReference();

                // INSTANCIANDO EL INTENT
                Intent intentAct = ((Activity)v.getContext()).getIntent();
                // The host must be an Activity whose intent carries "GROUP_ID" and "RM_ID".
                // Missing extras throw here or at the checks below, before anything is deleted.
                String groupID = Objects.requireNonNull(intentAct.getExtras()).getString("GROUP_ID");
                String rm_id = intentAct.getExtras().getString("RM_ID");

                if (groupID == null) {
                    throw new AssertionError();
                }

                if (rm_id == null) {
                    throw new AssertionError();
                }

                // ELIMINANDO LA RONDA
                mRootDatabase.child("RoundMatchdays").child(groupID).child(rm_id).child("Rounds").child(round.getId()).removeValue();

                // SNACKBAR DE INFORMACION DE RONDA ELIMINADA
                Snackbar.make(((Activity)v.getContext()).findViewById(R.id.ronda_new_round_matchdays_layout), "Removido!", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    // OBTENEMOS EL TOTAL DE ITEMS DEL ARRAY
    @Override
    public int getItemCount() {
        return mRoundList.size();
    }

    // VINCULAMOS ID DE COMPONENTES XML CON NUESTRAS VARIABLES
    static class RondaNewRoundMatchdaysRoundsViewHolder extends RecyclerView.ViewHolder {

        TextView positionText;
        TextView startTimeText;
        TextView endTimeText;
        Button delButton;


        RondaNewRoundMatchdaysRoundsViewHolder(View itemView) {
            super(itemView);

            positionText = itemView.findViewById(R.id.round_position_text);
            startTimeText = itemView.findViewById(R.id.round_start_time_text);
            endTimeText = itemView.findViewById(R.id.round_end_time_text);
            delButton = itemView.findViewById(R.id.round_delete_button);
        }
    }
}
