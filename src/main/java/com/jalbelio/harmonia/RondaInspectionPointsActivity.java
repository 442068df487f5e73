/*
 * Hosts a two-page ViewPager for one group, with the active fragment on page 0 and the inactive
 * fragment on page 1, under a header showing the group name. The group's ID, NAME and IMAGE extras
 * are read here, and both fragments read the same extras from this activity's intent. Tapping a
 * label selects its page, and every page selection restyles the two labels through onChangeTab.
 * The floating button opens the inspection-point editor, and Back returns to the group's panel.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class RondaInspectionPointsActivity extends AppCompatActivity {

    private ViewPager viewPager;

    private TextView active;
    private TextView inactive;

    private String groupID = "";
    private String groupName = "";
    private String groupImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ronda_inspection_points);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // These extras must be present, because the fragments read them from this same intent to
        // locate the group's data.
        groupID = getIntent().getStringExtra("ID");
        groupName = getIntent().getStringExtra("NAME");
        groupImage = getIntent().getStringExtra("IMAGE");

        TextView mGroupName = findViewById(R.id.ronda_inspection_points_group_name);
        mGroupName.setText(groupName);

        FloatingActionButton fab = findViewById(R.id.newInspectionPoint_button);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewInspectionPoint();
            }
        });

        active = findViewById(R.id.ronda_active_text);
        inactive = findViewById(R.id.ronda_inactive_text);

        viewPager = findViewById(R.id.inspection_points_fragment_container);
        // The pager adapter supplies exactly two pages, in the same order as the two labels.
        RondaInspectionPointsPagerViewAdapter pagerViewAdapter = new RondaInspectionPointsPagerViewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerViewAdapter);

        // Restyles the labels whenever a page is selected, whether by swiping or by tapping a
        // label.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                onChangeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each label jumps straight to its page; the page-change listener then updates the
        // styling.
        active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        inactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Shows the selected page's label at 18sp in the primary colour and the other at 14sp in the
     * dimmed colour; any position other than 0 counts as the inactive page.
     */
    private void onChangeTab(int position) {
        if (position == 0) {
            active.setTextSize(18);
            active.setTextColor(getColor(R.color.colorPrimary));

            inactive.setTextSize(14);
            inactive.setTextColor(getColor(R.color.backgroundProgressBar));

        } else {
            active.setTextSize(14);
            active.setTextColor(getColor(R.color.backgroundProgressBar));

            inactive.setTextSize(18);
            inactive.setTextColor(getColor(R.color.colorPrimary));
        }
    }

    /**
     * Sends the group id under GROUP_ID rather than ID, then finishes so this screen is not left
     * beneath the editor.
     */
    private void showNewInspectionPoint() {
        Intent i = new Intent(this, RondaNewInspectionPointsActivity.class);
        i.putExtra("GROUP_ID", groupID);
        i.putExtra("NAME", groupName);
        i.putExtra("IMAGE", groupImage);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Returns to the group's panel with the same three extras, and finishAffinity closes the
     * activities in this task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, RondaPanelActivity.class);
        i.putExtra("ID", groupID);
        i.putExtra("NAME", groupName);
        i.putExtra("IMAGE", groupImage);
        startActivity(i);
        finishAffinity();
    }
}
