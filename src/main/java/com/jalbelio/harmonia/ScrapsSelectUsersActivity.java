/*
 * Lets the user pick scrap recipients from the active users and hands the choice back to
 * ScrapsActivity, along with the draft text it was given. A single read of Users fills mUsers,
 * sorted by name. Each list row carries a checkbox whose changes add or remove a one-entry
 * id-to-name map in list. On confirm or on select all, buildUserListParams turns list into a
 * ";"-joined id string and a ";\n"-joined name string. sendUsers, the home button and the back
 * button all relaunch ScrapsActivity with TEXT, USERS_ID and USERS_NAME.
 */
package com.jalbelio.harmonia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrapsSelectUsersActivity extends AppCompatActivity {

    /**
     * Scratch reference reused by the checkbox listeners and by select all; each use assigns a new
     * HashMap before adding it, so entries already in list are not changed through it.
     */
    Map<String, String> map;
    /**
     * Recipient strings sent as USERS_ID and USERS_NAME; they start empty in onCreate, so leaving
     * by back or home before any choice sends two empty strings.
     */
    StringBuilder userListIDs, userListNames;

    /**
     * Ticked users, one single-entry map per user keyed by id; a tick adds and an untick removes
     * by map equality, so the order is the order of ticking.
     */
    List<Map<String, String>> list = new ArrayList<>();
    /**
     * Empty until the Users read returns, so "select all" before then picks nobody.
     */
    private List<User> mUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scraps_select_users);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        //Inicializa objetos e variaveis.
        userListIDs = new StringBuilder();
        userListNames = new StringBuilder();

        //Carrega e popula a lista de contatos.
        loadUsers();

        Button mSelect = (Button) findViewById(R.id.scraps_select_button);
        Button mSelectAll = (Button) findViewById(R.id.scraps_select_all_button);

        mSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //Configura os destinatários do recado.
                if (list != null && !list.isEmpty()) {
                    buildUserListParams(list);
                } else {
                    // Nothing is ticked, so no ids are built and USERS_ID goes back empty;
                    // ScrapsActivity passes its placeholder label as USERS_NAME, so this puts that
                    // label back on its screen.
                    userListNames.append(getIntent().getStringExtra("USERS_NAME"));
                }

                sendUsers();
            }
        });

        mSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                //Configura todos os usuários como potenciais destinatários da notificação.
                // The ticked entries are dropped first, so each active user is listed once.
                list.clear();
                for (User user: mUsers) {
                    // The strings are rebuilt from the whole list on each pass, and the last pass
                    // is the one that counts.
                    map = new HashMap<>();
                    map.put(user.getId(), user.getUsername());
                    list.add(map);
                    buildUserListParams(list);
                }

                sendUsers();
            }
        });
    }

    /**
     * Rebuilds both strings from scratch out of list, in list order; for users a→Ana and b→Bia the
     * ids go from "a;b;" to "a;b" and the names from "Ana;\nBia;\n" to "Ana;\nBia\n", since
     * deleting at length minus two removes the last ";" and keeps the final newline. Both callers
     * pass a list with at least one entry.
     */
    private void buildUserListParams(List<Map<String, String>> list) {

        userListIDs = new StringBuilder();
        userListNames = new StringBuilder();

        for (Map<String,String> mapUser : list) {
            String userDelimiter1 = ";";
            String userDelimiter2 = ";" + "\n";

            for (Map.Entry<String, String> entry : mapUser.entrySet()) {

                userListIDs.append(entry.getKey()).append(userDelimiter1);
                userListNames.append(entry.getValue()).append(userDelimiter2);
            }
        }

        //Remove o último ";" dos StringBuilders.
        userListIDs.deleteCharAt(userListIDs.length() - 1);
        userListNames.deleteCharAt(userListNames.length() - 2);
    }

    private void sendUsers() {

        // The draft text is passed through unchanged from the incoming intent so ScrapsActivity
        // refills its editor; finishAffinity then closes this screen and those below it in the
        // task that share its affinity, so the new ScrapsActivity does not sit on top of the older
        // one.
        Intent intent = new Intent(this, ScrapsActivity.class);
        intent.putExtra("TEXT", getIntent().getStringExtra("TEXT"));
        intent.putExtra("USERS_ID", userListIDs.toString());
        intent.putExtra("USERS_NAME", userListNames.toString());
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Trata o clique dos itens dentro do MenuItem
        int id = item.getItemId();

        // Home up does the same as onBackPressed, sending the current strings and the draft back.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, ScrapsActivity.class);
            intent.putExtra("TEXT", getIntent().getStringExtra("TEXT"));
            intent.putExtra("USERS_ID", userListIDs.toString());
            intent.putExtra("USERS_NAME", userListNames.toString());
            startActivity(intent);
            finishAffinity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //Evento do botão de voltar do aparelho.
        Intent intent = new Intent(this, ScrapsActivity.class);
        intent.putExtra("TEXT", getIntent().getStringExtra("TEXT"));
        intent.putExtra("USERS_ID", userListIDs.toString());
        intent.putExtra("USERS_NAME", userListNames.toString());
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Reads Users once and lists only users whose status is true, sorted by name. mUsers stays
     * empty until this callback runs.
     */
    private void loadUsers() {

        DatabaseReference mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        mUsersDatabase.addListenerForSingleValueEvent(
                new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A fresh list per callback; the adapter built below reads the mUsers
                        // field, so it sees this list.
                        mUsers = new ArrayList<>();

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            User user = snapshot.getValue(User.class);

                            // Only users with a true status are offered, and a child that maps to
                            // null is skipped.
                            if (user != null && user.getStatus())
                                mUsers.add(user);
                        }

                        sortUsersByName();

                        UsersActiveAdapter mAdapter= new UsersActiveAdapter();

                        ListView mList = (ListView) findViewById(R.id.scraps_user_list);
                        mList.setAdapter(mAdapter);
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseException) {
                    }
                });
    }

    private void sortUsersByName() {

        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                // String.compareTo orders by character code, so it is case-sensitive: "Zeca" sorts
                // before "ana".
                return a.getUsername().compareTo(b.getUsername());
            }
        });
    }

    public class UsersActiveAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View mView = convertView;

            // A null convertView means there is no row to recycle, so a new one is inflated;
            // otherwise the recycled view is refilled below.
            if (mView == null) {
                mView = getLayoutInflater().inflate(R.layout.custom_scraps_users, null);
            }

            CircleImageView userImageView = (CircleImageView) mView.findViewById(R.id.scraps_user_image);
            TextView userNameView = (TextView) mView.findViewById(R.id.scraps_usersname_text);
            final CheckBox userCheckBox = (CheckBox) mView.findViewById(R.id.scraps_user_checkbox);

            // A recycled row shows whether this row's user is ticked; the old listener is dropped
            // first so that restoring the box changes no list.
            userCheckBox.setOnCheckedChangeListener(null);
            // Map equality compares entries, so this singleton map matches the HashMap stored in
            // list for the same id and name.
            userCheckBox.setChecked(list.contains(Collections.singletonMap(mUsers.get(position).getId(), mUsers.get(position).getUsername())));

            userCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The position is captured as final, so this listener acts on the user bound
                    // here; binding the row again replaces the listener.
                    map = new HashMap<>();
                    map.put(mUsers.get(position).getId(), mUsers.get(position).getUsername());

                    //Controla a lista de destinatários em tempo de execução.
                    if (isChecked) {
                        list.add(map);
                    } else {
                        // remove drops the first entry equal to this one-entry map, which is the
                        // one added by the matching tick.
                        list.remove(map);
                    }
                }
            });

            userNameView.setText(mUsers.get(position).getUsername());

            String imagePath = mUsers.get(position).getImage();

            if (imagePath != null && !imagePath.isEmpty()) {

                // Loads the stored image path scaled and cropped to 120 by 120, showing the
                // default user drawable while loading and on failure.
                Picasso
                        .get()
                        .load(imagePath)
                        .resize(120, 120)
                        .centerCrop()
                        .placeholder(R.drawable.user)
                        .error(R.drawable.user)
                        .into(userImageView);
            } else {
                // A recycled row would keep the previous user's picture.
                Picasso.get().cancelRequest(userImageView);
                userImageView.setImageResource(R.drawable.user);
            }

            return mView;
        }
    }
}
