/*
 * Tests two ExampleUtil helpers: getting a voice name out of a recording's file path, and copying
 * an asset into the app's files directory. The copy must happen once, later copies of an existing
 * file must leave it alone, and a missing asset must produce no file and no exception.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleUtilTest {

    @Test
    public void getVoiceFromPathStripsThePrefixAndExtension() {
        // Both expected values keep only the part after the leading words and drop the extension:
        // "demo-offline-robot.mp3" gives "robot", and "recording-man-to-woman.m4a" gives
        // "man-to-woman".
        assertEquals("robot", ExampleUtil.getVoiceFromPath("/files/demo-offline-robot.mp3"));
        assertEquals("man-to-woman", ExampleUtil.getVoiceFromPath("/files/recording-man-to-woman.m4a"));
    }

    @Test
    public void copyFileFromAssetsCopiesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String asset = "images/android-logo-mask.png";
        // The test creates the target's parent folder itself before the first copy.
        new File(app.getFilesDir(), "images").mkdirs();
        ExampleUtil.copyFileFromAssets(app, asset);

        File copy = new File(app.getFilesDir(), asset);
        byte[] expected;
        try (InputStream in = app.getAssets().open(asset)) {
            expected = in.readAllBytes();
        }
        // Compares the copy's size with the asset's byte count.
        assertEquals(expected.length, copy.length());
        // Sets the modification time to 0 as a marker: if the second call rewrote the file, the
        // time would change.
        assertTrue(copy.setLastModified(0));
        ExampleUtil.copyFileFromAssets(app, asset);
        assertEquals(0, copy.lastModified());
        // A missing asset must not throw and must leave nothing behind.
        ExampleUtil.copyFileFromAssets(app, "no-such-asset");
        assertFalse(new File(app.getFilesDir(), "no-such-asset").exists());
    }
}
