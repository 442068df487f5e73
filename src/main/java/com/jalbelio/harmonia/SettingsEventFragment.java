/*
 * Shows the active events sorted by description and lets the user soft-delete one with a long
 * press and a confirm dialog. buildEventList attaches a live listener on Events that rebuilds
 * mEvents and sets a new EventsAdapter on every change, and onDestroyView detaches it. A long
 * press marks the row in red strikethrough and opens the dialog. Each of its three buttons
 * restores the row style, and only the delete button calls deleteEvent, which writes "false" to
 * the event's status rather than removing the node.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsEventFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; inside the adapter the getView parameter also named v
     * shadows it.
     */
    View v;
    private List<Events> mEvents;
    private DatabaseReference mEventsDatabase;
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can detach the same
     * listener.
     */
    private ValueEventListener mEventsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_settings_event, container, false);

        ListView mList = (ListView) v.findViewById(R.id.settings_list);

        buildEventList(mList);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are set by buildEventList from onCreateView, which runs before this;
        // detaching stops callbacks from setting adapters on the destroyed ListView.
        mEventsDatabase.removeEventListener(mEventsListener);
    }

    private void buildEventList(final ListView listView) {

        mEventsDatabase = FirebaseDatabase.getInstance().getReference().child("Events");

        // This listener stays attached until onDestroyView, so every change under Events rebuilds
        // the list and sets a new adapter. A deleted event drops out on the next callback.
        mEventsListener = mEventsDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Each callback builds a new list, and the adapter reads the mEvents field, so the
                // new adapter sees only this snapshot.
                mEvents = new ArrayList<Events>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    Events event = snapshot.getValue(Events.class);

                    // Status is stored as text, so only an exact "true" string lists an event; the
                    // "false" written by deleteEvent hides it.
                    if (event != null && event.getStatus().equals("true")) {
                        mEvents.add(event);
                    }
                }

                sortEventsByName();

                EventsAdapter mAdapter = new EventsAdapter();
                listView.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void buildDialogBoxDelete(View view, final Events event, final TextView tv) {

        // The dialog is built on the long-pressed row's context.
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.fragment_delete_popup);

        TextView questionText = (TextView) dialog.findViewById(R.id.question_text);
        ImageView closePopup = (ImageView) dialog.findViewById(R.id.popup_close_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);

        String question = "Excluir ocorrência?";
        questionText.setText(question);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        //Eventos de botão do popup.
        closePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                tv.setTextColor(Color.BLACK);
                // AND with the inverted flag clears only the strikethrough bit and keeps the other
                // paint flags; close, cancel and delete each undo the long-press mark this way.
                tv.setPaintFlags(tv.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                tv.setTextColor(Color.BLACK);
                tv.setPaintFlags(tv.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                tv.setTextColor(Color.BLACK);
                tv.setPaintFlags(tv.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                deleteEvent(view, event);
                dialog.dismiss();
            }
        });
    }

    private void deleteEvent(final View view, Events event) {

        // setValue changes only the status child, so the rest of the event's data stays under
        // Events; the success toast uses the delete button's context.
        FirebaseDatabase.getInstance().getReference().child("Events")
                .child(event.getId()).child("status").setValue("false").addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {

                Toast.makeText(view.getContext(), "Ok, excluído!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sortEventsByName() {

        Collections.sort(mEvents, new Comparator<Events>() {

            @Override
            public int compare(Events a, Events b) {

                // String.compareTo is case-sensitive, so descriptions starting in upper case sort
                // before lower-case ones.
                return a.getDescription().compareTo(b.getDescription());
            }
        });
    }

    public class EventsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int i) {
            return mEvents.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {

            View mView = v;

            if (mView == null) {
                mView = getLayoutInflater().inflate(R.layout.custom_settings, null);
            }

            CircleImageView imageView = (CircleImageView) mView.findViewById(R.id.settings_image);
            final TextView tv = (TextView) mView.findViewById(R.id.settings_description_text);
            final RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.settings_layout);

            // Captured as final for the long-press handler; binding a recycled row again replaces
            // that handler with one for its new event.
            final Events event = mEvents.get(i);
            tv.setText(event.getDescription());

            layout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    tv.setTextColor(Color.RED);
                    // OR sets the strikethrough bit while keeping the other flags, marking the row
                    // until a dialog button clears it.
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    buildDialogBoxDelete(view, event, tv);
                    return false;
                }
            });

            // Every row gets the same chevron drawable, resized to 120 by 120, with that drawable
            // also as placeholder and error image.
            Picasso
                    .get()
                    .load(R.drawable.ic_chevron_right_gray_24dp)
                    .resize(120, 120)
                    .centerCrop()
                    .placeholder(R.drawable.ic_chevron_right_gray_24dp)
                    .error(R.drawable.ic_chevron_right_gray_24dp)
                    .into(imageView);

            return mView;

        }
    }
}
