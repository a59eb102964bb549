/*
 * Stand-in for the SDK's native engine behind ConverterBuilder and the conversion calls, which
 * can't be had: a Robolectric shadow that runs the SDK's own Java pipeline (ConverterBuilder,
 * then MediaConverter's steps) on a thread of its own, with no voice applied.
 */
package net.syravan.android.voicemodsdk.convert;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.syravan.android.voicemodsdk.SyravanSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ConverterBuilder.class, isInAndroidSdk = false)
public class ShadowConverterBuilder {

    private static final String[] STEPS = {"initDecoders", "initEncoders", "initMuxer", "process", "releaseResources"};

    /** True when the file begins with a RIFF....WAVE header. */
    @Implementation
    protected static boolean isWavFile(Uri uri) {
        byte[] header = new byte[12];
        try (FileInputStream in = new FileInputStream(uri.getPath())) {
            return in.read(header) == header.length
                    && new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    && new String(header, 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
        } catch (IOException e) {
            return false;
        }
    }

    public static void convert(final Uri source, final String voice, final SyravanSDK.ConvertListener listener,
                               final boolean isAudio) {
        setCancelTask(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String caller = isAudio ? "convertAudio: " : "convertVideo: ";
                Uri output = null;
                String message;
                try {
                    ConverterBuilder builder = new ConverterBuilder();
                    message = builder.prepare(source, voice, isAudio);
                    if (message == null && (Boolean) invoke(builder, "isWavSource")) {
                        message = caller + "Error: the stand-in engine converts no WAV source.\n";
                    }
                    if (message == null) {
                        MediaConverter converter = builder.build();
                        Field outputPath = ConverterBuilder.class.getDeclaredField("outputPath");
                        outputPath.setAccessible(true);
                        output = (Uri) outputPath.get(builder);
                        new File(output.getPath()).getParentFile().mkdirs();
                        for (int i = 0; message == null && i < STEPS.length; i++) {
                            message = (String) invoke(converter, STEPS[i]);
                        }
                    }
                    if (cancelTask().getBoolean(null)) {
                        message = caller + "The conversion was cancelled.\n";
                    }
                } catch (ReflectiveOperationException e) {
                    message = caller + "Error: " + e;
                }
                listener.onCompleted(message, message == null ? output : null);
            }
        }).start();
    }

    public static void cancel() {
        setCancelTask(true);
    }

    private static void setCancelTask(boolean cancel) {
        try {
            cancelTask().setBoolean(null, cancel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field cancelTask() throws NoSuchFieldException {
        Field field = MediaConverter.class.getDeclaredField("cancelTask");
        field.setAccessible(true);
        return field;
    }

    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
