/*
 * Binds a list of Events into RecyclerView rows. Each row shows the user name, a formatted
 * timestamp, the date, group, description and detail texts, and an optional evidence photo. The
 * constructor keeps the caller's list by reference, so when the caller changes that list it must
 * also notify the adapter.
 */
package com.jalbelio.harmonia;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserEventAdapter extends RecyclerView.Adapter<UserEventAdapter.UserEventViewHolder> {

    /**
     * Shared with whoever built the adapter; getItemCount and onBindViewHolder read it by
     * position.
     */
    private List<Events> mUserEventList;
    /**
     * Looks up each child view once, when the row is inflated, so binding only has to set values.
     */
    class UserEventViewHolder extends RecyclerView.ViewHolder{

        TextView usernameText, datetimeText, dateText, groupText, descriptionText, detailText;
        ImageView evidenceImage;

        UserEventViewHolder(View view){
            super(view);

            usernameText = (TextView) view.findViewById(R.id.event_username_text);
            datetimeText = (TextView) view.findViewById(R.id.event_datetime_text);

            dateText = (TextView) view.findViewById(R.id.event_date_text);
            groupText = (TextView) view.findViewById(R.id.event_group_text);
            descriptionText = (TextView) view.findViewById(R.id.event_description_text);
            detailText = (TextView) view.findViewById(R.id.event_detail_text);
            evidenceImage = (ImageView)view.findViewById(R.id.event_evidence_image);
        }
    }

    UserEventAdapter(List<Events> mUserEventList){
        this.mUserEventList = mUserEventList;
    }

    @Override
    public UserEventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Passing the parent with attachToRoot false lets the RecyclerView supply layout params
        // while still adding the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.event_single_layout ,viewGroup, false);

        return new UserEventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserEventViewHolder eventViewHolder, int i) {

        final Events c = mUserEventList.get(i);

        // Format the timestamp as date and time
        long timestamp = c.getTimestamp();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);
        // HH gives 24-hour time, so 2 pm shows as 14:00. E and MMM produce abbreviated day and
        // month names in the device locale.
        final String mDateTime = DateFormat.format("E, dd MMM yyyy HH:mm", cal).toString();

        // Holders are recycled. With a null username the text is cleared, so it does not keep
        // whatever the holder showed before.
        if(c.getUserName() != null) {
            eventViewHolder.usernameText.setText(c.getUserName());
        } else {
            eventViewHolder.usernameText.setText("");
        }

        eventViewHolder.datetimeText.setText(mDateTime);

        // date is a separate stored string, shown as it is, next to the formatted timestamp.
        eventViewHolder.dateText.setText(c.getDate());
        eventViewHolder.descriptionText.setText(c.getDescription());
        eventViewHolder.detailText.setText(c.getDetail());
        eventViewHolder.groupText.setText(c.getGroupName());

        // With no photo, Picasso is not called; a load still pending for the holder is cancelled
        // and the image view is emptied, as the layout has it.
        if( c.getPhoto() != null && !c.getPhoto().isEmpty() ) {

            // Loads a 970×970 center crop. The grey image icon shows while loading and also if the
            // load fails.
            Picasso.get().load(c.getPhoto()).centerCrop().resize(970, 970)
                    .placeholder(R.drawable.ic_image_gray_24dp)
                    .error(R.drawable.ic_image_gray_24dp).into(eventViewHolder.evidenceImage);
        } else {
            Picasso.get().cancelRequest(eventViewHolder.evidenceImage);
            eventViewHolder.evidenceImage.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return mUserEventList.size();
    }

}
