/*
 * Screen that shows the user's saved videos in a three-column grid, with a banner ad and a back
 * control. The grid's content comes entirely from MyAdapterForVideos, which is built once in
 * onCreate.
 */
package com.torvodex.movie.audiofilters;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyWork extends AppCompatActivity {

    AnalyticsClass ac;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        getSupportActionBar().hide();

        ac = new AnalyticsClass(this);
        ac.sendScreenAnalytics(this, "My work screen called");

        // Same banner setup as the home screen, with the unit id supplied by Costantentclass.
        AdView mAdView = new AdView(this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adViewrelativelayout);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Costantentclass.getbanenrid());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        layout.addView(mAdView);

        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recyelviewforvideos);
        // Three items per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(MyWork.this,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator( new DefaultItemAnimator() );
        // The application context goes to the adapter for its toasts, while the activity is used
        // for analytics and to start the player.
        recyclerView.setAdapter(new MyAdapterForVideos(getApplicationContext(),MyWork.this));

        findViewById(R.id.backcall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("back button", "presed");
                // MyWork does not override onBackPressed, so this performs the standard back
                // action and closes the screen as the system back key would.
                MyWork.super.onBackPressed();
            }
        });

    }

}
