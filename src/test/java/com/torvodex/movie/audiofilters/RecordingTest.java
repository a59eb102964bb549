/*
 * Robolectric tests of the recording screen, EnregistrementVideoStackActivity. supplyCameras
 * registers a back camera with id 0 and a front camera with id 1, plus a high-quality profile for
 * camera 0. withSurface uses reflection to swap the activity's private holder for one that returns
 * a real Surface. ShadowUnpreparedRecorder makes MediaRecorder.prepare throw. The tests cover the
 * portrait refusal, a landscape start-and-stop that returns the file, a failed prepare, surface
 * loss and recovery, leaving while recording, and the camera flip. The "land" qualifier puts the
 * activity in a landscape configuration.
 */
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
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
        // Id 1 equals CAMERA_FACING_FRONT, which is why the tests can compare the last opened id
        // with that constant.
        ShadowCamera.addCameraInfo(1, front);
        // Arguments in order: 30 s duration, quality, 3GP container, H.264 at 2 Mbps and 30 fps,
        // 1280x720, then AAC at 96 kbps, 44.1 kHz, one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** A device's preview holder has a surface; Robolectric's has none. */
    private static SurfaceHolder withSurface(EnregistrementVideoStackActivity recorder) throws Exception {
        // Each call returns a new Surface over a detached SurfaceTexture.
        SurfaceHolder surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(false));
            }
        };
        // The field is private, so it is set by reflection.
        Field holder = EnregistrementVideoStackActivity.class.getDeclaredField("surfaceHolder");
        holder.setAccessible(true);
        holder.set(recorder, surfaceHolder);
        return surfaceHolder;
    }

    /** A device whose recorder can't prepare, e.g. with its storage unavailable. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnpreparedRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("storage unavailable");
        }
    }

    @Test
    public void portraitShowsTheRotateWarningAndRecordsNothing() {
        // Default configuration is portrait, and no cameras are supplied in this test.
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The warning dialog shows as soon as the screen is set up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        recorder.findViewById(R.id.buttonstart).performClick();

        // The first start click only shows a toast; the screen stays open.
        assertEquals("Please keep landscape", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartsAndStopsRecordingAndReturnsTheFile() throws Exception {
        supplyCameras();
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        recorder.findViewById(R.id.buttonstart).performClick();
        // Reads the recorder the activity keeps in its mrec field.
        ShadowMediaRecorder recording = shadowOf(recorder.mrec);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        // The output path is fixed, whatever the camera.
        assertEquals("/sdcard/zzzz.3gp", recording.getOutputPath());

        // The file the camera would have written.
        File sdcard = new File("/sdcard");
        // mkdir returns false when /sdcard already exists; the flag makes cleanup remove only a
        // folder this test created.
        boolean madeSdcard = sdcard.mkdir();
        File video = new File(sdcard, "zzzz.3gp");
        // createNewFile returns false for an existing file; either way the file is present.
        assertTrue(video.createNewFile() || video.exists());
        try {
            // The second click stops and releases the recorder.
            recorder.findViewById(R.id.buttonstart).performClick();

            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
            assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
            // File.equals compares paths, so the returned file must point at the same path.
            assertEquals(video, shadowOf(recorder).getResultIntent().getSerializableExtra("file"));
            assertTrue(recorder.isFinishing());
        } finally {
            // Cleanup runs even when an assertion fails, so no files are left behind for other
            // tests.
            video.delete();
            if (madeSdcard) {
                sdcard.delete();
            }
        }
    }

    @Test
    @Config(qualifiers = "land", shadows = ShadowUnpreparedRecorder.class)
    public void aRecorderThatCannotPrepareOffersTheStartAgain() {
        supplyCameras();
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        View start = recorder.findViewById(R.id.buttonstart);
        start.performClick();

        // After prepare fails, the flag is true and the button shows its start image again, so the
        // user can retry.
        assertTrue(recorder.flag);
        assertEquals(R.drawable.videostart, shadowOf(start.getBackground()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "land")
    public void returningReopensTheCameraAndLeavingEndsTheRecording() throws Exception {
        supplyCameras();
        ActivityController<EnregistrementVideoStackActivity> screen = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup();
        EnregistrementVideoStackActivity recorder = screen.get();
        SurfaceHolder holder = withSurface(recorder);
        // What the system calls as the screen goes to the background and comes back.
        recorder.surfaceDestroyed(holder);
        recorder.surfaceCreated(holder);
        // The camera is private; after the surface comes back, it must be open again and
        // previewing.
        Field camera = EnregistrementVideoStackActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        assertFalse(shadowOf((Camera) camera.get(recorder)).isReleased());
        assertTrue(shadowOf((Camera) camera.get(recorder)).isPreviewing());

        recorder.findViewById(R.id.buttonstart).performClick();
        MediaRecorder recording = recorder.mrec;
        // Leaving mid-recording must release the recorder that was recording.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recording).getState());
    }

    @Test
    public void theFlipControlSwitchesCameras() throws Exception {
        supplyCameras();
        EnregistrementVideoStackActivity recorder = Robolectric.buildActivity(EnregistrementVideoStackActivity.class).setup().get();
        withSurface(recorder);

        // The first flip opens the back camera, id 0, and the second returns to the front camera,
        // id 1.
        recorder.findViewById(R.id.camerafliper).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        recorder.findViewById(R.id.camerafliper).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }
}
