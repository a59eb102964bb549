/*
 * Plays the video file named by the "filepath" intent extra in a loop, and lets the user pause,
 * resume, share or delete it. onCreate sets up analytics, the interstitial ad and a banner, then
 * starts playback. If the extra can't be read, it shows a toast and returns before any button
 * listener is attached. The filepath field is shared by the share button, which passes it to
 * shareVideo, and by the delete dialog, which removes the file and returns to MainActivity.
 * flagforplaypause tracks whether playback is running, so play and pause act only when they change
 * that state.
 */
package com.torvodex.movie.audiofilters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class SavedVideoPlayer extends AppCompatActivity {
    VideoView videoView;
    ImageView bplay,bpause,bshare;
    String filepath;
    /**
     * True while the video is meant to be playing. It starts true because onCreate starts
     * playback, and the play and pause listeners flip it, so repeated taps on the same button do
     * nothing.
     */
    boolean flagforplaypause;
    AnalyticsClass ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_video_player);
        getSupportActionBar().hide();
        ac = new AnalyticsClass(SavedVideoPlayer.this);
        ac.sendScreenAnalytics(SavedVideoPlayer.this,"saved video player screen called");
        AdsManager.getInstance().SetContext(SavedVideoPlayer.this);

        AdsManager.getInstance().loadAdmobInterstitialAds(SavedVideoPlayer.this);

        AdView mAdView = new AdView(SavedVideoPlayer.this);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewrelativelayout);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Costantentclass.getbanenrid());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adContainer.addView(mAdView);
        bpause = (ImageView) findViewById(R.id.pause);
        bshare = (ImageView) findViewById(R.id.sharecal);
        // An empty string marks "no file". The share and delete handlers compare against it, so it
        // is set before the intent is read.
        filepath ="";
        flagforplaypause = true;

        videoView =(VideoView)findViewById(R.id.myvideoview);


        try{
            // A missing extras bundle or a non-String value throws here and lands in the catch,
            // leaving filepath empty.
            filepath = (String) getIntent().getExtras().get("filepath");
            videoView.setVideoPath(filepath);
            videoView.start();

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),"unable to get video",Toast.LENGTH_LONG).show();
            // Returning here skips all listener setup below, so after this failure no button on
            // the screen responds.
            return;
        }


// this is for repate or continues playing video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion loops the video. flagforplaypause is not touched, so it
                // stays true across loops and the pause button keeps working.
                videoView.start();
            }
        });
        //pause botton
        bpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
ac.sendEventAnalytics("pause botton","pressd");
                if(flagforplaypause){
                    flagforplaypause=false;;
                    videoView.pause();

                }
            }
        });

        //for sharing
        bshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
ac.sendEventAnalytics("share botton","pressd");
                // Only a non-empty path is handed to the scanner; an empty one just shows a toast.
                if(!filepath.equals("")){
                    shareVideo(filepath);
                }else{
                    Toast.makeText(getApplicationContext(),"Video not saved",Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("delete botton","pressd");
                dialoginflateCallToExit();

            }

        });

        bplay = (ImageView) findViewById(R.id.play);
        bplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
ac.sendEventAnalytics("play botton","pressd");
                if(!flagforplaypause){
                    flagforplaypause=true;
                    videoView.start();
                }
            }
        });



        //for back button
        findViewById(R.id.backcall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
ac.sendEventAnalytics("back call botton","pressd");
                // Runs the default back handling, then finish() closes this screen.
                SavedVideoPlayer.super.onBackPressed();
                finish();
            }
        });
    }

    //scan the file at the given location and share the video
    private void shareVideo(String fileimageurl){
        // The scan is asynchronous, so the share intent is built inside the callback with the URI
        // the scanner reports for the path. The catch covers only starting the scan, not anything
        // thrown later inside the callback.
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileimageurl}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("video/*");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Audio");
                    sharingIntent.putExtra(Intent.EXTRA_TITLE,"subtitle");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // FLAG_ACTIVITY_NEW_DOCUMENT opens the chooser in its own document task
                    // instead of inside this screen's task.
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(Intent.createChooser(sharingIntent,"sending"));
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Application not avaliable",Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Shows a yes/no confirmation built from the deleteconformation layout. Yes deletes the file
     * at filepath when it exists, otherwise warns, and for any non-empty path opens MainActivity;
     * every Yes then dismisses the dialog and closes this screen. No only dismisses.
     */
    private String dialoginflateCallToExit(){

        String final_value[]=new String[1];
        Context mContext = getBaseContext();
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(SavedVideoPlayer.this);
        LayoutInflater factory = (LayoutInflater) SavedVideoPlayer.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate( R.layout.deleteconformation, null);
        myAlertDialog.setView(textEntryView);
        // The dialog is created before the listeners are set, so both buttons can call dismiss on
        // the same instance.
        final AlertDialog dialog = myAlertDialog.create();
        TextView textView = textEntryView.findViewById(R.id.yes);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if(!filepath.equals("")){
                    File file = new File(filepath);
                    // If the file is already gone, the user is told so, but MainActivity still
                    // opens below.
                    if(file.exists())
                    {
                        file.delete();
                    }else {
                        Toast.makeText(getApplicationContext(),"No saved Video",Toast.LENGTH_LONG).show();
                    }
                    Intent intent =new Intent(SavedVideoPlayer.this, MainActivity.class);
                    startActivity(intent);

                }else{
                    Toast.makeText(getApplicationContext(),"No Video found",Toast.LENGTH_LONG).show();
                }

                dialog.dismiss();
                finish();
            }
        });
        TextView text = textEntryView.findViewById(R.id.no);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return final_value[0];
    }

}
