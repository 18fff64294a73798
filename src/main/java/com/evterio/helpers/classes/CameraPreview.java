package com.evterio.helpers.classes;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evterio.interfaces.ICameraCallBack;

import java.io.IOException;

/**
 * Shows the (front) camera on a SurfaceView and takes the avatar picture. The activity must
 * implement ICameraCallBack: startPhotoTaken runs once the preview is visible, endPhotoTaken once
 * the picture is stored as "InRangeAvatar".
 */
public class CameraPreview implements SurfaceHolder.Callback, Camera.PictureCallback {

    private static final String AVATAR_FILE_KEY = "InRangeAvatar";

    private Activity activity;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean isSurfaceCreated;
    private boolean isPreviewing;

    /**
     * The camera may be null. It is then opened by showPreview.
     */
    public CameraPreview(Activity activity, Camera camera, SurfaceView surfaceView) {
        this.activity = activity;
        this.camera = camera;
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    /**
     * True from showPreview until the picture is stored or the surface goes away.
     */
    public boolean isPreviwing() {
        return isPreviewing;
    }

    /**
     * Opens the camera. The preview starts now if the surface exists, otherwise in surfaceCreated,
     * because a camera cannot draw on a surface that is not created yet.
     */
    public void showPreview() throws IOException {
        if (camera == null) {
            openCamera();
        }
        isPreviewing = true;
        if (isSurfaceCreated) {
            startCameraPreview();
        }
    }

    /**
     * Takes the picture. The preview stops by itself, and onPictureTaken stores the picture and
     * releases the camera.
     */
    public void stopPreview() {
        if (camera != null && isPreviewing) {
            camera.takePicture(null, null, this);
        } else {
            ((ICameraCallBack) activity).endPhotoTaken();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The JPEG bytes are stored as they are; MainActivity decodes them into the avatar.
        new DataStorageManager(activity, AVATAR_FILE_KEY, data).write();
        releaseCamera();
        ((ICameraCallBack) activity).endPhotoTaken();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        if (camera != null && isPreviewing) {
            try {
                startCameraPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is gone when the view is hidden or the activity stops, so a running preview
        // is abandoned and the camera freed for other apps.
        isSurfaceCreated = false;
        releaseCamera();
    }

    private void startCameraPreview() throws IOException {
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        ((ICameraCallBack) activity).startPhotoTaken();
    }

    /**
     * Opens the front camera if the device has one, otherwise the first camera, and turns preview
     * and picture upright for the screen, which is always portrait.
     */
    private void openCamera() {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);

        // The front preview is mirrored, so it turns the other way.
        boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        camera.setDisplayOrientation(isFront ? (360 - info.orientation) % 360 : info.orientation);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(info.orientation);
        camera.setParameters(parameters);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        isPreviewing = false;
    }
}
