/*
 * Checks that tapping the drawer avatar, once the camera permissions are granted, opens the
 * front-camera preview, counts down, then stores and shows the photo. Two cameras are registered
 * so that the choice of the front one can be checked by its id. The test calls the preview's
 * surface callbacks itself and moves the main looper by hand to step through the count-down. A
 * second tap shows that the granted permissions are not asked for again.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.evterio.helpers.classes.DataStorageManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** The avatar picture, taken with the front camera from the drawer. */
public class AvatarPhotoTest extends AppTestCase {
    @Test
    public void tapAvatarCountDownAndShowThePicture() throws Exception {
        // Back camera at id 0 and front at id 1, so seeing id 1 opened shows that the front one
        // was chosen.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Screens.setUpTypeOneUser();
        Activity home = Screens.launch();
        ImageView avatar = home.findViewById(R.id.user_logo);
        View preview = home.findViewById(R.id.surfaceview_preview);
        Object placeholder = avatar.getDrawable();

        avatar.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        // The permissions are granted on the application and answered as granted, one result for
        // each of the three requested permissions.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, preview.getVisibility());
        surfaceAppears(preview);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // After 1 s the count-down shows a number image but no photo is stored yet; after 3 s more
        // the photo is stored as bytes under "InRangeAvatar".
        idle(1000);
        assertNotNull(((ImageView) home.findViewById(R.id.photo_count_down_number)).getDrawable());
        assertNull(new DataStorageManager(home, "InRangeAvatar").read());
        idle(3000);
        assertTrue(new DataStorageManager(home, "InRangeAvatar").read() instanceof byte[]);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // The placeholder drawable is replaced by a bitmap of the photo, and the preview is hidden
        // again.
        assertNotSame(placeholder, avatar.getDrawable());
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.INVISIBLE, preview.getVisibility());

        avatar.performClick();
        // The last permission request is still the first one: with the permissions held, the tap
        // goes straight to the preview.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The system creates the preview's surface once the view is shown. */
    private static void surfaceAppears(View preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Advances only the main looper's clock, which is what drives the count-down.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
