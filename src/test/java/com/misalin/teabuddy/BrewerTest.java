package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.device.SearchDeviceActivity;
import com.misalin.teabuddy.ui.customViews.SearchingDeviceDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;
import com.misalin.teabuddy.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stand-in brewer joined to the app: found by the app's search, bound through the backend,
 * connected and read by the app's service, shown on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrewerTest {

    /**
     * The brewer advertises this MAC, and after binding the test expects the same value saved as
     * the user's device.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private AppRun run;
    private App app;

    @Before
    public void setUp() throws Exception {
        // A new harness per test keeps brewer, login and server state from carrying over; tearDown
        // closes it.
        run = new AppRun();
        app = run.app;
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void searchBindConnectAndReadBattery() {
        StandInBrewer brewer = new StandInBrewer(app, "TeaBuddy2.2", MAC);
        brewer.setTeaId(101);
        brewer.setBattery(64);
        // Two finished brews are made before advertising, so once connected the home screen should
        // count 2 cups.
        brewer.startBrew();
        brewer.finishBrew(45);
        brewer.startBrew();
        brewer.finishBrew(60);
        // Advertising comes after all setup so the app's scan sees the brewer as configured.
        brewer.advertise();
        // Logged in this way, the home screen starts with its no-device layout showing.
        run.loggedIn("13900000000", "10002", "", "");

        MainActivity main = run.startMainScreen();
        HomeFragment home = main.getHomeFragment();
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.layout_no_device).getVisibility());

        home.getView().findViewById(R.id.layout_add_device).performClick();
        // open returns the activity that the click started.
        SearchDeviceActivity search = run.open(SearchDeviceActivity.class);

        // The scan runs 5 s, then the one brewer found is connected and asked to show itself.
        idleFor(6000);
        waitUntil(() -> search.findViewById(R.id.layout_find).getVisibility() == View.VISIBLE);
        // A further second lets work posted after the layout appears run before the button is
        // tapped.
        idleFor(1000);
        search.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> search.findViewById(R.id.layout_edit).getVisibility() == View.VISIBLE);
        idleFor(1000);
        search.findViewById(R.id.btn_complete).performClick();
        // The search screen finishes only once binding is done.
        waitUntil(search::isFinishing);
        // Asked to show itself while found, the brewer (firmware 5.60) is told to stop on binding.
        assertFalse(brewer.isRinging());

        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        assertEquals(MAC, prefs.getuserDeviceMac());
        // Returning to the main screen lets the home fragment show the newly bound brewer.
        run.backToMainScreen();

        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        // The tea name appears only after the brewer is connected and read, so this wait gates the
        // checks that follow.
        waitUntil(() -> "West Lake Longjing".contentEquals(teaName.getText()));
        assertEquals(View.GONE, home.getView().findViewById(R.id.layout_no_device).getVisibility());
        assertEquals(app.getString(R.string.device_connected),
                ((TextView) home.getView().findViewById(R.id.tv_device_status)).getText().toString());
        assertEquals("2", ((TextView) home.getView().findViewById(R.id.tea_sum_cub_text_id)).getText().toString());
        ImageView batteryImage = home.getView().findViewById(R.id.tea_bat_img_id);
        // getCreatedFromResId tells which drawable resource was set, since the drawables
        // themselves can't be compared.
        assertEquals(R.drawable.bat_81_90, shadowOf(batteryImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void outOfReachHomeScreenSaysNotConnected() {
        StandInBrewer brewer = run.boundBrewer();
        brewer.advertise();
        // The brewer is bound and advertising but out of reach, so the service's scan for the
        // saved MAC fails.
        brewer.setInReach(false);
        run.loggedInWithBoundBrewer();

        HomeFragment home = run.startMainScreen().getHomeFragment();
        // The service gives up after 10 s of scanning; the home screen's search finds nothing.
        idleFor(10500);
        TextView status = home.getView().findViewById(R.id.tv_device_status);
        waitUntil(() -> app.getString(R.string.device_unconnected).contentEquals(status.getText()));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.tv_connect_failed).getVisibility());
        Dialog search = null;
        // Every shown dialog is checked, because the latest one may not be the search dialog; the
        // last showing match is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SearchingDeviceDialog && dialog.isShowing()) {
                search = dialog;
            }
        }
        assertNotNull(search);
        View notFound = search.findViewById(R.id.layout_not_found);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
        // Only its status text changed; the brewer was never connected.
        assertFalse(brewer.isConnected());
    }

    /**
     * A bound brewer in reach: the service finds it by the saved MAC and connects it; what the
     * brewer reports by itself (battery, a brew) reaches the home screen.
     */
    @Test
    public void boundBrewerConnectsBySavedMacAndItsReportsReachHomeScreen() {
        StandInBrewer brewer = run.boundBrewer();
        brewer.setTeaId(201);
        brewer.advertise();
        run.loggedInWithBoundBrewer();

        HomeFragment home = run.startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "Tieguanyin".contentEquals(teaName.getText()));
        assertTrue(brewer.isConnected());
        TextView cups = home.getView().findViewById(R.id.tea_sum_cub_text_id);
        // With no brews made yet, zero cups are shown.
        assertEquals("0", cups.getText().toString());

        brewer.setBattery(20);
        brewer.startBrew();
        // These changes are reported by the brewer itself; the pause lets the app handle them
        // before the checks.
        idleFor(100);
        ImageView batteryImage = home.getView().findViewById(R.id.tea_bat_img_id);
        assertEquals(R.drawable.bat_31_60, shadowOf(batteryImage.getDrawable()).getCreatedFromResId());
        assertEquals("1", cups.getText().toString());
    }
}
