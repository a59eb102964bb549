package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The recording screen: front camera preview, landscape-only recording, and the camera flip. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** The device's back and front cameras, and the back camera's high-quality profile. */
    private static void supplyCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    @Test
    public void portraitShowsTheRotateWarningAndRecordsNothing() {
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        recorder.findViewById(R.id.buttonstart).performClick();

        assertEquals("Please keep landscape", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartsAndStopsRecordingAndReturnsTheFile() throws Exception {
        supplyCameras();
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        recorder.findViewById(R.id.buttonstart).performClick();
        ShadowMediaRecorder recording = shadowOf(recorder.mrec);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals("/sdcard/zzzz.3gp", recording.getOutputPath());

        // The file the camera would have written.
        File sdcard = new File("/sdcard");
        boolean madeSdcard = sdcard.mkdir();
        File video = new File(sdcard, "zzzz.3gp");
        assertTrue(video.createNewFile() || video.exists());
        try {
            recorder.findViewById(R.id.buttonstart).performClick();

            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
            assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
            assertEquals(video, shadowOf(recorder).getResultIntent().getSerializableExtra("file"));
            assertTrue(recorder.isFinishing());
        } finally {
            video.delete();
            if (madeSdcard) {
                sdcard.delete();
            }
        }
    }

    @Test
    public void theFlipControlSwitchesCameras() throws Exception {
        supplyCameras();
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        // A device's preview holder has a surface; Robolectric's has none.
        Field holder = EnregistrementVideoStackActivity.class.getDeclaredField("surfaceHolder");
        holder.setAccessible(true);
        holder.set(recorder, new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(false));
            }
        });

        recorder.findViewById(R.id.camerafliper).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        recorder.findViewById(R.id.camerafliper).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }
}
