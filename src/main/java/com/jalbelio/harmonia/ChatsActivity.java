/*
 * Shows a pager whose pages come from ChatsPagerViewAdapter, with the chats and contacts labels
 * tied to it through PagerHeaders.bind. Both the system back key and the up arrow reopen
 * MainActivity and finish this screen. They never return to whatever screen was below it.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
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
        // The labels are passed in the order chats, then contacts, after the pager already has its
        // adapter.
        PagerHeaders.bind(viewPager, chats, contacts);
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
