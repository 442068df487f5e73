/*
 * Binds a list of Scrap items to scrap_single_layout rows in a RecyclerView, showing each item's
 * formatted timestamp and message. The recipients view is always hidden here. The list is stored
 * as passed, so the row count follows its current size.
 */
package com.jalbelio.harmonia;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyScrapAdapter extends RecyclerView.Adapter<MyScrapAdapter.ScrapViewHolder> {
    private List<Scrap> mScrapList;

    /**
     * Keeps the given list reference; changes made to it outside need the usual adapter notify
     * calls to appear.
     */
    MyScrapAdapter(List<Scrap> mScrapList) {
        this.mScrapList = mScrapList;
    }

    /**
     * Caches the three row views so binding does not look them up again.
     */
    class ScrapViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, recipientsText, messageText;

        ScrapViewHolder(View view) {
            super(view);

            dateText = (TextView) view.findViewById(R.id.scrap_date_text);
            recipientsText = (TextView) view.findViewById(R.id.scrap_recipients_text);
            messageText = (TextView) view.findViewById(R.id.scrap_message_text);
        }
    }

    @Override
    public ScrapViewHolder onCreateViewHolder (ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.scrap_single_layout,
                viewGroup, false);

        return new ScrapViewHolder(v);
    }

    /**
     * Turns the millisecond timestamp into the default locale's short weekday, two-digit day,
     * short month, four-digit year and 24-hour time, then sets the message. Recipients are hidden
     * for every row.
     */
    @Override
    public void onBindViewHolder (ScrapViewHolder ScrapViewHolder, int position) {
        Scrap scrap = mScrapList.get(position);

        long timestamp = scrap.getTimestamp();
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);

        String mDateTime = DateFormat.format("E, dd MMM yyyy HH:mm", cal).toString();
        ScrapViewHolder.dateText.setText(mDateTime);
        ScrapViewHolder.recipientsText.setVisibility(View.GONE);
        ScrapViewHolder.messageText.setText(scrap.getMessage());
    }

    @Override
    public int getItemCount () {
        return mScrapList.size();
    }
}
