/*
 * Checks SyravanSDK's static calls against the engine context and receiver that the SDK's start
 * sets up. Every CompletionListener answer is appended to messages in call order, so each test
 * asserts on the answers by index. The tests cover the startup wiring, the preset names and
 * loadVoice, the order in which startEngine reports its failures, and that the recording calls
 * run.
 */
package net.syravan.android.voicemodsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syravan.android.voicemodsdk.convert.NativeAudio;
import net.syravan.android.voicemodsdk.convert.ShadowNativeAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** SyravanSDK's public calls, after the app's Application has started the SDK. */
@RunWith(RobolectricTestRunner.class)
public class SyravanSDKTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty and the indices start
     * at 0 in every test.
     */
    private final List<String> messages = new ArrayList<>();
    private final SyravanSDK.CompletionListener listener = new SyravanSDK.CompletionListener() {
        @Override
        public void onCompleted(String message) {
            messages.add(message);
        }
    };

    @Test
    public void startSetsTheEngineContextAndRegistersTheHeadsetReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's start must already have handed the application to NativeAudio before any test
        // body runs.
        assertSame(app, NativeAudio.getContext());
        List<ShadowApplication.Wrapper> headset = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers whose filter has ACTION_HEADSET_PLUG are counted, since the
            // application may register others.
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_HEADSET_PLUG)) {
                headset.add(wrapper);
            }
        }
        // Exactly one, because a second registration would deliver each plug event twice.
        assertEquals(1, headset.size());
        // Sends a plugged event (state 1) and runs the main looper, so the receiver's onReceive
        // actually executes; the test passes if nothing throws.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetsAreTheVoiceIconsAndLoadVoiceKnowsOnlyThem() {
        String[] presets = SyravanSDK.getPresetsNames();
        // The exact count pins the preset list, so adding or removing a voice means changing this
        // number.
        assertEquals(75, presets.length);
        assertTrue(Arrays.asList(presets).containsAll(Arrays.asList("2x1", "adult-to-children", "man-to-woman-2", "nofx")));

        // Both answers are read right away, so loadVoice must call the listener before it returns:
        // null for the known preset, then an error that names the unknown one.
        SyravanSDK.loadVoice("man-to-woman-2", listener);
        SyravanSDK.loadVoice("no-such-voice", listener);
        assertNull(messages.get(0));
        assertTrue(messages.get(1), messages.get(1).contains("no-such-voice"));
    }

    @Test
    public void startEngineChecksStartThenManifestThenRuntimePermission() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the engine context makes startEngine fail its first check; the context is
        // restored at once so later calls get past that check.
        ShadowNativeAudio.setContext(null);
        SyravanSDK.startEngine(listener);
        ShadowNativeAudio.setContext(app);

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] declared = info.requestedPermissions;
        // Declaring only RECORD_AUDIO in the manifest makes the manifest check fail; the original
        // list is put back before the next step.
        info.requestedPermissions = new String[]{"android.permission.RECORD_AUDIO"};
        SyravanSDK.startEngine(listener);
        info.requestedPermissions = declared;

        // With only RECORD_AUDIO granted, startEngine still reports a missing runtime grant; once
        // MODIFY_AUDIO_SETTINGS is granted too, it answers null.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        SyravanSDK.startEngine(listener);
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS");
        SyravanSDK.startEngine(listener);
        SyravanSDK.stopEngine(listener);

        // Five answers: three failures in check order, then start and stop both succeeding with
        // null.
        assertEquals(5, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Engine not initialized"));
        assertTrue(messages.get(1), messages.get(1).startsWith("AndroidManifest.xml must have"));
        assertTrue(messages.get(2), messages.get(2).startsWith("Before call startEngine you must grant"));
        assertArrayEquals(new String[]{null, null}, messages.subList(3, 5).toArray());
    }

    @Test
    public void recordingCallsRunAndSavingReportsThatNothingWasRecorded() {
        // These calls return nothing, so the test checks only that they run, that the sample array
        // is left as given, and that saving answers with an error message.
        SyravanSDK.enableDebugMode();
        SyravanSDK.setSpeakerEnabled(true);
        SyravanSDK.setBackgroundSoundsEnabled(false);
        SyravanSDK.startRecording();
        short[] samples = {1, -2, 3};
        SyravanSDK.processBuffer("mic", samples);
        SyravanSDK.processStereoBuffer("mic", samples, samples);
        SyravanSDK.stopRecording();
        SyravanSDK.saveRecording(Uri.parse("file:///tmp/out.m4a"), listener);
        SyravanSDK.clearRecording();

        assertArrayEquals(new short[]{1, -2, 3}, samples);
        assertNotNull(messages.get(0));
        assertTrue(SyravanSDK.debugMode);
        // debugMode is a static field, so it is reset to keep later tests in the same JVM
        // unaffected.
        SyravanSDK.debugMode = false;
    }
}
