package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentActivityStepOne;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentActivityStepThree;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentActivityStepTwo;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentResultActivity;
import com.misalin.teabuddy.ui.customViews.PaofaCommonDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Commenting the brewer's method from the home screen's mode dialog: the brewer brews it in its
 * learning mode, each brew is given taste, aroma and a note (a note with a sensitive word is
 * refused first), the overall scores go to the backend; the result screen shows the method, the
 * history the comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MethodCommentTest {

    private AppRun run;
    private StandInBrewer brewer;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Tea 101 is set on the brewer before login; the home screen is then expected to show it
        // as West Lake Longjing.
        brewer = run.boundBrewer();
        brewer.setTeaId(101);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void brewsOfTheMethodAreCommentedAndTheCommentSaved() {
        // The brewer advertises before login, so the app can find and connect to it when the main
        // screen starts.
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        HomeFragment home = run.homeShowing("West Lake Longjing");
        home.getView().findViewById(R.id.layout_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_paofa_comment).performClick();

        PaofaCommentActivityStepOne one = run.open(PaofaCommentActivityStepOne.class);
        idleFor(2000);
        // the method's details, from the backend, are shown
        waitUntil(() -> ((TextView) one.findViewById(R.id.tv_name)).getText().toString().contains(" · "));
        one.findViewById(R.id.btn_start).performClick();
        PaofaCommentActivityStepTwo two = run.open(PaofaCommentActivityStepTwo.class);
        idleFor(2000);

        // Three brews; each is started, run, and finished with 45, after which the app shows its
        // scoring dialog.
        for (int brew = 0; brew < 3; brew++) {
            brewer.startBrew();
            idleFor(500);
            brewer.finishBrew(45);
            // Latest and showing together tell this brew's new dialog apart from the one the
            // previous brew closed.
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PaofaCommonDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((SeekBar) dialog.findViewById(R.id.seekbar_taste)).setProgress(60 + brew * 10);
            ((SeekBar) dialog.findViewById(R.id.seekbar_aroma)).setProgress(70);
            EditText note = dialog.findViewById(R.id.edit_comment);
            // On the first brew only, a note with a sensitive word is sent. It is masked with one
            // asterisk per letter, so "idiot fresh" becomes "***** fresh", a toast explains why,
            // and the dialog stays open.
            if (brew == 0) {
                note.setText("idiot fresh");
                dialog.findViewById(R.id.btn_complete).performClick();
                waitUntil(() -> "***** fresh".equals(note.getText().toString()));
                assertEquals(run.app.getString(R.string.comment_words_sensitive), ShadowToast.getTextOfLatestToast());
            }
            // A clean note is then accepted, and the dialog closes.
            note.setText("Fresh, brew " + (brew + 1));
            dialog.findViewById(R.id.btn_complete).performClick();
            waitUntil(() -> !dialog.isShowing());
        }
        idleFor(1000);
        // Saving ends the brewing step and moves to the overall scores.
        two.findViewById(R.id.tv_save).performClick();

        PaofaCommentActivityStepThree three = run.open(PaofaCommentActivityStepThree.class);
        idleFor(1000);
        ((SeekBar) three.findViewById(R.id.seekbar_sweet)).setProgress(80);
        three.findViewById(R.id.btn_save).performClick();
        // Step three finishes only after the backend has taken the scores, so the result screen is
        // opened after that.
        waitUntil(three::isFinishing);
        PaofaCommentResultActivity result = run.open(PaofaCommentResultActivity.class);
        // The result names the tea and its method, "Standard", through the same format string the
        // app uses.
        assertEquals(String.format(run.app.getString(R.string.paofa_name_format), "West Lake Longjing", "Standard"),
                ((TextView) result.findViewById(R.id.tv_name)).getText().toString());

        // The history holds the comment first, as commented, and the three brews the brewer logged.
        RecyclerView history = BrewHistoryTest.historyList(run);
        // Twelve history rows in all once the comment and the brewer's logs have arrived.
        waitUntil(() -> history.getAdapter().getItemCount() == 12);
        // The first child is the newest entry, the comment just made, whose button reads as
        // commented.
        View first = history.getChildAt(0);
        assertEquals("West Lake Longjing", BrewHistoryTest.text(first, R.id.tv_tea_name));
        assertEquals("Standard", BrewHistoryTest.text(first, R.id.tv_paofa_name));
        assertEquals(run.app.getString(R.string.commented), BrewHistoryTest.text(first, R.id.btn_comment));
    }
}
