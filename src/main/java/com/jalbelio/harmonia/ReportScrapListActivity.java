package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the scraps of one month and year, newest first. The list stays live while the screen is
 * open.
 */
public class ReportScrapListActivity extends AppCompatActivity {

    /* lista de materiais descartados */
    private final List<Scrap> scrapList = new ArrayList<>();

    private ScrapAdapter mAdapter;

    private DatabaseReference mRootDatabase;

    /* nó Scraps e seu listener, removido em onDestroy */
    private DatabaseReference mScrapsDatabase;
    private ValueEventListener mScrapsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_scrap_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mScrapList = findViewById(R.id.scrap_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new ScrapAdapter(scrapList);

        mScrapList.setHasFixedSize(true);
        mScrapList.setLayoutManager(mLinearLayout);
        mScrapList.setAdapter(mAdapter);

        /* instancia referência raiz para o Firebase Database */
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        /* recebe valores do Intent: mês e ano (padrão: 6, 2019) */
        int iMonth = getIntent().getIntExtra("MONTH", 6);
        int iYear = getIntent().getIntExtra("YEAR", 2019);

        loadScraps(iMonth, iYear);
    }

    /* carregar lista de materiais descartados */
    private void loadScraps(final int month, final int year) {
        // The whole Scraps node is downloaded and filtered by month and year on the client. The
        // listener stays attached until onDestroy, so every change reruns the filter.
        mScrapsDatabase = mRootDatabase.child("Scraps");
        mScrapsListener = mScrapsDatabase
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        /* o listener é chamado a cada alteração; evita itens duplicados */
                        scrapList.clear();

                        for (DataSnapshot scrapSnapshot : dataSnapshot.getChildren()) {
                            Scrap scrap = scrapSnapshot.getValue(Scrap.class);

                            /* se {scrap} for diferente de null E do mês e ano pedidos... */
                            if (scrap != null) {
                                if (scrap.getMonth() == month && scrap.getYear() == year) {
                                    scrapList.add(scrap);
                                }
                            }
                        }

                        // Sorting happens before the notify, so the adapter never shows the
                        // unsorted order.
                        sortScrapsByDate();

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScrapsDatabase.removeEventListener(mScrapsListener);
    }

    /* ordenar lista de items descartados por data */
    private void sortScrapsByDate() {
        // Comparator.reversed() needs API 24. Below N the list keeps database order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(scrapList, new Comparator<Scrap>() {
                @Override
                public int compare(Scrap scrap, Scrap t1) {
                    // Timestamps compare as strings, which matches numeric order only when both
                    // have the same number of digits; for example "999" sorts after "1000".
                    return String.valueOf(scrap.getTimestamp()).compareTo(String.valueOf(t1.getTimestamp()));

                }
            }.reversed());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it takes the same route as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always reopens ReportActivity, and finishAffinity clears the task, so the earlier
        // screens are not returned to.
        startActivity(new Intent(this, ReportActivity.class));
        finishAffinity();
    }
}
