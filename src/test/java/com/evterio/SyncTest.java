/*
 * Runs the app's sign-in, sync, logbook sharing and sign-out against a web API server started on
 * port 8089 before each test and stopped after it. AsyncTasks are sent to one counted background
 * thread. runUntilIdle keeps starting the services the app asked for, drops those that stopped
 * themselves and drains the main looper until three rounds in a row are quiet, so assertions run
 * only after the work has settled. held reads the server's data by signing in as the account
 * itself, and freshInstall and switchTo save and restore the database and preferences so that one
 * process can play two devices.
 */
package com.evterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evterio.activities.MainActivity;
import com.evterio.dataaccesslayer.OrmDbHelper;
import com.evterio.helpermodels.MeasurementModel;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.managers.ActivityManager;
import com.evterio.managers.IngredientManager;
import com.evterio.managers.MeasureManager;
import com.evterio.managers.UserManager;
import com.evterio.measurementshare.activities.ShareActivity;
import com.evterio.measurementshare.logic.MeasurementShareManager;
import com.evterio.ormmodels.ActivityModel;
import com.evterio.ormmodels.IngredientModel;
import com.evterio.ormmodels.MeasureModel;
import com.evterio.synchronization.views.AuthProviderSelectActivity;
import com.evterio.synchronization.views.ExistingUserLoginActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.DaoManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import webapistandin.WebApiStandIn;

/** Sign-in, sync, sharing and sign-out against the web API stand-in on the app's host. */
public class SyncTest extends AppTestCase {
    /**
     * Base address of the local server on port 8089; the app talks to the same port, so a test
     * that stops the server must start the next one on 8089 again.
     */
    private static final String HOST = "http://localhost:8089/";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced whenever a test restarts the server; stopServer stops whichever instance is
     * current.
     */
    private WebApiStandIn server;
    /** The app's AsyncTasks run one at a time on a background thread, as on Android; this counts the unfinished ones. */
    private final AtomicInteger unfinishedTasks = new AtomicInteger();
    /**
     * One thread keeps tasks in the order they were queued, so a task sees the writes of the tasks
     * before it.
     */
    private final ExecutorService taskThread = Executors.newSingleThreadExecutor();
    /**
     * Services the app started that have not stopped themselves yet; only runUntilIdle adds and
     * removes entries.
     */
    private final List<ServiceController<? extends Service>> runningServices = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = WebApiStandIn.start(8089);
        // Each task is counted when queued and uncounted in finally, so a task that throws still
        // lowers the count and runUntilIdle does not wait on it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            unfinishedTasks.incrementAndGet();
            taskThread.execute(() -> {
                try {
                    task.run();
                } finally {
                    unfinishedTasks.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopServer() {
        server.stop();
        // shutdownNow interrupts a task still running; JUnit makes a new instance, and so a new
        // executor, for each test.
        taskThread.shutdownNow();
    }

    /**
     * A new account: settings opens AuthProviderSelectActivity, and afterwards settings shows the
     * signed-in text while the server holds the user, its local server id and all six foods.
     */
    @Test
    public void signInFromSettingsWithNewAccount() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        openDrawerItem(main, R.id.drawer_settings);
        main.findViewById(R.id.fragment_settings_sign_in).performClick();
        Activity signIn = Screens.next(main);
        assertEquals(AuthProviderSelectActivity.class, signIn.getClass());
        // Not registered yet: the app registers the account and signs in a second time.
        assertEquals(2, signIn(main, signIn));

        assertTrue(Screens.visibleTexts(main).contains("signed in as anna"));
        // held signs in on its own as the same identity, so it sees what the app uploaded and not
        // the app's local copy.
        assertEquals("anna", held("api/users").get("FullName").asText());
        assertEquals(new UserManager().get(app).getServerId(), held("api/users").get("Id").asText());
        assertEquals(6, held("api/ingredients").size());
    }

    /**
     * The first device builds and uploads an activity and a measurement and is then wiped. The new
     * install signs in from step one with one provider page because the account exists, goes
     * straight to MainActivity, and downloads the user, foods, activity and measurement.
     */
    @Test
    public void signInDuringSetupWithExistingAccount() throws Exception {
        // Another device of the account holds a food library, an activity and a measurement.
        Screens.setUpTypeOneUser();
        MainActivity other = (MainActivity) Screens.launch();
        signInFromSettings(other);
        new ActivityManager().add(app, new ActivityModel("running", 20), true);
        runUntilIdle();
        addMeasurement(7.5);
        runUntilIdle();
        freshInstall();

        Activity stepOne = Screens.launch();
        textView(stepOne, "sign in").performClick();
        Activity login = Screens.next(stepOne);
        assertEquals(ExistingUserLoginActivity.class, login.getClass());
        assertEquals(1, signIn(stepOne, login));
        // After the sign-in, step one starts MainActivity directly, without further setup steps.
        assertEquals(MainActivity.class, Screens.next(stepOne).getClass());
        runUntilIdle();

        assertEquals("anna", new UserManager().get(app).getFullName());
        assertEquals(6, new IngredientManager().getAll(app).size());
        assertEquals("running", new ActivityManager().getAll(app).get(0).getName());
        assertEquals(7.5, new MeasureManager().getAll(app).get(0).getGlucoseLevel(), 1e-9);
    }

    @Test
    public void setupSignInWithAnUnregisteredIdentityIsRefused() throws Exception {
        // Provider pages now sign in an identity the server has no account for, so step one must
        // show not_an_existing_user_error and start no further screen.
        server.setDefaultIdentity("stranger");
        Activity stepOne = Screens.launch();
        textView(stepOne, "sign in").performClick();
        signIn(stepOne, Screens.next(stepOne));

        assertTrue(Screens.visibleTexts(stepOne).contains(app.getString(R.string.not_an_existing_user_error)));
        assertNull(shadowOf(stepOne).getNextStartedActivity());
    }

    /**
     * One device adds an activity, renames a food, deletes another, adds a measurement and edits
     * its note through update with false. Two syncs follow. A second device then downloads
     * everything and adds data, and further syncs on both sides must leave exactly one copy of
     * each item locally and on the server.
     */
    @Test
    public void changesOnEitherDeviceReachTheOtherWithoutDuplicates() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity first = (MainActivity) Screens.launch();
        signInFromSettings(first);
        // Added, edited and deleted on the first device, as its screens store them.
        new ActivityManager().add(app, new ActivityModel("running", 20), true);
        runUntilIdle();
        IngredientModel banana = food("Banana");
        banana.setName("Green banana");
        new IngredientManager().update(app, banana, true);
        runUntilIdle();
        new IngredientManager().delete(app, food("Honey"), true);
        runUntilIdle();
        addMeasurement(7.5);
        runUntilIdle();
        MeasureModel measurement = new MeasureManager().getAll(app).get(0);
        measurement.setNotes("after lunch");
        new MeasureManager().update(app, measurement, false);
        // The second sync must change nothing, which shows that repeating a sync duplicates
        // nothing on the server.
        syncFromHome(first);
        syncFromHome(first);

        assertEquals("[running]", names(held("api/activities")));
        // names skips server items marked Deleted, so Honey is gone and Banana appears under its
        // new name.
        assertEquals("[Apple, Bread, Green banana, Juice, Potato]", names(held("api/ingredients")));
        assertEquals(1, held("api/measurements").size());
        assertEquals("after lunch", held("api/measurements").get(0).get("Note").asText());
        // the deleted food stays one hidden row, however often the server sends it back
        assertEquals(1, foodRows("Honey"));

        // A second device signs in to the account, gets it all and adds an activity.
        Object[] firstDevice = freshInstall();
        Activity stepOne = Screens.launch();
        textView(stepOne, "sign in").performClick();
        signIn(stepOne, Screens.next(stepOne));
        // After a setup sign-in, step one starts MainActivity, as in the existing-account test.
        MainActivity second = (MainActivity) Screens.next(stepOne);
        runUntilIdle();
        assertEquals("[Apple, Bread, Green banana, Juice, Potato]", names(new IngredientManager().getAll(app)));
        assertEquals("after lunch", new MeasureManager().getAll(app).get(0).getNotes());
        new ActivityManager().add(app, new ActivityModel("cycling", 30), true);
        runUntilIdle();
        addMeasurement(5.0);
        runUntilIdle();

        // The first device gets the new activity; repeated syncs on both sides duplicate nothing.
        Object[] secondDevice = switchTo(firstDevice);
        // A new launch is needed because switchTo cleared the process state under the old
        // activity.
        first = (MainActivity) Screens.launch();
        syncFromHome(first);
        syncFromHome(first);
        // names sorts, so download order does not matter; the first device now has its own
        // activity and the second device's.
        assertEquals("[cycling, running]", names(new ActivityManager().getAll(app)));
        assertEquals(2, new MeasureManager().getAll(app).size());
        switchTo(secondDevice);
        // The second device syncs once more; its lists and the server's must still hold each item
        // once.
        syncFromHome((MainActivity) Screens.launch());
        assertEquals("[cycling, running]", names(new ActivityManager().getAll(app)));
        assertEquals(2, new MeasureManager().getAll(app).size());
        assertEquals("[Apple, Bread, Green banana, Juice, Potato]", names(new IngredientManager().getAll(app)));
        assertEquals("[cycling, running]", names(held("api/activities")));
        assertEquals("[Apple, Bread, Green banana, Juice, Potato]", names(held("api/ingredients")));
        assertEquals(2, held("api/measurements").size());
        assertEquals(1, foodRows("Honey"));
    }

    /**
     * Tapping the same settings entry while signed in signs out: the server then answers the old
     * token with 401, settings offers sign-in with Google, and an activity added afterwards is not
     * uploaded by the next Home sync.
     */
    @Test
    public void signOutTellsTheServerAndStopsSync() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        signInFromSettings(main);
        // The token is read before signing out so it can be tried against the server afterwards.
        String token = new UserManager().getAuthToken(app);

        main.findViewById(R.id.fragment_settings_sign_in).performClick();
        runUntilIdle();

        assertTrue(Screens.visibleTexts(main).contains("sign in with google"));
        assertEquals(401, status("api/users", token));
        new ActivityManager().add(app, new ActivityModel("running", 20), true);
        syncFromHome(main);
        assertEquals(0, held("api/activities").size());
    }

    /**
     * Two measurements exist before any sign-in. The logbook's share icon shows a dialog whose
     * positive button leads to sign-in and then to ShareActivity. The server receives both
     * measurements, with the recipient in capitals.
     */
    @Test
    public void shareLogbookByEmailAfterSigningInAtTheSharePrompt() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        addMeasurement(7.5);
        addMeasurement(9.0);
        runUntilIdle();
        openDrawerItem(main, R.id.drawer_log);
        main.findViewById(R.id.custom_actionbar_right_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog click's work, so the sign-in screen has been started before
        // Screens.next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        signIn(main, Screens.next(main));
        Activity share = Screens.next(main);
        assertEquals(ShareActivity.class, share.getClass());
        ((EditText) share.findViewById(R.id.activity_share_email)).setText("doctor@");
        share.findViewById(R.id.custom_actionbar_right_icon).performClick();
        // An address with nothing after the at sign is refused on screen, and the share screen
        // stays open.
        assertTrue(Screens.visibleTexts(share).contains("email address is not valid."));
        assertFalse(share.isFinishing());

        ((EditText) share.findViewById(R.id.activity_share_email)).setText("doctor@example.com");
        share.findViewById(R.id.custom_actionbar_right_icon).performClick();
        // Waits for the first toast, shown once the upload has returned.
        await("the share arrives and the app says so", () -> ShadowToast.shownToastCount() == 1);

        // The e-mail field shows what is typed in capitals, and that is what the app sends.
        assertEquals("DOCTOR@EXAMPLE.COM", server.sharesReceived("user").get(0).get("Recipient").asText());
        assertEquals(2, server.sharesReceived("user").get(0).get("Measurements").size());
        assertEquals("Logbook shared with DOCTOR@EXAMPLE.COM", latestToast());
    }

    /**
     * With no active network the share is held back and a toast says it will be sent later;
     * restoring the network and broadcasting CONNECTIVITY_ACTION makes the app send it.
     */
    @Test
    public void shareMadeOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        MainActivity main = signedInWithOneMeasurement();
        Activity share = openShare(main);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) share.findViewById(R.id.activity_share_email)).setText("doctor@example.com");
        share.findViewById(R.id.custom_actionbar_right_icon).performClick();
        runUntilIdle();
        assertEquals(app.getString(R.string.logbook_shared_after_connecting_to_internet), latestToast());
        assertEquals(0, server.sharesReceived("user").size());

        // The system announces the network, as it does when the device gets connected again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The app reacts to this broadcast, which the test sends itself after putting the network
        // info back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the share arrives", () -> server.sharesReceived("user").size() == 1);
        assertEquals("DOCTOR@EXAMPLE.COM", server.sharesReceived("user").get(0).get("Recipient").asText());
    }

    @Test
    public void shareThatFailsIsKeptAsUnsent() throws Exception {
        MainActivity main = signedInWithOneMeasurement();
        Activity share = openShare(main);
        ((EditText) share.findViewById(R.id.activity_share_email)).setText("doctor@example.com");
        // The server is out of reach when the share is sent.
        server.stop();
        share.findViewById(R.id.custom_actionbar_right_icon).performClick();
        await("the share is stored as unsent", () -> new MeasurementShareManager().getMeasurementForShare(app).size() == 1);
        // A server is started again on 8089 so stopServer has a running instance to stop.
        server = WebApiStandIn.start(8089);
    }

    /**
     * A new server instance knows none of the earlier session, so each sync after the restart gets
     * 401. Opening Home and the logbook, and tapping each drawer item once more, must start a
     * service each time, so a refused sync does not block the next one.
     */
    @Test
    public void syncThatTheServerRefusesCanRunAgain() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        signInFromSettings(main);
        // The server no longer knows the session (as when a token expires): syncs get 401.
        server.stop();
        server = WebApiStandIn.start(8089);
        // Home starts a full sync, the logbook a measurement sync; tapping the item again starts it again.
        for (int drawerItem : new int[]{R.id.drawer_measure, R.id.drawer_log}) {
            openDrawerItem(main, drawerItem);
            main.findViewById(drawerItem).performClick();
            // peekNextStartedService leaves the intent queued, so runUntilIdle still runs that
            // service.
            assertNotNull(shadowOf((Application) app).peekNextStartedService());
            runUntilIdle();
        }
    }

    /**
     * A plain HTTP server on the same port answers every path with an HTML page and status 200; a
     * full sync against it must leave the local measurement and the stored user name unchanged.
     */
    @Test
    public void syncThatGetsAPageInsteadOfTheUserKeepsTheLocalData() throws Exception {
        MainActivity main = signedInWithOneMeasurement();
        // A network login page answers every request in place of the server.
        server.stop();
        // A backlog of 0 lets the system choose the queue length.
        HttpServer loginPage = HttpServer.create(new InetSocketAddress(8089), 0);
        loginPage.createContext("/", exchange -> {
            byte[] page = "<html>Sign in to the network</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        loginPage.start();
        try {
            syncFromHome(main);
        } finally {
            // Done in finally so the port is freed and a server is running for stopServer even
            // when the sync throws.
            loginPage.stop(0);
            server = WebApiStandIn.start(8089);
        }
        assertEquals(1, new MeasureManager().getAll(app).size());
        assertEquals("anna", new UserManager().get(app).getFullName());
    }

    /**
     * Common start of the sharing tests: a finished type 1 setup, signed in from settings, with
     * one measurement of 7.5 stored and all resulting work run.
     */
    private MainActivity signedInWithOneMeasurement() throws Exception {
        Screens.setUpTypeOneUser();
        MainActivity main = (MainActivity) Screens.launch();
        signInFromSettings(main);
        addMeasurement(7.5);
        runUntilIdle();
        return main;
    }

    /** The person opens the logbook and taps its share icon. */
    private Activity openShare(MainActivity main) throws Exception {
        openDrawerItem(main, R.id.drawer_log);
        main.findViewById(R.id.custom_actionbar_right_icon).performClick();
        Activity share = Screens.next(main);
        assertEquals(ShareActivity.class, share.getClass());
        return share;
    }

    /** Lets time pass until the condition holds. */
    private void await(String what, BooleanSupplier condition) throws Exception {
        // Gives the condition 20 seconds of wall time; each round runs runUntilIdle, which has its
        // own 30-second limit.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            runUntilIdle();
        }
    }

    /** The text of the last toast, also of the app's own toast layout. */
    private static String latestToast() {
        View view = ShadowToast.getLatestToast().getView();
        // A toast built from the app's own layout has a view holding warning_text_view; a plain
        // text toast has no view, and its text comes from the shadow.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.warning_text_view)).getText().toString();
    }

    /** The device's rows of the food, deleted ones included. */
    private int foodRows(String name) throws Exception {
        // Reads the table directly through ORMLite by the name column, so rows that
        // IngredientManager.getAll leaves out are counted too; 1 means no sync inserted a copy.
        return DaoManager.createDao(OrmDbHelper.getDBInstance(app).getConnectionSource(), IngredientModel.class).queryForEq("name", name).size();
    }

    private IngredientModel food(String name) {
        for (IngredientModel food : new IngredientManager().getAll(app)) {
            if (food.getName().equals(name)) {
                return food;
            }
        }
        // A missing food fails the test with its name as the message.
        throw new AssertionError(name);
    }

    /** Names of the server's items that are not deleted, or of the local items, sorted. */
    private static String names(Iterable<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Server items need a Deleted field, and those with Deleted true are skipped. Local
            // ingredients and activities are taken as given, and any other type is ignored. For
            // example, running and cycling give "[cycling, running]".
            if (item instanceof JsonNode && !((JsonNode) item).get("Deleted").asBoolean()) {
                names.add(((JsonNode) item).get("Name").asText());
            } else if (item instanceof IngredientModel) {
                names.add(((IngredientModel) item).getName());
            } else if (item instanceof ActivityModel) {
                names.add(((ActivityModel) item).getName());
            }
        }
        Collections.sort(names);
        return names.toString();
    }

    /** The person opens Home from the drawer, which starts a full sync. */
    private void syncFromHome(MainActivity main) throws Exception {
        // Pending work is finished first, so the Home sync starts only after earlier changes have
        // settled.
        runUntilIdle();
        openDrawerItem(main, R.id.drawer_measure);
    }

    private void signInFromSettings(MainActivity main) throws Exception {
        runUntilIdle();
        openDrawerItem(main, R.id.drawer_settings);
        main.findViewById(R.id.fragment_settings_sign_in).performClick();
        signIn(main, Screens.next(main));
    }

    /** A measurement as the measurement wizard stores it. */
    private void addMeasurement(double glucose) {
        // Meal type 0 and correction factor 2.0 are fixed; only the glucose level changes, and the
        // time is always the current one.
        MeasurementModel measure = new MeasurementModel();
        measure.setMealType(0);
        measure.setBlodSugarLevel(glucose);
        measure.setCorrectionFactor(2.0);
        measure.setStartMeasureDateTime(new ISO8601DateTimeLogic().getNowDateTime());
        new MeasureManager().addAndAddActivity(app, new MeasureManager().prepareMeasureDataToAdd(measure));
    }

    /**
     * Turns this device into a fresh install: the app's process state, database and preferences are
     * cleared. Returns what the device held, for {@link #switchTo}.
     */
    private Object[] freshInstall() throws Exception {
        // Pending work is finished first, so nothing writes to the database after it has been
        // copied.
        runUntilIdle();
        clearProcessState();
        SharedPreferences prefs = app.getSharedPreferences("UTIL_", Context.MODE_PRIVATE);
        // The raw database file and a copy of every preference entry; the copy keeps the values
        // after the preferences are cleared.
        Object[] held = {Files.readAllBytes(app.getDatabasePath("inrange.db").toPath()), new HashMap<>(prefs.getAll())};
        app.deleteDatabase("inrange.db");
        // commit writes at once, so the cleared state is in place before the next launch.
        prefs.edit().clear().commit();
        return held;
    }

    /** Swaps in the data of another device, as saved by {@link #freshInstall}; returns this device's data. */
    @SuppressWarnings("unchecked")
    private Object[] switchTo(Object[] held) throws Exception {
        // This device is saved and wiped first, then the other device's file and preferences are
        // written over the empty install.
        Object[] current = freshInstall();
        Files.write(app.getDatabasePath("inrange.db").toPath(), (byte[]) held[0]);
        SharedPreferences.Editor prefs = app.getSharedPreferences("UTIL_", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) held[1]).entrySet()) {
            // Integer and Boolean values keep their type; any other value is put back as a string.
            if (entry.getValue() instanceof Integer) {
                prefs.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                prefs.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else {
                prefs.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        prefs.commit();
        return current;
    }

    private static View textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // and the first match in traversal order is used.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The person picks a drawer item; the fragment is swapped in once the drawer has closed. */
    private void openDrawerItem(MainActivity main, int itemId) throws Exception {
        main.findViewById(itemId).performClick();
        // Moves the main looper clock on by 400 ms, so the swap that runs once the drawer has
        // closed happens before the sync work runs.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        runUntilIdle();
    }

    /**
     * Signs in on each provider page the sign-in screen opens, until the screen finishes, and hands its
     * result to the screen that started it.
     */
    private int signIn(Activity parent, Activity signInScreen) throws Exception {
        runUntilIdle();
        int pages = 0;
        // One pass per provider page, until the sign-in screen finishes; the count is 1 for an
        // existing account and 2 when the app first registers it.
        for (; !signInScreen.isFinishing(); pages++) {
            Activity webScreen = Screens.next(signInScreen);
            WebView web = webScreen.findViewById(R.id.webview);
            // The browser's part: the provider page answers with a redirect to the callback URL,
            // to which the WebView then navigates.
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            // Redirects are not followed, so the 302 and its Location header can be read and
            // passed to the WebView client as a browser would.
            page.setInstanceFollowRedirects(false);
            assertEquals(302, page.getResponseCode());
            // The WebView client gets the callback URL, as it would on a real navigation, and
            // finishes the web screen with its result.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
            Screens.finishTo(signInScreen, webScreen);
            runUntilIdle();
        }
        Screens.finishTo(parent, signInScreen);
        runUntilIdle();
        return pages;
    }

    private static int status(String resource, String token) throws Exception {
        // A GET with the given bearer token; only the status is returned, for example 401 once the
        // token has been signed out.
        HttpURLConnection get = (HttpURLConnection) new URL(HOST + resource).openConnection();
        get.setRequestProperty("Authorization", "Bearer " + token);
        return get.getResponseCode();
    }

    /** What the server holds for the account, read through its API as another client of the account would. */
    private JsonNode held(String resource) throws Exception {
        HttpURLConnection signIn = (HttpURLConnection) new URL(HOST + "auth/signin?identity=user").openConnection();
        signIn.setInstanceFollowRedirects(false);
        // Takes the token from the redirect's Location header: everything after access_token= up
        // to the next & or the end.
        String token = signIn.getHeaderField("Location").replaceAll(".*#access_token=([^&]*).*", "$1");
        HttpURLConnection get = (HttpURLConnection) new URL(HOST + resource).openConnection();
        get.setRequestProperty("Authorization", "Bearer " + token);
        // Parses the body as JSON; a status of 400 or above makes getInputStream throw.
        return new ObjectMapper().readTree(get.getInputStream());
    }

    /**
     * Lets time pass until the app has nothing left to do: started services are run as the system runs
     * them, background tasks finish and the main thread has handled what they posted.
     */
    private void runUntilIdle() throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        int quietRounds = 0;
        // Three quiet rounds in a row, 20 ms apart, are needed, because a task that finishes may
        // still post to the looper or start a service after one quiet check.
        while (quietRounds < 3) {
            assertTrue("the app is still busy", System.currentTimeMillis() < deadline);
            Intent started;
            // Each started service is built from its intent, created and given one start command,
            // then kept until it stops itself.
            while ((started = shadowOf((Application) app).getNextStartedService()) != null) {
                runningServices.add(Robolectric.buildService(serviceClass(started), started).create().startCommand(0, 1));
            }
            runningServices.removeIf(service -> {
                // Only services that called stopSelf are destroyed and dropped; a service that is
                // still running keeps the loop busy.
                boolean done = shadowOf(service.get()).isStoppedBySelf();
                if (done) {
                    service.destroy();
                }
                return done;
            });
            shadowOf(Looper.getMainLooper()).idle();
            // Busy while any task is queued or running, any service is still running, or the main
            // looper has messages due.
            boolean busy = unfinishedTasks.get() > 0 || !runningServices.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds = busy ? 0 : quietRounds + 1;
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, whose class name is loaded as the service
        // class.
        return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
    }
}
