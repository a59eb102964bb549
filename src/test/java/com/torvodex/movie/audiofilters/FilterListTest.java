/*
 * Robolectric tests of FilterList: the preset grid, the toast for an intent it can't use, and the
 * conversion that a tap starts, ending in success, an SDK error or a cancel. open builds the
 * activity around the given extras. recorded makes the intent of a recorded video (flag 200).
 * video writes a zero-filled file and registers an audio track for it with ShadowMediaExtractor.
 * tap binds and clicks a tile for a preset. The conversion reports back from another thread
 * through the main looper, so the tests alternate short sleeps with idling that looper until a
 * dialog or a started activity shows up.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.syravan.android.voicemodsdk.SyravanSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The filter grid, and applying a filter to the video through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class FilterListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private FilterList open(Intent extras) {
        // setClass changes only the target component of the given intent, so the extras it already
        // carries reach the activity.
        return Robolectric.buildActivity(FilterList.class, extras.setClass(app, FilterList.class)).setup().get();
    }

    private static Intent recorded(String path) {
        // A recorded video arrives as a path under "filepath" with flag 200; a gallery pick
        // arrives as "Urii" with flag 100.
        return new Intent().putExtra("filepath", path).putExtra("flagForSaveCheck", 200);
    }

    /** An audio-only video on disk, its track registered under the path that the app hands the SDK. */
    private static File video(File file, int length) throws Exception {
        file.getParentFile().mkdirs();
        // The contents are zeros; only the byte count is used, for the file and for the track's
        // sample data.
        Files.write(file.toPath(), new byte[length]);
        String path = Uri.parse("file:///" + file.getAbsolutePath()).getPath();
        // One mono AAC track at 44.1 kHz.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[length]);
        return file;
    }

    /** Taps the tile of the preset as a user would. */
    private static MyAdapter.MyViewHolder tap(FilterList list, String preset) {
        // Builds and binds a holder directly, with the grid as its parent, so the test doesn't
        // depend on which tiles the RecyclerView has laid out.
        MyAdapter.MyViewHolder tile = list.adapter.onCreateViewHolder((ViewGroup) list.findViewById(R.id.recyelview), 0);
        // The position is the preset's index in the SDK's list; a name not in the list gives -1.
        list.adapter.onBindViewHolder(tile, Arrays.asList(SyravanSDK.getPresetsNames()).indexOf(preset));
        tile.itemView.performClick();
        return tile;
    }

    /** Lets the conversion's thread answer until a dialog other than the progress dialog shows. */
    private static Dialog awaitDialogAfter(Dialog progress) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s; each round idles the main looper so that posts
        // from the conversion thread run.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the progress dialog is still the newest dialog after the wait.
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message holds the message text of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theGridHasOneTileAPresetWithItsImageAndABadFlagGetsAToast() {
        Intent intent = recorded("/sdcard/zzzz.3gp").setClass(app, FilterList.class);
        // visible() attaches the window so that layout runs and the grid gets a real size.
        FilterList list = Robolectric.buildActivity(FilterList.class, intent).setup().visible().get();
        // Runs layout work that is still posted, before the grid's children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyelview);
        assertTrue("the banner leaves the grid room for its tiles", grid.getHeight() > 0 && grid.getChildCount() > 0);
        // Three tiles per row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(SyravanSDK.getPresetsNames().length, grid.getAdapter().getItemCount());
        MyAdapter.MyViewHolder tile = list.adapter.onCreateViewHolder(grid, 0);
        list.adapter.onBindViewHolder(tile, Arrays.asList(SyravanSDK.getPresetsNames()).indexOf("woman-to-man"));
        // The woman-to-man tile must show that preset's own drawable.
        assertEquals(R.drawable.woman_to_man, shadowOf(tile.filterimage.getDrawable()).getCreatedFromResId());

        // Flag 7 is neither 100 nor 200, so no adapter is set up and the error toast shows.
        assertNull(open(new Intent().putExtra("flagForSaveCheck", 7)).adapter);
        assertEquals("unable to get video", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check sees a newly shown toast rather than the previous one.
        ShadowToast.reset();
        // With no flag at all, the same toast is expected.
        open(new Intent());
        assertEquals("unable to get video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingAFilterToAPickedVideoOpensThePreviewOfTheOutput() throws Exception {
        // The gallery's MediaStore row, and the video file it points at.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // Inserts a gallery row, then reads back its DATA column to learn the file path the app
        // will resolve from this Uri.
        Uri picked = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor cursor = app.getContentResolver().query(picked, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // 2 KB (2048 bytes) at that path, registered as a track.
        File source = video(new File(path), 2048);
        FilterList list = open(new Intent().putExtra("Urii", picked).putExtra("flagForSaveCheck", 100));

        tap(list, "robot");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent next = null;
        // The same 20 s poll as awaitDialogAfter, but it waits for a started activity.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(list).getNextStartedActivity();
        }

        assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The output goes to the cache dir's Syravan/Convert folder, with "-robot" before ".mp4":
        // "x.mp4" becomes "x-robot.mp4".
        assertEquals(Uri.parse("file://" + app.getCacheDir() + "/Syravan/Convert/" + source.getName().replace(".mp4", "-robot.mp4")), next.getParcelableExtra("Urii"));
        // Flag 100 reaches the preview under the extra "flag".
        assertEquals(100, next.getIntExtra("flag", 0));
        // The progress dialog is dismissed before the preview opens.
        assertFalse(progress.isShowing());

        // A picked Uri that its provider has no row for.
        FilterList unresolved = open(new Intent().putExtra("Urii", Uri.parse("content://media/external/video/media/999")).putExtra("flagForSaveCheck", 100));
        // This Uri has no row, so a toast is expected and the progress dialog must already be
        // closed.
        tap(unresolved, "robot");
        assertEquals("Unable to process this Video", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMissingVideoShowsTheSdkErrorInTheErrorDialog() throws Exception {
        // The file is never created, so the SDK reports that it doesn't exist.
        FilterList list = open(recorded(app.getFilesDir() + "/gone.mp4"));

        tap(list, "robot");
        // The progress dialog that the tap opened is the newest dialog at this point.
        Dialog error = awaitDialogAfter(ShadowDialog.getLatestDialog());

        assertTrue(error.isShowing());
        assertTrue(message(error), message(error).startsWith("An error has happened: ")
                && message(error).contains("The file don't exist"));
    }

    @Test
    public void cancelInTheProgressDialogCancelsTheConversion() throws Exception {
        // 1 << 20 is 1,048,576 bytes, large enough that the conversion is still running when
        // Cancel is pressed.
        FilterList list = open(recorded(video(new File(app.getFilesDir(), "long.mp4"), 1 << 20).getAbsolutePath()));

        tap(list, "robot");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The button is found by its label, from the dialog window's root view.
        findCancel(progress.getWindow().getDecorView()).performClick();

        assertFalse(progress.isShowing());
        // The dialog after the progress dialog reports the cancellation, and no preview has been
        // opened.
        assertTrue(message(awaitDialogAfter(progress)).contains("cancelled"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Searches depth-first and returns the first Button labelled "Cancel" in child order, or null
     * if there is none.
     */
    private static View findCancel(View view) {
        if (view instanceof Button && "Cancel".contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findCancel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
