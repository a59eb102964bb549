/*
 * Previews a video passed by URI, loops it, and lets the user save a copy to external storage,
 * share that copy, discard, or go back for a new effect. onCreate accepts the video only when the
 * "flag" extra is 100, reading the URI from the "Urii" extra; any other case shows a toast and
 * returns before listeners are attached. Saving copies the URI's file into a Voicechanger/video
 * folder and sets flagForSaveCheck, which blocks a second save and is required before sharing.
 * Sharing scans the saved file and offers it through a chooser, the same way the saved-video
 * player does.
 */
package com.torvodex.movie.audiofilters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPreviewActivity extends AppCompatActivity {
    VideoView videoView;
    ImageView bsave,bshare,bplaypause;
    Uri uri = null;
    String filepath;
    /**
     * Set only after a full copy in createDirectoryAndSaveFile. It gates sharing and stops the
     * same preview from being saved twice.
     */
    boolean flagForSaveCheck;
    /**
     * The meaning is the reverse of SavedVideoPlayer's flag: false while playing, since onCreate
     * starts playback, and true while paused.
     */
    boolean flagforplaypause;
    int  flafForInput;
    AnalyticsClass ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        getSupportActionBar().hide();
        ac = new AnalyticsClass(VideoPreviewActivity.this);
        ac.sendScreenAnalytics(VideoPreviewActivity.this,"Video preview called");
        AdsManager.getInstance().SetContext(VideoPreviewActivity.this);
        AdsManager.getInstance().loadAdmobInterstitialAds(VideoPreviewActivity.this);

        AdView mAdView = new AdView(VideoPreviewActivity.this);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewrelativelayout);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Costantentclass.getbanenrid());
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            adContainer.addView(mAdView);

        bsave = (ImageView) findViewById(R.id.savecal);
        bshare = (ImageView) findViewById(R.id.sharecal);
        filepath ="";
        flagForSaveCheck = false;
        flafForInput = 0;
        flagforplaypause = false;

        videoView =(VideoView)findViewById(R.id.myvideoview);


        try{
            // The extra is unboxed from an Integer. A missing bundle, a missing key or a
            // non-Integer value throws and goes to the catch.
            flafForInput = (int) getIntent().getExtras().get("flag");
            if(flafForInput == 100){
                uri = (Uri) getIntent().getExtras().get("Urii");
                videoView.setVideoURI(uri);
                videoView.start();
            }else{
                Toast.makeText(getApplicationContext(),"some thing went wrong",Toast.LENGTH_LONG).show();
                // Returning skips listener setup, so the buttons do nothing for a rejected intent.
                return;
            }


        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),"unable to get video",Toast.LENGTH_LONG).show();
            return;
        }

// this is for repate or continues playing video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                videoView.start();
            }
        });
//for saving

        bsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
ac.sendEventAnalytics("saved button","pressed");
                // The name is the current time in milliseconds plus ".mp4"; for example, a clock
                // reading of 1500 gives "1500.mp4".
                String fname = System.currentTimeMillis()+".mp4";
                if(!flagForSaveCheck){
                    if(uri != null ) {
                            // filepath takes the returned path even when the copy failed. Sharing
                            // stays blocked in that case because flagForSaveCheck remains false.
                            filepath = createDirectoryAndSaveFile(uri, fname);
                      }else{
                        Toast.makeText(getApplicationContext(),"No Viddeo found",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Video Already saved",Toast.LENGTH_LONG).show();
                }
            }
        });

//for share
        bshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
ac.sendEventAnalytics("share button","pressed");
                // Sharing needs both a path and a completed save; either one alone shows the "not
                // saved" toast.
                if(!filepath.equals("") && flagForSaveCheck){
                    shareVideo(filepath);
                }else{
                    Toast.makeText(getApplicationContext(),"Video not saved",Toast.LENGTH_LONG).show();
                }
            }
        });

        //for discard

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("discart button","pressed");
                // The dialog handles the choice itself; its return value is not used here.
                dialoginflateCallToExit();

            }

        });



        //new effect goes back to the previous screen
        findViewById(R.id.neweffect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ac.sendEventAnalytics("new effect button","pressed");
                // Runs the default back handling, then finish() closes this screen so the previous
                // one can apply another effect.
                VideoPreviewActivity.super.onBackPressed();
                finish();
            }
        });

        bplaypause = (ImageView) findViewById(R.id.playpause);
        bplaypause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("play/pause button","pressed");
                // Each tap flips the state and swaps the icon to the opposite action: while
                // playing the button shows pause, and while paused it shows play.
                if(flagforplaypause){
                    flagforplaypause=false;
                    videoView.start();
                    bplaypause.setImageResource(R.drawable.pause);
                }else{
                    flagforplaypause=true;
                    videoView.pause();
                    bplaypause.setImageResource(R.drawable.play);
                }
            }
        });






        //for back button
        findViewById(R.id.backcall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
ac.sendEventAnalytics("back call button","pressed");
                VideoPreviewActivity.super.onBackPressed();
                finish();
            }
        });
    }



    //copies the video into the app folder, creating the directory if needed
    private String createDirectoryAndSaveFile(Uri u, String filename) {
        // Copies the file behind the URI to <external storage>/Voicechanger/video/<filename> and
        // returns that destination's absolute path, whether or not the copy succeeded.
        File direct = new File(Environment.getExternalStorageDirectory() + "/Voicechanger/video");
        if (!direct.exists()) {

            // If the directory can't be created, opening the output stream below throws, and the
            // catch reports the failure.
            direct.mkdirs();
        }

        File file = new File(direct, filename);
        if (file.exists()) {
            // Any file with the same name is removed first, and the stream opens with append
            // false, so the copy always starts from an empty file.
            file.delete();
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // The URI's path is read as a plain file path, so only a URI whose path names a
            // readable file can be copied. Otherwise FileNotFoundException, an IOException, takes
            // the catch.
            bis = new BufferedInputStream(new FileInputStream(u.getPath()));
            bos = new BufferedOutputStream(new FileOutputStream(file,false));
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the file, and write uses len, so the last partial
            // chunk is written exactly. For example, a 2500-byte video is copied as 1024, 1024,
            // then 452 bytes.
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            flagForSaveCheck = true;
            Toast.makeText(getApplicationContext(),"Video saved",Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the partial copy keeps a failed save from leaving a truncated video in the
            // folder.
            file.delete();
            Toast.makeText(getApplicationContext(),"Video not saved",Toast.LENGTH_LONG).show();
        } finally {
            try {
                // Closing bos flushes its buffered bytes into the destination file.
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }
    //scan the file at the given location and share the video

    private void shareVideo(String fileimageurl){
        try {
            // The intent is built in the asynchronous scan callback with the scanner's URI. The
            // surrounding catch covers only starting the scan.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileimageurl}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("video/*");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Audio");
                    sharingIntent.putExtra(Intent.EXTRA_TITLE,"subtitle");

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(Intent.createChooser(sharingIntent,"sending"));
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Application not avaliable",Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Yes dismisses the dialog, opens MainActivity and closes this screen, leaving on disk any
     * copy the save button wrote. No only dismisses.
     */
    private String dialoginflateCallToExit(){

        String final_value[]=new String[1];
        Context mContext = getBaseContext();
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(VideoPreviewActivity.this);
        LayoutInflater factory = (LayoutInflater) VideoPreviewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate( R.layout.deleteconformation, null);
        myAlertDialog.setView(textEntryView);
       // The dialog is created before the listeners are set, so both buttons can dismiss the same
       // instance.
       final AlertDialog dialog = myAlertDialog.create();
        TextView textView = textEntryView.findViewById(R.id.yes);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                dialog.dismiss();
                Intent intent =new Intent(VideoPreviewActivity.this, MainActivity.class);
                startActivity(intent);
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
