/*
 * Sign-in screen: the create and sign-in buttons both call createAccount, which tries to register
 * the email and, on success or when the address is already taken, signs in with the same
 * credentials. After sign-in the email is saved in this activity's private preferences and
 * users/<uid> is read once from the Realtime Database. When that node is absent, a UserRecord is
 * written there. Passwords is then opened with the typed password as the "p" extra. On a later
 * launch the saved email is prefilled and focus goes to the password field. Progress is shown in
 * createAccount and hidden again on each failure branch and after Passwords is started.
 */
package ixbetra.michael.alan.com.remembermypassword;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import ixbetra.michael.alan.com.remembermypassword.model.UserRecord;

public class EmailPasswordActivity extends TimeoutActivity implements View.OnClickListener {
    private EditText emailField, passwordField;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private DatabaseReference databaseReference;
    private Context context;

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    /**
     * Validation runs before any network call; if either field is empty the method returns before
     * showProgress, so that path needs no hideProgress.
     */
    private void createAccount(final String email, final String password) {
        if (!validateFields()) return;
        showProgress();

        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // An already registered account goes on to sign in
                if (task.isSuccessful() || "The email address is already in use by another account.".equals(task.getException().getMessage())) {
                    // Both fields are read again here rather than taken from createAccount's email
                    // and password parameters.
                    signIn(emailField.getText().toString(), passwordField.getText().toString());
                } else {
                    hideProgress();
                    Toast.makeText(EmailPasswordActivity.this, R.string.auth_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showErrorDialog() {
        showAlertDialog(this, getString(R.string.error), getString(R.string.errorlogin), getString(R.string.ok), null);
    }

    /**
     * On success the email is saved for prefilling and the user is handed to checkUserInDatabase,
     * which ends the flow; the return keeps the failure branches below from running.
     */
    private void signIn(final String email, String password) {
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    saveEmail(email);
                    checkUserInDatabase(task.getResult().getUser());
                    return;
                }
                // On failure both a toast and the error dialog are shown.
                if (!task.isSuccessful()) {
                    Toast.makeText(EmailPasswordActivity.this, R.string.auth_failed, Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
                if (!task.isSuccessful()) {
                    showErrorDialog();
                    hideProgress();
                }
            }
        });
    }

    /**
     * Both fields are always checked, so each empty field gets its own "Required." error and a
     * filled field has any earlier error cleared.
     */
    private boolean validateFields() {
        boolean valid = true;
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            emailField.setError("Required.");
            valid = false;
        } else {
            emailField.setError(null);
        }
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError("Required.");
            valid = false;
        } else {
            passwordField.setError(null);
        }
        return valid;
    }

    private String emailToUsername(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        } else {
            return email;
        }
    }

    /**
     * The user node is written only when it was missing, so an existing record is left alone; the
     * write is not awaited before Passwords starts.
     */
    private void saveUserAndOpenPasswords(Boolean exists, FirebaseUser user, String username) {
        if (!exists) {
            saveUserRecord(user.getUid(), username);
        }
        // The password field is cleared before leaving, and its text travels to Passwords as the
        // "p" extra, which that screen uses as its cipher key.
        String p = passwordField.getText().toString();
        passwordField.setText("");
        Intent passwordsIntent = new Intent(context, Passwords.class);
        passwordsIntent.putExtra("p", p);
        startActivity(passwordsIntent);
        hideProgress();
    }

    private void saveUserRecord(String userId, String username) {
        UserRecord user = new UserRecord(username);
        // setValue replaces whatever is stored at users/<userId> with the new record.
        databaseReference.child("users").child(userId).setValue(user);
    }

    private String getSavedEmail() {
        // Returns "" when nothing was saved, which onCreate treats as "no prefill".
        return getPreferences(Context.MODE_PRIVATE).getString("email", "");
    }

    private void checkUserInDatabase(final FirebaseUser user) {
        final String username = emailToUsername(user.getEmail());
        // A single-value read: the listener fires once, and a null value there means the user has
        // no record yet.
        databaseReference.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean exists = dataSnapshot.getValue() != null;
                saveUserAndOpenPasswords(exists, user, username);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgress();
                Toast.makeText(EmailPasswordActivity.this, R.string.auth_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadAd() {
        ((AdManagerAdView) findViewById(R.id.adView)).loadAd(new AdManagerAdRequest.Builder().build());
    }

    /**
     * getPreferences is private to this activity, so only getSavedEmail reads the value back;
     * commit writes it synchronously.
     */
    private void saveEmail(String email) {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("email", email);
        editor.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.email_create_account_button:
            case R.id.email_sign_in_button:
                createAccount(emailField.getText().toString(), passwordField.getText().toString());
                break;
            case R.id.sign_out_button:
                signOut();
                break;

            case R.id.share:
                shareApp();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailpassword);
        context = this;
        // timeoutEnabled belongs to TimeoutActivity; this screen sets it false, while the screens
        // opened after sign-in set it true.
        timeoutEnabled = false;
        emailField = findViewById(R.id.field_email);
        passwordField = findViewById(R.id.field_password);

        String savedEmail = getSavedEmail();
        EditText focused = emailField;

        // With a saved email the address is prefilled and focus goes to the password field;
        // otherwise the email field gets focus.
        if (!"".equals(savedEmail)) {
            emailField.setText(savedEmail);
            focused = passwordField;
        }
        focused.requestFocus();

        findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        findViewById(R.id.email_create_account_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // The listener only calls getCurrentUser and ignores the result; it is attached in onStart
        // and removed in onStop.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authStateListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }

    }
}
