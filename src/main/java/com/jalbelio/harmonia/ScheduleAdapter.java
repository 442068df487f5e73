/*
 * Renders the selected day's schedule events as rows and lets users whose profile is "1" or "2"
 * delete one with a long press. The list is the activity's own list object, so the activity
 * changes it and then calls notifyDataSetChanged. Each time a holder is created, the adapter reads
 * the user's profile again; until the first read returns, mProfile is null and long presses do
 * nothing. A long press marks the description red with a strikethrough and opens a confirm dialog.
 * Every way out of that dialog removes the mark, and only its delete button removes the event's
 * node.
 */
package com.jalbelio.harmonia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.Objects;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    /**
     * The activity's list, kept and not copied; it is read at bind time.
     */
    private List<ScheduleEvents> mScheduleEventsList;
    private DatabaseReference mUserDatabase;
    private String mCurrentUserId;
    private FirebaseAuth mAuth;
    /**
     * Profile string from Users/<user id>/profile; null until the read in setUserProfile returns.
     */
    private String mProfile;


    ScheduleAdapter(List<ScheduleEvents> scheduleEventsList) {
        mScheduleEventsList = scheduleEventsList;
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_single_layout, parent, false);
        // Runs once per created holder, so the profile read repeats while the screen fills with
        // rows.
        getCurrentUserId();
        return new ScheduleViewHolder(v);
    }

    private void getCurrentUserId() {
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    private void initDatabaseInstances() {
        mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(mCurrentUserId);
        setUserProfile();
    }

    private void setUserProfile() {
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing profile child makes requireNonNull throw inside this callback.
                mProfile = Objects.requireNonNull(dataSnapshot.child("profile").getValue()).toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder scheduleViewHolder, final int position) {

        final ScheduleEvents scheduleEvent = mScheduleEventsList.get(position);

        scheduleViewHolder.groupNameText.setText(scheduleEvent.getGroup_name());
        scheduleViewHolder.startTimeText.setText(scheduleEvent.getStart_time());
        scheduleViewHolder.endTimeText.setText(scheduleEvent.getEnd_time());
        final TextView descriptionView = scheduleViewHolder.descriptionText;
        descriptionView.setText(scheduleEvent.getDescription());
        // A recycled holder may still carry another event's deletion mark.
        descriptionView.setTextColor(Color.BLACK);
        descriptionView.setPaintFlags(descriptionView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // The listener is replaced on every bind, so it always captures the event now shown in
        // this recycled row.
        scheduleViewHolder.alignLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The null check covers a long press made before the profile read returns.
                if (mProfile != null && (mProfile.equals("1") || mProfile.equals("2"))) {
                    descriptionView.setTextColor(Color.RED);
                    // add strikethrough
                    descriptionView.setPaintFlags(descriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    buildDialogBoxDelete(view, scheduleEvent, descriptionView);
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mScheduleEventsList.size();
    }

    /**
     * Inner, non-static holder that finds the row's views once and caches them.
     */
    class ScheduleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout alignLinearLayout;
        TextView groupNameText;
        TextView startTimeText;
        TextView endTimeText;
        TextView descriptionText;

        ScheduleViewHolder(View itemView) {
            super(itemView);

            alignLinearLayout = itemView.findViewById(R.id.schedule_align_linear_layout);
            groupNameText = itemView.findViewById(R.id.schedule_group_text);
            startTimeText = itemView.findViewById(R.id.schedule_start_time_text);
            endTimeText = itemView.findViewById(R.id.schedule_end_time_text);
            descriptionText = itemView.findViewById(R.id.schedule_description_layout);
        }
    }

    /**
     * Builds the confirm dialog for event c, whose description view tv has already been marked;
     * each exit path restores tv.
     */
    private void buildDialogBoxDelete(View view, final ScheduleEvents c, final TextView tv) {
        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.fragment_delete_popup);

        //findViewById
        ImageView closePopup = dialog.findViewById(R.id.popup_close_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        Button deleteButton = dialog.findViewById(R.id.delete_button);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        // Back and a touch outside cancel the dialog without its buttons.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // dismiss() does not fire this cancel listener, so each button below restores the
                // styling itself.
                tv.setTextColor(Color.BLACK);
                // remove strikethrough
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setTextColor(Color.BLACK);
                // remove strikethrough
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setTextColor(Color.BLACK);
                // remove strikethrough
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setTextColor(Color.BLACK);
                // remove strikethrough
                tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                // Restores the styling before deleting; a failed delete shows nothing to the user.
                deleteScheduleEvent(view, c);

                dialog.dismiss();
            }
        });
    }

    /**
     * Removes ScheduleEvents/<group_id>/<timestamp>/<id>, the path the activity wrote the event
     * to; only the database changes here, and the adapter's list is left as it is.
     */
    private void deleteScheduleEvent(@NonNull final View view, ScheduleEvents c) {
        FirebaseDatabase.getInstance().getReference()
                .child("ScheduleEvents")
                .child(c.getGroup_id())
                .child(c.getTimestamp())
                .child(c.getId()).removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Only a successful removal shows this toast; no failure listener is
                        // attached.
                        Toast.makeText(view.getContext(), "Ok, excluído!", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
