/*
 * Binds a list of Scrap items to rows that show the send time, recipients and message. Each bind
 * converts the item's millisecond timestamp to local time with a Calendar and formats it as short
 * weekday, day, short month, year and 24-hour time.
 */
package com.jalbelio.harmonia;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScrapAdapter extends RecyclerView.Adapter<ScrapAdapter.ScrapViewHolder> {

    /**
     * The list passed in is kept, not copied, and getItemCount reads its size on each layout.
     */
    private List<Scrap> mScrapList;

    ScrapAdapter(List<Scrap> scrapList) {
        mScrapList = scrapList;
    }

    @NonNull
    @Override
    public ScrapViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scrap_single_layout, parent, false);
        return new ScrapViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ScrapViewHolder scrapViewHolder, int position) {

        Scrap scrap = mScrapList.get(position);
        long timestamp = scrap.getTimestamp();
        String mDateTime;

        // The Calendar uses the default locale and time zone, so the displayed time follows the
        // device settings.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);
        mDateTime = DateFormat.format("E, dd MMM yyyy HH:mm", cal).toString();

        scrapViewHolder.dateText.setText(mDateTime);
        scrapViewHolder.recipientsText.setText(scrap.getRecipients());
        scrapViewHolder.messageText.setText(scrap.getMessage());
    }

    @Override
    public int getItemCount() {
        return mScrapList.size();
    }

    /**
     * Static holder that caches the three text views once per row.
     */
    static class ScrapViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView recipientsText;
        TextView messageText;

        ScrapViewHolder(View view) {
            super(view);

            dateText = view.findViewById(R.id.scrap_date_text);
            recipientsText = view.findViewById(R.id.scrap_recipients_text);
            messageText = view.findViewById(R.id.scrap_message_text);
        }
    }
}
