package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.TeaManageTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.customViews.SelectEffectDADialog;
import com.misalin.teabuddy.ui.fragment.ControlFragment;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the home screen, its control page and MainService ask the backend while user 10001's
 * brewer is connected: the methods of the tea held, the light themes of the brewer, the user's
 * online and drinking state and the brews the brewer logged.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {

    private AppRun run;
    private StandInBrewer brewer;
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        brewer = run.boundBrewer();
        // West Lake Longjing, its standard method (101).
        brewer.setTeaId(101);
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        home = run.homeShowing("West Lake Longjing");
        main = (MainActivity) home.getActivity();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The tea's methods are listed; one picked is sent to the brewer; none is sent once it is gone. */
    @Test
    public void methodOfTeaHeldIsPickedFromListAndSent() {
        home.getView().findViewById(R.id.tv_paofa).performClick();
        waitUntil(() -> listed("清香泡法") != null);
        assertNotNull(listed("标准泡法"));
        listed("清香泡法").performClick();

        waitUntil(() -> brewer.getTeaId() == 102);
        // Method 102: 40/50/70 s, then 30 s more each up to the 8 brews of this model.
        assertArrayEquals(new int[]{40, 50, 70, 100, 130, 160, 190, 220, 0, 0}, brewer.getBrewTimes());

        // Out of reach, a method picked again is refused by the app.
        brewer.setInReach(false);
        idleFor(500);
        home.getView().findViewById(R.id.tv_paofa).performClick();
        waitUntil(() -> listed("标准泡法") != null);
        listed("标准泡法").performClick();
        idleFor(500);
        assertNotNull(shown(run.app.getString(R.string.please_connect_device_first)));
        assertEquals(102, brewer.getTeaId());
    }

    /** The control page, from the home screen's menu, names the brewer's light themes; one is set. */
    @Test
    public void controlPageNamesLightThemesAndSetsOne() {
        home.getView().findViewById(R.id.btn_menu).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_controlAction).performClick();
        ControlFragment control = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                control = child instanceof ControlFragment ? (ControlFragment) child : control;
            }
        }
        assertNotNull(control);
        control.getView().findViewById(R.id.layout_light).performClick();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectEffectDADialog);
        Dialog themes = ShadowDialog.getLatestDialog();
        assertEquals("Flowing light", ((TextView) themes.findViewById(R.id.tv_title_0)).getText().toString());
        assertEquals("Breathing", ((TextView) themes.findViewById(R.id.tv_title_1)).getText().toString());
        assertEquals("Starry sky", ((TextView) themes.findViewById(R.id.tv_title_2)).getText().toString());

        themes.findViewById(R.id.layout_effect_2).performClick();
        waitUntil(() -> brewer.getLightEffect() == 2);
    }

    /**
     * A brew started makes the user online and drinking; the brew, done, is logged by the brewer,
     * uploaded by the service, counted as a cup and taken off the brewer.
     */
    @Test
    public void brewingUserIsOnlineAndBrewLogIsUploaded() throws Exception {
        JSONObject before = DeviceManagerTest.ask("curonline").getJSONObject("info");
        assertEquals("1", before.getString("curonlinenum"));
        assertEquals("-", before.getString("curranking"));
        int cups = DeviceManagerTest.ask("status&step=person").getJSONObject("obj").getInt("today");

        brewer.startBrew();
        waitUntil(() -> online().equals("2/1"));

        brewer.finishBrew(48);
        waitUntil(() -> brewer.getBrewRecordCount() == 0);
        assertEquals(cups + 1, DeviceManagerTest.ask("status&step=person").getJSONObject("obj").getInt("today"));
    }

    /** Users online now and the user's place among them, as "number/place". */
    private static String online() {
        try {
            JSONObject info = DeviceManagerTest.ask("curonline").getJSONObject("info");
            return info.getString("curonlinenum") + "/" + info.getString("curranking");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row of an open list popup that shows this text, or null. */
    private static View listed(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            while (found != null && !(found.getParent() instanceof RecyclerView)) {
                found = (View) found.getParent();
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A view with this text in an open dialog, or null. */
    static View shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
