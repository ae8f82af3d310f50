package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.device.DeviceManagerActivity;
import com.misalin.teabuddy.ui.customViews.EditNameDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Switching between user 10001's two bound brewers (the one in use, the office pot): the device
 * manager, opened from the home screen's menu, and the home screen's search.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String OFFICE_MAC = "C8:FD:19:D4:E5:F6";

    private AppRun run;
    private StandInBrewer brewer;
    private StandInBrewer office;
    private HomeFragment home;
    private DeviceManagerActivity manager;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        brewer = run.boundBrewer();
        brewer.setTeaId(201);
        office = new StandInBrewer(run.app, "TeaBuddy2.2", OFFICE_MAC);
        office.setTeaId(301);
    }

    /**
     * The brewer in use connected, the office pot switched on nearby; the device manager opened
     * from the home screen's menu, its scan has found the office pot.
     */
    private void openManager() {
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        home = run.startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "Tieguanyin".contentEquals(teaName.getText()));
        office.advertise();

        home.getView().findViewById(R.id.btn_menu).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_device_manager).performClick();
        manager = run.open(DeviceManagerActivity.class);
        list = manager.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 2);
        // The manager's 5 s scan finds the office pot nearby.
        idleFor(6000);
        waitUntil(() -> row(1).getAlpha() == 1f);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The list: the brewer in use first, then the other one bound. */
    @Test
    public void renamesBrewerAndRefusesEmptyName() throws Exception {
        openManager();
        assertEquals("我的茶壶", alias(0));
        assertEquals("办公室茶壶", alias(1));

        row(1).findViewById(R.id.imageview_pencil).performClick();
        EditNameDialog dialog = (EditNameDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_name);
        assertEquals("办公室茶壶", name.getText().toString());

        // An empty name is refused with a toast, the dialog kept open.
        int toasts = ShadowToast.shownToastCount();
        name.setText("");
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(run.app.getString(R.string.please_set_name), ShadowToast.getTextOfLatestToast());
        assertEquals("办公室茶壶", boundAliases().get(OFFICE_MAC));

        name.setText("书房茶壶");
        dialog.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> !dialog.isShowing());
        idleFor(100);
        assertEquals("书房茶壶", alias(1));
        assertEquals("书房茶壶", boundAliases().get(OFFICE_MAC));
        assertEquals("我的茶壶", boundAliases().get("C8:FD:19:A1:B2:C3"));
    }

    /** A tap on the other brewer makes it the one in use: the app connects it and shows its tea. */
    @Test
    public void switchesToOtherBrewer() throws Exception {
        openManager();
        row(1).findViewById(R.id.layout_device).performClick();
        waitUntil(manager::isFinishing);

        assertEquals(OFFICE_MAC, MySharedPreferences.getInstance(run.app).getuserDeviceMac());
        assertEquals("DA00D4E5F6A7", MySharedPreferences.getInstance(run.app).getuserDeviceId());
        assertTrue(office.isConnected());
        assertFalse(brewer.isConnected());
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "Lapsang Souchong".contentEquals(teaName.getText()));
        // The stand-in logs the user in on the other brewer next time.
        assertEquals("DA00D4E5F6A7", currentDeviceOnLogin());
    }

    /** Unbinding the other brewer takes it off the list and off the user's devices. */
    @Test
    public void unbindsBrewer() throws Exception {
        openManager();
        row(1).findViewById(R.id.btn_unbind).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        idleFor(100);
        assertEquals("我的茶壶", alias(0));
        assertEquals(1, boundAliases().size());
        assertTrue(boundAliases().containsKey("C8:FD:19:A1:B2:C3"));
        assertTrue(brewer.isConnected());
    }

    /**
     * The office pot unbound meanwhile from another phone: renaming and unbinding it are refused and
     * say so; a pull without network ends, and the next one lists it no more.
     */
    @Test
    public void brewerUnboundElsewhereIsRefusedAndAPullRefreshesTheList() throws Exception {
        openManager();
        ask("delhisbindingdevice&deviceid=DA00D4E5F6A7");

        row(1).findViewById(R.id.imageview_pencil).performClick();
        EditNameDialog dialog = (EditNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText("书房茶壶");
        dialog.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> ShadowToast.showedToast(run.app.getString(R.string.change_failed)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        dialog.dismiss();

        idleFor(1000);
        row(1).findViewById(R.id.btn_unbind).performClick();
        waitUntil(() -> ShadowToast.showedToast(run.app.getString(R.string.unbind_device_failed)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RefreshLayout refresh = manager.findViewById(R.id.refreshLayout);
        ConnectivityManager network = run.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertTrue(refresh.autoRefresh());
        idleFor(1000);
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(refresh.autoRefresh());
        waitUntil(() -> list.getChildCount() == 1);
    }

    /**
     * The brewer in use out of reach, the office pot nearby: once the service gives up (10 s),
     * the home screen's search finds the other bound brewer and switches to it.
     */
    @Test
    public void homeScreenSwitchesToOtherBoundBrewerInReach() throws Exception {
        brewer.advertise();
        brewer.setInReach(false);
        office.advertise();
        run.loggedInWithBoundBrewer();
        home = run.startMainScreen().getHomeFragment();

        idleFor(10500);
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "Lapsang Souchong".contentEquals(teaName.getText()));
        assertTrue(office.isConnected());
        assertEquals(OFFICE_MAC, MySharedPreferences.getInstance(run.app).getuserDeviceMac());
        assertEquals("DA00D4E5F6A7", currentDeviceOnLogin());
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    private String alias(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_alias)).getText().toString();
    }

    /** The user's bound devices in the stand-in, MAC to alias. */
    private Map<String, String> boundAliases() throws Exception {
        JSONArray devices = ask("getdevicelist").getJSONArray("devicelist");
        Map<String, String> aliases = new HashMap<>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            aliases.put(MyUtils.macStringToUpper(device.getString("mac")), device.getString("alias"));
        }
        return aliases;
    }

    private String currentDeviceOnLogin() throws Exception {
        JSONObject info = ask("login&mobile=13800000000&passwd=e10adc3949ba59abbe56e057f20f883e").getJSONObject("info");
        return info.getString("deviceid");
    }

    /**
     * Asks the stand-in backend a type in the app's session, as the app would. A reply the app took
     * late can leave it on a session not logged in yet; that one is logged in first, as the app does.
     */
    static JSONObject ask(String typeAndParams) throws Exception {
        JSONObject reply = askOnce(typeAndParams);
        if (reply.optInt("rcode") == 5) {
            askOnce("login&mobile=13800000000&passwd=e10adc3949ba59abbe56e057f20f883e");
            reply = askOnce(typeAndParams);
        }
        return reply;
    }

    private static JSONObject askOnce(String typeAndParams) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(MConfig.server + "?type=" + typeAndParams).openConnection();
        connection.setRequestProperty("Cookie", "PHPSESSID=" + MyHttpUtil.sessionId);
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
