/*
 * Stand-in for the Google Mobile Ads banner size, which no reachable registry serves.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * This BANNER carries no size, unlike the library's, which is 320 x 50 dp.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
