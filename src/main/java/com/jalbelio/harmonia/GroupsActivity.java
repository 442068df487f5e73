/*
 * Two-tab groups screen: the pager gets its pages from GroupsPagerViewAdapter over the support
 * fragment manager, and PagerHeaders.bind links the two header labels to the pager.
 */
package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Hosts the active and inactive group tabs; the two text labels act as tab headers above the
 * pager.
 */
public class GroupsActivity extends AppCompatActivity {

    TextView active, inactive;

    ViewPager viewPager;
    GroupsPagerViewAdapter pagerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        active = findViewById(R.id.active_text);
        inactive = findViewById(R.id.inactive_text);
        viewPager = findViewById(R.id.groups_fragment_container);
        pagerViewAdapter = new GroupsPagerViewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerViewAdapter);
        // Header styles change only in onPageSelected, so until the first page change they are the
        // ones set in the layout.
        PagerHeaders.bind(viewPager, active, inactive);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow behaves like Back, and the result of super is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
