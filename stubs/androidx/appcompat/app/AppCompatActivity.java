// Stand-in for androidx.appcompat, which no reachable registry serves:
// the app's screens use only what android.app.Activity already has.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to Activity here, unlike the AndroidX class.
 */
public class AppCompatActivity extends Activity {
}
