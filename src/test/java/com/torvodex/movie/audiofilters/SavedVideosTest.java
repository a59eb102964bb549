/*
 * Exercises the saved-video flow under Robolectric. savedVideo() creates an empty mp4 in external
 * storage's Voicechanger/video folder. One test opens MyWork and checks that its grid shows that
 * one file and opens it. The other test starts SavedVideoPlayer on the file directly. Each test
 * calls savedVideo() first, because MyWork is expected to list exactly that file and the player is
 * handed its path.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;

/** My work lists the saved videos, and the saved player plays, shares and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    private static File savedVideo() throws Exception {
        // Marks external storage as mounted, so any code that checks the storage state sees it as
        // available before the folder is read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Environment.getExternalStorageDirectory(), "Voicechanger/video/1700000000000.mp4");
        video.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this assertion also fails on
        // a leftover file; the new file stays at zero bytes.
        assertTrue(video.createNewFile());
        return video;
    }

    @Test
    public void myWorkListsTheSavedVideoAndOpensIt() throws Exception {
        File video = savedVideo();
        MyWork myWork = Robolectric.buildActivity(MyWork.class).setup().visible().get();
        // Runs the tasks queued on the main thread during setup, such as filling and laying out
        // the grid, before the grid is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) myWork.findViewById(R.id.recyelviewforvideos);
        // A positive height and at least one attached child show that the banner view above the
        // grid did not take all of the room.
        assertTrue("the banner leaves the grid room for its tiles", grid.getHeight() > 0 && grid.getChildCount() > 0);
        MyAdapterForVideos adapter = (MyAdapterForVideos) grid.getAdapter();
        assertEquals(1, adapter.getItemCount());

        // Builds and binds a holder by hand instead of reading an attached child, so the test
        // decides which position it checks; position 0 is the only item.
        MyAdapterForVideos.MyViewHolder tile = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(tile, 0);
        // The file is empty, and the tile is expected to show the notumbnil drawable for it.
        assertEquals(R.drawable.notumbnil, shadowOf(tile.videoicon.getDrawable()).getCreatedFromResId());
        tile.itemView.performClick();

        // The click must start SavedVideoPlayer with the file's absolute path in the "filepath"
        // extra, the same extra the second test builds by hand.
        Intent next = shadowOf(myWork).getNextStartedActivity();
        assertEquals(SavedVideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra("filepath"));
        // The back control is expected only to finish MyWork.
        myWork.findViewById(R.id.backcall).performClick();
        assertTrue(myWork.isFinishing());
    }

    @Test
    public void theSavedPlayerPausesPlaysSharesAndDeletes() throws Exception {
        File video = savedVideo();
        // Carries the same "filepath" extra that MyWork sends, plus the flag extra set to 200.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedVideoPlayer.class)
                .putExtra("filepath", video.getAbsolutePath()).putExtra("flag", 200);
        SavedVideoPlayer player = Robolectric.buildActivity(SavedVideoPlayer.class, intent).setup().get();
        // ShadowVideoView records the path and the last start or pause call, which is all these
        // assertions read; no video is decoded.
        ShadowVideoView shadowVideo = shadowOf(player.videoView);
        assertEquals(video.getAbsolutePath(), shadowVideo.getVideoPath());

        player.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
        player.findViewById(R.id.play).performClick();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        // Sharing is checked through ShadowMediaScannerConnection, which records each path passed
        // to scanFile, so the file must reach the media scanner.
        player.findViewById(R.id.sharecal).performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getAbsolutePath()));

        player.findViewById(R.id.delete).performClick();
        // Delete opens a confirmation dialog, and only its yes view removes the file, starts
        // MainActivity and finishes the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }
}
