// Stand-in for the mobile ads SDK: no ad network is reached here. Its single
// adapter reports that it is not ready.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus standIn = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.NOT_READY;
            }

            @Override
            public String getDescription() {
                return "Ads stand-in: no ad network is reached.";
            }
        };
        // Calls back at once with one made-up adapter, unlike the SDK.
        listener.onInitializationComplete(() -> Collections.singletonMap(MobileAds.class.getName(), standIn));
    }
}
