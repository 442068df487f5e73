/*
 * Builds a patrol-round report in an activity backed by Firebase Realtime Database. A group comes
 * from the launching intent or from a spinner filled from "InspectionPoints" and "Groups".
 * Choosing a round plan from "RoundMatchdays" marks on the calendar each day that plan was run
 * under "JourneysMade". Tapping a day loads that day's justifications from "RoundsNotMade". It
 * then lists the plan's rounds, with status taken from the run of that day if one exists, and can
 * export them as a PDF table. The selection fields mGroupId, mMatchdayId and mDate, together with
 * justified_list, roundList and newRoundList, are shared state that each later step reads from the
 * earlier ones.
 */
package com.jalbelio.harmonia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The activity is opened either with ID_GROUP and NAME_GROUP extras, which fix the group and hide
 * the group spinner, or without them, which lets the user pick a group; back navigation follows
 * the same split.
 */
public class ReportRondaActivity extends AppCompatActivity {
    /**
     * Every query in the activity builds its path from this root reference.
     */
    private DatabaseReference mRootDatabase;
    // The tapped day's justifications and their listener, removed when another day is tapped and
    // in onDestroy.
    private DatabaseReference mJustifiedDatabase;
    private ValueEventListener mJustifiedListener;
    /**
     * Items of the group spinner; index 0 is a placeholder whose id is "0".
     */
    private List<Group> mGroups;
    Spinner mGroupsSpin;
    Spinner mJourneysSpin;
    CompactCalendarView mCalendar;
    TextView mGroupNameText;

    /**
     * Column titles for the PDF table; each row built by getRows has exactly these four cells in
     * the same order.
     */
    private String[] header;

    /**
     * Set from the intent or from a spinner selection, and used as the group key in every path
     * under "RoundMatchdays" and "JourneysMade".
     */
    private String mGroupId;
    private String mMatchdayId;
    private String mGroupName;
    private String mJourneyName;
    /**
     * Tapped day as dd/MM/yyyy for the PDF; it stays null until a day is tapped, and the report
     * menu action checks it before building.
     */
    private String mDate;

    /**
     * Justifications of the tapped day as maps from round id to text; getRounds and reloadRounds
     * search them by round id.
     */
    List<Map<String, String>> justified_list;
    /**
     * Final so that entries added to justified_list keep pointing at it; it is cleared and
     * refilled on every update of the justification listener.
     */
    final Map<String, String> justified_map = new HashMap<>();

    private ReportRondaAdapter mAdapter;
    /**
     * roundList is handed to the adapter, so it is cleared and refilled in place rather than
     * reassigned; newRoundList is the list getRows reads for the PDF.
     */
    private List<Round> roundList, newRoundList;

    private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_ronda);
        // Must exist before the adapter is created with it further down.
        roundList  = new ArrayList<>();
        newRoundList  = new ArrayList<>();
        justified_list  = new ArrayList<>();
        header = new String[]{"Ronda", "Hora prevista", "Status", "Justificativa"};

        // toolbar
        Toolbar toolbar = findViewById(R.id.ronda_toolbar);
        toolbar.setTitle("Ronda");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // firebase
        mRootDatabase = FirebaseDatabase.getInstance().getReference();

        mGroupsSpin = findViewById(R.id.report_ronda_group_spinner);
        mJourneysSpin = findViewById(R.id.report_ronda_journey_spinner);
        mCalendar = findViewById(R.id.report_ronda_calendar);
        mGroupNameText = findViewById(R.id.report_ronda_groupname_text);

        // calendar
        mCalendar.setUseThreeLetterAbbreviation(true);
        mCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // The tapped day's millisecond value, kept as a string; later steps compare it as
                // text with stored journey timestamps, so a journey counts for the day only when
                // its stored value equals dateClicked.getTime() exactly.
                String timestamp = String.valueOf(dateClicked.getTime());
                // Clearing and notifying empties the list at once, so the previous day's rows do
                // not stay visible while the new queries run.
                roundList.clear();
                newRoundList = new ArrayList<>();
                mAdapter.notifyDataSetChanged();
                getRoundsJustified(timestamp);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Shows the visible month, such as a three-letter month and year, as the toolbar
                // title.
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(dateFormatMonth.format(firstDayOfNewMonth));
            }
        });

        // recycler view
        RecyclerView mRoundList = findViewById(R.id.report_ronda_recycler);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        // The adapter keeps the roundList reference, which is why later code mutates this list
        // rather than replacing it.
        mAdapter = new ReportRondaAdapter(roundList);

        mRoundList.setHasFixedSize(true);
        mRoundList.setLayoutManager(mLinearLayout);
        mRoundList.setAdapter(mAdapter);

        // With a group passed in, the group spinner is skipped and the journey list is loaded for
        // that group directly.
        if (getIntent().getStringExtra("ID_GROUP") != null) {
            mGroupId = getIntent().getStringExtra("ID_GROUP");
            mGroupName = getIntent().getStringExtra("NAME_GROUP");
            mGroupsSpin.setVisibility(View.GONE);
            mGroupNameText.setVisibility(View.VISIBLE);
            mGroupNameText.setText(mGroupName);
            getJourneyList();
        } else {
            getGroupList();
        }
    }

    /**
     * Reads "InspectionPoints" once and treats each child key as a group id.
     */
    private void getGroupList() {
        mRootDatabase.child("InspectionPoints").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> groups = new ArrayList<>();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    groups.add(dataSnapshot1.getKey());
                }
                setGroupsName(groups);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    private void setGroupsName(List<String> groups) {
        mGroups = new ArrayList<>();
        for(String id : groups) {
            mRootDatabase.child("Groups").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Group group = dataSnapshot.getValue(Group.class);
                    if (group != null) mGroups.add(group);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
        // The placeholder is inserted at index 0, so it is the spinner's first and initially
        // selected item.
        Group new_group = new Group("0", "-- Selecione um grupo --");
        mGroups.add(0, new_group);
        buildGroupList(mGroups);
    }

    private void buildGroupList(List<Group> mGroups) {
        ArrayAdapter<Group> mAdapterGroup = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mGroups);
        mAdapterGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGroupsSpin.setAdapter(mAdapterGroup);
        // A spinner also reports its initial selection, so the placeholder's id "0" can reach
        // getJourneyList as a group key.
        mGroupsSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Group group = (Group) adapterView.getSelectedItem();
                mGroupId = group.getId();
                mGroupName = group.getName();
                getJourneyList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Uses a persistent listener, so every change under the group's "RoundMatchdays" node rebuilds
     * the journey spinner. Each rebuild also registers a new persistent listener per child, and
     * each group selection adds another top-level listener.
     */
    private void getJourneyList() {
        mRootDatabase.child("RoundMatchdays").child(mGroupId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final List<RoundMatchday> matchdays = new ArrayList<>();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    if (dataSnapshot1.getKey() != null) {
                        // Each child is read through its own listener, which appends the matchday
                        // to the list given to the adapter only when its status flag is true.
                        mRootDatabase.child("RoundMatchdays").child(mGroupId)
                                .child(dataSnapshot1.getKey()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                RoundMatchday rm = dataSnapshot.getValue(RoundMatchday.class);
                                if (rm != null && rm.isStatus()) matchdays.add(rm);
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {}
                        });
                    }
                }
                // Placeholder with id "0" at index 0, selected initially like the group
                // placeholder.
                RoundMatchday new_rm = new RoundMatchday("0", "-- Selecione uma jornada --");
                matchdays.add(0, new_rm);
                buildJourneyList(matchdays);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    private void buildJourneyList(List<RoundMatchday> matchdays) {
        ArrayAdapter<RoundMatchday> mAdapterJourney = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, matchdays);
        mAdapterJourney.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mJourneysSpin.setAdapter(mAdapterJourney);
        // Selecting a plan stores its id and name and redraws the calendar marks for it.
        mJourneysSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RoundMatchday matchday = (RoundMatchday) adapterView.getSelectedItem();
                mMatchdayId = matchday.getId();
                mJourneyName = matchday.getName();
                getDaysOfJourneyMade();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Clears all calendar events, then reads the plan's node under "JourneysMade" once. It
     * re-reads each journey child individually and adds one blue event at its stored timestamp.
     */
    private void getDaysOfJourneyMade() {
        mCalendar.removeAllEvents();
        mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        // "RoundsNotMade" is a sibling of the journeys that holds justifications
                        // by date, so it is skipped.
                        if (dataSnapshot1.getKey() != null && !dataSnapshot1.getKey().contentEquals("RoundsNotMade")) {
                            String journey_id = dataSnapshot1.getKey();
                            if (journey_id == null) throw new AssertionError();
                            mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId).child(journey_id)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists() && dataSnapshot.child("timestamp").getValue() != null) {
                                        // The stored timestamp may come back as a number or a
                                        // string; toString followed by parseLong accepts either
                                        // form if it holds digits only.
                                        long timestamp = Long.parseLong(Objects.requireNonNull(dataSnapshot.child("timestamp").getValue()).toString());
                                        Event event = new Event(Color.BLUE, timestamp, "Teachers' Professional Day");
                                        mCalendar.addEvent(event);
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {}
                            });
                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Converts the tapped millisecond value, in the device's default time zone, into a yyyy-MM-dd
     * key for "RoundsNotMade" and into dd/MM/yyyy for mDate. It then replaces the justification
     * listener with a persistent one on that date. Every update of that date's justifications
     * reloads the round list.
     */
    private void getRoundsJustified(final String timestamp) {
        long day = Long.parseLong(timestamp);
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(day);
        String date = DateFormat.format("yyyy-MM-dd", cal).toString();
        mDate = DateFormat.format("dd/MM/yyyy", cal).toString();
        // Detaches the previous day's listener before the reference is replaced; otherwise updates
        // for an earlier day would keep reloading the list.
        if (mJustifiedListener != null) mJustifiedDatabase.removeEventListener(mJustifiedListener);
        mJustifiedDatabase = mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId)
                .child("RoundsNotMade").child(date);
        mJustifiedListener = mJustifiedDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                justified_list = new ArrayList<>();
                justified_map.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        String id = dataSnapshot1.getKey();
                        // Each justification child must have a "justification" value; a missing
                        // one throws a NullPointerException here.
                        String descr = Objects.requireNonNull(dataSnapshot1.child("justification").getValue()).toString();
                        justified_map.put(id, descr);
                        // Each entry added is the same justified_map instance, so three
                        // justifications give three references to one map holding all three pairs.
                        // Lookups stop at the first match, so the result does not depend on the
                        // count.
                        justified_list.add(justified_map);
                    }
                    // Both branches go on to load the day's rounds; with no justifications,
                    // justified_list is simply empty.
                    loadJourneyMadeByDate(timestamp);
                } else {
                    loadJourneyMadeByDate(timestamp);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Reads the plan's "JourneysMade" node once and looks for a journey whose timestamp equals the
     * tapped day. For a matching journey it reads each round of "Rounds" separately to collect
     * id-to-status pairs, and passes them to reloadRounds.
     */
    private void loadJourneyMadeByDate(final String timestamp) {
        mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The plan's rounds alone are listed only when no journey was made on the day.
                boolean journeyMade = false;
                if (dataSnapshot.exists()) {
                    for (final DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        if (dataSnapshot1.getKey() == null) continue;
                        if (!dataSnapshot1.getKey().contentEquals("RoundsNotMade")) {
                            journeyMade |= timestamp.contentEquals(String.valueOf(dataSnapshot1.child("timestamp").getValue()));
                            mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId).child(dataSnapshot1.getKey())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists() && dataSnapshot.child("timestamp").getValue() != null) {
                                        String day = Objects.requireNonNull(dataSnapshot.child("timestamp").getValue()).toString();
                                        if (day.contentEquals(timestamp)) {
                                            mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId)
                                                    .child(dataSnapshot1.getKey()).child("Rounds")
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        List<Map<String, String>> round_list = new ArrayList<>();
                                                        // round_map is shared by all round callbacks. Each
                                                        // callback adds its pair and calls reloadRounds with
                                                        // everything collected so far. With rounds A and B,
                                                        // reloadRounds runs first with {A} and then with {A,
                                                        // B}.
                                                        Map<String, String> round_map = new HashMap<>();

                                                        for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
                                                            String round_id = dataSnapshot2.getKey();
                                                            if (round_id == null) throw new AssertionError();
                                                            mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId)
                                                                    .child(dataSnapshot1.getKey()).child("Rounds").child(round_id)
                                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    if (dataSnapshot.exists()) {
                                                                        // Each stored round must have "id" and "status"
                                                                        // values; a missing one throws a
                                                                        // NullPointerException.
                                                                        String mId = Objects.requireNonNull(dataSnapshot.child("id").getValue()).toString();
                                                                        String mStatus = Objects.requireNonNull(dataSnapshot.child("status").getValue()).toString();
                                                                        round_map.put(mId, mStatus);
                                                                        round_list.add(round_map);
                                                                        reloadRounds(round_list, dataSnapshot1.getKey());
                                                                    }
                                                                }
                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {}
                                                            });
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {}
                                            });
                                        }
                                    }
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {}
                            });
                        }
                    }
                }
                // With no run on the tapped day, the plan's rounds are listed without journey
                // status.
                if (!journeyMade) getRounds(timestamp);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Lists the plan's rounds for a day without a run, marking each one that has a justification
     * and stamping it with the tapped timestamp.
     */
    private void getRounds(final String timestamp) {
        mRootDatabase.child("RoundMatchdays").child(mGroupId).child(mMatchdayId).child("Rounds")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                roundList.clear();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Round r = dataSnapshot1.getValue(Round.class);
                    // The labeled break ends both loops at the first justification whose key
                    // equals the round id.
                    justifiedLoop:
                    for (Map<String, String> map2 : justified_list) {
                        for (Map.Entry<String, String> entry : map2.entrySet()) {
                            if (r == null) throw new AssertionError();
                            if (r.getId().contentEquals(entry.getKey())) {
                                r.setJustified(true);
                                r.setJustification(entry.getValue());
                                break justifiedLoop;
                            }
                        }
                    }
                    r.setTimestamp(timestamp);
                    roundList.add(r);
                }
                // A separate copy, so clearing roundList on the next tap does not empty the rows
                // the PDF would print.
                newRoundList = new ArrayList<>(roundList);
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Rebuilds roundList from the plan's rounds. Status and journey id are overlaid from
     * round_list, justifications from justified_list, and group and plan ids are stamped on each
     * round. It then collects checked points for the PDF.
     */
    private void reloadRounds(final List<Map<String, String>> round_list, final String journey_id) {
        mRootDatabase.child("RoundMatchdays").child(mGroupId).child(mMatchdayId).child("Rounds")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                roundList.clear();
                for (DataSnapshot dataSnapshot3 : dataSnapshot.getChildren()) {
                    Round r = dataSnapshot3.getValue(Round.class);
                    statusLoop:
                    for (Map<String, String> map1 : round_list) {
                        for (Map.Entry<String, String> entry : map1.entrySet()) {
                            if (r == null) throw new AssertionError();
                            if (r.getId().contentEquals(entry.getKey())) {
                                // Rounds missing from round_list keep whatever status the plan's
                                // stored round had.
                                r.setStatus(entry.getValue());
                                r.setJourney_id(journey_id);
                                break statusLoop;
                            }
                        }
                    }
                    justifiedLoop:
                    for (Map<String, String> map2 : justified_list) {
                        for (Map.Entry<String, String> entry : map2.entrySet()) {
                            if (r == null) throw new AssertionError();
                            if (r.getId().contentEquals(entry.getKey())) {
                                r.setJustified(true);
                                r.setJustification(entry.getValue());
                                break justifiedLoop;
                            }
                        }
                    }
                    if (r == null) throw new AssertionError();
                    r.setGroup_id(mGroupId);
                    r.setRm_id(mMatchdayId);
                    roundList.add(r);
                }
                mAdapter.notifyDataSetChanged();
                getPoints(journey_id);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    /**
     * Replaces newRoundList with a fresh list right away. Rounds not marked "Concluída" go in at
     * once; completed ones go in only when their "Points" read returns with data. Completed rounds
     * therefore follow the others, in callback order, and a completed round without points is left
     * out.
     */
    private void getPoints(final String journey_id) {
        final List<Round> pointRoundList = new ArrayList<>();
        newRoundList = pointRoundList;
        for(final Round r : roundList) {
            // getStatus must be non-null here for every round in roundList.
            if (r.getStatus().contentEquals("Concluída")) {
                mRootDatabase.child("JourneysMade").child(mGroupId).child(mMatchdayId)
                        .child(journey_id).child("Rounds").child(r.getId())
                        .child("Points").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            List<JourneysMadeRoundPoint> pointList = new ArrayList<>();
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                JourneysMadeRoundPoint point = dataSnapshot1.getValue(JourneysMadeRoundPoint.class);
                                pointList.add(point);
                            }
                            // The attached point list is what getRows prints beneath a completed
                            // round.
                            r.setJourneysMadeRoundPointList(pointList);
                            pointRoundList.add(r);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });
            } else {
                pointRoundList.add(r);
            }
        }
    }

    /**
     * Shows a justification text in a dialog that the OK button dismisses.
     */
    public void showDialogJustification(String justification) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_ronda_journey_justification_view);
        TextView descriptionText = dialog.findViewById(R.id.ronda_journey_justification_view_description_text);
        Button okButton = dialog.findViewById(R.id.ronda_journey_justification_view_ok_button);
        descriptionText.setText(justification);
        // The transparent window background leaves the visible shape to the layout's own
        // background.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs only on API level 24 (Build.VERSION_CODES.N) or later, since it formats with
     * android.icu; on older levels the menu action does nothing. The header carries the generation
     * date and time, then the group, plan and tapped-day paragraphs and the round table.
     */
    public void buildPDF() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            android.icu.text.SimpleDateFormat formatter = new android.icu.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date = formatter.format(new Date());

            TemplatePDF templatePDF = new TemplatePDF(getApplicationContext());
            templatePDF.openDocument();
            templatePDF.addMetaData("Grupo Harmonia", "Ronda", "Gestor");
            templatePDF.addTitles("Grupo Harmonia", "Ronda", date);
            templatePDF.addParagraph("Grupo: " + mGroupName);
            templatePDF.addParagraph("Plano de ronda: " + mJourneyName);
            templatePDF.addParagraph("Data: " + mDate);
            templatePDF.createTable(header, getRows());
            templatePDF.closeDocument();

            // Confirms the export once the document has been closed.
            Snackbar.make(findViewById(R.id.report_ronda_layout), "PDF foi baixado na pasta Relatórios",
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one row per round in newRoundList. For each round with status "Concluída" it adds one
     * row per checked point, with "-" in the first cell and an empty last cell. A completed round
     * with two points yields three rows.
     */
    private ArrayList<String[]> getRows() {
        ArrayList<String[]> rows = new ArrayList<>();
        for(Round r : newRoundList) {
            // The round is labelled by its start time, and the second cell gives its start and end
            // time.
            String round = "Ronda " + r.getStart_time();
            String time = "Das " + r.getStart_time() + " às " + r.getEnd_time();
            rows.add(new String[]{round, time, r.getStatus(), r.getJustification()});
            if (r.getStatus().contentEquals("Concluída")){
                for(JourneysMadeRoundPoint p : r.getJourneysMadeRoundPointList()) {
                    rows.add(new String[]{"-", p.getDescription(), p.getChecking(), ""});
                }
            }
        }
        return rows;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the persistent justification listener so it stops firing once the activity is
        // gone.
        if (mJustifiedListener != null) mJustifiedDatabase.removeEventListener(mJustifiedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ronda, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_ronda_report) {
            // Nothing is exported until a day has been tapped, because mDate is still null.
            if (mDate != null) buildPDF();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Opened with a group, back goes to MainActivity; otherwise it goes to ReportActivity. In
        // both cases finishAffinity finishes the activities of this task, so back does not return
        // here.
        if (getIntent().getStringExtra("ID_GROUP") != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finishAffinity();
        }
        else {
            Intent intent = new Intent(this, ReportActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }
}
