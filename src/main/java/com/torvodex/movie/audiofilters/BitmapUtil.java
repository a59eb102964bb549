package com.torvodex.movie.audiofilters;

import android.app.Activity;

public class BitmapUtil {
    /**
     * Converts a size in dp to pixels by the display's density, rounded to the nearest pixel.
     */
    public static int convertDipToPixels(Activity activity, float dips) {
        // Example: 48 dp at density 1.5 gives 72 px, and 2.5 dp at density 1.0 rounds to 3.
        return Math.round(dips * activity.getResources().getDisplayMetrics().density);
    }
}
