/*
 * Application subclass that installs MultiDex when the base context is attached, then starts
 * Mobile Ads initialization in onCreate and logs each ad adapter's state once initialization
 * completes. The system calls attachBaseContext before onCreate, so MultiDex is in place before
 * any ad code runs.
 */
package ixbetra.michael.alan.com.remembermypassword;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class Aapp extends Application {
    public String logTag = "Aapplication";

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // MultiDex.install needs an attached base context, so it must come after
        // super.attachBaseContext.
        MultiDex.install(this);

    }

    private void initializeAds(Context context) {

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Logs one debug line per adapter in the status map, giving its key, state name
                // and description; nothing else reacts to the result.
                for (Map.Entry<String, AdapterStatus> entry :
                        initializationStatus.getAdapterStatusMap().entrySet()) {
                    AdapterStatus adapterStatus = entry.getValue();
                    AdapterStatus.State state = adapterStatus.getInitializationState();
                    Log.d(logTag, "key = " + entry.getKey() + ", state = " + state.name() + ", desc = " + adapterStatus.getDescription());
                }
            }
        });


    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeAds(this);
    }
}
