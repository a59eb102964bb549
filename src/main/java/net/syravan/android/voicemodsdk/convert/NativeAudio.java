/*
 * Declares the native entry points for the voice effect that MediaConverter uses, plus a logger
 * and an exception for audio timestamps that go backwards.
 */
package net.syravan.android.voicemodsdk.convert;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import java.nio.ByteBuffer;

public class NativeAudio {

    @Keep
    protected static native void processBuffer(short[] audioShortBuffer, int length);

    @Keep
    protected static native void processStereoBufferUnsafe(ByteBuffer input, ByteBuffer output, int remaining);

    @Keep
    public static native Context getContext();

    /**
     * Logs four warnings; MediaConverter passes true, so the warnings name the audio track.
     */
    @Deprecated
    static void warnOutOfOrderFrames(boolean isAudioTrack){
        Log.w("[SyravanSDK]","The " + (isAudioTrack?"audio":"video") +" track from media to convert has out of order frames.");
        Log.w("[SyravanSDK]","Android Muxer did not support this type of tracks until API 25, so this conversion task will fail on lower android devices.");
        Log.w("[SyravanSDK]","Please consider re-generating the original file so that there are no messy audio samples.");
        Log.w("[SyravanSDK]","We apologize for this inconvenience, we will improve the support of these uncommon files in future versions.");
    }

    @Deprecated
    static class OutOfOrderFrameException extends Exception{
    }

}
