/*
 * Checks the brew history screen by building BrewHistoryActivity directly with Robolectric and
 * reading its HistoryFragment's RecyclerView. Rows are reached with getChildAt, so the "h2000dp"
 * qualifier gives a screen tall enough to lay out all eight rows. One test comments a brew through
 * BrewCommentDialog and then reopens the history to see it marked as commented. The other opens
 * the tea-comment row and checks the result screen. Each test runs on a fresh AppRun, signed in
 * with the main screen started.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.TeaManageTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentResultActivity;
import com.misalin.teabuddy.ui.activity.mine.BrewHistoryActivity;
import com.misalin.teabuddy.ui.customViews.BrewCommentDialog;
import com.misalin.teabuddy.ui.fragment.HistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The brew history (opened as MineFragment opens it): the user's brews and comments, newest first;
 * a brew commented on with stars, a tag and text (a sensitive word refused first), then shown as
 * commented when the history is opened again; a tea comment opened with its scores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrewHistoryTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.loggedInWithBoundBrewer();
        run.startMainScreen();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void brewIsCommentedAfterSensitiveWordIsRefused() {
        RecyclerView list = historyList(run);
        // Two brews of today, the newest first, then yesterday's, the tea comment of two days ago.
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
        assertEquals("Standard", text(list.getChildAt(0), R.id.tv_paofa_name));
        assertEquals("Tieguanyin", text(list.getChildAt(2), R.id.tv_tea_name));
        assertEquals(run.app.getString(R.string.comment_tea_record), text(list.getChildAt(3), R.id.tv_paofa_name));

        // The app is idled before the tap, so the comment button reaches a settled list.
        idleFor(1000);
        list.getChildAt(0).findViewById(R.id.btn_comment).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrewCommentDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView tags = dialog.findViewById(R.id.recyclerView);
        // The tag list is given time to bind before a checkbox is looked up in it.
        idleFor(100);
        ((CheckBox) withText(tags, "Sweet finish")).setChecked(true);
        dialog.findViewById(R.id.image_star_4).performClick();
        EditText text = dialog.findViewById(R.id.edit_comment);
        text.setText("A stupid good cup");
        dialog.findViewById(R.id.btn_complete).performClick();
        // When the text is refused, the dialog masks the sensitive word in the field and keeps the
        // form open, so the masked text marks the refusal.
        waitUntil(() -> "A ****** good cup".equals(text.getText().toString()));
        assertEquals(run.app.getString(R.string.comment_words_sensitive), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_comment).getVisibility());

        text.setText("A good cup");
        dialog.findViewById(R.id.btn_complete).performClick();
        // The comment form hiding marks the comment as accepted.
        waitUntil(() -> dialog.findViewById(R.id.layout_comment).getVisibility() != View.VISIBLE);

        // A new history activity reloads the rows, so the labels reflect the saved comment on row
        // 0 and leave row 1 uncommented.
        RecyclerView again = historyList(run);
        waitUntil(() -> again.getAdapter().getItemCount() == 8);
        assertEquals(run.app.getString(R.string.commented), text(again.getChildAt(0), R.id.btn_comment));
        assertEquals(run.app.getString(R.string.comment), text(again.getChildAt(1), R.id.btn_comment));
    }

    @Test
    public void teaCommentOpensWithItsScores() {
        RecyclerView list = historyList(run);
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
        idleFor(1000);
        // The queue of started activities is drained, so openWhenStarted below picks up only the
        // activity started by this click.
        while (shadowOf(run.app).getNextStartedActivity() != null) {
            // what the main screen started before
        }
        // Row 3 is the tea comment, as the first test's label check shows.
        list.getChildAt(3).performClick();

        TeaCommentResultActivity result = run.openWhenStarted(TeaCommentResultActivity.class);
        assertEquals("Tieguanyin", text(result.getWindow().getDecorView(), R.id.tv_name));
        // the mean of its nine scores
        assertEquals("53.3", text(result.getWindow().getDecorView(), R.id.tv_score));
    }

    /** The history as MineFragment opens it; its first page lists all. */
    static RecyclerView historyList(AppRun run) {
        BrewHistoryActivity history = Robolectric.buildActivity(BrewHistoryActivity.class,
                new Intent(run.app, BrewHistoryActivity.class)).setup().get();
        // Idling lets the fragments attach and create their views before they are searched.
        idleFor(100);
        for (Fragment page : history.getSupportFragmentManager().getFragments()) {
            if (page instanceof HistoryFragment) {
                return page.getView().findViewById(R.id.recyclerView);
            }
        }
        // Thrown when no HistoryFragment has been added.
        throw new AssertionError("no history page");
    }

    /**
     * Fails if the view with that id is missing or is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
