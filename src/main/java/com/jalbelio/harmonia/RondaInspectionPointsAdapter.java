/*
 * Binds inspection points to custom_inspection_points rows showing their description, and opens
 * RondaNewInspectionPointsActivity prefilled with a point's fields when that description is
 * tapped. Both fragments pass it their own list and refresh it after refilling that list.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RondaInspectionPointsAdapter extends RecyclerView.Adapter<RondaInspectionPointsAdapter.RondaInspectionPointsViewHolder> {

    private List<InspectionPoint> mRondaInspectionPoints;

    /**
     * Keeps the caller's list object itself, so changes the fragment makes followed by
     * notifyDataSetChanged show up here.
     */
    RondaInspectionPointsAdapter(List<InspectionPoint> inspectionPointList) {
        this.mRondaInspectionPoints = inspectionPointList;
    }

    @NonNull
    @Override
    public RondaInspectionPointsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_inspection_points, parent, false);

        return new RondaInspectionPointsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RondaInspectionPointsViewHolder inspectionPointViewHolder, int position) {
        final InspectionPoint inspectionPoint = mRondaInspectionPoints.get(position);

        // The description text is set only when it is non-null.
        if (inspectionPoint.getDescription() != null)
            inspectionPointViewHolder.descriptionText.setText(inspectionPoint.getDescription());

        // Sends every field of the point as an extra, including the group name and image the
        // fragment copied onto it; the point is captured as final so each listener refers to the
        // point bound to that row.
        inspectionPointViewHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), RondaNewInspectionPointsActivity.class);
                i.putExtra("GROUP_ID", inspectionPoint.getGroupId());
                i.putExtra("ID", inspectionPoint.getId());
                i.putExtra("NAME", inspectionPoint.getGroupName());
                i.putExtra("IMAGE", inspectionPoint.getGroupImage());
                i.putExtra("DESCRIPTION", inspectionPoint.getDescription());
                i.putExtra("IDENTIFIER", inspectionPoint.getIdentifierQRCode());
                i.putExtra("LATITUDE", inspectionPoint.getLatitude());
                i.putExtra("LONGITUDE", inspectionPoint.getLongitude());
                i.putExtra("POSITION", inspectionPoint.getPosition());
                i.putExtra("STATUS", inspectionPoint.getStatus());
                v.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRondaInspectionPoints.size();
    }

    static class RondaInspectionPointsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView descriptionText;

        RondaInspectionPointsViewHolder(View v) {
            super(v);

            descriptionText = v.findViewById(R.id.inspection_points_text);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
