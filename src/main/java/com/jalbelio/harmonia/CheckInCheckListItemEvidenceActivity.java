/*
 * Edits the evidence of one check-in item. It shows the item's stored detail and photo from the
 * intent extras, lets the user pick another image and writes both back with one updateChildren
 * call. The image is kept only as a content Uri string in mImage, and that string is also what
 * gets stored. A successful write and the back key both go through showCheckInCheckList, which
 * rebuilds the checklist screen from the same extras and finishes this one. A failed write shows a
 * toast and stays on this screen.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Evidence of one check-in item: a detail text and a photo picked from the device, written to
 * CheckIns/<ID_USER>/<ID_GROUP>/<ID_CHECKLIST>/<DATE>/checklistitens/<ID_ITEM_CHECKLIST>. The
 * check-in screen finished itself when it opened this one, so leaving here opens it again.
 */
public class CheckInCheckListItemEvidenceActivity extends AppCompatActivity {

    /**
     * This request code is matched in onActivityResult; results for any other request code are
     * ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private ImageView mEvidenceImage;
    private TextInputEditText mDetailText;
    /**
     * Holds the stored or picked image as a Uri string, with an empty string meaning no photo.
     * Each successful pick replaces it.
     */
    private String mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_check_list_item_evidence);

        TextView nameText = findViewById(R.id.evidence_check_list_name_text);
        nameText.setText(getIntent().getStringExtra("CHECKLIST_NAME"));
        mEvidenceImage = findViewById(R.id.evidence_image);
        mDetailText = findViewById(R.id.evidence_detail_text);
        mDetailText.setText(getIntent().getStringExtra("DETAIL"));

        // IMAGE is "" when the item has no photo yet.
        mImage = getIntent().getStringExtra("IMAGE");
        if (!mImage.isEmpty()) {
            showImage(Uri.parse(mImage));
        }

        Button photoButton = findViewById(R.id.evidence_photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });

        Button saveButton = findViewById(R.id.evidence_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEvidence();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, leaves mImage and the preview unchanged.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mImage = data.getData().toString();
            showImage(data.getData());
        }
    }

    private void showImage(Uri uri) {
        // The image is cropped to 970 by 970 pixels. The grey image icon shows while it loads and
        // when loading fails, for example for a Uri that can no longer be read.
        Picasso.get().load(uri).centerCrop().resize(970, 970)
                .placeholder(R.drawable.ic_image_gray_24dp)
                .error(R.drawable.ic_image_gray_24dp).into(mEvidenceImage);
    }

    private void saveEvidence() {
        Map<String, Object> evidenceMap = new HashMap<>();
        // A null Editable is stored as "", so detail is written as text on every save.
        evidenceMap.put("detail", mDetailText.getText() == null ? "" : mDetailText.getText().toString());
        // The check-in list treats any stored image as a photo, so none is written until one is
        // picked.
        if (!mImage.isEmpty()) {
            evidenceMap.put("image", mImage);
        }

        // updateChildren replaces only detail and, when present, image. Any other keys under the
        // item node are left as they are.
        FirebaseDatabase.getInstance().getReference().child("CheckIns")
                .child(getIntent().getStringExtra("ID_USER"))
                .child(getIntent().getStringExtra("ID_GROUP"))
                .child(getIntent().getStringExtra("ID_CHECKLIST"))
                .child(getIntent().getStringExtra("DATE"))
                .child("checklistitens")
                .child(getIntent().getStringExtra("ID_ITEM_CHECKLIST"))
                .updateChildren(evidenceMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On success the checklist screen is opened again so it can show the
                        // updated item.
                        if (task.isSuccessful()) {
                            showCheckInCheckList();
                        } else {
                            // On failure this screen stays open with the user's detail and image
                            // still in place, so saving can be tried again.
                            Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        showCheckInCheckList();
    }

    /**
     * Forwards the user, group and checklist ids plus the group and checklist names. The item id,
     * date, detail and image extras are not passed on. finish removes this screen, so back from
     * the checklist does not return here.
     */
    private void showCheckInCheckList() {
        Intent intent = new Intent(this, CheckInCheckListActivity.class);
        intent.putExtra("ID_USER", getIntent().getStringExtra("ID_USER"));
        intent.putExtra("ID_GROUP", getIntent().getStringExtra("ID_GROUP"));
        intent.putExtra("ID_CHECKLIST", getIntent().getStringExtra("ID_CHECKLIST"));
        intent.putExtra("GROUP_NAME", getIntent().getStringExtra("GROUP_NAME"));
        intent.putExtra("CHECKLIST_NAME", getIntent().getStringExtra("CHECKLIST_NAME"));
        startActivity(intent);
        finish();
    }
}
