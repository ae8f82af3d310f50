package com.misalin.teabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.device.SearchDeviceActivity;
import com.misalin.teabuddy.ui.customViews.SearchingDeviceDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stand-in brewer joined to the app: found by the app's search, bound through the backend,
 * connected and read by the app's service, shown on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrewerTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /** The device seed.json binds to user 10001. */
    private static final String BOUND_MAC = "C8:FD:19:A1:B2:C3";

    private HostServer server;
    private App app;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppRun.startBackend();
        app = (App) RuntimeEnvironment.getApplication();
        // A new process has seen no tap yet; the sandbox keeps statics between tests, and the
        // clock starts again.
        Field lastClickTime = MyUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
    }

    @Test
    public void searchBindConnectAndReadBattery() {
        StandInBrewer brewer = new StandInBrewer(app, "TeaBuddy2.2", MAC);
        brewer.setTeaId(101);
        brewer.setBattery(64);
        brewer.startBrew();
        brewer.finishBrew(45);
        brewer.startBrew();
        brewer.finishBrew(60);
        brewer.advertise();
        loggedIn("13900000000", "10002", "", "");

        MainActivity main = startMainScreen();
        HomeFragment home = main.getHomeFragment();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.layout_no_device).getVisibility());

        home.getView().findViewById(R.id.layout_add_device).performClick();
        Intent searchIntent = started(SearchDeviceActivity.class);
        ActivityController<SearchDeviceActivity> searchScreen = Robolectric.buildActivity(SearchDeviceActivity.class, searchIntent).setup();
        screens.add(searchScreen);
        SearchDeviceActivity search = searchScreen.get();

        // The scan runs 5 s, then the one brewer found is connected and asked to show itself.
        idleFor(6000);
        waitUntil(() -> search.findViewById(R.id.layout_find).getVisibility() == View.VISIBLE);
        idleFor(1000);
        search.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> search.findViewById(R.id.layout_edit).getVisibility() == View.VISIBLE);
        idleFor(1000);
        search.findViewById(R.id.btn_complete).performClick();
        waitUntil(search::isFinishing);

        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        assertEquals(MAC, prefs.getuserDeviceMac());
        // MainActivity is single-task: Android hands the intent to the running one.
        screens.get(0).newIntent(started(MainActivity.class));

        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "West Lake Longjing".contentEquals(teaName.getText()));
        assertEquals(View.GONE, home.getView().findViewById(R.id.layout_no_device).getVisibility());
        assertEquals(app.getString(R.string.device_connected),
                ((TextView) home.getView().findViewById(R.id.tv_device_status)).getText().toString());
        assertEquals("2", ((TextView) home.getView().findViewById(R.id.tea_sum_cub_text_id)).getText().toString());
        ImageView batteryImage = home.getView().findViewById(R.id.tea_bat_img_id);
        assertEquals(R.drawable.bat_81_90, shadowOf(batteryImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void outOfReachHomeScreenSaysNotConnected() {
        StandInBrewer brewer = new StandInBrewer(app, "TeaBuddy2.2", BOUND_MAC);
        brewer.advertise();
        brewer.setInReach(false);
        loggedIn("13800000000", "10001", BOUND_MAC, "DA00A1B2C3D4");

        HomeFragment home = startMainScreen().getHomeFragment();
        // The service gives up after 10 s of scanning; the home screen's search finds nothing.
        idleFor(10500);
        TextView status = home.getView().findViewById(R.id.tv_device_status);
        waitUntil(() -> app.getString(R.string.device_unconnected).contentEquals(status.getText()));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.tv_connect_failed).getVisibility());
        Dialog search = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SearchingDeviceDialog && dialog.isShowing()) {
                search = dialog;
            }
        }
        assertNotNull(search);
        View notFound = search.findViewById(R.id.layout_not_found);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
        assertFalse(brewer.isConnected());
    }

    /**
     * A bound brewer in reach: the service finds it by the saved MAC and connects it; what the
     * brewer reports by itself (battery, a brew) reaches the home screen.
     */
    @Test
    public void boundBrewerConnectsBySavedMacAndItsReportsReachHomeScreen() {
        StandInBrewer brewer = new StandInBrewer(app, "TeaBuddy2.2", BOUND_MAC);
        brewer.setTeaId(201);
        brewer.advertise();
        loggedIn("13800000000", "10001", BOUND_MAC, "DA00A1B2C3D4");

        HomeFragment home = startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "Tieguanyin".contentEquals(teaName.getText()));
        assertTrue(brewer.isConnected());
        TextView cups = home.getView().findViewById(R.id.tea_sum_cub_text_id);
        assertEquals("0", cups.getText().toString());

        brewer.setBattery(20);
        brewer.startBrew();
        idleFor(100);
        ImageView batteryImage = home.getView().findViewById(R.id.tea_bat_img_id);
        assertEquals(R.drawable.bat_31_60, shadowOf(batteryImage.getDrawable()).getCreatedFromResId());
        assertEquals("1", cups.getText().toString());
    }

    /** Preferences as the login screens leave them; the app logs in with them when the backend asks. */
    private void loggedIn(String phone, String userId, String mac, String deviceId) {
        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        prefs.savePrivacyAgreed(true);
        prefs.saveLastDeviceTypeToDefault();
        prefs.savePasswdMD5("e10adc3949ba59abbe56e057f20f883e");
        prefs.saveUserPhonenum(phone);
        prefs.saveuserId(userId);
        prefs.saveuserDeviceMac(mac);
        prefs.saveuserDeviceId(deviceId);
        // As NewLaunchActivity does once the privacy terms are agreed.
        app.delayInit();
    }

    /** MainActivity binds MainService; the test plays Android's part and hands over its binder. */
    private MainActivity startMainScreen() {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(app, MainService.class)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        idleFor(500);
        assertNotNull(app.mainService);
        return controller.get();
    }

    /** The last screen the app started of this class, as Android would be asked to start it. */
    private Intent started(Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper 20 ms at a time until the condition holds, giving the backend's replies
     * (on OkHttp's threads) time to arrive; at most 10 s of device time.
     */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idleFor(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
