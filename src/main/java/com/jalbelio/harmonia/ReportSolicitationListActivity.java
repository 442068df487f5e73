/*
 * Lists the solicitations of every user for one month and year taken from the intent, and can
 * export them as a PDF table. loadSolicitations keeps a listener on all users' solicitations. On
 * each change it rebuilds solicitationList, starts a separate lookup of each matching author's
 * name, sorts the list and refreshes the adapter, which shares the same list instance. The
 * floating button turns the current list into PDF rows through buildPDF and getRows, titled with
 * the period text built in onCreate.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReportSolicitationListActivity extends AppCompatActivity {

    /* coleção de solicitações */
    private final List<Solicitation> solicitationList = new ArrayList<>();

    /**
     * Holds solicitationList itself, so the screen updates by clearing and refilling that list and
     * then calling notifyDataSetChanged.
     */
    private UserSolicitationAdapter mAdapter;

    private DatabaseReference mRootDatabase;

    /* atributos para a construção do PDF */
    private String[] header = {"Data", "Tipo", "Usuário", "Detalhes", "Situação" };
    /**
     * Set in onCreate and read by buildPDF; with the intent defaults it is item 6 of R.array.month
     * followed by " de 2019".
     */
    private String longText;
    private String shortText = "Período: ";
    private TemplatePDF templatePDF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_solicitation_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        RecyclerView mSolicitationsList = findViewById(R.id.solicitation_list_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mAdapter = new UserSolicitationAdapter(solicitationList);

        mSolicitationsList.setHasFixedSize(true);
        mSolicitationsList.setLayoutManager(mLinearLayout);
        mSolicitationsList.setAdapter(mAdapter);

        /* instancia referência raiz para o Firebase Database */
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        /* recebe valores do Intent: mês e ano (padrão: 6, 2019) */
        int iMonth = getIntent().getIntExtra("MONTH", 6);
        int iYear = getIntent().getIntExtra("YEAR", 2019);

        loadSolicitations(iMonth, iYear);

        /* texto legível sobre o período de tempo das solicitações, para inserir no PDF */
        String sMonth = getResources().getStringArray(R.array.month)[iMonth];
        // iMonth indexes R.array.month directly, with no offset applied.
        longText = sMonth + " de " + iYear;

        FloatingActionButton fab = findViewById(R.id.pdfViewSolicitation);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PDF is built from the list as it stands at the moment of the click, with
                // whichever user names have already been filled in.
                buildPDF();
                Snackbar.make(findViewById(R.id.report_solicitation_list_layout), "PDF foi baixado na pasta Relatórios", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /* montagem do PDF */
    public void buildPDF() {

        // android.icu.text.SimpleDateFormat exists only from API 24 (N), so on older devices no
        // PDF is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Stamp for the title, as day/month/year with 24-hour time.
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

            templatePDF = new TemplatePDF(getApplicationContext());
            // The document is opened before any content is added and closed after the table.
            templatePDF.openDocument();
            templatePDF.addMetaData("Grupo Harmonia", "Solicitações", "Gestor");
            templatePDF.addTitles("Grupo Harmonia", "Solicitações", date);
            templatePDF.addParagraph(shortText.concat(longText));
            // header has five columns, matching the five strings getRows puts in each row.
            templatePDF.createTable(header, getRows());
            templatePDF.closeDocument();
        }
    }

    /* linhas do PDF */
    private ArrayList<String[]> getRows() {
        String status;

        ArrayList<String[]> rows = new ArrayList<>();

        for (Solicitation solicitation : solicitationList) {
            // Status is stored as text: exactly "true" selects item 0 of
            // R.array.status_solicitation, and any other value selects item 1.
            if (solicitation.getStatus().equals("true")) {
                status = getResources().getStringArray(R.array.status_solicitation)[0];
            } else {
                status = getResources().getStringArray(R.array.status_solicitation)[1];
            }

            // The column order (date, description, user name, detail, status) follows header. The
            // user name is whatever setUserName has stored so far.
            rows.add(new String[]{solicitation.getDate(), solicitation.getDescription(), solicitation.getUserName(), solicitation.getDetail(), status});
        }
        return rows;
    }

    /* carregar lista de solicitações */
    private void loadSolicitations(final int month, final int year) {
        // The whole UserSolicitations tree is read and filtered by month and year on the client.
        // The listener stays attached, so every change there reruns this callback.
        mRootDatabase.child("UserSolicitations")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        /* o listener é chamado a cada alteração; evita itens duplicados */
                        solicitationList.clear();

                        for (DataSnapshot userSolicitationSnapshot : dataSnapshot.getChildren()) {
                            // Each child key is a user id, used to fetch that user's name for
                            // every solicitation under it.
                            String userId = userSolicitationSnapshot.getKey();

                            for (DataSnapshot solicitationSnapshot : userSolicitationSnapshot.child("solicitations").getChildren()) {
                                Solicitation solicitation = solicitationSnapshot.getValue(Solicitation.class);

                                /* se {solicitation} for diferente de null E do mês e ano pedidos... */
                                if (solicitation != null) {
                                    if (solicitation.getMonth() == month && solicitation.getYear() == year) {
                                        // The name lookup is asynchronous: the solicitation is
                                        // added now and its name is filled in later by
                                        // setUserName.
                                        setUserName(userId, solicitation);

                                        solicitationList.add(solicitation);
                                    }
                                }
                            }
                        }

                        // Sorting happens before the adapter refresh, so the redraw is already
                        // ordered.
                        sortSolicitationsByDate();

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /* buscar nome do usuário e setar para a solicitação */
    private void setUserName(final String userId, final Solicitation solicitation) {
        // Reads Users/{userId} once for each matching solicitation, so a user with several
        // solicitations is read several times.
        mRootDatabase.child("Users").child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        User user = dataSnapshot.getValue(User.class);

                        /* se {user} for diferente de null... */
                        if (user != null) {
                            // Sets the name on the same object held in solicitationList, then
                            // redraws the whole list.
                            solicitation.setUserName(user.getUsername());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /* ordenar lista de solicitações por data */
    private void sortSolicitationsByDate() {
        // Comparator.reversed is a Java 8 default method available from API 24, so below N the
        // list stays in database order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(solicitationList, new Comparator<Solicitation>() {
                @Override
                public int compare(Solicitation solicitation, Solicitation t1) {
                    // Timestamps are compared as text, and reversed() puts the greatest string
                    // first. That means newest first only while timestamps have equal digit
                    // counts; for example, "9" sorts before "15" because '9' > '1'.
                    return String.valueOf(solicitation.getTimestamp()).compareTo(String.valueOf(t1.getTimestamp()));

                }
            }.reversed());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button takes the same path as the back key.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens ReportActivity, and finishAffinity closes this task's activities of the same
        // affinity, so back does not return to this list.
        startActivity(new Intent(this, ReportActivity.class));
        finishAffinity();
    }
}
