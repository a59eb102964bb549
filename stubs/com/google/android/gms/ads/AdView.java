/*
 * Stand-in for the Google Mobile Ads banner view, which no reachable registry serves: a plain,
 * empty View that the screens add to their layouts, measured like a BANNER slot (320 x 50 dp).
 * It never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(320 * density), widthMeasureSpec),
                resolveSize(Math.round(50 * density), heightMeasureSpec));
    }

    /**
     * The size is ignored here, unlike the library's view. This stub always measures 320 x 50 dp.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
