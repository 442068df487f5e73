package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Hosts the chats and contacts tabs; the two text labels act as tab headers above the pager.
 */
public class ChatsActivity extends AppCompatActivity {

    TextView chats, contacts;

    ViewPager viewPager;
    ChatsPagerViewAdapter pagerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        chats = findViewById(R.id.chats_text);
        contacts = findViewById(R.id.contacts_text);
        viewPager = findViewById(R.id.chats_fragment_container);
        pagerViewAdapter = new ChatsPagerViewAdapter(getSupportFragmentManager());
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

        chats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    private void onChangeTab(int position) {
        if (position == 0) {
            chats.setTextSize(18);
            chats.setTextColor(getColor(R.color.colorPrimary));
            contacts.setTextSize(14);
            contacts.setTextColor(getColor(R.color.backgroundProgressBar));
        } else {
            chats.setTextSize(14);
            chats.setTextColor(getColor(R.color.backgroundProgressBar));
            contacts.setTextSize(18);
            contacts.setTextColor(getColor(R.color.colorPrimary));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ChatsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
