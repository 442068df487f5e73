/*
 * Fills solicitation_single_layout rows from a list of Solicitation records without reading or
 * writing the database. Each row shows the user, a formatted timestamp, the date, description and
 * detail texts, a status label chosen from the status_solicitation array, and an optional photo.
 * The list is kept by reference and read by position.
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

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserSolicitationAdapter extends RecyclerView.Adapter<UserSolicitationAdapter.UserSolicitationViewHolder>{

	/**
	 * Held by reference; the positions passed to onBindViewHolder index it directly.
	 */
	private List<Solicitation> mUserSolicitationList;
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

	UserSolicitationAdapter(List<Solicitation> mUserSolicitationList){
		this.mUserSolicitationList = mUserSolicitationList;
	}

	@Override
	public UserSolicitationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// With attachToRoot false, the RecyclerView adds the row itself while the parent still
		// supplies layout params.
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.solicitation_single_layout ,viewGroup, false);

		return new UserSolicitationViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final UserSolicitationViewHolder solicitationViewHolder, int i) {

		final Solicitation c = mUserSolicitationList.get(i);

		// Format the timestamp as date and time
		long timestamp = c.getTimestamp();
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(timestamp);
		// HH gives 24-hour time, and E and MMM are abbreviated day and month names in the device
		// locale.
		final String mDateTime = DateFormat.format("E, dd MMM yyyy HH:mm", cal).toString();

		if(c.getUserName() != null) {
			solicitationViewHolder.usernameText.setText(c.getUserName());
		}

		solicitationViewHolder.datetimeText.setText(mDateTime);

		solicitationViewHolder.dateText.setText(c.getDate());
		solicitationViewHolder.descriptionText.setText(c.getDescription());
		solicitationViewHolder.detailText.setText(c.getDetail());

		String _status;
		// status is a string. Exactly "true" picks label 0 of status_solicitation, and any other
		// non-null value picks label 1.
		if (c.getStatus().equals("true")) {
			_status = solicitationViewHolder.itemView.getContext().getResources().
					getStringArray(R.array.status_solicitation)[0];
		}
		else {
			_status = solicitationViewHolder.itemView.getContext().getResources().
					getStringArray(R.array.status_solicitation)[1];
		}
		solicitationViewHolder.statusText.setText(_status);

		// Only a non-empty photo URL starts a load: a 970×970 center crop, with the grey image
		// icon as both placeholder and error image.
		if( c.getPhoto() != null && !c.getPhoto().isEmpty() ) {

			Picasso.get().load(c.getPhoto()).centerCrop().resize(970, 970)
					.placeholder(R.drawable.ic_image_gray_24dp)
					.error(R.drawable.ic_image_gray_24dp).into(solicitationViewHolder.evidenceImage);
		}

	}

	@Override
	public int getItemCount() {
		return mUserSolicitationList.size();
	}

}
