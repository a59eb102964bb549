/*
 * Keeps one shared interstitial ad for the app. The constructor takes the ad unit ID from
 * Costantentclass, loadAdmobInterstitialAds builds and requests a new ad into a static field, and
 * showAdmobInterstitalAds shows that ad when it is ready and then requests the next one. The ad
 * object is static, so every instance shares it. A show called before any load hits a null field
 * inside its try and does nothing, not even a load.
 */
package com.torvodex.movie.audiofilters;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager
{

    private Context context;
    public String Interstitial_ID;
    private static InterstitialAd mInterstitialAd;



    /**
     * Created eagerly when the class loads, so getInstance normally returns this object; the null
     * check only rebuilds it if the field has been cleared.
     */
    private static AdsManager ourInstance = new AdsManager();

    public static AdsManager getInstance() {
        return ourInstance != null ? ourInstance : (ourInstance = new AdsManager());
    }

    public AdsManager()
    {
        this.Interstitial_ID= Costantentclass.getinterstialid();
    }

    public void SetContext(Context contex)
    {
        this.context=contex;
    }

    public void loadAdmobInterstitialAds(Context context)
    {
        try
        {
            // Each call replaces the previous ad object with a fresh request, so an ad still
            // loading is dropped.
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(Interstitial_ID);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

        }
        catch (Exception ex)
        {

        }
        // The listener only logs lifecycle events; none of its callbacks reloads or shows an ad.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {

                super.onAdClosed();
                System.out.println(" onAdClosed ");
                Log.i("add closed","add closed");

            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                Log.i("add failed","add falided to load");
            }

            @Override
            public void onAdLeftApplication()
            {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();
                Log.i("add left","add left application");
            }

            @Override
            public void onAdOpened()
            {
                // Code to be executed when the ad is displayed.
                super.onAdOpened();
                Log.i("add opened","add is opened");
            }

            @Override
            public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i("add Loaded","add os loaded");
            }

        });

    }


    public void showAdmobInterstitalAds(Context context)
    {
        try {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            // Runs after every show attempt, loaded or not, so the next call finds a newly
            // requested ad.
            loadAdmobInterstitialAds(context);
        } catch (Exception ex)
        {

        }



    }
}
