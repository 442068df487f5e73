/*
 * Shows the header of one selected round group and leads to its two sub-screens. The group's id,
 * name and image URL arrive as the "ID", "NAME" and "IMAGE" extras and are kept in fields. They
 * are then passed on unchanged under the same keys to whichever screen the user opens, so that
 * screen can rebuild the header. Every exit starts the next activity and then calls
 * finishAffinity, so this screen is not left in the back stack beneath it.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class RondaPanelActivity extends AppCompatActivity {

    /**
     * Set from the launching intent in onCreate. Each becomes null there when its extra is absent,
     * and that null is forwarded as is.
     */
    private String groupID = "";
    private String groupName = "";
    private String groupImage = "";

    CircleImageView mGroupImage;
    TextView mGroupName;
    Button mInspectionPoints, mRoundMatchday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_panel);

        // back
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mGroupImage = findViewById(R.id.selected_ronda_group_image);
        mGroupName = findViewById(R.id.selected_ronda_group_name_text);
        mInspectionPoints = findViewById(R.id.inspection_points_button);
        mRoundMatchday = findViewById(R.id.round_matchday_button);

        groupImage = getIntent().getStringExtra("IMAGE");
        // Picasso is only asked to load a non-empty URL; otherwise the view keeps its layout
        // drawable. The image is scaled to 120 by 120 and center-cropped, and the gray image icon
        // shows both while loading and on failure.
        if (groupImage != null && !groupImage.isEmpty()) {
            Picasso.get().load(groupImage).resize(120, 120).centerCrop().placeholder(R.drawable.ic_image_gray_24dp).error(R.drawable.ic_image_gray_24dp).into(mGroupImage);
        }

        groupName = getIntent().getStringExtra("NAME");
        mGroupName.setText(groupName);

        groupID = getIntent().getStringExtra("ID");

        // inspection point button
        mInspectionPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInspectionPoints();
            }
        });

        // round matchday button
        mRoundMatchday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoundMatchday();
            }
        });
    }

    // back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it and the system back key both lead
        // to the groups list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // show Ronda Group window
        Intent intent = new Intent(this, RondaGroupsActivity.class);
        startActivity(intent);

        // Closes this activity and those below it in the task with the same affinity, so the
        // groups list does not stack on top of old screens.
        finishAffinity();
    }

    private void showInspectionPoints() {
        Intent intent = new Intent(this, RondaInspectionPointsActivity.class);
        intent.putExtra("ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);
        startActivity(intent);
        finishAffinity();
    }

    private void showRoundMatchday() {
        Intent intent = new Intent(this, RondaRoundMatchdayActivity.class);
        intent.putExtra("ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);
        startActivity(intent);
        finishAffinity();
    }
}
