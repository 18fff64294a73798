/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into frame_container
 * and start the matching data sync, and an avatar area that can switch to a live camera preview
 * with a drawn countdown. onCreate wires everything in a fixed order: broadcast receivers for
 * sync, network, headset-plug and USB meter events, an EventBus subscription, and a repeating
 * timer that rebuilds the Home fragment. The selected drawer item is kept both in
 * selectedMenuIndex and in StaticData, and the back key and the refresh paths read them to tell
 * whether Home is showing. onDestroy undoes the registrations and then ends the process.
 */
package com.evterio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.App;
import com.evterio.R;
import com.evterio.fragments.HomeFragment;
import com.evterio.fragments.LogFragment;
import com.evterio.fragments.MyActivitiesFragment;
import com.evterio.fragments.MyFoodDrinkFragment;
import com.evterio.fragments.SettingsFragment;
import com.evterio.helpers.classes.CameraPreview;
import com.evterio.helpers.classes.Const;
import com.evterio.helpers.classes.DataStorageManager;
import com.evterio.helpers.classes.DisplayChecker;
import com.evterio.helpers.classes.IntentTransitionAnimation;
import com.evterio.helpers.classes.PermissionUtil;
import com.evterio.helpers.classes.ScreenOrientationLogic;
import com.evterio.helpers.classes.StaticData;
import com.evterio.helpers.viewcomponents.MyTextView;
import com.evterio.helpers.viewcomponents.ToastManager;
import com.evterio.interfaces.ICameraCallBack;
import com.evterio.managers.FontTypeManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.managers.WizardErrorManager;
import com.evterio.measurementshare.logic.MeasurementShareManager;
import com.evterio.ormmodels.UserModel;
import com.evterio.receivers.NetworkStateReceiver;
import com.evterio.receivers.SynchronizationReceiver;
import com.evterio.smartmeter.MessageEvent;
import com.evterio.smartmeter.Micro2in1Receiver;
import com.evterio.smartmeter.MicroMeterActivity;
import com.evterio.smartmeter.Smart2in1Receiver;
import com.evterio.smartmeter.SmartDeviceGlucoseReaderActivity;
import com.evterio.synchronization.mainentrypoint.SyncGeneralManager;
import com.evterio.synchronization.views.AuthProviderSelectActivity;
import com.evterio.wizard.EnterGlucoseLevelWizardActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ICameraCallBack: startPhotoTaken runs the countdown animations and endPhotoTaken
 * restores the avatar view.
 */
public class MainActivity extends ActionBarActivity implements ICameraCallBack {

    /**
     * Request code for the measurement screens; onActivityResult uses it to react to a canceled
     * measurement.
     */
    private static final int REQUEST_CODE_REFRESH_LAST_LOG = 101;
    /**
     * Request code for the sign-in screen; its result turns the user's sync flag on or off.
     */
    private static final int REQUEST_CODE_SYNC_AUTH = 102;

    /**
     * Permission request codes; onRequestPermissionsResult dispatches on them and records each
     * answer through PermissionUtil.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 5000;
    private static final int REQUEST_CODE_AUDIO_PERMISSION = 5001;

    /**
     * Drawer item view ids double as screen identifiers, so the id of a clicked drawer view can be
     * compared and switched on directly.
     */
    private static final int HOME_VIEW = R.id.drawer_measure;
    private static final int LOG_VIEW = R.id.drawer_log;
    private static final int MY_FOOD_VIEW = R.id.drawer_food;
    private static final int MY_ACTIVITIES_VIEW = R.id.drawer_activity;
    private static final int SETTINGS_VIEW = R.id.drawer_settings;

    /**
     * The fragment most recently built by displayViewFromMenuItem; null when the id matched no
     * drawer item.
     */
    private Fragment fragment = null;
    private CameraPreview cameraPreview;
    private DrawerLayout mDrawerLayout;
    private LinearLayout left_drawer;
    private Handler handler;
    private SurfaceView surfaceView;
    private ImageView userImage;
    private ImageView photoCountDown;
    private ImageView photoCountDownNumber;
    private TextView tvHomeMenuItem;
    private Camera camera;
    /**
     * Set by the first back press on Home and cleared 2 seconds later; a second press while it is
     * set leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Labels drawn by the number countdown, indexed by numberCounter; the empty last entry draws
     * no digit.
     */
    private String[] numbers = {"3", "2", "1", ""};

    /**
     * photoCounter is the countdown circle's radius in pixels and numberCounter indexes numbers;
     * both are reset before each preview and each countdown.
     */
    private int photoCounter = 0;
    private int numberCounter = 0;

    /**
     * Repeating Home refresh timer; startUpdateTimer toggles it between null and running.
     */
    private Timer statsTimer = null;

    private SynchronizationReceiver myReceiver;
    private NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // activity must be set before startUpdateTimer and before any warning toast that passes
        // it.
        activity = this;
        App.getInstance().setMainActivity(this);
        setSyncBroadcastReceiver();

        // Order matters: setContentView must come before init's findViewById calls, and init must
        // run before setUserProfileData and setLeftDrawerWidth, which use the views it looks up,
        // and before EventBus registration, since onMessageEvent posts through handler.
        setHomeFragment(savedInstanceState);
        setUserData();
        init();
        setUserProfileData();
        setSmart2in1Receiver();
        setMicro2in1Receiver();
        setLeftDrawerWidth();

        startUpdateTimer();
        requestPermissions();
        EventBus.getDefault().register(this);
        // Micro2in1Receiver starts this screen with RUN_MICRO_DEVICE when its meter is attached
        // away from Home; the meter screen then opens as from the new-measurement button.
        if (savedInstanceState == null && getIntent().getBooleanExtra(Micro2in1Receiver.RUN_MICRO_DEVICE, false)) {
            onClickAddMeasure(null);
        }
    }

    /**
     * Requests the audio permissions if the user has neither allowed nor denied them yet.
     */
    private void requestPermissions() {
        // Runtime prompts run only on API 16 and above, and only when PermissionUtil has recorded
        // neither a grant nor a denial, so a recorded denial suppresses the prompt on later
        // launches.
        if(Build.VERSION.SDK_INT >= 16) {
            if(!PermissionUtil.isAudioPermissionAllowed(this) && !PermissionUtil.isAudioPermissionDenied(this))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, REQUEST_CODE_AUDIO_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the first grant result decides each case: CAMERA for the camera request,
        // RECORD_AUDIO for the audio request. A camera grant opens the preview at once, and every
        // answer is stored so the prompt is not repeated.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.allowCameraPermission(this);
                    showCamera();
                } else {
                    PermissionUtil.deniedCameraPermission(this);
                }
                break;
            case REQUEST_CODE_AUDIO_PERMISSION:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.allowAudioPermission(this);
                } else {
                    PermissionUtil.deniedAudioPermission(this);
                }
                break;
            default:
                break;
        }
    }

    private void setSyncBroadcastReceiver() {
        // Listens for the app-defined com.evterio.sync broadcast; this receiver and the network
        // one are unregistered in onDestroy.
        myReceiver = new SynchronizationReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evterio.sync");
        registerReceiver(myReceiver, intentFilter);
        // Logbook shares stored while offline are sent once the network is back.
        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void startSyncAllData() {
        // Builds a fresh manager on the application context for each call and starts a full
        // synchronization.
        final SyncGeneralManager syncManager = new SyncGeneralManager(
                getApplicationContext());
        syncManager.startSynchronization();
    }

    private void setSmart2in1Receiver() {
        // Headset-plug broadcasts reach Smart2in1Receiver; it is unregistered in
        // unregisterReceivers.
        smartReceiver = new Smart2in1Receiver();
        registerReceiver(smartReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
    }

    private void setMicro2in1Receiver() {
        micro2in1Receiver = new Micro2in1Receiver();
        // The micro meter receiver hears the app's own USB permission action as well as device
        // attach and detach.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        registerReceiver(micro2in1Receiver, filter);
    }

    private void setHomeFragment(Bundle savedInstanceState) {
        // Only a fresh start installs Home, marks it selected and starts a full sync; on
        // recreation the fragment manager restores the previous fragment and selectedMenuIndex
        // keeps its default of 0, so the next back press switches to Home.
        if (savedInstanceState == null) {
            replaceFragment(new HomeFragment());
            StaticData.setDrawerItemSelected(R.id.drawer_measure);
            selectedMenuIndex = R.id.drawer_measure;
            startSyncAllData();
        }

    }

    private void setUserData() {
        UserManager userMgr = new UserManager();
        // Caches the stored user in StaticData.
        UserModel userModel = userMgr.get(getApplicationContext());
        StaticData.setUserData(userModel);
    }

    private void setLeftDrawerWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getWidth returns the width in pixels.
        int width = display.getWidth();

        android.view.ViewGroup.LayoutParams params = left_drawer
                .getLayoutParams();
        boolean isTablet = new DisplayChecker().isTablet(this);
        boolean isLandscapeOrientation = new ScreenOrientationLogic(this)
                .isLandscapeOrientation();

        // Drawer width is a share of screen width: 70% by default, 30% on a landscape tablet, 45%
        // on a portrait tablet. For example 1080 px gives 756 on a phone, 1280 px gives 384 on a
        // landscape tablet, 800 px gives 360 on a portrait tablet. Multiplying before dividing
        // truncates only the final result.
        params.width = 70 * width / 100;

        // Both operands are plain booleans, so the single & gives the same result as &&.
        if (isTablet & isLandscapeOrientation) {
            params.width = 30 * width / 100;
        } else if (isLandscapeOrientation == false & isTablet) {
            params.width = 45 * width / 100;
        }

        left_drawer.setLayoutParams(params);
    }

    private void setUserProfileData() {
        // The avatar is a byte array stored under the key InRangeAvatar; with nothing stored, the
        // avatar area keeps its current state.
        byte[] imageByte = (byte[]) new DataStorageManager(getBaseContext(), "InRangeAvatar").read();

        if (imageByte != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

            // A mutable ARGB_8888 copy is made, and only when that copy is non-null does the
            // avatar image replace the camera surface.
            Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);

            if (mutableBitmap != null) {
                userImage.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.INVISIBLE);
                userImage.setImageBitmap(bmp);
            }
        }
    }

    private void init() {
        // Applies the screen orientation chosen by DisplayChecker before the views are looked up.
        new DisplayChecker().setScreenOrientation(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);

        // Created on the UI thread, so runnables posted through it run there;
        // replaceFragmentWithDelay and onMessageEvent rely on this.
        handler = new Handler();

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview_preview);
        userImage = (ImageView) findViewById(R.id.user_logo);
        photoCountDown = (ImageView) findViewById(R.id.photo_count_down_circle);
        photoCountDownNumber = (ImageView) findViewById(R.id.photo_count_down_number);
        // The Home drawer item, hidden while the camera preview runs and shown again when it ends
        // or fails.
        tvHomeMenuItem = (MyTextView) findViewById(R.id.drawer_measure);

        // Built once here; showCamera rebuilds it only if it is null.
        cameraPreview = new CameraPreview(MainActivity.this, camera,
                surfaceView);
    }

    public void showHideLeftDrawer() {
        // Toggles the drawer: closes it when any part is visible, otherwise opens it.
        if (mDrawerLayout.isDrawerVisible(left_drawer)) {
            closeDrawer();
        } else {
            mDrawerLayout.openDrawer(left_drawer);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Title changes are ignored.
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(left_drawer);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back on any screen other than Home returns to Home instead of leaving. On Home, the
        // first press shows a toast and arms doubleBackToExitPressedOnce for 2000 ms; a second
        // press within that window runs the default back handling, which finishes the activity.
        if (selectedMenuIndex != HOME_VIEW) {
            selectedMenuIndex = HOME_VIEW;
            displayViewFromMenuItem(HOME_VIEW);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                new ToastManager().showToast(getBaseContext(), "Press again to exit");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Immediate replacement used when Home is installed at creation, before any state can have
        // been saved; the delayed paths use commitAllowingStateLoss instead.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit();
    }

    public void onClickAddMeasure(View v) {
        Class<?> classType = EnterGlucoseLevelWizardActivity.class;

        // An attached USB meter takes precedence over an inserted smart device; with neither, the
        // manual entry wizard opens.
        if (App.getInstance().isMicroUsbAttached()) {
            classType = MicroMeterActivity.class;
        }
        else if (App.getInstance().isSmartDeviceInserted()) {
            classType = SmartDeviceGlucoseReaderActivity.class;
        }

        Intent measure = new Intent(this, classType);
        // CLEAR_TOP brings back an instance already in the task, closing the activities above it;
        // NO_ANIMATION suppresses the default transition so the right-to-left animation set just
        // after is the one seen.
        measure.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(measure, REQUEST_CODE_REFRESH_LAST_LOG);
        new IntentTransitionAnimation(this).rightToLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_REFRESH_LAST_LOG) {
            // Only the measurement screens' RESULT_MEASURE_CANCELED code shows the warning and
            // clears the pending wizard error; other result codes do nothing here.
            if (resultCode != RESULT_OK && resultCode == Const.RESULT_MEASURE_CANCELED) {

                new ToastManager().showWarningInfo(activity, "Sorry, something went wrong. Please try again.");
                new WizardErrorManager(activity).cancelError();
            }
        } else if (requestCode == REQUEST_CODE_SYNC_AUTH) {
            // OK turns sync on and RESULT_CANCELED turns it off; any other code leaves the flag as
            // it was.
            if (resultCode == RESULT_OK) {
                new UserManager().setSyncFlag(getBaseContext(), true);
            } else if (resultCode == RESULT_CANCELED) {
                new UserManager().setSyncFlag(getBaseContext(), false);
            }
        }
    }

    @SuppressWarnings("unused")
    private void refreshHomeScreenAfterMeasureAdded() {
        final Bundle b = new Bundle();
        b.putBoolean("showAnimation", true);

        final HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(b);

        replaceFragment(homeFragment);
    }

    @SuppressWarnings("unused")
    private void notifyUserToSignIn() {
        final boolean isSyncOn = new UserManager().isSyncOn(getBaseContext());

        if (!isSyncOn) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final long countOfMeasurements = new MeasureManager()
                            .getCount(getBaseContext());

                    if ((countOfMeasurements == 3L)
                            || (countOfMeasurements == 12L)) {
                        alertUserToSignIn();
                    }
                }
            }, 800);

        }
    }

    @SuppressWarnings("unused")
    private void alertUserToSignIn() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sign_in))
                .setMessage("Safe your data and sign in with google account")
                .setPositiveButton("Sign in",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startAuthProviderSelectActivity();
                            }
                        })
                .setNegativeButton("Not now",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
    }

    @SuppressWarnings("unused")
    private void startAuthProviderSelectActivity() {
        Intent i = new Intent(this, AuthProviderSelectActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, REQUEST_CODE_SYNC_AUTH);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the two device receivers, empties the cache, then kills the process, so nothing
     * after this call runs; onDestroy calls it last.
     */
    public void unregisterReceivers() {
        unregisterReceiver(smartReceiver);
        unregisterReceiver(micro2in1Receiver);

        clearApplicationCache(null);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void clearApplicationCache(File dir) {
        // A null dir means start at the app's cache directory; recursive calls pass each
        // subdirectory instead.
        if (dir == null) {
            dir = getCacheDir();
        }

        if (dir == null) {
            return;
        }

        File[] children = dir.listFiles();

        try {
            // Remove Session Cookies.
            CookieManager cookieManager = CookieManager.getInstance();
            // Session cookies are removed on every call, including each recursive one.
            cookieManager.removeSessionCookie();

            // Files are deleted while directories are descended into; the directories themselves
            // stay in place. Any exception ends the walk quietly.
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    clearApplicationCache(children[i]);
                } else {
                    children[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // EventBus is unregistered first so no event reaches an activity that is being destroyed.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        // The camera is released, the share service stopped and the sync and network receivers
        // removed before unregisterReceivers, which must stay last because it ends the process.
        releaseCamera();
        stopShareMeasurementService();
        unregisterReceiver(myReceiver);
        unregisterReceiver(networkStateReceiver);

        App.getInstance().flushMixPanel();
        unregisterReceivers();
    }

    private void stopShareMeasurementService() {
        new MeasurementShareManager().stopShareLogService(this);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void onClickLeftMenuItem(View view) {
        // A drawer item's view id feeds straight into displayViewFromMenuItem.
        displayViewFromMenuItem(view.getId());
    }

    private void displayViewFromMenuItem(int viewId) {
        // selectedMenuIndex takes the id even when it matches no item, while StaticData is updated
        // only for a matching item.
        selectedMenuIndex = viewId;
        if (viewId == R.id.drawer_measure) {
            StaticData.setDrawerItemSelected(R.id.drawer_measure);
        }

        // Each item builds its fragment and starts the sync for its own data: everything for Home,
        // measurements for Log, ingredients for Food, activities for Activities, user data for
        // Settings.
        switch (viewId) {
            case R.id.drawer_measure:
                fragment = new HomeFragment();

                startSyncAllData();
                break;
            case R.id.drawer_log:
                fragment = new LogFragment();

                SyncGeneralManager syncMesurements = new SyncGeneralManager(getApplicationContext());
                syncMesurements.startSyncMeasurementData();
                break;
            case R.id.drawer_food:
                fragment = new MyFoodDrinkFragment();

                SyncGeneralManager syncIngredients = new SyncGeneralManager(getApplicationContext());
                syncIngredients.startSyncIngredientData();
                break;
            case R.id.drawer_activity:
                fragment = new MyActivitiesFragment();

                SyncGeneralManager syncActivities = new SyncGeneralManager(getApplicationContext());
                syncActivities.startSyncActivityData();
                break;
            case R.id.drawer_settings:
                fragment = new SettingsFragment();

                SyncGeneralManager syncUserProfile = new SyncGeneralManager(getApplicationContext());
                syncUserProfile.startSyncUserData();
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment != null) {
            closeDrawer();
            // The drawer starts closing, the swap is posted 400 ms later, and the avatar is
            // reloaded from storage.
            replaceFragmentWithDelay(fragment, 400);
            StaticData.setDrawerItemSelected(selectedMenuIndex);
            setUserProfileData();
        }
    }

    private void replaceFragmentWithDelay(final Fragment fragment, final int delayMiliSeconds) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The swap runs later from a posted runnable, possibly after the activity's state
                // has been saved; commitAllowingStateLoss does not throw there, where commit
                // would.
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
            }
        }, delayMiliSeconds);
    }


    public void onClickAvatarImg(View view) {
        // Before API 16 the camera opens directly. From 16 on, camera and storage permissions are
        // requested only when no answer is recorded; a recorded grant or denial both go straight
        // to showCamera.
        if(Build.VERSION.SDK_INT >= 16) {

            if(!PermissionUtil.isCameraPermissionAllowed(this) && !PermissionUtil.isCameraPermissionDenied(this))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA ,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA_PERMISSION);
            else showCamera();
        }
        else showCamera();
    }

    public void showCamera() {
        // Resets both countdown counters and swaps the avatar image for the live surface.
        photoCounter = 0;
        numberCounter = 0;

        userImage.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);

        surfaceView.invalidate();
        if (cameraPreview == null)
            cameraPreview = new CameraPreview(MainActivity.this, camera,
                    surfaceView);

        // Starts the preview only if it is not already running, so repeated taps do not restart
        // it.
        if (!cameraPreview.isPreviwing()) {
            tvHomeMenuItem.setVisibility(View.GONE);
            startCameraPreview();
        }
    }

    private void startCameraPreview() {
        try {
            // On failure the avatar and Home item come back and a warning toast is shown.
            cameraPreview.showPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
            surfaceView.setVisibility(View.INVISIBLE);
            userImage.setVisibility(View.VISIBLE);
            tvHomeMenuItem.setVisibility(View.VISIBLE);
            new ToastManager().showWarningInfo(activity, "Camera is not available. Please try again.");
        }
    }

    private void stopCameraPreviewAndTakeAPhoto() {
        try {
            // Errors from stopping the preview are printed and otherwise ignored.
            cameraPreview.stopPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startPhotoTaken() {
        // Both countdowns start together and each runs for 4 seconds.
        photoCounter = 0;
        numberCounter = 0;

        showPhotoCountDown();
        showPhotoCountDownNumber();
    }

    @Override
    public void endPhotoTaken() {
        // Clears the ring, shows the Home item again and reloads the stored avatar, which swaps
        // the surface back for the image when one is stored.
        photoCountDown.setImageBitmap(null);
        tvHomeMenuItem.setVisibility(View.VISIBLE);
        setUserProfileData();
    }

    private void showPhotoCountDown() {

        // Ticks every 50 ms for 4 s, about 80 times; each tick draws a ring of radius photoCounter
        // and grows it by 2, so the radius climbs from 0 to roughly 160 pixels.
        new CountDownTimer(4000, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        incrementPhotoCounter(photoCounter);
                        photoCounter = photoCounter + 2;
                    }
                });
            }

            @Override
            public void onFinish() {
                // When the ring timer ends it clears the number image; the ring itself stays until
                // endPhotoTaken.
                photoCountDownNumber.setImageResource(android.R.color.transparent);
            }
        }.start();
    }

    private void showPhotoCountDownNumber() {
        // With 4000 ms total and 1300 ms steps the timer ticks a few times, drawing "3", "2", "1"
        // in order; numbers holds a fourth entry so an extra tick still stays in range.
        new CountDownTimer(4000, 1300) {

            @Override
            public void onTick(long millisUntilFinished) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        incrementPhotoCounterNumber(numbers[numberCounter]);
                        numberCounter++;
                    }
                });
            }

            @Override
            public void onFinish() {
                // Stopping the preview happens once the 4 s number countdown finishes.
                stopCameraPreviewAndTakeAPhoto();
            }
        }.start();
    }

    private void incrementPhotoCounter(int circleRadius) {
        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();

        // A new full-surface bitmap is made on every tick, so the surface must already be laid
        // out, since createBitmap rejects a zero width or height. It is attached first and drawn
        // into right after, on the same UI thread, before the view redraws.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvasCircle = new Canvas(bitmap);
        photoCountDown.setImageBitmap(bitmap);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // The ring is centered on the surface with a 4 px white stroke.
        canvasCircle.drawCircle(viewWidth / 2, viewHeight / 2, circleRadius,
                paint);
    }

    private void incrementPhotoCounterNumber(String number) {
        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvasCircle = new Canvas(bitmap);
        photoCountDownNumber.setImageBitmap(bitmap);

        Paint paint = new Paint();
        paint.setTypeface(new FontTypeManager(getBaseContext()).getSecondaryFont());

        paint.setColor(getResources().getColor(R.color.white));

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0.3f);
        paint.setTextSize(54);

        // The 54 px label is drawn with its baseline 15 px left of and 10 px below the surface
        // center.
        canvasCircle.drawText(number, (viewWidth / 2) - 15,
                (viewHeight / 2) + 10, paint);
    }

    /**
     * Id of the selected drawer item; onBackPressed compares it with HOME_VIEW.
     */
    int selectedMenuIndex;

    private void startUpdateTimer() {
        try {
            if (statsTimer == null) {
                statsTimer = new Timer();
                // First run after 30 s, then every 60 s on the Timer's own thread; the work moves
                // to the UI thread and rebuilds Home only while StaticData says Home is selected.
                // Calling startUpdateTimer again cancels and clears the timer instead.
                statsTimer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (StaticData.getDrawerItemSelected() == HOME_VIEW) {
                                    replaceFragmentWithDelay(new HomeFragment(), 0);
                                }
                            }
                        });
                    }
                }, 30000, 60000);
            } else {
                statsTimer.cancel();
                statsTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set in onCreate; used by the timer task and the warning toasts.
     */
    private Activity activity;

    /**
     * Smart 2in1 audio plug receiver
     */
    private Smart2in1Receiver smartReceiver;

    /**
     * Micro 2in1 usb plug receiver
     */
    private Micro2in1Receiver micro2in1Receiver;
    /**
     * App-defined USB permission action that micro2in1Receiver listens for; as an instance field
     * it is set before onCreate uses it.
     */
    private final String ACTION_USB_PERMISSION = "com.evterio.USB_PERMISSION";

    @Override
    public void onStart() {
        super.onStart();
        // Every return to the foreground clears any pending wizard error.
        new WizardErrorManager(this).cancelError();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(final MessageEvent event) {
        // Only REFRESH_HOME_SCREEN while Home is selected rebuilds Home, with showAnimation set to
        // true.
        final int message = event.message;
        if (message == Const.REFRESH_HOME_SCREEN && StaticData.getDrawerItemSelected() == HOME_VIEW) {
            // A plain @Subscribe method runs on the posting thread; posting through handler, which
            // was created on the UI thread, moves the fragment swap onto the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Bundle b = new Bundle();
                    b.putBoolean("showAnimation", true);

                    final HomeFragment homeFragment = new HomeFragment();
                    homeFragment.setArguments(b);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, homeFragment).commitAllowingStateLoss();
                }
            }, 0);
        }
    }
}
