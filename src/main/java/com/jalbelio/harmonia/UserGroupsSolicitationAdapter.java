/*
 * Binds Solicitation records into RecyclerView rows and lets a row close its solicitation from the
 * list. Each row shows the user, a formatted timestamp, the texts, a status label and an optional
 * photo. Rows whose status is not "false" get an end button. That button writes "false" to the
 * solicitation's status in the database and updates the row in place. The database root is set
 * when a holder is created, which comes before any bind or click on that holder.
 */
package com.jalbelio.harmonia;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserGroupsSolicitationAdapter extends RecyclerView.Adapter<UserGroupsSolicitationAdapter.UserSolicitationViewHolder>{

	private List<Solicitation> mUserSolicitationList;
	/**
	 * Root reference used by the end button. It is set in onCreateViewHolder, so by the time a
	 * bound button can be clicked it has been assigned.
	 */
	private DatabaseReference mRootDatabase;

	class UserSolicitationViewHolder extends RecyclerView.ViewHolder{

		TextView usernameText, datetimeText, dateText, descriptionText, detailText, statusText;
		Button end_button;
		ImageView evidenceImage;

		UserSolicitationViewHolder(View view){
			super(view);

			usernameText = (TextView) view.findViewById(R.id.solicitation_username_text);
			datetimeText = (TextView) view.findViewById(R.id.solicitation_datetime_text);

			dateText = (TextView) view.findViewById(R.id.solicitation_date_text);
			descriptionText = (TextView) view.findViewById(R.id.solicitation_description_text);
			detailText = (TextView) view.findViewById(R.id.solicitation_detail_text);
			evidenceImage = (ImageView)view.findViewById(R.id.solicitation_evidence_image);
			statusText = (TextView) view.findViewById(R.id.solicitation_status_text);
			end_button = (Button) view.findViewById(R.id.solicitation_end_button);
		}
	}

	UserGroupsSolicitationAdapter(List<Solicitation> mUserSolicitationList){
		this.mUserSolicitationList = mUserSolicitationList;
	}

	@Override
	public UserSolicitationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.solicitation_single_layout ,viewGroup, false);

		// Reassigned for each new holder. Every call yields a reference to the same database root.
		mRootDatabase = FirebaseDatabase.getInstance().getReference();

		return new UserSolicitationViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final UserSolicitationViewHolder solicitationViewHolder, int i) {

		final Solicitation c = mUserSolicitationList.get(i);

		// Format the timestamp as date and time
		long timestamp = c.getTimestamp();
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(timestamp);
		final String mDateTime = DateFormat.format("E, dd MMM yyyy HH:mm", cal).toString();

		if(c.getUserName() != null) {
			solicitationViewHolder.usernameText.setText(c.getUserName());
		}

		solicitationViewHolder.datetimeText.setText(mDateTime);

		solicitationViewHolder.dateText.setText(c.getDate());
		solicitationViewHolder.descriptionText.setText(c.getDescription());
		solicitationViewHolder.detailText.setText(c.getDetail());

		// Both labels come from the status_solicitation array: index 0 is shown for status "true",
		// and index 1 for any other value.
		final String _status0 = solicitationViewHolder.itemView.getContext().getResources().
				getStringArray(R.array.status_solicitation)[0];

		final String _status1 = solicitationViewHolder.itemView.getContext().getResources().
				getStringArray(R.array.status_solicitation)[1];

		// status is stored as the text "true" or "false" rather than a boolean, and it must be
		// non-null here.
		if (c.getStatus().equals("true")) {
			solicitationViewHolder.statusText.setText(_status0);
		}
		else {
			solicitationViewHolder.statusText.setText(_status1);
		}

		if( c.getPhoto() != null && !c.getPhoto().isEmpty() ) {

			Picasso.get().load(c.getPhoto()).centerCrop().resize(970, 970)
					.placeholder(R.drawable.ic_image_gray_24dp)
					.error(R.drawable.ic_image_gray_24dp).into(solicitationViewHolder.evidenceImage);
		}

		// Only the exact value "false" hides the button; any other value shows it. Visibility is
		// set in both branches because holders are recycled.
		if (c.getStatus().equals("false")) {

			solicitationViewHolder.end_button.setVisibility(View.GONE);
		}

		else {

			solicitationViewHolder.end_button.setVisibility(View.VISIBLE);

			// Captures this bind's item and holder. A rebound holder gets a new listener, so a
			// click acts on the item bound most recently.
			solicitationViewHolder.end_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Writes to
					// UserSolicitations/<idUser>/solicitations/<idUserSolicitation>/status; both
					// ids come from the item itself.
					DatabaseReference mUserSolicitationsDatabase = mRootDatabase
							.child("UserSolicitations").child(c.getIdUser()).child("solicitations");

					mUserSolicitationsDatabase.child(c.getIdUserSolicitation()).child("status").setValue("false");

					// Updates the row directly. The Solicitation object in the list keeps its old
					// status until the list is rebuilt from the database.
					solicitationViewHolder.statusText.setText(_status1);

					solicitationViewHolder.end_button.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		return mUserSolicitationList.size();
	}

}
