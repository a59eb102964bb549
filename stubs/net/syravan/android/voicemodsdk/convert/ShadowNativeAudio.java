/*
 * Stand-in for the SDK's native engine behind NativeAudio, which can't be had: a Robolectric
 * shadow that keeps the application's context and passes the samples through with no voice.
 */
package net.syravan.android.voicemodsdk.convert;

import android.content.Context;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeAudio.class, isInAndroidSdk = false)
public class ShadowNativeAudio {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    @Implementation
    protected static Context getContext() {
        return context;
    }

    /** Copies the remaining bytes of input into output; neither buffer's position moves. */
    @Implementation
    protected static void processStereoBufferUnsafe(ByteBuffer input, ByteBuffer output, int remaining) {
        ByteBuffer samples = input.duplicate();
        samples.limit(samples.position() + remaining);
        output.duplicate().put(samples);
    }
}
