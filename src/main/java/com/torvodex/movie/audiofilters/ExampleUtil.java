package com.torvodex.movie.audiofilters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExampleUtil {
    /**
     * Returns the Voice Name from a file path (file name without its prefix and extension)
     *
     * @param absolutePath File path / absolute path
     * @return Corresponding Voice
     */
    public static String getVoiceFromPath(String absolutePath) {

        String[] split = absolutePath.split("/");

        String fileName = split[split.length - 1];

        if (fileName.startsWith("demo-offline")) {
            fileName = fileName.substring("demo-offline-".length());
        } else {
            fileName = fileName.substring(10);
        }

        fileName = fileName.substring(0, fileName.length() - 4);

        return fileName;
    }

    /**
     * Copy the file from ASSETS to INTERNAL STORAGE
     *
     * @param appContext App Context
     * @param fileName   Name of the file
     */
    public static void copyFileFromAssets(Context appContext, String fileName) {

        // Copies only once. An existing file is kept even if the asset has changed.
        File file = new File(appContext.getFilesDir() + "/" + fileName);
        if (!file.exists()) {
            try (InputStream is = appContext.getAssets().open(fileName);
                 OutputStream os = new FileOutputStream(appContext.getFilesDir() + "/" + fileName)) {
                // Streams in 1 KB chunks so a large asset is never held in memory all at once.
                byte[] data = new byte[1024];
                int count;

                // read returns -1 at the end of the stream, and count can be below 1024 on the
                // last chunk.
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }

                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy would pass for the whole file on the next call.
                file.delete();
            }
        }
    }

    /**
     * Shows an error dialog
     *
     * @param activity     Activity
     * @param errorMessage Error message
     */
    public static void showErrorDialog(Activity activity, String errorMessage) {

        // General alert dialog between activities
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        String appName = activity.getResources().getString(R.string.errorHasHappen);

        alertDialog.setTitle("Error");
        // The string resource ends in a space that separates it from the message.
        alertDialog.setMessage(appName + errorMessage);

        // Only the OK button closes the dialog; its null listener just dismisses it.
        alertDialog
                .setCancelable(false)
                .setPositiveButton("OK", null);

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Builds and returns the corresponding progress dialog
     *
     * @param activity             Activity
     * @param stopEffectListener   OnClickListener for cancel the processing of the effect
     * @return AlertDialog
     */
    public static AlertDialog buildProgressDialog(Activity activity, View.OnClickListener stopEffectListener) {

        // General alert dialog between activities
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Creating Masterpiece");

        // LinearLayout
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        layout.setLayoutParams(layoutParams);
        // 20 dp of bottom padding, converted to pixels for the screen density.
        layout.setPadding(0, 0, 0, BitmapUtil.convertDipToPixels(activity, 20.0F));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        // ProgressBar
        ProgressBar bar = new ProgressBar(activity);
        bar.setIndeterminate(true);

        layout.addView(bar);

        // Cancel Button
        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.gravity = Gravity.CENTER;
        buttonLayout.setMargins(0, BitmapUtil.convertDipToPixels(activity, 20.0F), 0, 0);

        button.setLayoutParams(buttonLayout);
        button.setBackgroundResource(R.drawable.backgroundrecyleview);
        button.setText("Cancel");
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setOnClickListener(stopEffectListener);
        layout.addView(button);

        alertDialog.setView(layout);
        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.create();
        return dialog;
    }


}
