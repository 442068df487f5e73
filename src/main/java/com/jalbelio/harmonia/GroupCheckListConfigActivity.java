/*
 * Lists the items of one group checklist as switches and writes each toggle straight back to that
 * item's status. onCreate builds the item reference from GROUP_ID and CHECKLIST_ID and attaches a
 * persistent listener. On every change the listener replaces mItens and sets a fresh adapter. The
 * inner adapter reads mItens by position, and each switch writes "true" or "false" to
 * <itemId>/status. That write fires the listener again, so the list is redrawn from stored data
 * after every toggle.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the items of one group checklist on or off for that group. Items live under
 * GroupChecklists/<GROUP_ID>/checklists/<CHECKLIST_ID>/itens, and only those with status "true"
 * go into the daily check-in.
 */
public class GroupCheckListConfigActivity extends AppCompatActivity {

    private DatabaseReference mItensDatabase;
    /**
     * mItens is null until the first snapshot arrives. The adapter is only created after the list
     * is filled, so getCount never sees null.
     */
    private List<CheckListItem> mItens;
    private ListView mItensList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_check_list_config);

        TextView nameText = findViewById(R.id.group_check_list_config_name_text);
        nameText.setText(getIntent().getStringExtra("CHECKLIST_NAME"));
        mItensList = findViewById(R.id.group_check_list_config_list);

        mItensDatabase = FirebaseDatabase.getInstance().getReference().child("GroupChecklists")
                .child(getIntent().getStringExtra("GROUP_ID")).child("checklists")
                .child(getIntent().getStringExtra("CHECKLIST_ID")).child("itens");

        // Persistent listener: each switch write rebuilds the list, so rows show the stored state.
        mItensDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mItens = new ArrayList<>();
                // Children that do not map to a CheckListItem are skipped, so row positions count
                // only the readable items.
                for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                    CheckListItem checkListItem = itemSnapshot.getValue(CheckListItem.class);
                    if (checkListItem != null) {
                        mItens.add(checkListItem);
                    }
                }
                // A new adapter on each change redraws every row from the fresh list.
                mItensList.setAdapter(new GroupCheckListConfigAdapter());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public class GroupCheckListConfigAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItens.size();
        }

        @Override
        public Object getItem(int position) {
            return mItens.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final View mView;

            // A recycled row still carries the previous item's switch listener, which is why it is
            // cleared below before the state is set.
            if (view == null) {
                mView = getLayoutInflater().inflate(R.layout.custom_group_check_list_config, null);
            } else {
                mView = view;
            }

            Switch itemSwitch = mView.findViewById(R.id.group_check_list_config_item_switch);
            // The listener is cleared first, so setting the stored state does not write it back.
            itemSwitch.setOnCheckedChangeListener(null);
            itemSwitch.setText(mItens.get(position).getItem());
            // Any status other than the exact text "true", including null, shows the switch off.
            itemSwitch.setChecked("true".equals(mItens.get(position).getStatus()));
            itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The item's stored id is used as the child key, so it must equal the item's
                    // key under itens for the write to reach the row shown. The value is text,
                    // matching the "true" comparison above.
                    mItensDatabase.child(mItens.get(position).getId()).child("status").setValue(String.valueOf(isChecked));
                }
            });

            return mView;
        }
    }
}
