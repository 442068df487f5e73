/*
 * Shows the evaluated checklist items of one check-in as a read-only list. Intent extras supply
 * the toolbar title and subtitle and the keys of a Firebase path,
 * CheckIns/user/group/checklist/date/checklistitens, which is read once. Each child of that path
 * is converted to an evaluation item and appended to the list the adapter already holds, and then
 * the adapter is told to redraw.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ReportChknChklstItemsActivity extends AppCompatActivity {

    private String mGroupId;
    private String mChecklistId;
    private String mDate;
    private String mGroupName;
    private String mDateTime;
    private String mUserId;
    private DatabaseReference mCheckInChecklistItensDatabase;
    /**
     * Created empty and shared by reference with the adapter, so entries added later appear after
     * notifyDataSetChanged.
     */
    private List<CheckInCheckListItemEvaluation> mCheckInChecklistItens = new ArrayList<>();
    private CheckInCheckListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_chkn_chklst_items);

        // Must run before the toolbar and database path are built, since both read the fields it
        // fills.
        getIncomingIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.check_in_check_list_itens_toolbar);
        toolbar.setTitle(mGroupName);
        toolbar.setSubtitle(mDateTime);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        RecyclerView mChecklistItens = (RecyclerView) findViewById(R.id.check_in_check_list_itens_list_recycler);

        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);

        mAdapter = new CheckInCheckListAdapter(mCheckInChecklistItens);

        mChecklistItens.setHasFixedSize(true);
        mChecklistItens.setLayoutManager(mLinearLayout);
        mChecklistItens.setAdapter(mAdapter);

        DatabaseReference mCheckInDatabase = FirebaseDatabase.getInstance().getReference().child("CheckIns");
        mCheckInChecklistItensDatabase = mCheckInDatabase.child(mUserId).child(mGroupId)
                .child(mChecklistId).child(mDate).child("checklistitens");

        buildCheckInChecklistItens();
    }

    private void getIncomingIntent(){
        //check intent for incoming extras
        if(this.getIntent().hasExtra("GROUPNAME") && getIntent().hasExtra("DATETIME")){
            //get the information from the incoming intent
            mGroupName = this.getIntent().getStringExtra("GROUPNAME");
            mDateTime = this.getIntent().getStringExtra("DATETIME");
            mUserId = this.getIntent().getStringExtra("USER_ID");
            mGroupId = this.getIntent().getStringExtra("GROUP_ID");
            mChecklistId = this.getIntent().getStringExtra("CHECKLIST_ID");
            mDate = this.getIntent().getStringExtra("DATE");
        }
    }

    private void buildCheckInChecklistItens() {

        mCheckInChecklistItensDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) { //for each checklist item
                    CheckInCheckListItemEvaluation checkListItem = postSnapshot.getValue(CheckInCheckListItemEvaluation.class);
                    // Children that do not convert to an item are skipped instead of being added
                    // as null.
                    if (checkListItem != null) {
                        mCheckInChecklistItens.add(checkListItem);
                    }
                }
                // One full refresh after all children have been added.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Plain back behavior returns to whichever screen opened this one; the home arrow routes
        // here too.
        super.onBackPressed();
    }
}
