/*
 * Records a camera video to one fixed file and returns that file to the caller. onCreate opens the
 * camera, registers the activity as surface callback and wires the record button. The flag field
 * makes that button alternate between startRecording and a stop branch, which returns the file as
 * the "file" extra or gives RESULT_CANCELED. The surface callbacks start the preview, free the
 * camera when the surface goes and reopen it when it comes back, and the flip button swaps cameras
 * through refreshCameraForCameraShift. Recording starts only in landscape; in portrait a
 * non-cancelable rotate prompt appears.
 */
package com.torvodex.movie.audiofilters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class EnregistrementVideoStackActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    AnalyticsClass ac;


    /**
     * Recorder for the current take; startRecording replaces it, while the stop branch and
     * releaseMediaRecorder set it to null, which onDestroy and startRecording check before
     * releasing.
     */
    public MediaRecorder mrec = new MediaRecorder();
    File video;

    private Camera mCamera;


    private Button startRecording = null;

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * True while idle, so the next press starts a take; false while a take runs, so the next press
     * stops it.
     */
    boolean flag;
    File outputfile;

    /**
     * True selects the camera opened with CAMERA_FACING_FRONT as its id, false the default camera
     * from Camera.open(); surfaceCreated reopens whichever this names.
     */
    boolean fliper = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main2);
            getSupportActionBar().hide();
            ac = new AnalyticsClass(this);
            ac.sendScreenAnalytics(this, "my recording activity called");


            surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
            surfaceHolder = surfaceView.getHolder();

            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            flag = true;

            Log.i(null, "Video starting");

            startRecording = (Button) findViewById(R.id.buttonstart);


            // Opened before the surface exists, so surfaceCreated finds a camera and only attaches
            // the preview to it.
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

            // Portrait rotates the preview by 90 degrees; landscape keeps the default orientation
            // of 0.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
            }


            startRecording.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EnregistrementVideoStackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (flag) {
                            try {
                                ac.sendEventAnalytics("recording", "started");

                                flag = false;
                                startRecording.setBackgroundResource(R.drawable.videostop);
                                // If prepare fails, startRecording sets flag back to true and
                                // restores the start image, undoing the two lines above.
                                startRecording();

                            } catch (Exception ex) {
                                Log.i(null, "Problem Start" + ex.getMessage());
                                mrec.release();
                            }
                        } else {
                            try {
                                ac.sendEventAnalytics("recording", "stoped");
                                flag = true;
                                // stop finishes writing the file before release; setting mrec to
                                // null keeps onDestroy from releasing it again.
                                mrec.stop();
                                mrec.release();
                                mrec = null;

                                startRecording.setBackgroundResource(R.drawable.videostart);
                                outputfile = new File("/sdcard/zzzz.3gp");
                                // The file is returned only if it exists after stopping; otherwise
                                // the caller gets RESULT_CANCELED with an empty intent.
                                if (outputfile.exists()) {


                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("file", outputfile);
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } else {
                                    Intent returnIntent = new Intent();
                                    setResult(RESULT_CANCELED, returnIntent);
                                    finish();
                                }


                            } catch (Exception e) {

                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Unable to get Video", Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), "in recording in exceprion", Toast.LENGTH_LONG).show();
                                // When stopping fails, the user is sent to MainActivity instead of
                                // a result going back to the caller; the Error branch below does
                                // the same.
                                Intent intent = new Intent(EnregistrementVideoStackActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            } catch (Error e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Unable to get Video", Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), "in recording error", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(EnregistrementVideoStackActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }

                    else if(EnregistrementVideoStackActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        Toast.makeText(getApplicationContext(),"Please keep landscape",Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        findViewById(R.id.camerafliper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.sendEventAnalytics("camera fliper", "called");
                camerafilper();
            }
        });


        // Opening in portrait shows the rotate prompt; landscape goes straight to the preview.
        if  (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            dialoginflateCall();
        }

    }


    protected void startRecording() throws IOException {

        try {
            // Frees the recorder left from an earlier take, so only one recorder holds the camera.
            if (mrec != null) {
                mrec.release();
            }
            mrec = new MediaRecorder();
            // The camera has to be unlocked before the recorder can use it; releaseMediaRecorder
            // locks it again.
            mCamera.unlock();
            mrec.setCamera(mCamera);
            mrec.setPreviewDisplay(surfaceHolder.getSurface());
            mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mrec.setAudioSource(MediaRecorder.AudioSource.DEFAULT);


            mrec.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Log.i("***error", "Error: " + what + ", " + extra);
                }
            });
            // QUALITY_HIGH applies the device's highest camcorder profile, which sets output
            // format, encoders, bit rates and frame size in one call. It has to come after the
            // sources are set.
            CamcorderProfile profilek = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            mrec.setProfile(profilek);


            mrec.setPreviewDisplay(surfaceHolder.getSurface());
            String fileName = System.currentTimeMillis() + ".3gp";

            outputfile = new File("/sdcard/zzzz.3gp");

            // Every take overwrites this same file, which the stop branch in onCreate checks.
            mrec.setOutputFile("/sdcard/zzzz.3gp");

            try {
                // On a failed prepare the recorder is freed and the camera locked again, so start
                // is never reached.
                mrec.prepare();
            } catch (IllegalStateException | IOException e) {
                releaseMediaRecorder();
                // Nothing records, so the button offers the start again.
                flag = true;
                startRecording.setBackgroundResource(R.drawable.videostart);
                return;
            }
            mrec.start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    protected void stopRecording() {
        mrec.stop();
        mrec.release();
        mCamera.release();
        try {
            releaseMediaRecorder();
            releaseCamera();
        } catch (Exception e) {

        } catch (Error e) {

        }
    }


    /**
     * Clears and frees the recorder, then locks the camera again so the activity regains it after
     * startRecording unlocked it; does nothing when no recorder exists.
     */
    private void releaseMediaRecorder() {
        if (mrec != null) {
            mrec.reset();   // clear recorder configuration
            mrec.release(); // release the recorder object
            mrec = null;
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            // The null is what tells surfaceCreated and refreshCameraForCameraShift that no camera
            // is open.
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Ignores the new width and height and always takes the first entry of the camera's
            // supported preview sizes; any failure, including no open camera, is only printed.
            Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        try {
            // surfaceDestroyed released the camera: the one in use opens again.
            if (mCamera == null) {
                refreshCameraForCameraShift(fliper);
            }
            // If reopening failed the field is still null, and the activity closes with a toast.
            if (mCamera != null) {
                try {
                    mCamera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Camera not available!",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        try {
            // Runs each time the surface goes away, such as when the activity leaves the screen;
            // surfaceCreated opens the camera again.
            mCamera.stopPreview();
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();

        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles fliper and reopens the camera it now names; starting from true, one press opens the
     * Camera.open() default and a second press goes back to the CAMERA_FACING_FRONT id.
     */
    public void camerafilper() {
        if (fliper) {
            fliper = false;
            refreshCameraForCameraShift(fliper);

        } else {
            fliper = true;
            refreshCameraForCameraShift(fliper);
        }
    }

    /**
     * The parameter shadows the field of the same name, so callers pass the choice to open.
     */
    void refreshCameraForCameraShift(Boolean fliper) {

        // With no surface there is nowhere to show a preview, so the current camera is kept.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // With no open camera stopPreview throws; that is ignored, as the field is already null.
        try {
            mCamera.stopPreview();
            releaseCamera();
        } catch (Exception e) {

        }

        if (fliper) {

            try {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } catch (RuntimeException e) {
                System.err.println(e);
                return;
            }
        } else {


            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                System.err.println(e);
                return;
            }
        }

        Camera.Parameters param;
        param = mCamera.getParameters();
        mCamera.setParameters(param);
        // Each newly opened camera starts at the default orientation, so portrait needs the 90
        // degree rotation again.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCamera.setDisplayOrientation(90);
        }

        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
            return;
        }
    }


    @Override
    protected void onDestroy() {
        // A recording still running as the screen goes away ends with it.
        if (mrec != null) {
            mrec.release();
        }
        super.onDestroy();
    }

    /**
     * Shows the rotatelayputwarning layout in a full-screen dialog that cannot be cancelled. It
     * always returns null, as the one-slot array is never filled.
     */
    private String dialoginflateCall() {

        String strPermission[]=new String[1];

        Context context1 = getBaseContext();
        LinearLayout layputnew = new LinearLayout(context1);
        layputnew.setOrientation(LinearLayout.VERTICAL);
        layputnew.setGravity(Gravity.CENTER);
        layputnew.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View promptsView = inflater.inflate(R.layout.rotatelayputwarning, null);




        alert.setView(promptsView);


        android.support.v7.app.AlertDialog dialog = alert.create();
        dialog.setCancelable(false);

        dialog.show();


        return strPermission[0];
    }

    public void libcal(){


    }



}
