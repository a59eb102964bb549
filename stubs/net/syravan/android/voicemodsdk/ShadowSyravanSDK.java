/*
 * Stand-in for the SDK's native engine (the libraries that SyravanSDK.loadLibraries loads), which
 * can't be had: a Robolectric shadow of SyravanSDK's native methods that lets the SDK's Java code
 * run. It applies no voice and records nothing: the native methods with no implementation here
 * (start/stop/clearRecording, processBuffer, processStereoBuffer, setHeadSetState, enableDebugMode,
 * setSpeakerEnabled, setBackgroundSoundsEnabled) do nothing under Robolectric.
 */
package net.syravan.android.voicemodsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syravan.android.voicemodsdk.convert.ShadowConverterBuilder;
import net.syravan.android.voicemodsdk.convert.ShadowNativeAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SyravanSDK.class, isInAndroidSdk = false)
public class ShadowSyravanSDK {

    @Implementation
    protected static void startInternal(Application app) throws ReflectiveOperationException {
        ShadowNativeAudio.setContext(app);
        Constructor<?> receiver =
                Class.forName(SyravanSDK.class.getName() + "$HeadsetStateReceiver").getDeclaredConstructor();
        receiver.setAccessible(true);
        app.registerReceiver((BroadcastReceiver) receiver.newInstance(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * The presets are the SDK's voice icons, voiceicon_&lt;name&gt;, with '_' read as '-'.
     */
    @Implementation
    public static String[] getPresetsNamesInternal() {
        List<String> names = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith("voiceicon_")) {
                names.add(field.getName().substring("voiceicon_".length()).replace('_', '-'));
            }
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    @Implementation
    protected static void loadVoiceInternal(String voicePreset, SyravanSDK.CompletionListener callback) {
        if (Arrays.asList(getPresetsNamesInternal()).contains(voicePreset)) {
            callback.onCompleted(null);
        } else {
            callback.onCompleted("loadVoice: Error: there is no voice preset \"" + voicePreset + "\"");
        }
    }

    @Implementation
    protected static void convertVideoInternal(Uri videoUri, String voice, SyravanSDK.ConvertListener listener,
                                               SyravanSDK.SoundQuality soundQuality) {
        ShadowConverterBuilder.convert(videoUri, voice, listener, false);
    }

    @Implementation
    protected static void convertAudioInternal(Uri audioUri, String voice, SyravanSDK.ConvertListener listener,
                                               SyravanSDK.SoundQuality soundQuality) {
        ShadowConverterBuilder.convert(audioUri, voice, listener, true);
    }

    @Implementation
    protected static void cancelAudioOrVideoFileConversionInternal() {
        ShadowConverterBuilder.cancel();
    }

    @Implementation
    protected static void startEngineInternal(SyravanSDK.CompletionListener listener) {
        listener.onCompleted(null);
    }

    @Implementation
    protected static void stopEngineInternal(SyravanSDK.CompletionListener listener) {
        listener.onCompleted(null);
    }

    /** There is no microphone behind the stand-in, so nothing was recorded. */
    @Implementation
    protected static void saveRecordingInternal(Uri outputFile, SyravanSDK.CompletionListener listener) {
        listener.onCompleted("saveRecording: Error: nothing has been recorded.");
    }
}
