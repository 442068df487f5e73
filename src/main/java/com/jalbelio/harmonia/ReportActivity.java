package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * The manager's report menu. The month spinner shows R.array.month, whose entry 0 is a prompt, so
 * its position is the stored month (1 to 12) and is passed as MONTH as it is.
 */
public class ReportActivity extends AppCompatActivity {

    private Spinner mMonthSpinner;
    private EditText mYearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        mMonthSpinner = findViewById(R.id.report_month_spinner);
        mYearText = findViewById(R.id.report_year_text);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.month, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonthSpinner.setAdapter(adapter);

        Calendar calendar = Calendar.getInstance();
        mMonthSpinner.setSelection(calendar.get(Calendar.MONTH) + 1);
        mYearText.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        setReportButton(R.id.report_checkin_button, ReportChknListActivity.class);
        setReportButton(R.id.report_event_button, ReportEventListActivity.class);
        setReportButton(R.id.report_scrap_button, ReportScrapListActivity.class);
        setReportButton(R.id.report_solicitation_button, ReportSolicitationListActivity.class);

        Button rondaButton = findViewById(R.id.report_ronda_button);
        rondaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ReportActivity.this, ReportRondaActivity.class));
            }
        });
    }

    private void setReportButton(int buttonId, final Class<?> report) {
        Button button = findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int month = mMonthSpinner.getSelectedItemPosition();
                String year = mYearText.getText().toString().trim();

                if (month == 0 || year.isEmpty()) {
                    Toast.makeText(ReportActivity.this, "Selecione o mês e o ano", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(ReportActivity.this, report);
                intent.putExtra("MONTH", month);
                intent.putExtra("YEAR", Integer.parseInt(year));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ReportActivity.this, MainActivity.class));
        finish();
    }
}
