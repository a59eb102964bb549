/*
 * Shows a three-column grid of filter items for one video, with a banner ad above it. The video
 * comes from the intent extras: flagForSaveCheck 100 means a Uri under "Urii", 200 means a path
 * string under "filepath", and the one that matches goes to MyAdapter with the application context
 * and this activity. Any other flag, or missing extras, leaves the grid without an adapter and
 * shows an "unable to get video" toast.
 */
package com.torvodex.movie.audiofilters;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class FilterList extends AppCompatActivity {

    RecyclerView recyclerView;
    MyAdapter adapter;
    AnalyticsClass ac;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        getSupportActionBar().hide();
        ac = new AnalyticsClass(this);
        ac.sendScreenAnalytics(this, "Filter List called");


        /// Ad Start here


        AdView adView = new AdView(this);

        // The banner is built in code and added to this container, with the banner ID from
        // Costantentclass.
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.adViewrelativelayout);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Costantentclass.getbanenrid());

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        ll.addView(adView);

        // Ad End here


        try {
            // The cast unboxes an Integer extra; if the extras or the key are missing this throws,
            // and the catch below shows the toast.
            int flagForSaveCheck = (int) this.getIntent().getExtras().get("flagForSaveCheck");
            String filepath = null;
            Uri Urii = null;

            // Only one of Urii and filepath gets a value; the other stays null and is never passed
            // on.
            if (flagForSaveCheck == 100) {
                Urii = (Uri) this.getIntent().getExtras().get("Urii");
            } else if (flagForSaveCheck == 200) {
                filepath = (String) this.getIntent().getExtras().get("filepath");
            }


            recyclerView = (RecyclerView) findViewById(R.id.recyelview);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            if (flagForSaveCheck==100) {
                adapter = new MyAdapter(getApplicationContext(),FilterList.this, Urii);
            }else if(flagForSaveCheck == 200)
            {
                adapter = new MyAdapter(getApplicationContext(), FilterList.this, filepath);
            }else{
                Toast.makeText(getApplicationContext(),"unable to get video",Toast.LENGTH_LONG).show();
                // Returning here leaves the grid with a layout manager but no adapter, so it stays
                // empty.
                return;
            }

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"unable to get video",Toast.LENGTH_LONG).show();
        }

    }

}
