/*
 * Lists the checklists whose status is any string other than "true", read once from the CheckLists
 * node of the Firebase database when the view is created. The callback fills mCheckLists, sorts it
 * by name, and only then attaches the adapter and click handler, so both always index the sorted
 * list. Tapping a row opens CheckListActivity with that checklist's id, status and name. Each row
 * shows the name and a fixed gray check icon.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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

public class CheckListsInactiveFragment extends Fragment {

    /**
     * Root view kept from onCreateView.
     */
    View v;

    /**
     * Null until the database read returns; rebuilt in the callback and shared by the sort, the
     * adapter and the click handler.
     */
    private List<CheckList> mCheckLists;

    public CheckListsInactiveFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_check_lists_inactive, container, false);

        final ListView mList = v.findViewById(R.id.checklist_list);

        DatabaseReference mCheckListsDatabase = FirebaseDatabase.getInstance().getReference().child("CheckLists");
        // A single-value read, so later changes under CheckLists appear only when the view is
        // created again.
        mCheckListsDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mCheckLists = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    CheckList mCheckList = snapshot.getValue(CheckList.class);

                    // Status is a string, so "false", an empty string or any value other than
                    // exactly "true" puts a checklist here; each stored checklist needs a non-null
                    // status for the equals call.
                    if ((mCheckList != null) && (!mCheckList.getStatus().equals("true"))) {
                        mCheckLists.add(mCheckList);
                    }
                }

                // Sorting before the adapter is attached keeps row positions equal to mCheckLists
                // indices.
                sortCheckListsByName();

                CheckListsInactiveAdapter mAdapter = new CheckListsInactiveAdapter();
                mList.setAdapter(mAdapter);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        showCheckListNew(position);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        return v;
    }

    /**
     * Uses case-sensitive String.compareTo on names, so "Zeta" sorts before "apple" because
     * uppercase letters have lower code points.
     */
    private void sortCheckListsByName() {
        Collections.sort(mCheckLists, new Comparator<CheckList>() {
            @Override
            public int compare(CheckList checkList, CheckList t1) {
                return checkList.getName().compareTo(t1.getName());
            }
        });
    }

    /**
     * position is the tapped row index, which matches mCheckLists because the rows follow its
     * sorted order.
     */
    private void showCheckListNew(int position) {
        Intent intent = new Intent(getActivity(), CheckListActivity.class);
        intent.putExtra("ID", mCheckLists.get(position).getId());
        intent.putExtra("STATUS", mCheckLists.get(position).getStatus());
        intent.putExtra("NAME", mCheckLists.get(position).getName());
        startActivity(intent);
    }

    public class CheckListsInactiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCheckLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mCheckLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View mView = convertView;

            if (mView == null) {
                // Rows are reused through convertView, so the name is set again for the current
                // position on every call.
                mView = getLayoutInflater().inflate(R.layout.custom_check_lists, null);
            }

            CircleImageView checklistImageView = mView.findViewById(R.id.check_list_image);
            TextView checklistsNameView = mView.findViewById(R.id.check_list_text);

            checklistsNameView.setText(mCheckLists.get(position).getName());

            // Pixel size for Picasso's resize before center-cropping; the same gray check drawable
            // serves as image, placeholder and error image.
            final int dim = 120;

            Picasso.get()
                    .load(R.drawable.ic_check_gray_24dp)
                    .resize(dim, dim)
                    .centerCrop()
                    .placeholder(R.drawable.ic_check_gray_24dp)
                    .error(R.drawable.ic_check_gray_24dp)
                    .into(checklistImageView);

            return mView;
        }
    }
}
