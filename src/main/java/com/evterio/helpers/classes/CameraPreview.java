package com.evterio.helpers.classes;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evterio.interfaces.ICameraCallBack;

import java.io.IOException;
import java.util.List;

/**
 * Shows the (front) camera on a SurfaceView and takes the avatar picture. The activity must
 * implement ICameraCallBack: startPhotoTaken runs once the preview is visible, endPhotoTaken once
 * the picture is stored as "InRangeAvatar".
 */
public class CameraPreview implements SurfaceHolder.Callback, Camera.PictureCallback {

    private static final String AVATAR_FILE_KEY = "InRangeAvatar";

    private Activity activity;
    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private boolean isSurfaceCreated;
    private boolean isPreviewing;

    /**
     * The camera may be null. It is then opened by showPreview.
     */
    public CameraPreview(Activity activity, Camera camera, SurfaceView surfaceView) {
        this.activity = activity;
        this.camera = camera;
        this.surfaceView = surfaceView;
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
     * Opens the front camera if the device has one, otherwise the first camera.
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
        setCameraParameters(info);
    }

    /**
     * Turns preview and picture upright for the current screen rotation, and picks the smallest
     * picture size that still covers the preview, as the picture only becomes a small avatar.
     */
    private void setCameraParameters(Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int pictureRotation;
        int previewRotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            pictureRotation = (info.orientation + degrees) % 360;
            // The front preview is mirrored, so it turns the other way.
            previewRotation = (360 - pictureRotation) % 360;
        } else {
            pictureRotation = (info.orientation - degrees + 360) % 360;
            previewRotation = pictureRotation;
        }
        camera.setDisplayOrientation(previewRotation);

        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(pictureRotation);

        Camera.Size pictureSize = null;
        int previewSide = Math.max(surfaceView.getWidth(), surfaceView.getHeight());
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        for (Camera.Size size : sizes) {
            if (Math.max(size.width, size.height) >= previewSide
                    && (pictureSize == null || size.width * size.height < pictureSize.width * pictureSize.height)) {
                pictureSize = size;
            }
        }
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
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
