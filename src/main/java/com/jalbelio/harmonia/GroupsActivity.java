package com.jalbelio.harmonia;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
