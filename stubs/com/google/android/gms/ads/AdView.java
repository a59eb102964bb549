/*
 * Stand-in for the Google Mobile Ads banner view, which no reachable registry serves: a plain,
 * empty View that the screens add to their layouts. It never loads an ad.
 */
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

    public void loadAd(AdRequest request) {
    }
}
