package com.torvodex.movie.audiofilters;

import android.app.Application;

import net.syravan.android.voicemodsdk.SyravanSDK;

/** Application that starts the Syravan SDK when it is created */
public class AppOverrideExample extends Application {
    /**
     * Starts the SDK once per process, before any activity is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Starts SyravanSDK
        SyravanSDK.start(this);
    }
}
