// Stand-in for Google Mobile Ads' AdView: an empty banner view. There is no ad service here, so
// loadAd never fills it and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Sends no request, unlike the SDK.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
