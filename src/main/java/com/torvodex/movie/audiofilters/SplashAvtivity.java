/*
 * Shows a splash screen with a banner ad for five seconds, then moves on to MainActivity. A
 * background thread does the wait, then either asks for the listed permissions or, if all are
 * already granted, starts MainActivity and shows the interstitial loaded in onCreate. When
 * permissions were requested, onRequestPermissionsResult performs the same hand-off once the user
 * answers, matching the request by code 150.
 */
package com.torvodex.movie.audiofilters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SplashAvtivity extends AppCompatActivity {

    /**
     * Every one of these must already be granted for the splash to skip the permission prompt;
     * hasPermissions checks them all.
     */
    String PERMISSIONS[] ={Manifest.permission.INTERNET,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
    AnalyticsClass ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_avtivity);
        getSupportActionBar().hide();
        ac = new AnalyticsClass(SplashAvtivity.this);
        ac.sendScreenAnalytics(SplashAvtivity.this,"Splash called");
        AdsManager.getInstance().SetContext(SplashAvtivity.this);
        AdsManager.getInstance().loadAdmobInterstitialAds(SplashAvtivity.this);
        AdView mAdView = new AdView(SplashAvtivity.this);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewrelativelayout);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Costantentclass.getbanenrid());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adContainer.addView(mAdView);
        // The wait runs on its own thread, so the 5000 ms sleep does not block the main thread
        // while the splash layout and banner are shown.
        Thread thread=new Thread()
        {

            public  void run()
            {
                try {
                    sleep(5000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {

                    // The finally block means an interrupted sleep still moves on to the
                    // permission check, unless the user has left the splash meanwhile.
                    if (isFinishing()) {
                        return;
                    }
                    if(!hasPermissions(SplashAvtivity.this,PERMISSIONS)) {
                        // 150 must match the case in onRequestPermissionsResult, which is the only
                        // route to MainActivity once a prompt is shown.
                        ActivityCompat.requestPermissions(SplashAvtivity.this, PERMISSIONS, 150);
                    }else{
                        // Any exception while reporting, starting MainActivity or showing the ad
                        // is swallowed by the empty catch, leaving the splash on screen.
                        try {
                            ac.sendEventAnalytics("splash activity", "next screen called");
                            Intent intent = new Intent(SplashAvtivity.this, MainActivity.class);
                            startActivity(intent);
                            AdsManager.getInstance().showAdmobInterstitalAds(SplashAvtivity.this);
                        }catch (Exception e){}
                    }

                }
            }
        };
        thread.start();
    }
    //true when every permission is granted (always true before Android M)
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null array or an empty array also yields true, because the loop is
        // skipped or never runs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read, so MainActivity opens whether the user granted or denied. Any
        // request code other than 150 does nothing.
        switch (requestCode) {
            case 150:
                ac.sendEventAnalytics("splash activity","next screen called");
                startActivity(new Intent(SplashAvtivity.this, MainActivity.class));
                AdsManager.getInstance().showAdmobInterstitalAds(SplashAvtivity.this);
                break;
        }
    }
}
