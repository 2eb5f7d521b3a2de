/*
 * Form for adding or editing one credential entry; intent extras choose the mode. An "id" extra
 * prefills the four fields and makes the save overwrite that entry, and a "p" extra replaces the
 * default cipher key. Saving requires a domain and a password, then reads users/<uid> once; only
 * when a UserRecord exists there are all four fields passed through PasswordMixer.encrypt with the
 * key. They are written in one updateChildren call under users/<uid>/passwords/<key>, after which
 * the activity finishes.
 */
package ixbetra.michael.alan.com.remembermypassword;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import ixbetra.michael.alan.com.remembermypassword.model.CredentialRecord;
import ixbetra.michael.alan.com.remembermypassword.model.UserRecord;

public class NewPassword extends TimeoutActivity implements View.OnClickListener {
    EditText  passwordField, commentField, domainField, reminderField;
    Button saveButton, cancelButton;
    /**
     * entryId stays null for a new entry; cipherKey stays "pswd" unless the intent carries "p".
     */
    String entryId, cipherKey = "pswd";
    private DatabaseReference database;


    private void bindViews() {
        cancelButton = findViewById(R.id.btnCancelar);
        cancelButton.setOnClickListener(this);
        saveButton = findViewById(R.id.btnGuardar);
        saveButton.setOnClickListener(this);
        domainField = findViewById(R.id.dominio);
        passwordField = findViewById(R.id.password);
        commentField = findViewById(R.id.comentario);
        reminderField = findViewById(R.id.recordatorio);
    }

    private void loadExtras() {
        String comentario, dominio, password, recordatorio;
        // An "id" extra marks edit mode: the fields are filled from the extras and entryId makes
        // savePassword reuse that key.
        if (getIntent().getExtras() != null && getIntent().hasExtra("id")) {
            dominio = getIntent().getExtras().getString("dominio");
            password = getIntent().getExtras().getString("password");
            comentario = getIntent().getExtras().getString("comentario");
            recordatorio = getIntent().getExtras().getString("recordatorio");
            entryId = getIntent().getExtras().getString("id");

            passwordField.setText(password);
            domainField.setText(dominio);
            reminderField.setText(recordatorio);
            commentField.setText(comentario);

            getIntent().getExtras().clear();
        }

        // The "p" key is read independently of edit mode, so both new and edited entries use the
        // key handed over by the caller.
        if (getIntent().getExtras() != null && getIntent().hasExtra("p")) {
            cipherKey = getIntent().getExtras().getString("p");
        }
    }

    /**
     * For a new entry push() generates a fresh child key under passwords; in edit mode the
     * existing id is reused so the write lands on the same node.
     */
    private void savePassword(String userId, String password, String domain, String reminder, String comment) {
        String key;
        if (entryId == null) {
            key = database.child("users").child(userId).child("passwords").push().getKey();
        } else {
            key = entryId;
        }
        PasswordMixer passwordMixer = new PasswordMixer();
        // Password, domain, reminder and comment are each encrypted separately with the same
        // cipherKey, so empty reminder or comment strings are encrypted too.
        CredentialRecord record = new CredentialRecord(key, passwordMixer.encrypt(cipherKey, password) ,
                passwordMixer.encrypt(cipherKey, domain),
                passwordMixer.encrypt(cipherKey, reminder),
                passwordMixer.encrypt(cipherKey, comment), true);
        Map<String, Object> recordValues = record.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        // A path key in updateChildren replaces the whole entry node at that path with
        // recordValues.
        childUpdates.put("/users/" + userId + "/passwords/" + key, recordValues);

        database.updateChildren(childUpdates);
        // finish runs right after updateChildren is issued, without waiting for the write to
        // complete.
        finish();
    }

    private void checkUserAndSave(final String password, final String domain, final String reminder, final String comment) {
        final String userId = getSignedInUserId();
        database.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null UserRecord means no node exists for this uid, and the save is refused
                // with the "expired" message.
                UserRecord user = dataSnapshot.getValue(UserRecord.class);

                if (user == null) {
                    Toast.makeText(NewPassword.this, R.string.expired, Toast.LENGTH_SHORT).show();
                } else {
                    savePassword(userId, password, domain, reminder, comment);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // On cancellation only a warning is logged; the form stays open and nothing is
                // saved.
                Log.w("NewPassword", "getUser:onCancelled", databaseError.toException());
            }
        });
    }

    private void loadAd() {
        ((AdManagerAdView) findViewById(R.id.adView)).loadAd(new AdManagerAdRequest.Builder().build());
    }

    private void attemptSave() {
        // Domain and password need at least one character; reminder and comment may be empty.
        if (domainField.getText().toString().length() < 1 || passwordField.getText().toString().length() < 1) {
            Toast.makeText(NewPassword.this, R.string.obligatory, Toast.LENGTH_LONG).show();
        } else {
            checkUserAndSave(passwordField.getText().toString(),
                    domainField.getText().toString(),
                    reminderField.getText().toString(),
                    commentField.getText().toString());

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelar:
                finish();
                break;
            case R.id.btnGuardar:
                attemptSave();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        bindViews();
        loadExtras();
        // timeoutEnabled is set true here, unlike the sign-in screen.
        timeoutEnabled = true;
        database = FirebaseDatabase.getInstance().getReference();
        loadAd();
    }
}
