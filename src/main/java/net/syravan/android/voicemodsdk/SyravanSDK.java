package net.syravan.android.voicemodsdk;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

public final class SyravanSDK {

    /**
     * Listener for when some operations such as engine start has finished.
     *
     * @param message null => success
     *                non null => error message
     */
    @Keep
    public interface CompletionListener {
        /**
         * This may be called with an error message synchronously, before the SDK method returns,
         * when a Java-side check in startEngine fails.
         */
        void onCompleted(String message);
    }

    /**
     * Information about a converted audio file.
     *
     * @param message       null => success.
     *                      non null => the error message.
     * @param resultFileUri this is the Uri which contains the audio converted.
     */
    @Keep
    public interface ConvertListener {
        void onCompleted(String message, Uri resultFileUri);
    }

    /**
     * Sound qualities for the output audio.
     */
    @Keep
    public enum SoundQuality {
        LOW_QUALITY,
        MEDIUM_QUALITY,
        HIGH_QUALITY
    }


    /**
     * This method is for enabling the debug mode to get more information in the case you need to
     * debug the code.
     */
    @Keep
    public static void enableDebugMode() {
        // The native side is switched to debug first. The Java-side flag only affects reportError
        // calls made after this point.
        loadLibraries();
        enableDebugModeInternal();
        debugMode = true;
    }

    /**
     * This is the initial point of the SDK. Must be called before any other method of the API.
     *
     * @param app which extends Application.
     */
    @Keep
    public static void start(@NonNull Application app) {
        // Any exception from loading or native start is logged and swallowed, so the caller gets
        // no signal here. A failed start shows up later as the "Engine not initialized" error from
        // startEngine.
        try {
            loadLibraries();
            startInternal(app);
        } catch (Exception ex) {
            Log.e("[SyravanSDK]", "An exception occurred in the call to start.");
            Log.e("[SyravanSDK]", "Exception class: " + ex.getClass().getName());
            String message = ex.getMessage();
            if (message != null) {
                Log.e("[SyravanSDK]", "Exception message: " + message);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Starts the engine. Must be called after start, once the app has been granted the
     * RECORD_AUDIO and MODIFY_AUDIO_SETTINGS permissions; otherwise onCompleted is called
     * with an error.
     *
     * @param listener notified when the operation has finished.
     */
    @Keep
    public static void startEngine(@NonNull CompletionListener listener) {
        // Every public entry point calls loadLibraries first, because calling a native method
        // before its library is loaded throws UnsatisfiedLinkError.
        loadLibraries();

        // The order of these checks matters: the two later checks dereference
        // NativeAudio.getContext() without a null test, so the initialization check must run
        // first. Each check returns true on failure, after the listener has been given the error
        // message, and startEngine then returns without starting the engine.
        if (checkEngineInitialized("startEngine()", listener)) {
            return;
        }
        // This checks what the manifest declares, not what the user has granted. A missing
        // declaration and a missing runtime grant therefore produce different error messages.
        if (checkManifestPermissions("startEngine()", listener)) {
            return;
        }
        if (checkRecordPermissions("startEngine()", listener)) {
            return;
        }

        startEngineInternal(listener);
    }

    /**
     * Stops the engine.
     *
     * @param listener notified when the operation has finished.
     */
    @Keep
    public static void stopEngine(@NonNull CompletionListener listener) {
        loadLibraries();
        stopEngineInternal(listener);
    }

    /**
     * Converts the audio of a video file using the MEDIUM_QUALITY sound quality.
     *
     * @param videoUri   the video Uri.
     * @param voicePreset name of the voice preset to apply.
     * @param listener   to retrieve the conversion result.
     */
    @Keep
    public static void convertVideo(@NonNull Uri videoUri, @NonNull String voicePreset,
                                    @NonNull ConvertListener listener) {
        // This overload always uses MEDIUM_QUALITY.
        convertVideo(videoUri, voicePreset, listener, SoundQuality.MEDIUM_QUALITY);
    }


    /**
     * Converts the audio of a video file.
     *
     * @param videoUri     the video Uri.
     * @param voicePreset  name of the voice preset to apply.
     * @param listener     to retrieve the conversion result.
     * @param soundQuality The quality to use in the output audio file.
     */
    @Keep
    public static void convertVideo(@NonNull Uri videoUri, @NonNull String voicePreset,
                                    @NonNull ConvertListener listener,
                                    @NonNull SoundQuality soundQuality) {
        loadLibraries();
        convertVideoInternal(videoUri, voicePreset, listener, soundQuality);
    }


    /**
     * Converts the audio of a media file using the MEDIUM_QUALITY sound quality.
     *
     * @param audioUri   the media file Uri.
     * @param voicePreset name of the voice preset to apply.
     * @param listener   to retrieve the conversion result.
     */
    @Keep
    public static void convertAudio(@NonNull Uri audioUri, @NonNull String voicePreset,
                                    @NonNull ConvertListener listener) {
        // This overload always uses MEDIUM_QUALITY.
        convertAudio(audioUri, voicePreset, listener, SoundQuality.MEDIUM_QUALITY);
    }

    /**
     * Converts the audio of a media file.
     *
     * @param audioUri     the media file Uri.
     * @param voicePreset  name of the voice preset to apply.
     * @param listener     to retrieve the conversion result.
     * @param soundQuality The quality to use in the output audio file.
     */
    @Keep
    public static void convertAudio(@NonNull Uri audioUri, @NonNull String voicePreset,
                                    @NonNull ConvertListener listener, @NonNull SoundQuality soundQuality) {
        loadLibraries();
        convertAudioInternal(audioUri, voicePreset, listener, soundQuality);
    }

    /**
     * Cancels a media file conversion that has been started.
     */
    @Keep
    public static void cancelAudioOrVideoFileConversion() {
        loadLibraries();
        cancelAudioOrVideoFileConversionInternal();
    }

    /**
     * This method starts the recording.
     */
    @Keep
    public static void startRecording() {
        loadLibraries();
        startRecordingInternal();
    }


    /**
     * This method stops the recording that was started with startRecording method.
     */
    @Keep
    public static void stopRecording() {
        loadLibraries();
        stopRecordingInternal();
    }

    /**
     * @param outputFile   to save the recording.
     * @param listener     to retrieve the result.
     */
    @Keep
    public static void saveRecording(@NonNull Uri outputFile, @NonNull CompletionListener listener){
        loadLibraries();
        // The result is delivered to the listener; a null message means success, as in
        // CompletionListener.
        saveRecordingInternal(outputFile, listener);
    }

    @Keep
    public static void clearRecording(){
        loadLibraries();
        clearRecordingInternal();
    }

    /**
     * The listener always receives the error text when it is non-null. Logging to logcat happens
     * only when debug mode is on.
     */
    private static void reportError(String caller, String result, CompletionListener listener) {
        if (debugMode) {
            Log.e("[SyravanSDK]", caller + " - Error: " + result);
        }
        if (listener != null) {
            listener.onCompleted(result);
        }
    }

    private static boolean checkEngineInitialized(String caller, CompletionListener listener) {
        // A null context is taken to mean start() has not completed successfully.
        if (net.syravan.android.voicemodsdk.convert.NativeAudio.getContext() == null) {
            reportError(caller, "Engine not initialized. You should call first SyravanSDK.start() method.",
                    listener);
            return true;
        }
        return false;
    }

    private static boolean checkManifestPermissions(String caller, CompletionListener listener) {
        Context context = net.syravan.android.voicemodsdk.convert.NativeAudio.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both permissions must appear in the declared list. If either one is absent, the method
        // reports an error and returns true.
        String[] permissions = packageInfo.requestedPermissions;
        boolean missingRecordAudio = true;
        boolean missingModifyAudioSettings = true;
        // requestedPermissions is null when the manifest declares no permissions
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission.equals("android.permission.RECORD_AUDIO")) {
                    missingRecordAudio = false;
                } else if (permission.equals("android.permission.MODIFY_AUDIO_SETTINGS")) {
                    missingModifyAudioSettings = false;
                }
            }
        }
        if (missingRecordAudio || missingModifyAudioSettings) {
            reportError(caller, "AndroidManifest.xml must have android.permission.RECORD_AUDIO & android.permission.MODIFY_AUDIO_SETTINGS to use this method.",
                    listener);
        }
        // This returns true when something is missing, which matches the "failed, stop" meaning of
        // the other check methods.
        return missingRecordAudio || missingModifyAudioSettings;
    }

    private static boolean checkRecordPermissions(String caller, CompletionListener listener) {
        Context context = net.syravan.android.voicemodsdk.convert.NativeAudio.getContext();
        // Both permissions must be granted to this process for the check to pass. If only one is
        // granted, the check still fails.
        boolean hasPermission = (context.checkPermission(Manifest.permission.RECORD_AUDIO,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED &&
                context.checkPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            reportError(caller, "Before call startEngine you must grant permission Manifest.permission.RECORD_AUDIO", listener);
            return true;
        }
        return false;
    }

    @Keep
    private static native void enableDebugModeInternal();

    private static native void startEngineInternal(@NonNull CompletionListener listener);

    private static native void startInternal(Application app);

    private static native void stopEngineInternal(@NonNull CompletionListener listener);

    private static native void convertVideoInternal(Uri videoUri, String voicePreset,
                                                    ConvertListener listener, SoundQuality soundQuality);

    private static native void convertAudioInternal(Uri audioUri, String voicePreset,
                                                    ConvertListener listener, SoundQuality soundQuality);

    private static native void cancelAudioOrVideoFileConversionInternal();

    private static native void startRecordingInternal();

    private static native void stopRecordingInternal();

    private static native void saveRecordingInternal(Uri outputFile, CompletionListener listener);

    private static native void clearRecordingInternal();

    private native static void setHeadSetState(int headset, boolean isPlugged);

    @Keep
    private static class HeadsetStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A "state" extra greater than 0 counts as plugged. When the extra is missing it
            // defaults to 0, which is reported as unplugged. The first argument passed to the
            // native side is always 0.
            if (intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0)
                setHeadSetState(0, (intent.getIntExtra("state", 0) > 0));
        }
    }

    /**
     * The flag is set only after all three loads return, so if any load throws, the next public
     * call tries the whole sequence again. ogg and vorbis are loaded before voicemodsdk.
     */
    private static void loadLibraries() {
        if (!librariesLoaded) {
            System.loadLibrary("ogg");
            System.loadLibrary("vorbis");
            System.loadLibrary("voicemodsdk");
            librariesLoaded = true;
        }
    }

    private static final Object lock = new Object();
    private static boolean librariesLoaded = false;
    /**
     * This is public and can be read or set from outside. It controls only the Java-side error
     * logging in reportError.
     */
    public static boolean debugMode = false;

    @Keep
    public static void setBackgroundSoundsEnabled(boolean enable) {
        loadLibraries();
        setBackgroundSoundsEnabledInternal(enable);
    }

    private static native void setBackgroundSoundsEnabledInternal(boolean enable);


    /**
     * This method enables / disables the local speaker as output of the SDK.
     */
    @Keep
    public static void setSpeakerEnabled(boolean enable) {
        loadLibraries();
        setSpeakerEnabledInternal(enable);
    }

    private static native void setSpeakerEnabledInternal(boolean enable);

    /**
     * This method is for loading a specific voice in the SDK.
     * The callback is called when the loading of the voice is finished.
     *
     * @param voicePreset name of the voice preset to load.
     * @param callback    reference to the interface that will be called when operation is finished.
     */
    @Keep
    public static void loadVoice(String voicePreset, @NonNull CompletionListener callback) {
        loadLibraries();
        loadVoiceInternal(voicePreset, callback);
    }

    /**
     * This method is for requesting the array of names of the voice presets from the SDK.
     * This function is synchronous.
     *
     * @return the names of the voice presets.
     */
    @Keep
    @NonNull
    public static String[] getPresetsNames() {
        // The array comes straight from the native side. These names are the values loadVoice
        // expects as voicePreset.
        loadLibraries();
        return getPresetsNamesInternal();
    }

    private static native void loadVoiceInternal(String voicePreset, CompletionListener callback);

    public native static String[] getPresetsNamesInternal();

    @Keep
    public static void processBuffer(String channel, short[] samples) {
        loadLibraries();
        processBufferInternal(channel, samples);
    }

    private static native void processBufferInternal(String channel, short[] samples);

    @Keep
    public static void processStereoBuffer(String channel, short[] samplesLeft, short[] samplesRight) {
        loadLibraries();
        processStereoBufferInternal(channel, samplesLeft, samplesRight);
    }

    private static native void processStereoBufferInternal(String channel, short[] samplesLeft, short[] samplesRight);

}
