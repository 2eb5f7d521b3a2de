/*
 * Shows the signed-in user's saved credentials in an expandable list. loadPasswords keeps a live
 * listener on users/<uid>/passwords; each change reloads entries, decryptAndDisplay decrypts them
 * with the key from the "p" extra, and sortAndDisplay builds one group per enabled entry, titled
 * by its upper-cased domain, with four labelled child lines. groupTitles and childrenByGroup go to
 * ExpandableGroupAdapter, and the delete and edit handlers read an entry back from these maps by
 * matching the label prefixes. Delete sets the entry's enable flag to false instead of removing
 * it, and leaving by the back key or exit button signs out.
 */
package ixbetra.michael.alan.com.remembermypassword;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import ixbetra.michael.alan.com.remembermypassword.adapter.ExpandableGroupAdapter;
import ixbetra.michael.alan.com.remembermypassword.adapter.GroupActionListener;
import ixbetra.michael.alan.com.remembermypassword.model.CredentialRecord;

public class Passwords extends TimeoutActivity implements GroupActionListener {
    private ExpandableGroupAdapter adapter;
    private ExpandableListView listView;
    private Button exitButton, newButton;
    private ArrayList<String> groupTitles = new ArrayList<>();
    private HashMap<String, List<String>> childrenByGroup = new HashMap<>();
    private Query passwordsQuery;
    private ValueEventListener passwordsListener;
    private DatabaseReference database;
    private Context context;
    /**
     * Default key, replaced in onCreate when the intent carries "p".
     */
    private String cipherKey = "pswd";
    /**
     * Raw records from the latest snapshot; cleared and refilled on each change.
     */
    List<CredentialRecord> entries = new ArrayList<>();

    private void decryptAndDisplay(List<CredentialRecord> entriesToDecrypt) {
        List<CredentialRecord> decryptedEntries = new ArrayList<>();
        PasswordMixer passwordMixer = new PasswordMixer();
        groupTitles.clear();
        childrenByGroup.clear();
        for (CredentialRecord entry : entriesToDecrypt) {
            // Null records and records missing any text field are skipped, so they never appear in
            // the list.
            if (entry == null ||
                    entry.comentario == null ||
                    entry.dominio == null ||
                    entry.password == null ||
                    entry.recordatorio == null) continue;
            CredentialRecord decrypted = new CredentialRecord();
            // Entries marked with "*pswd" only have the password encrypted
            if (entry.password.endsWith("*pswd")) {
                decrypted.password = passwordMixer.decrypt(cipherKey, entry.password.replace("*pswd", ""));
                decrypted.comentario = entry.comentario;
                decrypted.dominio = entry.dominio;
                decrypted.recordatorio = entry.recordatorio;
            } else {
                decrypted.comentario = passwordMixer.decrypt(cipherKey, entry.comentario);
                decrypted.dominio = passwordMixer.decrypt(cipherKey, entry.dominio);
                decrypted.password = passwordMixer.decrypt(cipherKey, entry.password);
                decrypted.recordatorio = passwordMixer.decrypt(cipherKey, entry.recordatorio);
            }
            // enable and uid are copied unchanged; filtering on enable happens later in
            // sortAndDisplay.
            decrypted.enable = entry.enable;
            decrypted.uid = entry.uid;
            decryptedEntries.add(decrypted);
        }
        sortAndDisplay(decryptedEntries);
    }

    private void loadPasswords() {
        String userId = getSignedInUserId();
        passwordsQuery = database.child("users").child(userId).child("passwords");
        // addValueEventListener fires with the current data and again after every change,
        // including the enable write from delete, so the list refreshes on its own; onDestroy
        // removes it.
        passwordsListener = passwordsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                entries.clear();
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    CredentialRecord credentialRecord = snapshot.getValue(CredentialRecord.class);
                    entries.add(credentialRecord);
                }
                decryptAndDisplay(entries);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgress();
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadAd() {
        ((AdManagerAdView) findViewById(R.id.adView)).loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * The domain sort decides which duplicate keeps the plain title. It is case-sensitive, so
     * "Mail" sorts before "mail". If both are enabled they upper-case to "MAIL": the first keeps
     * "MAIL", the next becomes "MAIL (2)", and a third would be "MAIL (3)".
     */
    private void sortAndDisplay(List<CredentialRecord> entries) {
        Collections.sort(entries, new Comparator<CredentialRecord>() {
            @Override
            public int compare(CredentialRecord o1, CredentialRecord o2) {
                return o1.dominio.compareTo(o2.dominio);
            }
        });
        groupTitles.clear();
        childrenByGroup.clear();
        for (CredentialRecord credentialRecord: entries) {
            // Entries whose enable is null or false are left out; this is how soft-deleted entries
            // disappear.
            if (credentialRecord.enable != null && credentialRecord.enable) {
                List<String> children = new ArrayList<>();
                // Each child line is a label resource followed by the value. The delete and edit
                // handlers recover values by matching these label prefixes, so the labels must
                // stay distinguishable from one another.
                children.add(getString(R.string.txt_password) + credentialRecord.password);
                children.add(getString(R.string.txt_comentario) + credentialRecord.comentario);
                children.add(getString(R.string.txt_recordatorio) + credentialRecord.recordatorio);
                children.add(getString(R.string.txt_id) + credentialRecord.uid);
                String domain = credentialRecord.dominio.toUpperCase();
                String title = domain;
                for (int n = 2; childrenByGroup.containsKey(title); n++) {
                    title = domain + " (" + n + ")";
                }
                childrenByGroup.put(title, children);
            }

        }
        // HashMap key order is unspecified, so the titles are sorted again before being given to
        // the adapter; group positions from the adapter index this list.
        groupTitles = new ArrayList<>(childrenByGroup.keySet());
        Collections.sort(groupTitles, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        adapter.setGroups(groupTitles);
        adapter.setChildren(childrenByGroup);
        adapter.notifyDataSetChanged();
        hideProgress();
    }

    @Override
    public void onDeleteClick(int position) {

        // position is a group index into groupTitles as rebuilt by the last sortAndDisplay, looked
        // up only after the user confirms.
        showAlertDialog(this, getString(R.string.aviso), getString(R.string.confirmacion), getString(R.string.ok), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String groupTitle = groupTitles.get(position);
                String userId = getSignedInUserId();
                List<String> children = childrenByGroup.get(groupTitle);
                for (int i=0; i<children.size(); i++) {
                    if (children.get(i).toString().startsWith(getString(R.string.txt_id))) {
                        // replace removes the ID label to leave the uid value, which is used as
                        // the child key under passwords.
                        String id = children.get(i).toString().replace(getString(R.string.txt_id), "");
                        database.child("users").child(userId).child("passwords")
                                .child(id).child("enable").setValue(false);
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onEditClick(int position) {
        showAlertDialog(this, getString(R.string.aviso), getString(R.string.confirmacionedit), getString(R.string.ok), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The domain extra is taken from the group title, as shown in the list, rather
                // than from a child line.
                String groupTitle = groupTitles.get(position);
                List<String> children = childrenByGroup.get(groupTitle);
                String id= "", password="", comment="", reminder="";
                // Each child line is matched against the four label prefixes, and the label is
                // stripped to leave the value for the matching extra.
                for (int i=0; i<children.size(); i++) {
                    if (children.get(i).toString().startsWith(getString(R.string.txt_id))) {
                        id = children.get(i).toString().replace(getString(R.string.txt_id), "");
                    } else if (children.get(i).toString().startsWith(getString(R.string.txt_password))) {
                        password = children.get(i).toString().replace(getString(R.string.txt_password), "");
                    } else if (children.get(i).toString().startsWith(getString(R.string.txt_comentario))) {
                        comment = children.get(i).toString().replace(getString(R.string.txt_comentario), "");
                    } else if (children.get(i).toString().startsWith(getString(R.string.txt_recordatorio))) {
                        reminder = children.get(i).toString().replace(getString(R.string.txt_recordatorio), "");
                    }
                }

                if (id != null) {
                    Intent intent = new Intent(Passwords.this, NewPassword.class);
                    intent.putExtra("dominio", groupTitle);
                    intent.putExtra("password", password);
                    intent.putExtra("comentario", comment);
                    intent.putExtra("recordatorio", reminder);
                    intent.putExtra("id", id);
                    // The same cipherKey is passed on so NewPassword encrypts with the key used to
                    // decrypt here.
                    intent.putExtra("p", cipherKey);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back signs out and finishes instead of returning to the sign-in screen on the back
        // stack.
        signOut();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        timeoutEnabled = true;
        setContentView(R.layout.activity_passwords);
        // The "p" extra comes from the sign-in screen or NewPassword callers and holds the typed
        // password used as the cipher key.
        if (getIntent().hasExtra("p")) {
            cipherKey = getIntent().getExtras().getString("p");
        }

        listView = findViewById(R.id.expandableListView);
        newButton = findViewById(R.id.btnnuevo);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewPassword.class);
                intent.putExtra("p", cipherKey);
                startActivity(intent);
            }
        });
        exitButton = findViewById(R.id.btnsalir);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The adapter gets the same list and map objects, and this activity is passed as its
        // GroupActionListener for edit and delete clicks.
        adapter = new ExpandableGroupAdapter(this, groupTitles, childrenByGroup, this);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                return false;
            }
        });

        database = FirebaseDatabase.getInstance().getReference();
        // Progress stays up until sortAndDisplay or onCancelled hides it.
        showProgress();
        loadPasswords();
        loadAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listener so no data callbacks arrive after the activity is destroyed.
        passwordsQuery.removeEventListener(passwordsListener);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key also signs out and finishes here, then the event is still passed on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            signOut();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
