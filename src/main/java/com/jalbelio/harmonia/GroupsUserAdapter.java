/*
 * Binds a list of Group objects to RecyclerView rows, each showing a group's name and an image
 * that Picasso loads from the group's URL. The adapter keeps the caller's list reference itself,
 * so the row count and row contents follow that list. Any change to the list needs the usual
 * RecyclerView notify call before the rows update.
 */
package com.jalbelio.harmonia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupsUserAdapter extends RecyclerView.Adapter<GroupsUserAdapter.GroupsUserViewHolder> {


    /**
     * Finds the two row views once per inflated row, so rebinding a recycled row needs no further
     * lookups.
     */
    class GroupsUserViewHolder extends RecyclerView.ViewHolder{

        TextView nameText;
        ImageView groupImage;

        GroupsUserViewHolder(View view){

            super(view);

            nameText = (TextView) view.findViewById(R.id.groupsname_text);
            groupImage = (ImageView) view.findViewById(R.id.groups_image);
        }
    }

    /**
     * This is the caller's list reference, read afresh by getItemCount and onBindViewHolder on
     * every call.
     */
    private List<Group> mGroupsUser;

    // Provide a suitable constructor (depends on the kind of dataset)
    GroupsUserAdapter(List<Group> groupsUserList){
        mGroupsUser = groupsUserList;
    }

    @NonNull
    @Override
    public GroupsUserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_groups, viewGroup, false);

        return new GroupsUserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupsUserViewHolder groupsUserViewHolder, int i) {
        // A recycled row first gets the layout's empty name and default image back, so a null
        // name, or a null or empty image, leaves nothing of an earlier group.
        Group group = mGroupsUser.get(i);
        groupsUserViewHolder.nameText.setText("");
        // Stops a still-pending load for the row's previous group from landing in this reused view
        // after the new group is bound.
        Picasso.get().cancelRequest(groupsUserViewHolder.groupImage);
        groupsUserViewHolder.groupImage.setImageResource(R.drawable.ic_image_gray_24dp);

        if(group.getName() != null) {
            groupsUserViewHolder.nameText.setText(group.getName());
        }

        if(group.getImage() != null && !group.getImage().isEmpty()){

            // Picasso's centerCrop needs a resize target, so every image is decoded at 970 by 970
            // pixels and cropped to that square whatever the view's size.
            Picasso
                    .get()
                    .load(group.getImage())
                    .centerCrop()
                    .resize(970,970)
                    .placeholder(R.drawable.ic_image_gray_24dp)
                    .error(R.drawable.ic_image_gray_24dp)
                    .into(groupsUserViewHolder.groupImage);

        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time, so it changes as soon as the caller's
        // list does.
        return mGroupsUser.size();
    }
}
