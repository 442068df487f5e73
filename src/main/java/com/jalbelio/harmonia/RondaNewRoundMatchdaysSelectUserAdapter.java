/*
 * Binds each user of the picker list to a row showing name, avatar and a radio button that marks
 * the round matchday's current user. The current user id, and the values sent on when a row is
 * tapped, are read from the intent of the activity hosting the list, so that intent must carry
 * extras. Tapping the name starts RondaNewRoundMatchdaysActivity with every received value copied
 * through, except RM_IDUSER, which becomes the tapped user's id.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RondaNewRoundMatchdaysSelectUserAdapter extends RecyclerView.Adapter<RondaNewRoundMatchdaysSelectUserAdapter.RondaNewRoundMatchdaysSelectUserViewHolder> {

    /**
     * This is the same list instance the activity fills. getItemCount reads its size on each call,
     * so notifyDataSetChanged alone is enough after a change.
     */
    private List<User> mUserList;

    // CONSTRUCTOR DE LA CLASE ADAPTER
    RondaNewRoundMatchdaysSelectUserAdapter(List<User> mUserList) {
        this.mUserList = mUserList;
    }

    // INFLAMOS Y DEFINIMOS LAYOUT A UTILIZAR POR CADA ITEM
    @NonNull
    @Override
    public RondaNewRoundMatchdaysSelectUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_user_single_layout, parent, false);
        return new RondaNewRoundMatchdaysSelectUserViewHolder(v);
    }

    // ASOCIAR CAMPOS DE CADA ITEM CON LA INFORMACION OBTENIDA
    @Override
    public void onBindViewHolder(@NonNull RondaNewRoundMatchdaysSelectUserViewHolder holder, final int position) {

        // RECUPERO CADA USUARIO
        final User user = mUserList.get(position);

        holder.usersnameText.setText(user.getUsername());

        String image = user.getImage();

        if (image != null && !image.isEmpty()) {

            // The image is scaled and cropped to 120 by 120 pixels. The user drawable shows while
            // loading and on failure. When a user has no image URL, the view shows the user
            // drawable.
            Picasso.get()
                    .load(image)
                    .resize(120, 120)
                    .centerCrop()
                    .placeholder(R.drawable.user)
                    .error(R.drawable.user)
                    .into(holder.userImage);
        } else {
            // A recycled row may still show, or be loading, the image of its previous user.
            Picasso.get().cancelRequest(holder.userImage);
            holder.userImage.setImageResource(R.drawable.user);
        }

        // Read from the hosting activity on each bind. requireNonNull makes binding fail at once
        // if that activity was started without extras.
        Intent intent = ((Activity)holder.itemView.getContext()).getIntent();
        String userID = Objects.requireNonNull(intent.getExtras()).getString("RM_IDUSER");

        // Checks the row whose id equals the round's current user, and unchecks any other: a
        // recycled row may still be checked from the user it showed before.
        holder.userRadioButton.setChecked(user.getId().contentEquals(userID));

        // Only the name text starts the selection; no listener is set on the avatar or the radio
        // button.
        holder.usersnameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are re-read from the host intent at tap time. user is the final item
                // captured at bind time, so the tap refers to the row as it was bound.
                Intent intentAct = ((Activity)v.getContext()).getIntent();
                String groupID = intentAct.getExtras().getString("GROUP_ID");
                String groupName = intentAct.getExtras().getString("NAME");
                String groupImage = intentAct.getExtras().getString("IMAGE");
                String rm_id = intentAct.getExtras().getString("RM_ID");
                String rm_name = intentAct.getExtras().getString("RM_NAME");
                String rm_start_time = intentAct.getExtras().getString("RM_START_TIME");
                String rm_end_time = intentAct.getExtras().getString("RM_END_TIME");
                boolean rm_status = intentAct.getExtras().getBoolean("RM_STATUS", false);
                boolean rm_reversed = intentAct.getExtras().getBoolean("RM_REVERSED", false);
                boolean rm_isD0 = intentAct.getExtras().getBoolean("RM_ISD0", false);
                boolean rm_isD1 = intentAct.getExtras().getBoolean("RM_ISD1", false);
                boolean rm_isD2 = intentAct.getExtras().getBoolean("RM_ISD2", false);
                boolean rm_isD3 = intentAct.getExtras().getBoolean("RM_ISD3", false);
                boolean rm_isD4 = intentAct.getExtras().getBoolean("RM_ISD4", false);
                boolean rm_isD5 = intentAct.getExtras().getBoolean("RM_ISD5", false);
                boolean rm_isD6 = intentAct.getExtras().getBoolean("RM_ISD6", false);
                List<String> rm_inactives = intentAct.getExtras().getStringArrayList("RM_INACTIVES");

                Intent intent = new Intent(v.getContext(), RondaNewRoundMatchdaysActivity.class);

                intent.putExtra("GROUP_ID", groupID);
                intent.putExtra("NAME", groupName);
                intent.putExtra("IMAGE", groupImage);

                intent.putExtra("RM_ID", rm_id);
                intent.putExtra("RM_NAME", rm_name);
                intent.putExtra("RM_START_TIME", rm_start_time);
                intent.putExtra("RM_END_TIME", rm_end_time);
                intent.putExtra("RM_STATUS", rm_status);
                // This is the only changed value: the tapped user becomes the round matchday's
                // user. For example, if RM_IDUSER arrived as u1, tapping the row of u2 sends u2.
                intent.putExtra("RM_IDUSER", user.getId());
                intent.putExtra("RM_ISD0", rm_isD0);
                intent.putExtra("RM_ISD1", rm_isD1);
                intent.putExtra("RM_ISD2", rm_isD2);
                intent.putExtra("RM_ISD3", rm_isD3);
                intent.putExtra("RM_ISD4", rm_isD4);
                intent.putExtra("RM_ISD5", rm_isD5);
                intent.putExtra("RM_ISD6", rm_isD6);
                intent.putExtra("RM_REVERSED", rm_reversed);
                // getStringArrayList returns an ArrayList, so the cast holds; a missing
                // RM_INACTIVES passes on as null.
                intent.putStringArrayListExtra("RM_INACTIVES", (ArrayList<String>)rm_inactives);

                // No result goes back to the picker; the choice travels only in the new intent's
                // extras.
                v.getContext().startActivity(intent);
            }
        });

    }

    // OBTENEMOS EL TOTAL DE ITEMS DEL ARRAY
    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    // VINCULAMOS ID DE COMPONENTES XML CON NUESTRAS VARIABLES
    static class RondaNewRoundMatchdaysSelectUserViewHolder extends RecyclerView.ViewHolder {

        CircleImageView userImage;
        TextView usersnameText;
        RadioButton userRadioButton;

        RondaNewRoundMatchdaysSelectUserViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in select_user_single_layout, the layout inflated in
            // onCreateViewHolder.
            userImage = itemView.findViewById(R.id.select_user_image);
            usersnameText = itemView.findViewById(R.id.select_usersname_text);
            userRadioButton = itemView.findViewById(R.id.select_user_radio_button);

        }
    }
}
