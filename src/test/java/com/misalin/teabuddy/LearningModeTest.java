package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.HomeServiceTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.learning_mode.LearningActivityStepOne;
import com.misalin.teabuddy.ui.activity.learning_mode.LearningActivityStepTwo;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.customViews.SelectModeDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Learning mode, from the home screen's mode button: a new method of the tea the brewer holds is
 * brewed by hand on the brewer, which reports the time of each brew; the method is saved and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningModeTest {

    private AppRun run;
    private StandInBrewer brewer;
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
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void methodLearntOnBrewerIsSavedAndShown() throws Exception {
        home.getView().findViewById(R.id.layout_mode).performClick();
        SelectModeDialog modes = (SelectModeDialog) ShadowDialog.getLatestDialog();
        modes.findViewById(R.id.btn_mode_2).performClick();

        LearningActivityStepOne stepOne = run.open(LearningActivityStepOne.class);
        ((EditText) stepOne.findViewById(R.id.edit_pf_name)).setText("晨间泡法");
        stepOne.findViewById(R.id.tv_next).performClick();

        LearningActivityStepTwo stepTwo = run.open(LearningActivityStepTwo.class);
        waitUntil(() -> brewer.getDeviceMode() == 2);
        RecyclerView brews = stepTwo.findViewById(R.id.recyclerView);
        brew(42);
        waitUntil(() -> brews.getAdapter().getItemCount() == 1);

        // One brew is too few to save.
        idleFor(1000);
        stepTwo.findViewById(R.id.tv_save).performClick();
        assertNotNull(shown(run.app.getString(R.string.manage_tea_error_4)));

        brew(57);
        waitUntil(() -> brews.getAdapter().getItemCount() == 2);
        idleFor(1000);
        stepTwo.findViewById(R.id.tv_save).performClick();
        waitUntil(stepTwo::isFinishing);

        ShareTeaInfoActivity share = run.open(ShareTeaInfoActivity.class);
        TextView name = share.findViewById(R.id.tv_name);
        waitUntil(() -> "West Lake Longjing\n晨间泡法".contentEquals(name.getText()));
        assertEquals("90", ((TextView) share.findViewById(R.id.tv_temperature)).getText().toString());

        // The stand-in keeps it as the user's own method of the tea, with the times the brewer learnt.
        JSONArray methods = DeviceManagerTest.ask("get_cz_pf_list&cz_id=11").getJSONArray("data");
        String pfId = null;
        for (int i = 0; i < methods.length(); i++) {
            pfId = "晨间泡法".equals(methods.getJSONObject(i).getString("pf_name")) ? methods.getJSONObject(i).getString("pf_id") : pfId;
        }
        assertNotNull(pfId);
        JSONArray times = DeviceManagerTest.ask("pfdetail&id=" + pfId).getJSONArray("data");
        assertEquals(2, times.length());
        assertEquals("42", times.getJSONObject(0).getString("p_second"));
        assertEquals("57", times.getJSONObject(1).getString("p_second"));
    }

    /** One brew made by hand on the brewer and poured out after the given seconds. */
    private void brew(int seconds) {
        brewer.startBrew();
        idleFor(200);
        brewer.finishBrew(seconds);
        idleFor(200);
    }
}
