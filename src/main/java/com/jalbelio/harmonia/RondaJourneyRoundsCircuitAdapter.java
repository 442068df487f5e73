/*
 * Binds the circuit screen's inspection points, sharing the activity's list, to rows showing each
 * point's description. Points already done turn gray and only show a message when tapped. The
 * others open the QR scanner screen, which receives the extras this screen was started with, the
 * point's own data, its journey id and the number of points in the list.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RondaJourneyRoundsCircuitAdapter extends RecyclerView.Adapter<RondaJourneyRoundsCircuitAdapter.RondaJourneyRoundsCircuitViewHolder> {

    /**
     * This is the activity's own list instance, refilled in place, so getItemCount and the total
     * sent to the scanner follow each reload.
     */
    private List<InspectionPoint> mRondaJourneyRoundsCircuit;

    RondaJourneyRoundsCircuitAdapter(List<InspectionPoint> InspectionPointList) {
        this.mRondaJourneyRoundsCircuit = InspectionPointList;
    }

    @NonNull
    @Override
    public RondaJourneyRoundsCircuitViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_inspection_points_circuit, viewGroup, false);

        return new RondaJourneyRoundsCircuitViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RondaJourneyRoundsCircuitViewHolder inspectionPointViewHolder, int position) {

        final InspectionPoint inspectionPoint = mRondaJourneyRoundsCircuit.get(position);

        if (inspectionPoint.getDescription() != null) {
            inspectionPointViewHolder.descriptionText.setText(inspectionPoint.getDescription());
        }

        // Points already inspected are shown in gray and only show a message when tapped. Only
        // points that are not done open the scanner, in the layout's colour, which a recycled gray
        // row gets back.
        if (inspectionPoint.isDone()) {
            inspectionPointViewHolder.descriptionText.setTextColor(Color.GRAY);
            inspectionPointViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar.make(((Activity) v.getContext()).findViewById(
                            R.id.ronda_journey_rounds_circuit_activity), "Inspeção registrada!",
                            Snackbar.LENGTH_LONG).show();
                }
            });
        } else {
            inspectionPointViewHolder.descriptionText.setTextColor(inspectionPointViewHolder.textColors);
            inspectionPointViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The group, rm and round data come from the launch intent of the hosting
                    // circuit activity. requireNonNull throws if it was started without extras.
                    Intent intentAct = ((Activity) v.getContext()).getIntent();

                    String groupID = Objects.requireNonNull(intentAct.getExtras()).getString("GROUP_ID");
                    String groupName = Objects.requireNonNull(intentAct.getExtras()).getString("NAME");
                    String rm_id = intentAct.getExtras().getString("RM_ID");
                    String rm_name = intentAct.getExtras().getString("RM_NAME");
                    String rm_user_id = intentAct.getExtras().getString("RM_USER_ID");

                    String id = intentAct.getExtras().getString("ROUND_ID");
                    String start = intentAct.getExtras().getString("ROUND_START");
                    String end = intentAct.getExtras().getString("ROUND_END");

                    String journey_id = intentAct.getExtras().getString("JOURNEY_ID");
                    boolean rm_reversed = intentAct.getExtras().getBoolean("RM_REVERSED",false);

                    List<String> rm_inactives = intentAct.getStringArrayListExtra("RM_INACTIVES");

                    // The point's journey id, set when the activity found today's journey,
                    // overrides the intent's. This covers a screen opened with no JOURNEY_ID.
                    if (inspectionPoint.getJourneyId() != null && !inspectionPoint.getJourneyId().isEmpty()) {
                        journey_id = inspectionPoint.getJourneyId();
                    }

                    Intent intent = new Intent(v.getContext(), RondaJourneyRoundsCircuitScannerActivity.class);

                    intent.putExtra("GROUP_ID", groupID);
                    intent.putExtra("NAME", groupName);
                    intent.putExtra("RM_ID",rm_id);
                    intent.putExtra("RM_NAME",rm_name);
                    intent.putExtra("RM_USER_ID",rm_user_id);

                    intent.putExtra("ROUND_ID", id);
                    intent.putExtra("ROUND_START", start);
                    intent.putExtra("ROUND_END", end);

                    // The scanner receives the point's id, description, QR identifier, position
                    // and coordinates, so it can check the scanned code against this point.
                    intent.putExtra("POINT_ID", inspectionPoint.getId());
                    intent.putExtra("POINT_DESCRIPTION", inspectionPoint.getDescription());
                    intent.putExtra("POINT_QRCODE", inspectionPoint.getIdentifierQRCode());
                    intent.putExtra("POINT_POSITION", inspectionPoint.getPosition());
                    intent.putExtra("POINT_LONGITUDE", inspectionPoint.getLongitude());
                    intent.putExtra("POINT_LATITUDE", inspectionPoint.getLatitude());

                    intent.putExtra("JOURNEY_ID", journey_id);
                    intent.putExtra("RM_REVERSED",rm_reversed);

                    intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>) rm_inactives);

                    // The count is of the list as shown: active points minus inactive ones, done
                    // points included. With 8 active points and 2 inactive, the scanner gets 6.
                    intent.putExtra("RM_TOTAL_POINTS", mRondaJourneyRoundsCircuit.size());

                    v.getContext().startActivity(intent);

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return mRondaJourneyRoundsCircuit.size();
    }

    static class RondaJourneyRoundsCircuitViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionText;
        ImageView image;
        /**
         * Captured in the constructor, before any bind can gray the text, so it always holds the
         * layout's original colours.
         */
        ColorStateList textColors;

        RondaJourneyRoundsCircuitViewHolder(View view) {
            super(view);
            descriptionText = view.findViewById(R.id.circuit_inspection_points_text);
            image = view.findViewById(R.id.circuit_qr_code_image);
            textColors = descriptionText.getTextColors();
        }

    }

}
