// Stand-in for the mobile ads SDK: an empty ad slot. No ad is fetched; the
// view keeps the request it was given as its tag.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdManagerAdView extends View {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only tags the view; the SDK fetches an ad instead.
     */
    public void loadAd(AdManagerAdRequest request) {
        setTag(request);
    }
}
