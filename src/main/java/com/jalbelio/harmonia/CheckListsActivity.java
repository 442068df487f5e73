/*
 * Shows checklists in a two-page swipeable pager, with "active" and "inactive" labels above it
 * that act as tab headers. The pager gets its pages from CheckListsPagerViewAdapter. Tapping a
 * label moves the pager, and each page change restyles the labels so the selected one stands out.
 * A floating button opens CheckListActivity with empty extras. The up button and back both go to
 * MainActivity and finish this screen.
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

public class CheckListsActivity extends AppCompatActivity {

    /**
     * The two labels double as tab headers, and their pager indices 0 and 1 must match the page
     * order in CheckListsPagerViewAdapter.
     */
    TextView active, inactive;

    ViewPager viewPager;
    CheckListsPagerViewAdapter pagerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_lists);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.newCheckList_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewCheckList();
            }
        });

        active = findViewById(R.id.active_text);
        inactive = findViewById(R.id.inactive_text);
        viewPager = findViewById(R.id.check_lists_fragment_container);
        pagerViewAdapter = new CheckListsPagerViewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerViewAdapter);
        // Only page selection matters here, and both swipes and label taps arrive through
        // onPageSelected.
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
     * Enlarges the selected page's label to 18 in the primary colour and shrinks the other to 14
     * in the progress-bar background colour; any position other than 0 is treated as the inactive
     * page.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly instead of popping the back stack, then finishes this
        // activity.
        Intent intent = new Intent(CheckListsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showNewCheckList() {
        Intent intent = new Intent(CheckListsActivity.this, CheckListActivity.class);
        // These are the same three keys the inactive fragment fills from a tapped checklist; here
        // each holds an empty string.
        intent.putExtra("ID", "");
        intent.putExtra("STATUS", "");
        intent.putExtra("NAME", "");
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving CheckListActivity
        // does not return to it.
        finish();
    }
}
