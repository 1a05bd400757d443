/*
 * Shows a live camera preview and, when the capture button is pressed, takes one picture. The
 * picture is scaled to the width and height passed in the launching Intent, 800x600 by default,
 * then rotated to match the display. It is written as a JPEG under fileName in the app's files
 * directory, and the activity finishes with RESULT_OK. The camera is opened in onCreate, released
 * in onPause and reopened in onResume, and a null mCamera marks the released state. The picture
 * callback releases the camera before processing, so onPause then finds nothing to release.
 */
package com.belremex.bdood.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.com.pakcharkh.bdood.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Camera_capture extends Activity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera mCamera;
    private Button capture_image;
    /**
     * Degrees used both for the preview orientation and for the saved bitmap; computed once in
     * onCreate from the display rotation.
     */
    private int rotation = 0;
    private String fileName;
    /**
     * Target size of the saved picture before it is rotated; replaced by the "width" and "height"
     * extras when present.
     */
    int width = 800;
    int height = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        // Extras are read straight from the Intent, so the launching Intent needs an extras
        // bundle; each key is optional, but fileName has no default and names the output file in
        // saveProfPic.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("width"))
            width = extras.getInt("width");
        if (extras.containsKey("height"))
            height = extras.getInt("height");
        if (extras.containsKey("fileName"))
            fileName = extras.getString("fileName");

        //Capture button
        capture_image = (Button) findViewById(R.id.capture_image);
        capture_image.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 capture();

                                             }
                                         }
        );
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        try {
            // Camera.open() with no argument opens the first back-facing camera.
            mCamera = Camera.open();//you can use open(int) to use different cameras
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            // ROTATION_0 gives 90, ROTATION_90 gives 0 and ROTATION_270 gives 180; ROTATION_180
            // matches no branch and keeps the initial 0.
            if( getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0) // Portrait
                rotation = 90;
            else if( getWindowManager().getDefaultDisplay().getRotation() ==  Surface.ROTATION_90) // Landscape
                rotation = 0;
            else if( getWindowManager().getDefaultDisplay().getRotation() ==  Surface.ROTATION_270) // Landscape
                rotation = 180;

            mCamera.setDisplayOrientation(rotation);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void capture() {
        Log.i("tag", "capture");
        // one picture at a time: the button comes back when onResume opens the camera again
        capture_image.setEnabled(false);
        // Only the JPEG callback is given, with the shutter and raw callbacks null, so data below
        // holds the JPEG bytes.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }

                Intent intent = new Intent();

                // scale and rotate the picture, then store it under fileName
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Scaling happens before rotating, so with the defaults an 800x600 bitmap is made
                // first and a 90-degree rotation then turns it into 600x800; false skips filtering
                // while scaling.
                Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                Matrix m = new Matrix();
                m.postRotate(rotation);
                // The matrix applies the rotation, and true filters the rotated pixels.
                Bitmap rotatedImage = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), m, true);
                // The write finishes before setResult, and a failed write is only logged, so
                // RESULT_OK is returned either way.
                saveProfPic(rotatedImage);
                //this statement indicates everything is ok
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("Surface Changed", "format   ==   " + format + ",   width  ===  " + width + ", height   ===    " + height);

        try {
            // Points the preview at the surface again and restarts it whenever the surface's size
            // or format changes.
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("Surface Created", "");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("Surface Destroyed", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera onPause released is opened again, for the surface that comes back.
        if (mCamera == null) {
            mCamera = Camera.open();
            // Reuses the angle computed in onCreate; the display rotation is not checked again on
            // resume.
            mCamera.setDisplayOrientation(rotation);
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
            capture_image.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released when the activity pauses so other apps can open it, and
        // onResume opens it again. mCamera is null meanwhile, which the picture callback checks.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    void saveProfPic(Bitmap b) {
        // The file goes into the app's private files directory and replaces any file of the same
        // name; quality 100 is the highest JPEG setting.
        String FileLoc = getApplicationContext().getFilesDir().toString();
        File file = new File(FileLoc, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
