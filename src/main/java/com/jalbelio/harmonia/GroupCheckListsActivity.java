/*
 * Shows the checklists attached to one group, whose id comes in the "ID" intent extra, and lets
 * the user attach more or detach them. Two value listeners feed the screen: the one under
 * GroupChecklists/<id>/checklists fills mChecklistsGroup for the ListView, and the one under
 * CheckLists fills a name-sorted spinner headed by a placeholder entry. The spinner selection is
 * kept in fields that the add button reads to write that checklist under the group and then copy
 * its active items. Detaching goes through one shared confirmation dialog that sets the entry's
 * status to "false", which the group listener then filters out. Both screen listeners are recorded
 * in mListeners so onDestroy can detach them, and the window is sized as a centered popup.
 */
package com.jalbelio.harmonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCheckListsActivity extends Activity{

    /**
     * Node GroupChecklists/<id>/checklists; every read, insert and status change on this screen
     * works on its children, keyed by checklist id.
     */
    private DatabaseReference mGroupChecklistsDatabase;
    /**
     * Spinner source: active checklists from CheckLists, sorted by name, with the placeholder at
     * index 0; replaced on each change.
     */
    private List<CheckList> mChecklists;
    /**
     * Active checklists of this group shown in the ListView; the adapter reads it by position at
     * draw and click time.
     */
    private List<CheckList> mChecklistsGroup;
    /**
     * Spinner item last selected; it stays null until the spinner reports a selection.
     */
    private CheckList mCheckList;
    // Starts as the placeholder id, so nothing is added before the spinner has selected anything.
    private String mIdCheckList = "0";
    private ListView mGroupChecklists;
    /**
     * One dialog reused for every detach confirmation; its content is set once in
     * buildDialogBoxCheckList.
     */
    private Dialog dialog;
    /**
     * Delete button inside that dialog; its click listener is replaced each time a confirmation
     * opens, so it acts on the latest id.
     */
    private Button deleteButton;
    /**
     * Each reference paired with the listener registered on it, so onDestroy removes exactly
     * those.
     */
    private final Map<DatabaseReference, ValueEventListener> mListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //vincula classe com layout referenciado
        setContentView(R.layout.activity_group_check_lists);

        //ACTION BUTTON PARA FECHAR ACTIVITY
        Button close = findViewById(R.id.group_checklists_close_button);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

            }
        });

        mGroupChecklists = findViewById(R.id.group_checklists_list);

        String id = getIntent().getStringExtra("ID");
        // The group id from the extra forms the path, so the screen expects the caller to pass
        // "ID".
        mGroupChecklistsDatabase = FirebaseDatabase.getInstance().getReference().child("GroupChecklists").child(id).child("checklists");

        // Both listeners answer asynchronously, so the list and the spinner fill in after onCreate
        // has returned.
        buildGroupChecklists();
        buildChecklists();

        Button insert = findViewById(R.id.group_checklists_add_button);
        insert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               insertNewGroupChecklist();
            }
        });

        // The dialog and deleteButton must be set up before any row's delete button can reach
        // showConfirmDeleteCheckList.
        dialog = new Dialog(this);
        buildDialogBoxCheckList();

        setDisplayMetrics();

    }

    @Override
    protected void onDestroy() {
        // Detaches both screen listeners so their callbacks stop updating this activity's views.
        for (Map.Entry<DatabaseReference, ValueEventListener> listener : mListeners.entrySet())
            listener.getKey().removeEventListener(listener.getValue());
        super.onDestroy();
    }

    private void buildGroupChecklists()
    {
        // addValueEventListener returns the listener it was given, so that same object is stored
        // as the value for later removal.
        mListeners.put(mGroupChecklistsDatabase, mGroupChecklistsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // A fresh list per snapshot, so an entry whose status became "false" disappears
                // from the screen.
                mChecklistsGroup = new ArrayList<>();

                for (DataSnapshot itemSnapshot: dataSnapshot.getChildren())
                {
                    CheckList checklist = itemSnapshot.getValue(CheckList.class);
                    // Status is compared as text, so only the exact string "true" counts as
                    // active.
                    if (checklist != null)
                        if (checklist.getStatus().equals("true")){
                            mChecklistsGroup.add(checklist);
                        }
                    GroupCheckListsAdapter mAdapter = new GroupCheckListsAdapter();
                    mGroupChecklists.setAdapter(mAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));

    }

    private void buildChecklists()
    {
        DatabaseReference mChecklistsDatabase = FirebaseDatabase.getInstance().getReference().child("CheckLists");
        mListeners.put(mChecklistsDatabase, mChecklistsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Rebuilt from scratch on each snapshot of CheckLists.
                mChecklists = new ArrayList<>();

                for (DataSnapshot itemSnapshot: dataSnapshot.getChildren())
                {
                    CheckList checklist = itemSnapshot.getValue(CheckList.class);
                    if (checklist != null)
                        if (checklist.getStatus().equals("true")){
                                mChecklists.add(checklist);
                        }
                }

                // Sorting comes before the placeholder is inserted, so the placeholder stays at
                // index 0; for example "Cozinha", "Banheiro" become Banheiro, Cozinha, with the
                // placeholder put in front.
                sortCheckListsByName();

                // Id "0" is the value insertNewGroupChecklist treats as nothing chosen.
                CheckList checklist = new CheckList("0","-- Selecionar checklist --");
                mChecklists.add(0,checklist);

                buildChecklistList();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));

    }

    /**
     * Binds mChecklists to the spinner; ArrayAdapter shows each CheckList through its toString.
     */
    private void buildChecklistList()
    {
        Spinner mChecklistsSpin;
        mChecklistsSpin = findViewById(R.id.group_checklists_spinner);
        final ArrayAdapter<CheckList> mAdapterCheckList = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,mChecklists);
        mAdapterCheckList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChecklistsSpin.setAdapter(mAdapterCheckList);

        mChecklistsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selection is kept in fields so the add button can read it later; choosing
                // the placeholder sets mIdCheckList to "0".
                mCheckList = (CheckList) adapterView.getSelectedItem();
                mIdCheckList = mCheckList.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Close and cancel only dismiss; the delete button is wired per request in
     * showConfirmDeleteCheckList.
     */
    private void buildDialogBoxCheckList(){
        dialog.setContentView(R.layout.fragment_check_list_popup);
        ImageView closePopup = dialog.findViewById(R.id.check_list_popup_close_button);
        Button cancelButton = dialog.findViewById(R.id.check_list_cancel_button);
        deleteButton = dialog.findViewById(R.id.check_list_delete_button);

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Re-registers the delete click with the given id each time, so a later confirmation replaces
     * the earlier target.
     */
    private void showConfirmDeleteCheckList(final String id){

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatusGroupCheckListsDataBase(id);
                dialog.dismiss();
            }
        });

        // The dialog is shown only when it has a window; the transparent background lets the popup
        // layout's own shape show.
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Detaches by writing "false" to the status child instead of removing the node; the group
     * listener then drops the entry, and a toast reports success or failure.
     */
    private void changeStatusGroupCheckListsDataBase(String id)
    {
        String status = "false";
        mGroupChecklistsDatabase.child(id).child("status").setValue(status).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task1)
            {
                if(task1.isSuccessful())
                {
                    Toast.makeText(getApplicationContext(),"Ok. removido!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"falha ao tentar atualizar no banco de dados",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Reads mChecklistsGroup at call time, so it follows whichever list the latest snapshot
     * produced; the row position doubles as the item id.
     */
    public class GroupCheckListsAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mChecklistsGroup.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mChecklistsGroup.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            final View mView;

            // Reuses a recycled row when the ListView supplies one, inflating only otherwise.
            if(view == null)
            {
                mView = getLayoutInflater().inflate(R.layout.custom_group_check_lists, null);
            }
            else
            {
                mView = view;
            }

            TextView groupCheckListNameText = mView.findViewById(R.id.group_check_list_text);
            Button groupCheckListDeleteButton = mView.findViewById(R.id.group_check_list_delete_button);
            ImageButton groupCheckListConfigButton = mView.findViewById(R.id.group_check_list_config_button);
            // Listeners are rebound on every call because a recycled row may now show another
            // position; the captured position looks up the current list when clicked.
            groupCheckListDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                showConfirmDeleteCheckList(mChecklistsGroup.get(position).getId());
                }
            });

            groupCheckListConfigButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                showGroupCheckListConfig(mChecklistsGroup.get(position).getId(), mChecklistsGroup.get(position).getName());
                }
            });

            groupCheckListNameText.setText(mChecklistsGroup.get(position).getName());

            return mView;
        }
    }

    /**
     * Does nothing while the placeholder is selected; otherwise writes the selected checklist
     * under its own id, overwriting any entry with that id, then copies its items.
     */
    private void insertNewGroupChecklist()
    {
        if (!String.valueOf(mIdCheckList).equals("0")){
            mGroupChecklistsDatabase.child(mCheckList.getId()).setValue(mCheckList);
            insertGroupCheckListItens();
        }
    }

    private void insertGroupCheckListItens(){
        // Captured once, so the callback keeps writing to this checklist even if the spinner
        // selection changes later.
        final String mCheckListId = mCheckList.getId();
        DatabaseReference mGroupChecklistItensDatabase = FirebaseDatabase.getInstance().getReference().child("CheckListItens").child(mCheckListId);
        // Persistent listener: active source items are copied again whenever CheckListItens/<id>
        // changes, also after this screen is closed, so the group's copy follows its checklist.
        mGroupChecklistItensDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot item:dataSnapshot.getChildren()) {
                    CheckListItem checklistitem = item.getValue(CheckListItem.class);
                    if (checklistitem != null)
                        if(checklistitem.getStatus().equals("true")) {
                            // Each active source item is written under itens/<itemId> of the
                            // group's copy; items whose status is not "true" are skipped, leaving
                            // any existing copy of them as it is.
                            mGroupChecklistsDatabase.child(mCheckListId).child("itens").child(checklistitem.getId()).setValue(checklistitem);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sizes the activity window to 90% of the display width and 65% of its height; a 1080x1920
     * display gives 972x1248 pixels.
     */
    private void setDisplayMetrics()
    {
        //Tamanho da janela
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        getWindow().setLayout((int) (width * .9), (int) (height * .65));

        //Posição da janela
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.x = 0;
        // With centered gravity, y = -20 moves the window 20 pixels off the centered spot.
        params.y = -20;

        getWindow().setAttributes(params);

    }

    /**
     * String.compareTo is case-sensitive and orders by character code, so "Zeta" sorts before
     * "alpha"; every name must be non-null.
     */
    private void sortCheckListsByName() {
        Collections.sort(mChecklists, new Comparator<CheckList>() {
            @Override
            public int compare(CheckList lft, CheckList rht) {
                return lft.getName().compareTo(rht.getName());
            }
        });
    }

    /**
     * Forwards the group id from this screen's own intent together with the chosen checklist's id
     * and name.
     */
    private void showGroupCheckListConfig(String checkListID, String checkListName) {
        Intent intent = new Intent(getApplicationContext(),GroupCheckListConfigActivity.class);
        intent.putExtra("GROUP_ID", getIntent().getStringExtra("ID"));
        intent.putExtra("CHECKLIST_ID", checkListID);
        intent.putExtra("CHECKLIST_NAME", checkListName);
        startActivity(intent);
    }

}
