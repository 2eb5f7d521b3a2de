// Stand-in for androidx.multidex, which no reachable registry serves.
// This runtime loads every dex file itself, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    /**
     * Empty here, unlike androidx.multidex, which loads secondary dex files on older Android.
     */
    public static void install(Context context) {
    }
}
