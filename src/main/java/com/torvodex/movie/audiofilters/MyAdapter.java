/*
 * Fills a RecyclerView with one tile per voice preset reported by SyravanSDK and, on a tap,
 * converts the current video with that preset. Which constructor is used decides the source. A
 * content Uri (flag 0) is resolved to a file path through MediaStore at tap time, while a plain
 * path (flag 1) is used directly. A tap shows the progress dialog and calls
 * SyravanSDK.convertVideo. On completion it moves to the UI thread and either shows an error or
 * opens VideoPreviewActivity with the result Uri. getImage supplies each tile's icon from the
 * preset name.
 */
package com.torvodex.movie.audiofilters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import net.syravan.android.voicemodsdk.SyravanSDK;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    /**
     * Holds only the icon view; the click handling is attached on each bind in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView filterimage;
        public MyViewHolder(View itemView) {
            super(itemView);
            filterimage=itemView.findViewById(R.id.filterimage);
        }
    }

    /**
     * Preset names in the order the SDK returns them; adapter positions index straight into this
     * array.
     */
    String[] data;
    Context context;
    Activity activity;
    Uri videoUri;
    AnalyticsClass ac;
    /**
     * 0 means videoUri is the source and 1 means filepath is. Only the constructors set it, and
     * the other source field stays null.
     */
    int flag=0;
    String filepath;

    /**
     * One dialog per adapter, shared by every tile; a second tap shows the same instance again.
     */
    private AlertDialog progressDialog=null;

    /**
     * Used for gallery picks; the Uri is kept as is until a tile is tapped.
     */
    public MyAdapter(Context context, Activity activity,Uri videoUri) {
        // Item count and order follow this array, so every preset the SDK reports becomes a tile,
        // with icon id 0 if getImage does not list its name.
        this.data = SyravanSDK.getPresetsNames();
        this.context = context;
        this.activity = activity;
        this.videoUri=videoUri;
        flag=0;
        //Progress dialog bellow used to show progress in the conversion of the video

        progressDialog = ExampleUtil.buildProgressDialog(this.activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.hide();
                //Cancel the current conversion
                SyravanSDK.cancelAudioOrVideoFileConversion();
            }
        });

        // AnalyticsClass is built from the activity, not from the context argument.
        ac = new AnalyticsClass(this.activity);

    }
    /**
     * Used for recordings; the absolute file path is converted as given, and videoUri is left
     * null.
     */
    public MyAdapter(Context context, Activity activity,String filepath) {
        this.data = SyravanSDK.getPresetsNames();
        this.context = context;
        this.activity = activity;
        flag=1;
        this.filepath=filepath;
        //Progress dialog bellow used to show progress in the conversion of the video

        progressDialog = ExampleUtil.buildProgressDialog(this.activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.hide();
                //Cancel the current conversion
                SyravanSDK.cancelAudioOrVideoFileConversion();
            }
        });

        ac = new AnalyticsClass(this.activity);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot false lets RecyclerView add the view itself while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.viewpager_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The icon is looked up by preset name on every bind; an unlisted name yields resource id
        // 0.
        holder.filterimage.setImageResource(getImage(data[position]));
        // A new listener is made on each bind and captures position, so the tapped preset is
        // data[position] as of the most recent bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("filter selection",data[position]+" is selected");
                if (flag==0) {
                    progressDialog.show();
                    // getRealPathFromUri throws a RuntimeException when the query yields no
                    // cursor, no DATA column or no row. Catching it here hides the dialog and
                    // shows a toast instead.
                    try {
                        convertVideos(getRealPathFromUri(context, videoUri), data[position]);
                    } catch (RuntimeException e) {
                        progressDialog.hide();
                        Toast.makeText(context, "Unable to process this Video", Toast.LENGTH_LONG).show();
                    }
                }
                else if (flag==1)
                {
                    progressDialog.show();
                    // No MediaStore lookup is needed on this path; the recorder's path goes
                    // straight to convertVideos.
                    convertVideos(filepath,data[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.length;
    }


    /**
     * Starts an asynchronous conversion and returns at once, with the result arriving in
     * onCompleted. An exception thrown while starting it is caught below, where the dialog is
     * hidden and a toast shown.
     */
    public void convertVideos(String path, String Filter){

        //Converts video at the supplied Uri using the specified effect
        try {

            SyravanSDK.convertVideo(Uri.parse("file:///" + path), Filter, new SyravanSDK.ConvertListener() {
                @Override
                public void onCompleted(final String s, final Uri outputVideoUri) {

                    // The listener is not assumed to run on the main thread, so the dialog and
                    // activity calls are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null output Uri marks failure; s then carries the message shown in
                            // the error dialog.
                            if (outputVideoUri == null) {
                                ExampleUtil.showErrorDialog(activity, s);
                            } else {
                                progressDialog.hide();
                                // On success the preview screen receives the output Uri as Urii
                                // together with flag 100.
                                Intent intent=new Intent(activity,VideoPreviewActivity.class);
                                intent.putExtra("Urii",outputVideoUri);
                                intent.putExtra("flag",100);
                                activity.startActivity(intent);

                            }
                            // Runs after both outcomes, so the dialog is gone after an error as
                            // well as after success.
                            progressDialog.hide();
                        }
                    });
                }
            });

        }
        catch (Exception e)
        {
            progressDialog.hide();
            Toast.makeText(context, "Unable to process this Video", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the file path stored in the MediaStore DATA column for the given Uri. The Images
     * constant names the DATA column shared by all MediaStore media, so it also serves the video
     * Uris passed here. Only the first row is read, and the cursor is closed in finally even when
     * a step throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null,
                    null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // With zero rows, moveToFirst returns false and the getString call then throws, which
            // the flag 0 tap handler catches.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Case-insensitive lookup from preset name to icon drawable, tried in sequence until a branch
     * matches. Matching is on the whole name, so adult-to-children and children-to-adult each hit
     * only their own branch. A name in none of the branches falls through to return 0.
     */
    public int getImage(String type)
    {
        if (type.equalsIgnoreCase("2x1"))
        {
            return R.drawable.twocrosone;
        }
      else if (type.equalsIgnoreCase("8bits"))
        {
            return R.drawable.eightbit;
        }
      else  if (type.equalsIgnoreCase("adult-to-children"))
        {
            return R.drawable.adult_to_children;
        }
       else if (type.equalsIgnoreCase("alien"))
        {
            return R.drawable.allien;
        }
       else if (type.equalsIgnoreCase("android"))
        {
            return R.drawable.android;
        }
       else if (type.equalsIgnoreCase("aphonic"))
        {
            return R.drawable.aphonic;
        }
       else if (type.equalsIgnoreCase("baby"))
        {
            // The baby preset uses the kid drawable.
            return R.drawable.kid;
        }
       else if (type.equalsIgnoreCase("birthday-beach"))
        {
            return R.drawable.birthday_beach;
        }
       else if (type.equalsIgnoreCase("birthday-capella"))
        {
            return R.drawable.birthday_capella;
        }
       else if (type.equalsIgnoreCase("birthday-reggae"))
        {
            return R.drawable.birthday_reggae;
        }
       else if (type.equalsIgnoreCase("birthday-rock"))
        {
            return R.drawable.birthday_rock;
        }
       else if (type.equalsIgnoreCase("bot"))
        {
            // bot shares R.drawable.robot with the robot preset further down, so both tiles show
            // the same icon.
            return R.drawable.robot;
        }
       else if (type.equalsIgnoreCase("cathedral"))
        {
            return R.drawable.cathedral;
        }
       else if (type.equalsIgnoreCase("cave"))
        {
            return R.drawable.cave;
        }
       else if (type.equalsIgnoreCase("central"))
        {
            return R.drawable.central;
        }
       else if (type.equalsIgnoreCase("children-to-adult"))
        {
            return R.drawable.children_to_adult;
        }
       else if (type.equalsIgnoreCase("chipmunk"))
        {
            return R.drawable.chipmunk;
        }
       else if (type.equalsIgnoreCase("cop-chase"))
        {
            return R.drawable.copchase;
        }
       else if (type.equalsIgnoreCase("cop-radio"))
        {
            return R.drawable.cop_radio;
        }
       else if (type.equalsIgnoreCase("cop-walkie-talkie"))
        {
            return R.drawable.cop_walkie_talkie;
        }
       else if (type.equalsIgnoreCase("crazy"))
        {
            return R.drawable.crazy;
        }
       else if (type.equalsIgnoreCase("cs-ct"))
        {
            return R.drawable.cs_ct;
        }
       else if (type.equalsIgnoreCase("cs-t"))
        {
            return R.drawable.cs_t;
        }
       else if (type.equalsIgnoreCase("dark"))
        {
            return R.drawable.dark;
        }
       else if (type.equalsIgnoreCase("dark-angel"))
        {
            return R.drawable.dark_angel;
        }
       else if (type.equalsIgnoreCase("deep"))
        {
            return R.drawable.deep;
        }
       else if (type.equalsIgnoreCase("dron"))
        {
            return R.drawable.drone;
        }
       else if (type.equalsIgnoreCase("echo"))
        {
            return R.drawable.echo;
        }
       else if (type.equalsIgnoreCase("engine"))
        {
            return R.drawable.engine;
        }
       else if (type.equalsIgnoreCase("evil"))
        {
            return R.drawable.evil;
        }
       else if (type.equalsIgnoreCase("fan"))
        {
            return R.drawable.fan;
        }
       else if (type.equalsIgnoreCase("fear"))
        {
            return R.drawable.fear;
        }
       else if (type.equalsIgnoreCase("franky"))
        {
            return R.drawable.franky;
        }
       else if (type.equalsIgnoreCase("ghost"))
        {
            return R.drawable.ghost;
        }
       else if (type.equalsIgnoreCase("hamsters"))
        {
            return R.drawable.hamasters;
        }
       else if (type.equalsIgnoreCase("harmony"))
        {
            return R.drawable.harmony;
        }
       else if (type.equalsIgnoreCase("helio"))
        {
            return R.drawable.helio;
        }
       else if (type.equalsIgnoreCase("hurry-up"))
        {
            return R.drawable.hurry_up;
        }
       else if (type.equalsIgnoreCase("kong"))
        {
            return R.drawable.kong;
        }
       else if (type.equalsIgnoreCase("magic-chords"))
        {
            return R.drawable.magic_chords;
        }
       else if (type.equalsIgnoreCase("man-to-woman"))
        {
            return R.drawable.man_to_woman;
        }
       else if (type.equalsIgnoreCase("man-to-woman-2"))
        {
            // Exact matching keeps man-to-woman-2 apart from man-to-woman even though it starts
            // with the same text.
            return R.drawable.man_to_woman_2;
        }
       else if (type.equalsIgnoreCase("octaver"))
        {
            return R.drawable.octaver;
        }
       else if (type.equalsIgnoreCase("ogre"))
        {
            return R.drawable.ogre;
        }
       else if (type.equalsIgnoreCase("party-time"))
        {
            return R.drawable.party_time;
        }
       else if (type.equalsIgnoreCase("possessed"))
        {
            return R.drawable.possessed;
        }
       else if (type.equalsIgnoreCase("robot"))
        {
            return R.drawable.robot;
        }
       else if (type.equalsIgnoreCase("romantic-paris"))
        {
            return R.drawable.romantic_paris;
        }
       else if (type.equalsIgnoreCase("romantic-ulala"))
        {
            return R.drawable.romatic_ulala;
        }
       else if (type.equalsIgnoreCase("ruby"))
        {
            return R.drawable.ruby;
        }
       else if (type.equalsIgnoreCase("santa"))
        {
            return R.drawable.santa;
        }
       else if (type.equalsIgnoreCase("second-life"))
        {
            return R.drawable.second_life;
        }
       else if (type.equalsIgnoreCase("sleepyhead"))
        {
            return R.drawable.sleepyhead;
        }
       else if (type.equalsIgnoreCase("spacemen"))
        {
            // The preset name spacemen maps to the spaceman drawable.
            return R.drawable.spaceman;
        }
       else if (type.equalsIgnoreCase("speech-jammer"))
        {
            return R.drawable.speech_jammer;
        }
       else if (type.equalsIgnoreCase("speechifier"))
        {
            return R.drawable.speechifier;
        }
       else if (type.equalsIgnoreCase("speechifier-ovation"))
        {
            return R.drawable.speechifier_ovation;
        }
       else if (type.equalsIgnoreCase("speechifier-protest"))
        {
            return R.drawable.speechifier_protest;
        }
       else if (type.equalsIgnoreCase("spirit"))
        {
            return R.drawable.spirit;
        }
       else if (type.equalsIgnoreCase("storyteller-action"))
        {
            return R.drawable.storyteller_action;
        }
       else if (type.equalsIgnoreCase("storyteller-drama"))
        {
            return R.drawable.storyteller_drama;
        }
       else if (type.equalsIgnoreCase("storyteller-happy"))
        {
            return R.drawable.storyteller_happy;
        }
       else if (type.equalsIgnoreCase("stranger"))
        {
            return R.drawable.stanger;
        }
       else if (type.equalsIgnoreCase("student-hall"))
        {
            return R.drawable.student_hall;
        }
       else if (type.equalsIgnoreCase("student-playtime"))
        {
            return R.drawable.student_playtime;
        }
       else if (type.equalsIgnoreCase("sword"))
        {
            return R.drawable.sword;
        }
       else if (type.equalsIgnoreCase("telephone"))
        {
            return R.drawable.telephone;
        }
       else if (type.equalsIgnoreCase("underwater"))
        {
            return R.drawable.underwater;
        }
       else if (type.equalsIgnoreCase("vibrato"))
        {
            return R.drawable.vibrato;
        }
       else if (type.equalsIgnoreCase("voicetune"))
        {
            return R.drawable.voice_tune;
        }
       else if (type.equalsIgnoreCase("vr"))
        {
            return R.drawable.vr;
        }
       else if (type.equalsIgnoreCase("wah-wah"))
        {
            return R.drawable.wah_wah;
        }
       else if (type.equalsIgnoreCase("woman-to-man"))
        {
            return R.drawable.woman_to_man;
        }
       else if (type.equalsIgnoreCase("zombie"))
        {
            return R.drawable.zombie;
        }

        // Android never assigns 0 as a resource id, so 0 signals that no icon matched.
        return  0;
    }
}
