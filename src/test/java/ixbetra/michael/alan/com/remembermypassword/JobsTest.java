/*
 * Robolectric tests that drive the sign-in, passwords-list and new-password screens by filling
 * fields and clicking views, then check the intent each screen starts, its toasts and dialogs, and
 * what is left in FirebaseAuth and FirebaseDatabase. passwordsScreen makes a fresh account through
 * the sign-in screen and hands the intent that screen started to Passwords, so the list gets the
 * sign-in password under the extra "p", the key the tests encrypt stored fields with. Auth results
 * and database callbacks are posted to the main looper, so the tests call idle() after actions
 * whose effects they read.
 */
package ixbetra.michael.alan.com.remembermypassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import ixbetra.michael.alan.com.remembermypassword.model.CredentialRecord;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import unnamed.ServiceLoadersKt;

/** One test a job of the app (see the jobs list), then the rules those jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Seven characters, so it passes the six-character minimum that createUserWithEmailAndPassword
     * enforces.
     */
    private static final String PASSWORD = "secret1";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own address and
     * cannot run into an account another test created.
     */
    private final String email = "u" + UUID.randomUUID() + "@example.com";
    private final PasswordMixer mixer = new PasswordMixer();

    @Test
    public void startShowsSignInScreenAndLogsAdapters() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(app instanceof Aapp);
        assertEquals(EmailPasswordActivity.class.getName(), launch.getComponent().getClassName());
        EmailPasswordActivity screen = signInScreen();
        for (int id : new int[]{R.id.field_email, R.id.field_password, R.id.email_sign_in_button,
                R.id.email_create_account_button, R.id.sign_out_button, R.id.share}) {
            assertTrue(screen.findViewById(id).isShown());
        }
        // MobileAds.initialize reports its one adapter as NOT_READY; this requires the first line
        // logged under the tag to carry that state, and get(0) throws if nothing was logged there.
        assertTrue(ShadowLog.getLogsForTag("Aapplication").get(0).msg.contains("state = NOT_READY"));
    }

    @Test
    public void createAccountSignsInStoresUserAndOpensPasswords() {
        Intent opened = submit(signInScreen(), email, PASSWORD, R.id.email_create_account_button);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(Passwords.class.getName(), opened.getComponent().getClassName());
        assertEquals(PASSWORD, opened.getStringExtra("p"));
        assertEquals(email.split("@")[0], ((Map<?, ?>) read("users/" + uid)).get("username"));

        // the same email again: "already in use", so it signs in and keeps its record
        FirebaseAuth.getInstance().signOut();
        // Changes the stored username so the last check can tell whether signing in rewrote the
        // user record, which would put the address's local part back.
        database().child("users/" + uid + "/username").setValue("kept");
        opened = submit(signInScreen(), email, PASSWORD, R.id.email_sign_in_button);
        assertEquals(Passwords.class.getName(), opened.getComponent().getClassName());
        // The same uid means the existing account was signed into, not a second one made.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("kept", read("users/" + uid + "/username"));
    }

    @Test
    public void failedSignInShowsToastAndDialogAndStays() {
        // Makes the account first, so the wrong password below meets a known address rather than
        // an unknown one.
        submit(signInScreen(), email, PASSWORD, R.id.email_create_account_button);
        EmailPasswordActivity screen = signInScreen();
        // null means no other activity was started, so a failed sign-in leaves the user here.
        assertNull(submit(screen, email, "wrong-password", R.id.email_sign_in_button));
        assertEquals(screen.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.errorlogin), shadowOf(dialog).getMessage());

        // a password the service refuses: the toast, and no dialog
        ShadowToast.reset();
        // The "new" prefix gives an address with no account, and "12345" is one character short of
        // the six sign-up needs, so the refusal comes from the password alone; the toast reset
        // above is needed because the expected text is unchanged.
        assertNull(submit(signInScreen(), "new" + email, "12345", R.id.email_create_account_button));
        assertEquals(screen.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signedInEmailIsRememberedWithPasswordFocused() {
        submit(signInScreen(), email, PASSWORD, R.id.email_sign_in_button);
        EmailPasswordActivity screen = signInScreen();
        assertEquals(email, ((TextView) screen.findViewById(R.id.field_email)).getText().toString());
        assertTrue(screen.findViewById(R.id.field_password).hasFocus());
    }

    @Test
    public void signOutButtonSignsOut() {
        EmailPasswordActivity screen = signInScreen();
        submit(screen, email, PASSWORD, R.id.email_sign_in_button);
        screen.findViewById(R.id.sign_out_button).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void shareOffersStoreLink() {
        EmailPasswordActivity screen = signInScreen();
        screen.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the shared text is checked: it must finish with the app's own package as
        // the id parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + screen.getPackageName()));
    }

    @Test
    public void passwordsAreListedDecryptedAndFollowChanges() {
        Passwords screen = passwordsScreen();
        // Stored after the screen is up, so the group can only appear if the list follows database
        // changes rather than reading once at start.
        store(entry("-1", "mail", "pw1", true));
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group titles are the decrypted domain in upper case: "mail" shows as "MAIL".
        assertEquals("MAIL", adapter.getGroup(0));

        adapter.getGroupView(0, false, null, list).findViewById(R.id.listTitle).performClick();
        assertTrue(list.isGroupExpanded(0));
        // Children of a group, in order: decrypted password, comment and reminder, then the
        // record's key under passwords.
        String[] lines = {"Password: pw1", "Comment: note", "Reminder: hint", "Id: -1"};
        for (int i = 0; i < lines.length; i++) {
            View row = adapter.getChildView(0, i, false, null, list);
            assertEquals(lines[i], ((TextView) row.findViewById(R.id.expandedListItem)).getText().toString());
        }
    }

    @Test
    public void newPasswordIsStoredEncryptedAndListed() {
        Passwords list = passwordsScreen();
        // The editor is then built with exactly the intent the list started, so it gets whatever
        // extras the list passed on.
        list.findViewById(R.id.btnnuevo).performClick();
        NewPassword screen = newPasswordScreen(shadowOf(list).getNextStartedActivity());
        fill(screen, "bank", "pw2", "note", "hint");
        screen.findViewById(R.id.btnGuardar).performClick();
        idle();

        assertTrue(screen.isFinishing());
        Map<?, ?> passwords = (Map<?, ?>) read("users/" + uid() + "/passwords");
        // The account is new, so the one record under passwords is the one just saved.
        Map<?, ?> stored = (Map<?, ?>) passwords.values().iterator().next();
        assertEquals(passwords.keySet().iterator().next(), stored.get("uid"));
        assertEquals("pw2", mixer.decrypt(PASSWORD, (String) stored.get("password")));
        assertEquals("bank", mixer.decrypt(PASSWORD, (String) stored.get("dominio")));
        assertEquals("hint", mixer.decrypt(PASSWORD, (String) stored.get("recordatorio")));
        assertEquals("note", mixer.decrypt(PASSWORD, (String) stored.get("comentario")));
        assertEquals(true, stored.get("enable"));
        assertEquals("BANK", groups(list).getGroup(0));
    }

    @Test
    public void editOverwritesSameEntryAndCancelKeepsIt() {
        Passwords list = passwordsScreen();
        store(entry("-1", "mail", "old", true));
        // The same intent is used twice below, once to cancel and once to save.
        Intent edit = confirm(list, R.id.aditButton);
        NewPassword screen = newPasswordScreen(edit);
        assertEquals("old", ((TextView) screen.findViewById(R.id.password)).getText().toString());
        screen.findViewById(R.id.btnCancelar).performClick();
        assertTrue(screen.isFinishing());
        // Compares with a fresh encryption of "old", which relies on encrypting the same value
        // with the same key giving the same text each time.
        assertEquals(mixer.encrypt(PASSWORD, "old"), read("users/" + uid() + "/passwords/-1/password"));

        screen = newPasswordScreen(edit);
        ((TextView) screen.findViewById(R.id.password)).setText("new");
        screen.findViewById(R.id.btnGuardar).performClick();
        idle();
        Map<?, ?> passwords = (Map<?, ?>) read("users/" + uid() + "/passwords");
        // Still one record, so the save overwrote key "-1" instead of adding a second entry.
        assertEquals(1, passwords.size());
        assertEquals("new", mixer.decrypt(PASSWORD, (String) ((Map<?, ?>) passwords.get("-1")).get("password")));
    }

    @Test
    public void deleteDisablesEntryAndDropsIt() {
        Passwords list = passwordsScreen();
        store(entry("-1", "mail", "pw", true));
        confirm(list, R.id.addbutton);
        // The record stays in the database with enable set to false rather than being removed.
        assertEquals(false, read("users/" + uid() + "/passwords/-1/enable"));
        assertEquals(0, groups(list).getGroupCount());
    }

    @Test
    public void exitAndBackKeySignOutAndClose() {
        Passwords screen = passwordsScreen();
        screen.findViewById(R.id.btnsalir).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(screen.isFinishing());

        screen = passwordsScreen();
        // The back key takes the same path as btnsalir: the user is signed out and the screen
        // closes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inactivityReturnsToSignInAndTouchRestartsCount() {
        Passwords screen = passwordsScreen();
        // Four idle minutes start nothing, a touch restarts the count, four more start nothing,
        // two more open sign-in: so the timeout lies above four and at most six minutes after the
        // last touch, and without the restart the eight quiet minutes would already have passed
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(EmailPasswordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The sign-in screen keeps no such timer: ten idle minutes start nothing from it.
        EmailPasswordActivity signIn = signInScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void everyScreenLoadsAnAd() {
        Passwords list = passwordsScreen();
        list.findViewById(R.id.btnnuevo).performClick();
        NewPassword newPassword = newPasswordScreen(shadowOf(list).getNextStartedActivity());
        for (android.app.Activity screen : new android.app.Activity[]{signInScreen(), list, newPassword}) {
            // AdManagerAdView.loadAd keeps its request as the view's tag, so a request there shows
            // the screen asked for an ad.
            assertTrue(screen.findViewById(R.id.adView).getTag() instanceof AdManagerAdRequest);
        }
    }

    @Test
    public void serviceLoadersYieldAndroidCoroutineServices() {
        // Each loader must give exactly one service, of the Android kind: one dispatcher factory,
        // one exception pre-handler.
        Iterator<?> factories = ServiceLoadersKt.loadDispatcherFactories();
        assertTrue(factories.next() instanceof AndroidDispatcherFactory);
        assertFalse(factories.hasNext());
        Iterator<?> handlers = ServiceLoadersKt.loadExceptionHandlers();
        assertTrue(handlers.next() instanceof AndroidExceptionPreHandler);
        assertFalse(handlers.hasNext());
    }

    // The rules the jobs rest on

    @Test
    public void mixerGivesValueBackForEachKey() {
        // Round-trips every key against every value, including an empty value, spaces and URL
        // characters, and non-ASCII text on both sides.
        for (String key : new String[]{"pswd", "a", "a longer sign-in password 12345", "clé ñ"}) {
            for (String value : new String[]{"", "x", "p@ss w0rd/+?=", "ünïcode"}) {
                String hidden = mixer.encrypt(key, value);
                assertEquals(value, mixer.decrypt(key, hidden));
            }
        }
    }

    @Test
    public void listDecryptsBothKindsSkipsDisabledAndIncompleteAndSorts() {
        Passwords screen = passwordsScreen();
        store(entry("-1", "zeta", "zpw", true));
        // The other record kind: the password encrypted with the sign-in password and followed by
        // "*pswd", the domain, reminder and comment in plain text; the list must still give "apw"
        // and "ac" from it.
        store(new CredentialRecord("-2", mixer.encrypt(PASSWORD, "apw") + "*pswd", "alpha", "ar", "ac", true));
        store(entry("-3", "beta", "bpw", false));
        CredentialRecord incomplete = entry("-4", "gamma", "gpw", true);
        incomplete.comentario = null;
        store(incomplete);
        store(entry("-5", "zeta", "zpw2", true));
        ExpandableListAdapter adapter = groups(screen);
        // Five stored minus the disabled -3 and the comment-less -4 leaves three groups: ALPHA,
        // then each zeta record as its own group, -1 before -5, as the checks below show.
        assertEquals(3, adapter.getGroupCount());
        assertEquals("ALPHA", adapter.getGroup(0));
        assertEquals("ZETA", adapter.getGroup(1));
        assertEquals("Password: apw", adapter.getChild(0, 0));
        assertEquals("Comment: ac", adapter.getChild(0, 1));
        assertEquals("Reminder: hint", adapter.getChild(1, 2));
        assertEquals("Password: zpw2", adapter.getChild(2, 0));
    }

    @Test
    public void emptyFieldsAreRefusedOnBothScreens() {
        // Signs out first, so the last check below shows that the empty submit signed no one in.
        FirebaseAuth.getInstance().signOut();
        EmailPasswordActivity signIn = signInScreen();
        assertNull(submit(signIn, "", "", R.id.email_sign_in_button));
        assertEquals("Required.", ((TextView) signIn.findViewById(R.id.field_email)).getError().toString());
        assertEquals("Required.", ((TextView) signIn.findViewById(R.id.field_password)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Only makes a signed-in account, so uid() at the end names a real user.
        passwordsScreen();
        for (String[] fields : new String[][]{{"", "pw"}, {"bank", ""}}) {
            // Built straight from an intent that carries the key, without going through the list.
            NewPassword screen = newPasswordScreen(new Intent().putExtra("p", PASSWORD));
            // Comment and reminder stay empty in both cases; the next test saves with them empty
            // and gets past this check.
            fill(screen, fields[0], fields[1], "", "");
            screen.findViewById(R.id.btnGuardar).performClick();
            idle();
            assertEquals(screen.getString(R.string.obligatory), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        assertNull(read("users/" + uid() + "/passwords"));
    }

    @Test
    public void saveWithoutUserRecordSaysExpired() {
        passwordsScreen();
        database().child("users/" + uid()).setValue(null);
        NewPassword screen = newPasswordScreen(new Intent().putExtra("p", PASSWORD));
        fill(screen, "bank", "pw", "", "");
        screen.findViewById(R.id.btnGuardar).performClick();
        idle();
        assertEquals(screen.getString(R.string.expired), ShadowToast.getTextOfLatestToast());
        assertNull(read("users/" + uid()));
    }

    /**
     * Runs what is already due on the main looper without moving its clock; the auth and database
     * classes post their callbacks there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseReference database() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static Object read(String path) {
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // local.
        Object[] value = new Object[1];
        database().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The value is posted, not given at once, so the looper must run before value[0] is read.
        idle();
        return value[0];
    }

    /** An entry stored as the app stores it: every field encrypted, comment "note", reminder "hint". */
    private CredentialRecord entry(String key, String domain, String password, boolean enable) {
        return new CredentialRecord(key, mixer.encrypt(PASSWORD, password), mixer.encrypt(PASSWORD, domain),
                mixer.encrypt(PASSWORD, "hint"), mixer.encrypt(PASSWORD, "note"), enable);
    }

    private static void store(CredentialRecord record) {
        // Keys the record by its own uid field, then idles so listening screens have seen it
        // before the caller checks.
        database().child("users/" + uid() + "/passwords/" + record.uid).setValue(record);
        idle();
    }

    private static EmailPasswordActivity signInScreen() {
        return Robolectric.buildActivity(EmailPasswordActivity.class).setup().get();
    }

    private static Intent submit(EmailPasswordActivity screen, String email, String password, int button) {
        ((TextView) screen.findViewById(R.id.field_email)).setText(email);
        ((TextView) screen.findViewById(R.id.field_password)).setText(password);
        screen.findViewById(button).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A new account, signed in, on the passwords screen its sign-in opened. */
    private Passwords passwordsScreen() {
        // A new random address on every call, so a test that calls this twice gets two separate
        // accounts.
        Intent opened = submit(signInScreen(), "p" + UUID.randomUUID() + "@example.com", PASSWORD,
                R.id.email_create_account_button);
        // Built with the sign-in screen's intent so the password extra reaches Passwords.
        Passwords screen = Robolectric.buildActivity(Passwords.class, opened).setup().get();
        idle();
        return screen;
    }

    private static NewPassword newPasswordScreen(Intent intent) {
        return Robolectric.buildActivity(NewPassword.class, intent).setup().get();
    }

    private static void fill(NewPassword screen, String domain, String password, String comment, String reminder) {
        ((TextView) screen.findViewById(R.id.dominio)).setText(domain);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        ((TextView) screen.findViewById(R.id.comentario)).setText(comment);
        ((TextView) screen.findViewById(R.id.recordatorio)).setText(reminder);
    }

    private static ExpandableListAdapter groups(Passwords screen) {
        return ((ExpandableListView) screen.findViewById(R.id.expandableListView)).getExpandableListAdapter();
    }

    /** Clicks a button on the first group, confirms, and returns the screen it opened, if any. */
    private static Intent confirm(Passwords screen, int button) {
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        // getGroupView builds a new view for the first group; clicking its button raises the
        // confirmation dialog.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}
