package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen for writing a scrap and sending it to recipients picked in ScrapsSelectUsersActivity. The
 * draft text and the recipients pass between the two screens as the intent extras "TEXT",
 * "USERS_ID" and "USERS_NAME".
 */
public class ScrapsActivity extends AppCompatActivity {

    /**
     * Placeholder label shown until recipients are chosen. The send button compares the label to
     * this text to decide whether anyone was picked, so changing it changes that check too.
     */
    private static final String DESCR_SELECT_USERS = "Selecionar usuários";

    private TextView mSelectUsers;
    private EditText mText;

    private FirebaseAuth mAuth;
    private String mCurrentUserId;
    private DatabaseReference mRootDatabase;

    private String sText, mUsersID, mUsersName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scraps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.scraps_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Must run before anything uses mRootDatabase. mCurrentUserId and mRootDatabase are set
        // only when a user is signed in.
        getCurrentUserId();

        //Atribui os objetos às variáveis
        mSelectUsers = (TextView)findViewById(R.id.scraps_select_users_text);
        mText = (EditText)findViewById(R.id.scraps_text);
        Button mSendButton = (Button)findViewById(R.id.scraps_send_button);

        // Restores the draft text carried back from the selection screen.
        if(getIntent().getStringExtra("TEXT") != null && !getIntent().getStringExtra("TEXT").isEmpty()){
            mText.setText(getIntent().getStringExtra("TEXT"));
        }

        // Recipient IDs joined by ";", for example "id1;id2". They are split again in
        // sendNotificationToSelectedUsers.
        if(getIntent().getStringExtra("USERS_ID") != null){
            mUsersID = getIntent().getStringExtra("USERS_ID");
        }

        // An empty name list keeps the placeholder label, so sending stays blocked.
        if(getIntent().getStringExtra("USERS_NAME") != null && !getIntent().getStringExtra("USERS_NAME").isEmpty()){
            mUsersName = getIntent().getStringExtra("USERS_NAME");
            mSelectUsers.setText(mUsersName);
        }

        mSelectUsers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                // The draft goes forward with the intent so it comes back unchanged after
                // selection.
                sText = mText.getText().toString();

                //Passa a mensagem e o descritivo do parâmetro para a classe ScrapsSelectUsersActivity.
                Intent intent = new Intent(getApplicationContext(), ScrapsSelectUsersActivity.class);
                intent.putExtra("TEXT", sText);
                // Tells the selection screen which label to return when no user is checked.
                intent.putExtra("USERS_NAME", DESCR_SELECT_USERS);
                startActivity(intent);
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sending needs non-empty text and a label other than the placeholder. The label
                // is what gets checked, not mUsersID.
                sText =  mText.getText().toString();

                //Verifica se o campo de texto não está vazio, ou com a expressão padrão.
                if (!TextUtils.isEmpty(sText) && !mSelectUsers.getText().equals(DESCR_SELECT_USERS)) {

                    //Envia a notificação de recado aos usuários e insere o recado na instância do Firebase.
                    sendNotificationToSelectedUsers();
                    // The notifications and the scrap are separate writes, not one atomic update.
                    insertScrap();
                }
            }
        });
    }

    /**
     * Leaves mCurrentUserId and mRootDatabase null when nobody is signed in.
     */
    private void getCurrentUserId() {

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if (mCurrentUser != null) {
            mCurrentUserId = mCurrentUser.getUid();
            initDatabaseInstances();
        }
    }

    private void initDatabaseInstances() {

        // Each time this screen opens, the signed-in user's scrap badge is marked as seen.
        mRootDatabase = FirebaseDatabase.getInstance().getReference();
        //Indica que está notificação está visível para o usuário. 
        updateNotificationBadge(mCurrentUserId, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Infla o menu, isto irá adicionar itens a barra de ações.
        getMenuInflater().inflate(R.menu.scraps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Trata o clique dos itens dentro do MenuItem
        int id = item.getItemId();

        // The toolbar home button behaves like device back and goes to MainActivity.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.action_my_scraps) {

            Intent intent = new Intent(this, ReportMyScrapListActivity.class);
            startActivity(intent);
            // finishAffinity closes this task's activities, so back from the report list does not
            // return here.
            finishAffinity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always starts MainActivity and closes this screen.
     */
    @Override
    public void onBackPressed() {

        //Evento do botão de voltar do aparelho.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * One notification per ID. String.split drops trailing empty strings, so "a;b;" gives two IDs.
     */
    private void sendNotificationToSelectedUsers() {

        String delimiter = ";";

        //Separa os IDs dos destinatários da notificação.
        String[] recipientIds = mUsersID.split(delimiter);

        for (String recipientId : recipientIds) {
            insertNotification(recipientId);
        }
    }

    /**
     * Path is Notifications/Scraps/<recipient>/<sender>. There is one entry per sender and
     * recipient pair, so a new scrap replaces the earlier notification from the same sender. The
     * recipient's badge is set to unseen right away, without waiting for this write.
     */
    private void insertNotification(String usersID) {

        HashMap<String, String> notificationMap = new HashMap<>();

        //Cria a notificação.
        notificationMap.put("message", sText);
        // "user" holds a fixed label, not a user name.
        notificationMap.put("user", "Recado");

        HashMap<String, Object> notificationUserMap = new HashMap<>();
        //Adiciona o remetente da mensagem.
        notificationUserMap.put("Notifications/Scraps/" + usersID + "/" + mCurrentUserId, notificationMap);

        //Envia a notificação para os destinatários.
        mRootDatabase.updateChildren(notificationUserMap, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                if (databaseError != null) {
                    Log.d("NOTIFICATION_LOG", databaseError.getMessage());
                }
            }
        });

        //Indica que a notificação chegou para o destinatário.
        updateNotificationBadge(usersID, false);
    }

    //Atualiza o status da notificação na instância do Firebase.
    private void updateNotificationBadge(String userId, boolean status) {

        // Path is NotificationsBadge/Scraps/<userId>/isSeen. true means that user has seen it,
        // false means unseen.
        mRootDatabase.child("NotificationsBadge").child("Scraps").child(userId).child("isSeen").setValue(status);
    }

    private void insertScrap() {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // push() generates a unique key on the client, so the ID exists before anything is
        // written.
        String id = mRootDatabase.child("Scraps").push().getKey();
        long timestamp = new Date().getTime();

        HashMap<String, Object> scrapMap = new HashMap<>();

        //Preenche o recado.
        scrapMap.put("message", sText);
        scrapMap.put("timestamp", timestamp);
        scrapMap.put("sender", mCurrentUserId);
        // recipients holds the display names joined by ";\n". recipientIds holds the IDs joined by
        // ";".
        scrapMap.put("recipients", mUsersName);
        scrapMap.put("recipientIds", mUsersID);
        // Calendar.MONTH is zero-based. March reads as 2 and is stored as 3.
        scrapMap.put("month", month + 1);
        scrapMap.put("year", year);

        HashMap<String, Object> scrapIdMap = new HashMap<>();
        //Atribui o ID único ao recado.
        scrapIdMap.put("Scraps/" + id, scrapMap);

        //Insere o recado na instância do Firebase.
        mRootDatabase.updateChildren(scrapIdMap, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                // On failure the form keeps the scrap, so it can be sent again.
                if (databaseError != null) {
                    Log.d("SCRAP_LOG", databaseError.getMessage());
                    Toast.makeText(getApplicationContext(), "falha ao tentar incluir no banco de dados", Toast.LENGTH_SHORT).show();
                    return;
                }

                //Limpa os componentes da tela atual.
                clearElements();
                //Emite um Toast de confirmação.
                Toast.makeText(getApplicationContext(), "Ok, enviado!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void clearElements() {

        // Resetting the label to the placeholder blocks another send until recipients are chosen
        // again. mUsersID keeps its previous value.
        mSelectUsers.setText(DESCR_SELECT_USERS);
        mText.setText("");
    }
}
