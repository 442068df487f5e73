/*
 * Lists a group's round matchdays on two swipeable pages, active first and inactive second, with
 * two tappable labels above them acting as tabs. The "ID", "NAME" and "IMAGE" extras are read
 * here. Both page fragments also read them straight from this activity's intent, so any intent
 * that opens this screen must carry them. Selecting a page restyles the labels, and tapping a
 * label selects its page. The floating button opens the matchday editor, and back returns to the
 * group panel with the same three extras.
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

public class RondaRoundMatchdayActivity extends AppCompatActivity {

    private String groupID = "";
    private String groupName = "";
    private String groupImage = "";
    private TextView active, inactive;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_round_matchday);

        // back
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Kept so they can be passed to the editor and back to the panel. Each is null when its
        // extra is absent.
        groupID = getIntent().getStringExtra("ID");
        groupName = getIntent().getStringExtra("NAME");
        groupImage = getIntent().getStringExtra("IMAGE");

        // group name
        TextView mGroupName = findViewById(R.id.ronda_round_matchday_group_name);
        mGroupName.setText(groupName);

        // floating button, to add a new RoundMatchday
        FloatingActionButton fab = findViewById(R.id.newRoundMatchday_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewRoundMatchday();
            }
        });

        active = findViewById(R.id.ronda_active_text);
        inactive = findViewById(R.id.ronda_inactive_text);

        // initiate ViewPagerAdapter
        viewPager = findViewById(R.id.round_matchday_fragment_container);
        // The adapter's positions match the label indexes used below: 0 for the active page and 1
        // for the inactive page.
        RondaRoundMatchdayPagerViewAdapter pagerViewAdapter = new RondaRoundMatchdayPagerViewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerViewAdapter);

        // Only onPageSelected does any work; the two scroll callbacks are left empty.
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

        active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        inactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    // onChangeTab
    private void onChangeTab(int tab) {
        // Any position other than 0 is treated as the inactive page. The selected label gets 18 sp
        // text in the primary color and the other label gets 14 sp in the progress-bar background
        // color.
        if(tab == 0) {
            active.setTextSize(18);
            active.setTextColor(getColor(R.color.colorPrimary));
            inactive.setTextSize(14);
            inactive.setTextColor(getColor(R.color.backgroundProgressBar));
        }
        else{
            active.setTextSize(14);
            active.setTextColor(getColor(R.color.backgroundProgressBar));
            inactive.setTextSize(18);
            inactive.setTextColor(getColor(R.color.colorPrimary));
        }
    }

    // show new RoundMatchday window
    private void showNewRoundMatchday() {
        Intent intent = new Intent(this, RondaNewRoundMatchdaysActivity.class);
        // The editor is given the group id under "GROUP_ID" rather than "ID", the same key the
        // list adapter uses.
        intent.putExtra("GROUP_ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);
        startActivity(intent);
        // A plain finish closes only this screen, unlike the back path, which clears the task with
        // finishAffinity.
        finish();
    }

    // back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The panel reads these three extras in onCreate to redraw its header, so they must be
        // sent back.
        Intent intent = new Intent(this, RondaPanelActivity.class);
        intent.putExtra("ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);
        startActivity(intent);
        finishAffinity();
    }
}
