/*
 * Tests VideoPreviewActivity, the screen shown after a conversion, against a file that plays the
 * converter's result. open() writes five known bytes to cacheDir/Syravan/Convert/clip-robot.mp4.
 * It then starts the activity with that file's Uri under the "Urii" extra and with flag 100. Every
 * test builds its own activity through open(), so the toggle, save/share and discard checks each
 * begin from an unsaved preview.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The preview of a converted video: play/pause, save, share, discard and new effect. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Known, non-empty content, so the save test can prove a byte-for-byte copy rather than just
     * the presence of a file.
     */
    private final byte[] converted = {1, 2, 3, 4, 5};

    private VideoPreviewActivity open() throws Exception {
        // Follows the converter's naming, source name then a dash then the voice, as
        // ConversionTest checks: clip with robot gives clip-robot.mp4.
        File output = new File(app.getCacheDir(), "Syravan/Convert/clip-robot.mp4");
        output.getParentFile().mkdirs();
        // Files.write truncates and overwrites, so the second open() in the discard test reuses
        // the same file.
        Files.write(output.toPath(), converted);
        Intent intent = new Intent(app, VideoPreviewActivity.class)
                .putExtra("Urii", Uri.parse("file://" + output.getPath())).putExtra("flag", 100);
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void playPauseTogglesTheLoopingVideo() throws Exception {
        VideoPreviewActivity preview = open();
        ShadowVideoView video = shadowOf(preview.videoView);
        // Setup alone must start playback, before any click.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        ImageView playPause = (ImageView) preview.findViewById(R.id.playpause);
        // The first click pauses and swaps the icon to play; the second click restores both, so
        // the icon shows the action the next click will take.
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savesOnceIntoExternalStorageAndSharesOnlyWhatIsSaved() throws Exception {
        VideoPreviewActivity preview = open();
        // Sharing before saving must be refused with a toast.
        preview.findViewById(R.id.sharecal).performClick();
        assertEquals("Video not saved", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.savecal).performClick();
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        // The saved copy goes to Voicechanger/video under external storage, the folder MyWork
        // lists; exactly one entry there means one save made one copy.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Voicechanger/video").listFiles();
        assertEquals(1, saved.length);
        // The copy's name is digits followed by .mp4, the same form as the file SavedVideosTest
        // places in that folder.
        assertTrue(saved[0].getName().matches("\\d+\\.mp4"));
        assertArrayEquals(converted, Files.readAllBytes(saved[0].toPath()));

        // A second save must not make another copy; it only reports the earlier one.
        preview.findViewById(R.id.savecal).performClick();
        assertEquals("Video Already saved", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.sharecal).performClick();
        // After saving, sharing passes the saved copy's path, not the cache file's, to the media
        // scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void discardGoesHomeAndNewEffectGoesBack() throws Exception {
        VideoPreviewActivity preview = open();
        preview.findViewById(R.id.delete).performClick();
        // Discard asks for confirmation first; yes must start MainActivity and finish the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        VideoPreviewActivity again = open();
        // New effect only finishes the preview; no next activity is checked.
        again.findViewById(R.id.neweffect).performClick();
        assertTrue(again.isFinishing());
    }
}
