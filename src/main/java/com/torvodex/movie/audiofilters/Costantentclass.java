/*
 * Holds the banner and interstitial ad unit IDs that FilterList and AdsManager read through its
 * static getters.
 */
package com.torvodex.movie.audiofilters;

public class Costantentclass {

    private static String baner_id= "YOUR_BANNER_AD_UNIT_ID";
    private static String interstial_id="YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String getbanenrid()
    {
        return baner_id;
    }
    public static String getinterstialid()
    {
        return interstial_id;
    }
}
