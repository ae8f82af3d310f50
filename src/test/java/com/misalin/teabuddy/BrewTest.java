package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.tea.SelectTeaActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Brewing a chosen tea: picked on the app's select-tea screen, its method fetched from the
 * backend and sent to the brewer, the choice saved, shown on the home screen with the brews the
 * brewer reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BrewTest {

    private AppRun run;
    private StandInBrewer brewer;
    private TextView teaName;
    private TextView cups;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Holding Tieguanyin (method 201), one brew of it made.
        brewer = run.boundBrewer();
        brewer.setTeaId(201);
        brewer.startBrew();
        brewer.finishBrew(25);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void chosenTeaIsSentToBrewerAndItsBrewsReachHomeScreen() {
        HomeFragment home = connectedHomeScreen();

        chooseOnSelectTeaScreen(home, "Lapsang Souchong");

        // Method 301: wash once, 30/40/55/70 s, 95 °C; the app fills the 8 brews of this model
        // on from the last, 30 s more each.
        waitUntil(() -> brewer.getTeaId() == 301);
        assertArrayEquals(new int[]{30, 40, 55, 70, 100, 130, 160, 190, 0, 0}, brewer.getBrewTimes());
        waitUntil(() -> "Lapsang Souchong".contentEquals(teaName.getText()));
        run.backToMainScreen();
        assertEquals("0", cups.getText().toString());

        brewer.startBrew();
        idleFor(100);
        assertEquals("1", cups.getText().toString());
    }

    @Test
    public void teaTheBrewerRefusesIsReportedAndNotShown() {
        brewer.setRefusingTea(true);
        HomeFragment home = connectedHomeScreen();

        chooseOnSelectTeaScreen(home, "Lapsang Souchong");

        String failed = run.app.getString(R.string.paocha_failed);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(201, brewer.getTeaId());
        assertEquals("Tieguanyin", teaName.getText().toString());
        assertEquals("1", cups.getText().toString());
    }

    /** User 10001 on the home screen, the bound brewer connected and its tea and brews shown. */
    private HomeFragment connectedHomeScreen() {
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        HomeFragment home = run.startMainScreen().getHomeFragment();
        teaName = home.getView().findViewById(R.id.tv_tea_name);
        cups = home.getView().findViewById(R.id.tea_sum_cub_text_id);
        waitUntil(() -> "Tieguanyin".contentEquals(teaName.getText()));
        assertEquals("1", cups.getText().toString());
        return home;
    }

    /** From the home screen to the select-tea screen, one of the user's teas tapped and confirmed. */
    private void chooseOnSelectTeaScreen(HomeFragment home, String tea) {
        idleFor(1000);
        home.getView().findViewById(R.id.layout_select_tea).performClick();
        SelectTeaActivity select = run.open(SelectTeaActivity.class);
        int[] ids = {R.id.tv_tea_1, R.id.tv_tea_2, R.id.tv_tea_3, R.id.tv_tea_4, R.id.tv_tea_5,
                R.id.tv_tea_6, R.id.tv_tea_7, R.id.tv_tea_8, R.id.tv_tea_9};
        TextView[] found = new TextView[1];
        waitUntil(() -> {
            for (int id : ids) {
                TextView view = select.findViewById(id);
                if (view.getVisibility() == View.VISIBLE && tea.contentEquals(view.getText())) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        idleFor(1000);
        found[0].performClick();
        MyDialog confirm = (MyDialog) ShadowDialog.getLatestDialog();
        confirm.getLeftButton().performClick();
    }
}
