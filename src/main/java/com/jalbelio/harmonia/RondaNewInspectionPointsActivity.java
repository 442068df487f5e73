/*
 * Edits one inspection point of a group and stores it in Firebase under
 * InspectionPoints/groupId/pointId. The screen gets its location from two places: fused location
 * updates sent as broadcasts to MyLocationService2, which reach the screen through getInstance and
 * updateTextView, and one-off last-location reads from the GPS button or onConnected. The
 * description text drives the identifier, the identifier drives the QR bitmap, and that bitmap is
 * what createPDF prints. Saving adds a point at the end of the group's order; the status button
 * either appends the point again or closes the gap it leaves, and then leaves the screen.
 */
package com.jalbelio.harmonia;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.WriterException;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RondaNewInspectionPointsActivity
        extends AppCompatActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Holds the most recently created activity. It is set in onCreate and never cleared here, so
     * getInstance returns null only before the first onCreate.
     */
    static RondaNewInspectionPointsActivity instance;

    private DatabaseReference rootReference;
    private Button gpsButton;
    private Button qrcodeButton;
    private Button saveButton;
    private Button updateButton;
    private Button activeButton;
    private Button printButton;

    private EditText descriptionText;

    /**
     * Group data read from the launching intent in onCreate. It is sent back unchanged in
     * onBackPressed so the list screen can reopen the same group.
     */
    private String groupID = "";
    private String groupName = "";
    private String groupImage = "";
    /**
     * Key of the point under its group. It is empty for a new point until createNewInspectionPoint
     * assigns a pushed key. A non-empty id enables the status button and stops location updates
     * from overwriting the stored coordinates.
     */
    private String id = "";
    private String descriptionValue = "";

    private EditText identifierQRCodeText;
    private String identifierQRCodeValue = "";
    private String mLongitude = "";
    private String mLatitude = "";
    /**
     * Zero-padded order of the point within its group, for example "03". It is kept as a string
     * because the database stores it that way, and changePositions parses it back to an int to
     * compare.
     */
    private String mPosition = "0";
    /**
     * Stored active flag of the point. It defaults to false for a new point and becomes true once
     * createNewInspectionPoint succeeds.
     */
    private boolean mStatus;

    private TextView coordinatesText;

    private ImageView qrimg;
    private QRGEncoder qrgEncoder;
    /**
     * Last QR bitmap encoded. It stays null until generateQRCode succeeds, and createPDF prints
     * nothing while it is null.
     */
    private Bitmap bitmap;
    private String TAG = "GenerateQrCode";

    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationProviderClient;
    LocationRequest locationRequest;

    private TextWatcher textWatcher = null;

    /**
     * Reusable buffer of the group's active points. Each load clears it before refilling it from a
     * fresh snapshot.
     */
    private final List<InspectionPoint> mInspectionPoints = new ArrayList<>();

    public static final int RequestPermissionCode = 1;


    public static RondaNewInspectionPointsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda_new_inspection_points);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.N) {
            // Asks for storage access so createPDF can write to external storage on these API
            // levels.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, RequestPermissionCode);
        }

        instance = this;

        // updateLocation runs whatever the user answers, because it checks the location
        // permissions itself and returns early when neither the fine nor the coarse one is
        // granted.
        Dexter.withActivity(this)
                .withPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION))
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        updateLocation();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {}
                }).check();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Connecting this client in onStart triggers onConnected, which reads the last known
        // location once.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // The group extras come in under "GROUP_ID", while "ID" is reserved for the point being
        // edited (see getIncomingIntent).
        groupID = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("NAME");
        groupImage = getIntent().getStringExtra("IMAGE");

        rootReference = FirebaseDatabase.getInstance().getReference();

        TextView mGroupName = (TextView) findViewById(R.id.ronda_new_inspection_point_group_name);
        mGroupName.setText(groupName);

        qrimg = findViewById(R.id.qrcode);
        descriptionText = findViewById(R.id.ronda_new_inspection_point_name_text);
        identifierQRCodeText = findViewById(R.id.ronda_new_inspection_point_identifierQRCode_text);
        coordinatesText = findViewById(R.id.coordinates_text);

        gpsButton = findViewById(R.id.ronda_new_inspection_point_gps_button);
        qrcodeButton = findViewById(R.id.ronda_new_inspection_point_qrcode_button);
        saveButton = findViewById(R.id.ronda_new_inspection_point_save_button);
        updateButton = findViewById(R.id.ronda_new_inspection_point_update_button);
        activeButton = findViewById(R.id.ronda_new_inspection_point_status_button);
        printButton = findViewById(R.id.ronda_new_inspection_point_print_button);

        // Every change to the description rebuilds the identifier as the group name, a dot and the
        // description. For example, group "Bloco A" with description "Portao" gives "Bloco
        // A.Portao". A hand-edited identifier is therefore replaced as soon as the description
        // changes.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = groupName + "." + descriptionText.getText().toString();
                identifierQRCodeText.setText(value);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The watcher is attached before getIncomingIntent. Setting the stored description there
        // fires it, and the stored identifier is written right after, so the stored identifier is
        // the one that remains.
        descriptionText.addTextChangedListener(textWatcher);

        getIncomingIntent();

        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCoordinates();
            }
        });

        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateQRCode();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewInspectionPoint();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInspectionPoint();
            }
        });

        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a stored point has a status to toggle. For a point that is not yet saved,
                // the click does nothing.
                if (!id.isEmpty()) {
                    activeInspectionPoint(!mStatus);
                }
            }
        });

        ActivityCompat.requestPermissions(RondaNewInspectionPointsActivity.this, new
                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPDF();
            }
        });
    }

    /**
     * The presence of an "ID" extra selects edit mode. In that mode the stored fields fill the
     * form, the QR code is drawn at once and the update button replaces the save button. Without
     * "ID" the screen creates a new point. STATUS defaults to true when the extra is absent.
     */
    private void getIncomingIntent() {
        if (getIntent().hasExtra("ID")) {
            id = getIntent().getStringExtra("ID");
            descriptionValue = getIntent().getStringExtra("DESCRIPTION");
            identifierQRCodeValue = getIntent().getStringExtra("IDENTIFIER");
            mLatitude = getIntent().getStringExtra("LATITUDE");
            mLongitude = getIntent().getStringExtra("LONGITUDE");
            mPosition = getIntent().getStringExtra("POSITION");
            mStatus = getIntent().getBooleanExtra("STATUS", true);

            descriptionText.setText(descriptionValue);
            identifierQRCodeText.setText(identifierQRCodeValue);
            coordinatesText.setText(mLatitude + "," + mLongitude);
            changeTextButton(mStatus);
            generateQRCode();
            setVisibilityButtons(true);
        } else {
            setVisibilityButtons(false);
        }
    }

    /**
     * The button offers the opposite of the current state. For an active point (true) it shows the
     * deactivate label.
     */
    private void changeTextButton(boolean status) {
        activeButton.setText(getString(status ? R.string.action_inactive : R.string.action_active));
    }

    private void setVisibilityButtons(Boolean isUpdate) {
        saveButton.setVisibility(isUpdate ? View.GONE : View.VISIBLE);
        updateButton.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the trimmed identifier into identifierQRCodeValue, which createNewInspectionPoint and
     * updateInspectionPoint then save. An empty identifier is still stored, but it only marks the
     * field as required, and the previous bitmap stays.
     */
    private void generateQRCode() {
        identifierQRCodeValue = identifierQRCodeText.getText().toString().trim();

        if (identifierQRCodeValue.length() > 0) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (manager == null) {
                throw new AssertionError();
            }
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The QR side is three quarters of the shorter screen side. A 1080x1920 display gives
            // min 1080, times 3 / 4, which is 810 pixels.
            int smallestDimension = Math.min(width, height);
            smallestDimension = smallestDimension * 3 / 4;
            qrgEncoder = new QRGEncoder(
                    identifierQRCodeValue, null,
                    QRGContents.Type.TEXT,
                    smallestDimension
            );
            try {
                bitmap = qrgEncoder.encodeAsBitmap();
                qrimg.setImageBitmap(bitmap);
            } catch (WriterException e) {
                Log.v(TAG, e.toString());
            }
        } else {
            identifierQRCodeText.setError("Required");
        }
    }

    /**
     * Produces a one-page PDF holding only the current QR bitmap. It does nothing until a QR code
     * has been generated at least once on this screen.
     */
    private void createPDF() {

        if (bitmap != null) {
            // create a new document
            PdfDocument myPdfDocument = new PdfDocument();

            // create a paint instance
            Paint myPaint = new Paint();

            // create a page description
            PdfDocument.PageInfo myPageInfo1 = new PdfDocument.PageInfo.Builder(260, 260, 1).create();

            // start a page
            PdfDocument.Page myPage1 = myPdfDocument.startPage(myPageInfo1);

            Canvas canvas = myPage1.getCanvas();

            // draw bitmap
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            // A 200-point image drawn at offset 30 on a 260-point page leaves a 30-point margin on
            // every side (30 + 200 + 30 = 260).
            canvas.drawBitmap(b, 30, 30, myPaint);

            // finish the page
            myPdfDocument.finishPage(myPage1);


            // Storing the created PDF to the device.
            // The file name is built from the identifier, so points sharing an identifier share
            // one file.
            File myFile = new File(Environment.getExternalStorageDirectory(), "/Relatorios/QrCode_" + identifierQRCodeValue + ".pdf");
            // Creates the Relatorios folder if it is missing, so the output stream can open the
            // file.
            myFile.getParentFile().mkdirs();
            try {
                // From Android Q onward, the stream is opened through the ContentResolver on a
                // file URI. On older versions a FileOutputStream is used directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver contentResolver = getContentResolver();
                    Uri uri = Uri.fromFile(myFile);
                    myPdfDocument.writeTo(contentResolver.openOutputStream(uri));
                } else {
                    myPdfDocument.writeTo(new FileOutputStream(myFile));
                }
                Snackbar.make(findViewById(R.id.ronda_new_inspection_points_layout), "PDF foi baixado na pasta Relat\u00f3rios", Snackbar.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "falha ao tentar gravar o PDF", Toast.LENGTH_SHORT).show();
            }

            // The document is closed whether or not the write succeeded. The snackbar shows only
            // when it did; a failed write shows a toast.
            myPdfDocument.close();
        }
    }


    /**
     * Fills the stored coordinates and the visible text from the last known fused location.
     * Without fine-location permission it only asks for it, so the user has to press the button
     * again after granting. A null location means no recent fix is available and shows a toast.
     */
    private void getCoordinates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                mLatitude = String.valueOf(location.getLatitude());
                                mLongitude = String.valueOf(location.getLongitude());

                                coordinatesText.setText(mLatitude + "," + mLongitude);
                            } else {
                                Toast.makeText(getApplicationContext(), "sem suporte a localiza\u00e7\u00e3o",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * The pushed key is created locally before anything is written, so id is set even though the
     * write is still pending or may fail.
     */
    private void createNewInspectionPoint() {
        id = rootReference.child("InspectionPoints").child(groupID).push().getKey();
        descriptionValue = descriptionText.getText().toString().trim();
        // Reads the identifier and redraws its QR code, so a later print shows what is saved.
        generateQRCode();

        // Reads the group once to take the current number of points as the new point's position,
        // so points are numbered from zero in order of creation.
        rootReference.child("InspectionPoints").child(groupID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mPosition = String.valueOf(dataSnapshot.getChildrenCount());
                // Pads single digits so positions sort as strings. A group with 3 points gives
                // "03"; with 12 points the value stays "12".
                if (mPosition.length() == 1) {
                    mPosition = "0" + mPosition;
                }

                InspectionPoint inspectionPoint = new InspectionPoint(
                        id,
                        groupID,
                        descriptionValue,
                        mPosition,
                        identifierQRCodeValue,
                        mLongitude,
                        mLatitude,
                        true
                );
                // The new point is written with status true. Only after a successful write does
                // the screen switch to update mode with the status button set to deactivate.
                rootReference.child("InspectionPoints").child(groupID).child(id)
                        .setValue(inspectionPoint).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Snackbar.make(findViewById(R.id.ronda_new_inspection_points_layout), "Ok. Inclu\u00eddo!", Snackbar.LENGTH_LONG).show();
                            setVisibilityButtons(true);
                            // The point is stored as active, so the status button now deactivates.
                            mStatus = true;
                            changeTextButton(mStatus);
                        } else {
                            Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Overwrites the whole stored point with the form values, plus the position and status kept
     * from the intent. The status button's own writes to the status are not reflected in mStatus,
     * so this call writes back the status the screen started with.
     */
    private void updateInspectionPoint() {
        descriptionValue = descriptionText.getText().toString().trim();
        // Reads the identifier and redraws its QR code, so a later print shows what is saved.
        generateQRCode();

        InspectionPoint inspectionPoint = new InspectionPoint(
                id,
                groupID,
                descriptionValue,
                mPosition,
                identifierQRCodeValue,
                mLongitude,
                mLatitude,
                mStatus
        );

        rootReference.child("InspectionPoints").child(groupID).child(id)
                .setValue(inspectionPoint).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Snackbar.make(findViewById(R.id.ronda_new_inspection_points_layout), "Ok. Atualizado!", Snackbar.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "falha ao tentar atualizar no banco de dados",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes only the status child of the point. The button label changes right away, without
     * waiting for the result. mStatus itself is left unchanged, and the reordering that follows
     * decides whether the screen closes.
     */
    private void activeInspectionPoint(Boolean active) {
        rootReference.child("InspectionPoints").child(groupID).child(id).child("status").setValue(active)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "falha ao tentar atualizar no banco de dados",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        changeTextButton(active);
        // Activating moves the point to the end of the active order. Deactivating closes the gap
        // it leaves among the remaining active points.
        if (active) {
            loadInspectionPointsForChangePosition();
        } else {
            loadInspectionPointsForChangePositions();
        }
    }

    /**
     * Collects the group's active points and renumbers them around this point's old position.
     * Nothing happens, and the screen stays open, when no active point is read.
     */
    private void loadInspectionPointsForChangePositions() {
        rootReference.child("InspectionPoints").child(groupID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mInspectionPoints.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    InspectionPoint inspectionPoint = snapshot.getValue(InspectionPoint.class);

                    if (inspectionPoint != null) {
                        if (inspectionPoint.getStatus()) {
                            mInspectionPoints.add(inspectionPoint);
                        }
                    }
                }

                if (mInspectionPoints.size() != 0) {
                    changePositions();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Shifts down by one each active point placed after this one. For example, with this point at
     * "02", points at "03" and "04" become "02" and "03" and lower ones are untouched. The writes
     * are only issued, not awaited, before goBack.
     */
    private void changePositions() {
        int position = Integer.parseInt(mPosition);

        for (InspectionPoint ip : mInspectionPoints) {
            int pos = Integer.parseInt(ip.getPosition());
            if (pos > position) {
                String newPosition = String.valueOf(Integer.parseInt(ip.getPosition()) - 1);

                // Keeps the renumbered positions in the same two-character padding used when
                // points are created.
                if (newPosition.length() == 1) {
                    newPosition = "0" + newPosition;
                }

                rootReference.child("InspectionPoints").child(groupID).child(ip.getId()).child("position").setValue(newPosition);
            }
        }

        goBack();
    }

    /**
     * Counts the group's active points and gives this point the last index among them. For
     * example, four active points read give position "03".
     */
    private void loadInspectionPointsForChangePosition() {
        rootReference.child("InspectionPoints").child(groupID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mInspectionPoints.clear();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    InspectionPoint inspectionPoint = snapshot.getValue(InspectionPoint.class);

                    if (inspectionPoint != null) {
                        if (inspectionPoint.getStatus()) {
                            mInspectionPoints.add(inspectionPoint);
                        }
                    }
                }

                if (mInspectionPoints.size() != 0) {
                    changePosition(String.valueOf(mInspectionPoints.size() - 1));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Pads a single digit to two characters and writes it as this point's position. The screen
     * leaves through goBack only if that write succeeds; on failure it stays open with a toast.
     */
    private void changePosition(String position) {
        String newPosition = (position.length() == 1) ? "0" + position : position;

        rootReference.child("InspectionPoints").child(groupID).child(id).child("position").setValue(newPosition)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Snackbar.make(findViewById(R.id.ronda_new_inspection_points_layout), "Ok. Ativo!", Snackbar.LENGTH_LONG).show();
                            goBack();
                        } else {
                            Toast.makeText(getApplicationContext(), "falha ao tentar atualizar no banco de dados",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Waits 2000 ms so the snackbar shown just before stays visible, then leaves through
     * onBackPressed.
     */
    private void goBack() {
        int timeOut = 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, timeOut);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects only a connected client, which matches the connect call made in onStart.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // The permission is only requested here. The lookup does not run again after it is
            // granted until the client reconnects on the next onStart.
            requestPermission();
        } else if (id.isEmpty()) {
            // Same lookup as getCoordinates, but coordinatesText is not updated. Only the stored
            // values, later used when saving, change, and only for a point not yet stored: an
            // edited point keeps its coordinates unless the GPS button is pressed.
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                mLatitude = String.valueOf(location.getLatitude());
                                mLongitude = String.valueOf(location.getLongitude());
                            } else {
                                Toast.makeText(getApplicationContext(), "sem suporte a localiza\u00e7\u00e3o",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Uses the same request code as the storage request in onCreate.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                RequestPermissionCode
        );
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("InspectionPoints", "Connection failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("InspectionPoints", "Connection suspendedd");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leads to the same list-screen navigation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Instead of popping back, this opens the group's point list with the group extras, with the
     * group id passed under "ID". finishAffinity then finishes this activity and those below it in
     * the task that share its affinity, so back from the list does not return here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, RondaInspectionPointsActivity.class);
        intent.putExtra("ID", groupID);
        intent.putExtra("NAME", groupName);
        intent.putExtra("IMAGE", groupImage);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Registers continuous fused location updates delivered as broadcasts rather than callbacks,
     * so the updates are not tied to this activity's lifecycle. The client is re-fetched here
     * because the Dexter callback may run before onCreate assigns it.
     */
    private void updateLocation() {
        buildLocationRequest();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Returns only when neither location permission is granted. With coarse permission alone
        // the request still goes ahead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        fusedLocationProviderClient.requestLocationUpdates(locationRequest, getPendingIntent());
    }

    private PendingIntent getPendingIntent() {

        Intent intent = new Intent(this, MyLocationService2.class);
        intent.setAction("com.jalbelio.harmonia.UPDATE_LOCATION");

        // Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same PendingIntent,
        // with its extras refreshed, instead of stacking new ones.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void buildLocationRequest() {

        // High accuracy at about every 5 s, never faster than 3 s, and only after a movement of at
        // least 10 metres.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setSmallestDisplacement(10f);
    }

    /**
     * Only the stored coordinates change here, not coordinatesText, so a background update
     * silently changes what the next save of a new point writes. A stored point (id set) keeps
     * its coordinates. The fields are written on the UI thread, the same thread that reads them
     * in the click handlers.
     */
    public void updateTextView(final String latitude, final String longitude) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs rather than when it is posted, so an id assigned
                // in between also blocks the update.
                if (!id.isEmpty()) return;
                mLatitude = latitude;
                mLongitude = longitude;
            }
        });
    }
}
