/*
 * Lists every file in the Voicechanger/video folder on external storage as a grid item with a
 * thumbnail, and opens SavedVideoPlayer for the tapped file. The constructor reads the folder
 * once, so files added later appear only when a new adapter is built. Each bind makes a thumbnail,
 * picks an overlay icon depending on whether one could be made, and logs the outcome through
 * AnalyticsClass.
 */
package com.torvodex.movie.audiofilters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class MyAdapterForVideos extends  RecyclerView.Adapter<MyAdapterForVideos.MyViewHolder> {


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView tumbnill,videoicon;
        public MyViewHolder(View itemView) {
            super(itemView);
            tumbnill=itemView.findViewById(R.id.videotumb);
            videoicon=itemView.findViewById(R.id.iconimage);
        }
    }

    /**
     * Absolute paths of the folder's entries, in the order listFiles returns them, which
     * java.io.File does not guarantee. Every entry is kept, whether it is a video or not.
     */
    String[] data;
    Context context;
    Activity activity;

    AnalyticsClass ac;

    public MyAdapterForVideos(Context context, Activity activity){
        try {
            ac = new AnalyticsClass(activity);
            File dir;
           // Storage counts as present only when its state is exactly MEDIA_MOUNTED, so a
           // read-only mount is treated as absent.
           boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!isSDPresent) {
                Toast.makeText(context, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
                dir = null;
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Voicechanger/video");
                // mkdirs creates the folder and any missing parents on first run. Its result is
                // not checked; isDirectory below decides whether listing happens.
                dir.mkdirs();
            }
            if (dir.isDirectory()) {
                File[] listFiles = dir.listFiles();
                data = new String[listFiles.length];
                for (int i = 0; i < listFiles.length; i++) {
                    data[i] = listFiles[i].getAbsolutePath();
                }
            }

            this.context = context;
            this.activity = activity;

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.videoitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        // The full-screen kind of thumbnail is made on the UI thread for every bind.
        Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(data[position], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (myBitmap==null)
        {
            // A recycled holder's previous thumbnail is cleared.
            holder.tumbnill.setImageBitmap(null);
            // The overlay tells the user no preview could be made; the other branch marks the item
            // as ready to play.
            holder.videoicon.setImageResource(R.drawable.notumbnil);
            ac.sendEventAnalytics("tumbbil setting","no tumbnil found");
        }
        else
        {
            holder.tumbnill.setImageBitmap(myBitmap);
            holder.videoicon.setImageResource(R.drawable.videoreadytoplay);
            ac.sendEventAnalytics("tumbbil setting","tumbnil set");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("Video selection","Video selected");
                // The player receives the absolute path and flag 200, the code this adapter uses
                // for saved files.
                Intent intent=new Intent(activity,SavedVideoPlayer.class);
                intent.putExtra("filepath",data[position]);
                intent.putExtra("flag",200);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // data stays null when the video folder could not be listed
        return data == null ? 0 : data.length;
    }
}
