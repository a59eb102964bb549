/*
 * Home screen of the app. It offers three routes: pick a video from the gallery, record one, or
 * open the saved videos list. It also shows a banner ad. Picked and recorded videos come back
 * through onActivityResult under request codes 100 and 200 and are forwarded to FilterList, with
 * the same code repeated as flagForSaveCheck. The back key does not leave directly; it opens an
 * exit dialog with exit, cancel and rate options, each logged through the AnalyticsClass instance
 * created in onCreate.
 */
package com.torvodex.movie.audiofilters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import net.syravan.android.voicemodsdk.SyravanSDK;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used by every click handler and by onBackPressed, so all of them
     * rely on onCreate having run first.
     */
    AnalyticsClass ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the activity's theme providing one.
        getSupportActionBar().hide();


        ac = new AnalyticsClass(MainActivity.this);
        ac.sendScreenAnalytics(this, "screen called");
        // The cancel listener reads the progressDialog field when clicked, not when built, so the
        // field is already assigned by the time it can fire. It hides the dialog and asks
        // SyravanSDK to stop the running conversion.
        progressDialog = ExampleUtil.buildProgressDialog(MainActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.hide();
                //Cancel the current conversion
                SyravanSDK.cancelAudioOrVideoFileConversion();
            }
        });

        findViewById(R.id.getgallary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("Gallary button", "pressed");
                getVideo();
            }
        });
        findViewById(R.id.recordvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("recording button", "pressed");
                recordVideo();
            }
        });

        findViewById(R.id.mywork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("saved videos", "pressed");
               Intent intent=new Intent(MainActivity.this,MyWork.class);
               startActivity(intent);
            }
        });

        // The banner is created in code and appended to the placeholder RelativeLayout, with its
        // unit id supplied by Costantentclass.
        AdView mAdView = new AdView(this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adViewrelativelayout);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Costantentclass.getbanenrid());
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        layout.addView(mAdView);
    }


    /**
     * Request code 200 marks a recording result in onActivityResult.
     */
    public void recordVideo(){
        Intent intent=new Intent(MainActivity.this,EnregistrementVideoStackActivity.class);
        startActivityForResult(intent,200);
    }
    public void getVideo() {
        // ACTION_PICK over the external video collection returns the chosen item's content Uri as
        // the result data, and request code 100 tags it.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    private AlertDialog progressDialog = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are dropped without any feedback.
        if (resultCode == RESULT_OK) {
            if (null != data) {
                if (requestCode==100){
                    Intent intent1=new Intent(MainActivity.this,FilterList.class);
                    // The content Uri is passed unresolved. The two launches differ by which extra
                    // they fill (Urii here, filepath below) and by the flag value 100 or 200 they
                    // carry.
                    intent1.putExtra("Urii",data.getData());
                    intent1.putExtra("flagForSaveCheck",100);
                    startActivity(intent1);
                }
                if (requestCode==200){
                    // The recorder must return a File object under the key file. A missing extra
                    // leaves filepath null and getAbsolutePath throws, and a value of another type
                    // makes the cast throw.
                    File filepath= (File) data.getExtras().get("file");
                    Intent intent1=new Intent(MainActivity.this,FilterList.class);
                    intent1.putExtra("filepath",filepath.getAbsolutePath());
                    intent1.putExtra("flagForSaveCheck",200);
                    startActivity(intent1);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        ac.sendEventAnalytics("back button", "pressed");
        // Replaces the default back behaviour, so the activity only closes through the dialog's
        // yes option.
        dialoginflateCallToExit();
    }
    /**
     * Builds the exit dialog from R.layout.exitlayout, wires its yes, no and rate us text views,
     * and shows it. Each handler logs its own analytics event before acting.
     */
    private String dialoginflateCallToExit() {
        final String[] returnString = new String[1];

        final Context mContext = getBaseContext();

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.exitlayout, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView yestv = dialogView.findViewById(R.id.yes);

        yestv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("exit button", "pressed");
                Toast.makeText(getApplicationContext(),"Thanks for using !!",Toast.LENGTH_LONG).show();
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so the whole app stack is left, not just this screen.
                finishAffinity();
            }
        });



        TextView notv = dialogView.findViewById(R.id.no);

        notv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("cencily button", "pressed");
                alertDialog.dismiss();
            }
        });


        TextView ratus = dialogView.findViewById(R.id.rateus);

        ratus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("rate us button", "pressed");
                String packageName = getPackageName();
                // The running package name is appended to the store's app details address, so the
                // link always points at whatever package this build is installed as.
                packageName = "https://play.google.com/store/apps/details?id="+ packageName;
                netcal(packageName);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        return returnString[0];
    }

    /**
     * Opens any URL with ACTION_VIEW. Any exception, such as no installed app being able to handle
     * the link, is caught and ignored, so the rate tap then only dismisses the dialog.
     */
    public void netcal(String url)
    {
        try
        {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
        }
        catch(Exception e)
        {

        }
    }
}
