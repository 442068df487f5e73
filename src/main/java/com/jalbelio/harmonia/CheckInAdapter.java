/*
 * Binds check-in records to RecyclerView rows, showing the user, group, checklist, the check-in
 * day and time and, if there is one, the check-out time. Row buttons start ReportMapActivity with
 * the check-in or check-out coordinates, or start ReportChknChklstItemsActivity with the group,
 * user and checklist ids and the date. These identify that check-in's evaluation. The list is held
 * by reference and read only at bind time.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.CheckInViewHolder> {

    /**
     * The caller's list, held by reference, so a change to it shows only after the adapter is
     * notified.
     */
    private List<CheckIn> mCheckInList;

    CheckInAdapter(List<CheckIn> mCheckInList) {
        this.mCheckInList = mCheckInList;
    }

    @NonNull
    @Override
    public CheckInViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.checkin_single_layout, viewGroup, false);
        return new CheckInViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckInViewHolder checkinViewHolder, int i) {

        final CheckIn c = mCheckInList.get(i);

        long timestamp = c.getTimestamp();
        // One Calendar serves both the check-in and the check-out; the check-in strings are
        // formatted before the check-out branch overwrites its time.
        Calendar cal = Calendar.getInstance(Locale.getDefault());

        cal.setTimeInMillis(timestamp);
        // The timestamp is milliseconds since the epoch, shown in the default time zone as short
        // weekday, two-digit day, short month name and four-digit year.
        final String mDateTime = DateFormat.format("E, dd MMM yyyy", cal).toString();

        checkinViewHolder.usernameText.setText(c.getUserName());
        checkinViewHolder.groupnameText.setText(c.getGroupName());
        checkinViewHolder.checklistnameText.setText(c.getChecklistName());
        checkinViewHolder.dateText.setText(mDateTime);

        // 24-hour clock with two-digit hours and minutes, taken from the same calendar as the
        // date.
        String mCheckinTime = DateFormat.format("HH:mm", cal).toString();
        checkinViewHolder.checkindatetimeText.setText(mCheckinTime);

        // Each bind sets new listeners, replacing the ones the reused row had for its earlier
        // item; they capture this item and its formatted date.
        checkinViewHolder.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ReportMapActivity.class);
                intent.putExtra("LONGITUDE", c.getLongitude());
                intent.putExtra("LATITUDE", c.getLatitude());
                intent.putExtra("USERNAME", c.getUserName());
                // DATETIME carries the formatted day, not the check-in time.
                intent.putExtra("DATETIME", mDateTime);
                view.getContext().startActivity(intent);
            }
        });

        checkinViewHolder.seeEvaluationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ReportChknChklstItemsActivity.class);
                intent.putExtra("GROUPNAME", c.getGroupName());
                intent.putExtra("DATETIME", mDateTime);
                intent.putExtra("USER_ID", c.getUserId());
                intent.putExtra("GROUP_ID", c.getGroupId());
                intent.putExtra("CHECKLIST_ID", c.getChecklistId());
                // The raw date value from the record goes along with the ids, as a separate extra.
                intent.putExtra("DATE", c.getDate());
                view.getContext().startActivity(intent);
            }
        });

        // Rows without a check-out clear the check-out text and its button, which a reused row may
        // still hold from an earlier item.
        if (c.getCheckOut() != null){

            long checkout_timestamp = c.getCheckOut().getTimestamp();
            // Reuses the calendar, so only the check-out's hour and minute are shown, never its
            // day.
            cal.setTimeInMillis(checkout_timestamp);
            final String mCheckoutTime = DateFormat.format("HH:mm", cal).toString();

            checkinViewHolder.checkoutdatetimeText.setText(mCheckoutTime);

            checkinViewHolder.checkoutlocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), ReportMapActivity.class);
                    // The check-out is read again at click time rather than at bind time.
                    intent.putExtra("LONGITUDE", c.getCheckOut().getLongitude());
                    intent.putExtra("LATITUDE", c.getCheckOut().getLatitude());
                    // The prefix sets the map's user label apart from the one used for a check-in.
                    intent.putExtra("USERNAME", "Check-out: "+c.getUserName());
                    intent.putExtra("DATETIME", mCheckoutTime);
                    view.getContext().startActivity(intent);
                }
            });

        } else {
            checkinViewHolder.checkoutdatetimeText.setText("");
            checkinViewHolder.checkoutlocationButton.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return mCheckInList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values.
     */
    static class CheckInViewHolder extends RecyclerView.ViewHolder {

        TextView usernameText;
        TextView groupnameText;
        TextView checklistnameText;
        TextView dateText;
        TextView checkindatetimeText;
        ImageButton locationButton;
        Button seeEvaluationButton;
        TextView checkoutdatetimeText;
        ImageButton checkoutlocationButton;

        CheckInViewHolder(View v) {
            super(v);

            usernameText = v.findViewById(R.id.checkin_username_text);
            dateText = v.findViewById(R.id.checkin_date_text);
            groupnameText = v.findViewById(R.id.checkin_groupname_text);
            checkindatetimeText = v.findViewById(R.id.checkin_datetime_text);
            locationButton = v.findViewById(R.id.checkin_location_button);
            checklistnameText = v.findViewById(R.id.checkin_checklistname_text);
            seeEvaluationButton = v.findViewById(R.id.checkin_see_evaluation_button);
            checkoutdatetimeText = v.findViewById(R.id.checkout_datetime_text);
            checkoutlocationButton = v.findViewById(R.id.checkout_location_button);
        }

    }
}
