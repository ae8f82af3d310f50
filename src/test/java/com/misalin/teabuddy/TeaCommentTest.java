/*
 * Drives the tea comment flow with a bound brewer reporting tea 101, shown as West Lake Longjing,
 * on a tall screen so long layouts are built in full. Step one switches to another tea: the test
 * builds the select screen itself and hands its result back with receiveResult, as Android would.
 * Step two takes three brews started and finished through the brewer, each filled in through a
 * TeaCommonDialog; the third is sent with the network down and the network is restored after each
 * dialog. Step three adds two scores, saves, and the result screen shows the tea and the score the
 * backend answers.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.TeaManageTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.comment_tea.SelectTeaLeafActivity;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentActivityStepOne;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentActivityStepThree;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentActivityStepTwo;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentResultActivity;
import com.misalin.teabuddy.ui.customViews.TeaCommonDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Commenting a tea from the home screen's mode dialog: another tea chosen by a search, the brewer
 * brews it in its learning mode, each brew is given a step tag, taste, aroma and a note, the
 * tea's scores go to the backend, and the result screen shows the score it answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TeaCommentTest {

    /**
     * A fresh AppRun for each test, closed in tearDown.
     */
    private AppRun run;
    /**
     * The brewer the app connects to, set up before each test.
     */
    private StandInBrewer brewer;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        brewer = run.boundBrewer();
        // Tea 101 is the brewer's current tea, so the home screen and step one start with it.
        brewer.setTeaId(101);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void brewsOfAChosenTeaAreCommentedAndTheScoreShown() {
        // The brewer advertises before login, so the app can find and connect to it.
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        // Waits until the home screen shows the brewer's tea before the mode dialog is opened.
        HomeFragment home = run.homeShowing("West Lake Longjing");
        home.getView().findViewById(R.id.layout_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tea_comment).performClick();

        TeaCommentActivityStepOne one = run.open(TeaCommentActivityStepOne.class);
        TextView name = one.findViewById(R.id.tv_name);
        // Step one starts with the brewer's tea; the name fills in after it loads.
        waitUntil(() -> "West Lake Longjing".contentEquals(name.getText()));
        idleFor(1000);
        one.findViewById(R.id.right_title).performClick();
        // run.started returns the intent without opening the screen, so the test can build it and
        // later read its result.
        Intent choose = run.started(SelectTeaLeafActivity.class);
        SelectTeaLeafActivity select = Robolectric.buildActivity(SelectTeaLeafActivity.class, choose).setup().get();
        ((EditText) select.findViewById(R.id.edit_search)).setText("qingming");
        ExpandableListView teas = select.findViewById(R.id.listview);
        // The search "qingming" leaves exactly one row in the list.
        waitUntil(() -> teas.getCount() == 1);
        TextView found = waitForText(teas, "Pre-Qingming Longjing");
        View row = (View) found.getParent();
        // The click goes to the row holding the text, at that row's flat position in the
        // expandable list.
        teas.performItemClick(row, teas.getPositionForView(row), 0);
        // Hands the select screen's result code and data to step one, as Android would when the
        // select screen finishes.
        shadowOf(one).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitUntil(() -> "Pre-Qingming Longjing".contentEquals(name.getText()));
        idleFor(1000);
        one.findViewById(R.id.btn_start).performClick();
        TeaCommentActivityStepTwo two = run.open(TeaCommentActivityStepTwo.class);
        // its washes asked for, as the method has them (none)
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        idleFor(2000);

        ConnectivityManager network = run.app.getSystemService(ConnectivityManager.class);
        // Keeps the current network info so it can be restored after the third brew is sent
        // offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        // Three brews scored for taste 60, 70 and 80, each with aroma 70.
        for (int brew = 0; brew < 3; brew++) {
            brewer.startBrew();
            idleFor(500);
            // Finishing the brew makes the app open the comment dialog, which the next line waits
            // for.
            brewer.finishBrew(45);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TeaCommonDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((SeekBar) dialog.findViewById(R.id.seekbar_taste)).setProgress(60 + brew * 10);
            ((SeekBar) dialog.findViewById(R.id.seekbar_aroma)).setProgress(70);
            // the step's tag: the first brew "First brew", the others "Further brew"
            idleFor(100);
            withText(dialog.findViewById(R.id.recyclerview_tag), brew == 0 ? "First brew" : "Further brew").performClick();
            ((EditText) dialog.findViewById(R.id.edit_comment)).setText("Tender, brew " + (brew + 1));
            // the last note's word check can't be made with the network down: the brew is commented all the same
            if (brew == 2) {
                shadowOf(network).setActiveNetworkInfo(null);
            }
            dialog.findViewById(R.id.btn_complete).performClick();
            waitUntil(() -> !dialog.isShowing());
            // Put back after each dialog closes, so only the third note meets no network.
            shadowOf(network).setActiveNetworkInfo(online);
        }
        idleFor(1000);
        // Saves the brews and moves on to step three.
        two.findViewById(R.id.tv_save).performClick();

        TeaCommentActivityStepThree three = run.open(TeaCommentActivityStepThree.class);
        idleFor(1000);
        ((SeekBar) three.findViewById(R.id.seekbar_appearance)).setProgress(90);
        ((SeekBar) three.findViewById(R.id.seekbar_sweet)).setProgress(90);
        three.findViewById(R.id.btn_save).performClick();
        // Step three starts the result screen after its save, so the test waits for it to finish
        // before opening the result.
        waitUntil(three::isFinishing);
        TeaCommentResultActivity result = run.open(TeaCommentResultActivity.class);
        assertEquals("Pre-Qingming Longjing", ((TextView) result.findViewById(R.id.tv_name)).getText().toString());
        // the mean of its nine scores: appearance and sweetness 90, soup colour and leaf 60 as they start, the others 0
        assertEquals("33.3", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
    }

    /**
     * Polls until the text appears, then searches again, because the lambda cannot hand the found
     * view back.
     */
    private static TextView waitForText(View root, String text) {
        waitUntil(() -> withText(root, text) != null);
        return withText(root, text);
    }
}
