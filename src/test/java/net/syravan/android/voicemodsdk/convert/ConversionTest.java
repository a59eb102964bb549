/*
 * Runs conversions through SyravanSDK.convertVideo and convertAudio on files in the app's files
 * directory, each registered with ShadowMediaExtractor as a single audio track. await() starts one
 * conversion, can cancel it, and blocks on a latch until the ConvertListener answers, then returns
 * the message and the output Uri. The tests check the output's name, folder and bytes for mono,
 * stereo and an early-ending extractor. They also check that bad sources, WAV input and
 * cancellation reach the listener as messages with no Uri.
 */
package net.syravan.android.voicemodsdk.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.syravan.android.voicemodsdk.SyravanSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Conversions through SyravanSDK's public calls, as the app makes them. Robolectric's media
 * shadows copy the samples through the codecs, and its muxer appends them to the output file.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    /** The listener's answer: [message, output Uri]. */
    static Object[] await(Uri source, String voice, boolean isAudio, boolean cancel) throws InterruptedException {
        // The listener runs on another thread; countDown happening before await returns makes the
        // two array writes visible to the test thread.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        SyravanSDK.ConvertListener listener = new SyravanSDK.ConvertListener() {
            @Override
            public void onCompleted(String message, Uri resultFileUri) {
                result[0] = message;
                result[1] = resultFileUri;
                done.countDown();
            }
        };
        if (isAudio) {
            SyravanSDK.convertAudio(source, voice, listener);
        } else {
            SyravanSDK.convertVideo(source, voice, listener);
        }
        // Cancel is requested only after the convert call has returned, so it applies to the
        // conversion just started.
        if (cancel) {
            SyravanSDK.cancelAudioOrVideoFileConversion();
        }
        // The 20-second bound turns a listener that never fires into a test failure instead of a
        // hang.
        assertTrue("the conversion never ended", done.await(20, TimeUnit.SECONDS));
        return result;
    }

    /** An audio-only media file on disk, its track registered as a device's extractor would read it. */
    static File audioSource(String name, int channels, byte[] samples) throws IOException {
        // The file holds the same bytes as the registered track; its content matters only where it
        // is read directly, as the WAV header is.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), samples);
        // Registers the samples for this path as one track of 44100 Hz AAC (audio/mp4a-latm) with
        // the given channel count, which is what the converter's extractor reads.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, channels), samples);
        return file;
    }

    private static byte[] samples(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // A non-constant pattern, 0, 7, 14 and so on modulo 256 (37 * 7 = 259 becomes 3), so a
            // reordered, shifted or truncated copy fails the byte comparison.
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }

    @Test
    public void convertVideoOfMonoAndStereoAudioWritesTheSamplesToTheCacheOutput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One pass for mono and one for stereo, each with its own source name, so clip1-robot.mp4
        // and clip2-robot.mp4 do not overwrite each other.
        for (int channels = 1; channels <= 2; channels++) {
            byte[] samples = samples(4096);
            File source = audioSource("clip" + channels + ".mp4", channels, samples);

            Object[] result = await(Uri.fromFile(source), "robot", false, false);

            // A null message means success; the message is also the assertion text, so a failure
            // shows the engine's error.
            assertNull((String) result[0], result[0]);
            // The output goes to cacheDir/Syravan/Convert, named after the source without its
            // extension, then a dash and the voice: clip1.mp4 with robot gives clip1-robot.mp4.
            File output = new File(app.getCacheDir(), "Syravan/Convert/clip" + channels + "-robot.mp4");
            assertEquals(Uri.parse("file://" + output.getPath()), result[1]);
            // Equality of the whole file shows that no sample was lost, added or duplicated.
            assertArrayEquals(samples, Files.readAllBytes(output.toPath()));
        }
    }

    /** A device's extractor: advance() is false as soon as no sample follows the one just read. */
    @Implements(MediaExtractor.class)
    public static class ShadowDeviceExtractor extends ShadowMediaExtractor {
        @Implementation
        protected boolean advance() {
            // Probes with a one-byte read after advancing; readSampleData returns a negative count
            // when no sample remains, so advance() turns false right after the last sample instead
            // of one call later.
            return super.advance() && readSampleData(ByteBuffer.allocate(1), 0) >= 0;
        }
    }

    @Test
    @Config(shadows = ShadowDeviceExtractor.class)
    public void theLastSampleAndTheEndOfStreamGoOnInputBuffersOfTheirOwn() throws Exception {
        // Under this extractor the whole input must still come out byte for byte, so the last
        // sample must not be lost when advance() turns false early.
        byte[] samples = samples(4096);
        File source = audioSource("device.mp4", 1, samples);

        Object[] result = await(Uri.fromFile(source), "robot", false, false);

        assertNull((String) result[0], result[0]);
        // The output path is taken from the returned Uri rather than rebuilt.
        assertArrayEquals(samples, Files.readAllBytes(new File(((Uri) result[1]).getPath()).toPath()));
    }

    @Test
    public void convertAudioNamesItsOutputM4a() throws Exception {
        File source = audioSource("song.mp3", 1, samples(1024));

        Object[] result = await(Uri.fromFile(source), "alien", true, false);

        assertNull((String) result[0], result[0]);
        // Audio output ends in .m4a whatever the source's extension: song.mp3 with alien gives
        // song-alien.m4a.
        assertTrue(result[1].toString(), result[1].toString().endsWith("/Syravan/Convert/song-alien.m4a"));

        // Uri.fromFile encodes the space as %20.
        Object[] spaced = await(Uri.fromFile(audioSource("my song.mp3", 1, samples(1024))), "alien", true, false);
        // Only success is checked; a name whose space is percent-encoded in the Uri must still
        // resolve to the source file.
        assertNull((String) spaced[0], spaced[0]);
    }

    @Test
    public void prepareErrorsReachTheListener() throws Exception {
        // A file Uri to a missing path fails during preparation; the message starts with the
        // calling method's name, and no Uri is given.
        Object[] missing = await(Uri.parse("file:///no/such/clip.mp4"), "robot", false, false);
        assertTrue((String) missing[0], ((String) missing[0]).contains("convertVideo: The file don't exist"));
        assertNull(missing[1]);

        // An http Uri is refused as an unsupported scheme; the convertAudio prefix shows that the
        // message names whichever call was made.
        Object[] scheme = await(Uri.parse("http://example.invalid/clip.mp4"), "robot", true, false);
        assertTrue((String) scheme[0], ((String) scheme[0]).contains("convertAudio: Error: The uri source has an incorrect format or an unsupported scheme"));
        assertNull(scheme[1]);

        // A Uri with no scheme at all gets the same format error.
        Object[] noScheme = await(Uri.parse("/android_asset/clip.mp4"), "robot", false, false);
        assertTrue((String) noScheme[0], ((String) noScheme[0]).contains("convertVideo: Error: The uri source has an incorrect format or an unsupported scheme"));
    }

    @Test
    public void aWavSourceIsDetectedAndRefused() throws Exception {
        byte[] wav = samples(64);
        // Only the RIFF and WAVE markers at offsets 0 and 8 are written; the remaining bytes keep
        // the pattern, which is enough for the header check.
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, wav, 0, 4);
        System.arraycopy("WAVE".getBytes("US-ASCII"), 0, wav, 8, 4);
        File source = audioSource("voice.wav", 1, wav);

        Object[] result = await(Uri.fromFile(source), "robot", true, false);

        assertTrue((String) result[0], ((String) result[0]).contains("converts no WAV"));
        assertNull(result[1]);
    }

    @Test
    public void cancelEndsARunningConversion() throws Exception {
        // 1 << 20 is 1,048,576 bytes, far larger than the other tests' sources.
        File source = audioSource("long.mp4", 1, samples(1 << 20));

        Object[] result = await(Uri.fromFile(source), "robot", false, true);

        // A cancelled conversion answers like a failure: a message containing "cancelled" and no
        // output Uri.
        assertTrue((String) result[0], ((String) result[0]).contains("cancelled"));
        assertNull(result[1]);
    }
}
