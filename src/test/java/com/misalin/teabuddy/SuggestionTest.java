/*
 * Walks the tea suggestion flow for a user logged in without a brewer. AppRun builds the main
 * screen and opens each next screen from the intent the previous one started. Steps whose choices
 * come from the backend are waited on with loaded before any tap, and tap idles 600 ms before each
 * click so taps are not taken as double taps. The main test first gets the error screen, then goes
 * back to the same ninth step for a tea that fits. Two more tests check refusals: with no target
 * chosen, step one shows a toast and starts nothing, and a step whose choices could not load does
 * not move on. run is made fresh in setUp and closed after each test.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.suggestion.CalcuteActivity;
import com.misalin.teabuddy.ui.activity.suggestion.ResultActivity;
import com.misalin.teabuddy.ui.activity.suggestion.ResultErrActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStartActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStatementActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStepActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_2_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_3_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_4_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_5_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_6_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_7_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_8_Activity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStep_9_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The tea suggestion test, from the main screen of a user without a brewer: its statement, its
 * nine questions (choices from the backend), and the tea the backend computes from the answers,
 * or the error screen when none fits.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {

    /**
     * A fresh AppRun for each test, closed in tearDown.
     */
    private AppRun run;
    /**
     * The suggestion start screen, opened in setUp and used as the entry by every test.
     */
    private SuggestonStartActivity start;

    @Before
    public void startScreenOfUserWithoutBrewer() throws Exception {
        run = new AppRun();
        // seed.json's user 10002: no brewer, the health questionnaire answered
        run.loggedIn("13900000000", "10002", "", "");
        MainActivity main = run.startMainScreen();
        // The suggestion action's layout may not exist yet when the main screen starts, so the
        // test waits for it before tapping.
        waitUntil(() -> main.findViewById(R.id.layout_suggestionAction) != null);
        tap(main, R.id.layout_suggestionAction);
        start = run.open(SuggestonStartActivity.class);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void answersGiveTheComputedTeaOrTheErrorScreen() {
        tap(start, R.id.statementAction_id);
        SuggestonStatementActivity statement = run.open(SuggestonStatementActivity.class);
        // The statement text arrives after the screen opens, so the test polls for it.
        waitUntil(() -> text(statement, R.id.tv_statement).startsWith("The test's result is for reference only"));

        tap(start, R.id.btn_start);
        SuggestonStepActivity step1 = run.open(SuggestonStepActivity.class);
        tap(step1, R.id.checkbox_b);
        tap(step1, R.id.btn_next);
        // Ages are backend choices, so loaded waits for them before Next is tapped.
        Activity step2 = loaded(run.open(SuggestonStep_2_Activity.class));
        tap(step2, R.id.btn_next);
        SuggestonStep_3_Activity step3 = run.open(SuggestonStep_3_Activity.class);
        tap(step3, R.id.radio_female);
        tap(step3, R.id.btn_next);
        Activity step4 = loaded(run.open(SuggestonStep_4_Activity.class));
        tap(step4, R.id.btn_next);
        SuggestonStep_5_Activity step5 = run.open(SuggestonStep_5_Activity.class);
        tap(step5, R.id.btn_next);
        SuggestonStep_6_Activity step6 = run.open(SuggestonStep_6_Activity.class);
        tap(step6, R.id.clickAction_3_id);
        tap(step6, R.id.btn_next);
        // Morning and afternoon
        Activity step7 = loaded(run.open(SuggestonStep_7_Activity.class));
        pick(step7, 0);
        pick(step7, 1);
        tap(step7, R.id.btn_next);
        // No condition, as the step starts
        Activity step8 = loaded(run.open(SuggestonStep_8_Activity.class));
        tap(step8, R.id.btn_next);
        SuggestonStep_9_Activity step9 = run.open(SuggestonStep_9_Activity.class);

        // No tea has the fourth taste.
        tap(step9, R.id.clickAction_4_id);
        tap(step9, R.id.btn_next);
        // The calculating screen starts the result or error screen itself once the backend
        // answers, so openWhenStarted waits for that start.
        run.open(CalcuteActivity.class);
        run.openWhenStarted(ResultErrActivity.class);

        // The first taste: Longjing (both times) before Lapsang Souchong (both too, listed later).
        tap(step9, R.id.clickAction_1_id);
        tap(step9, R.id.btn_next);
        run.open(CalcuteActivity.class);
        ResultActivity result = run.openWhenStarted(ResultActivity.class);
        assertEquals("West Lake Longjing", text(result, R.id.tv_name));
        // The suggestion joins the tea's note with the drinking times picked in step seven, each
        // line ending in a newline.
        assertEquals("Fresh and light, for your taste for light tea\nBest drunk: Morning, Afternoon\n", text(result, R.id.tv_suggestion));
    }

    @Test
    public void noTargetChosenIsRefused() {
        tap(start, R.id.btn_start);
        SuggestonStepActivity step1 = run.open(SuggestonStepActivity.class);
        tap(step1, R.id.btn_next);
        // The toast uses a custom view, so its text is read from that view's TextView.
        assertEquals(run.app.getString(R.string.no_target_selected_tip),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // peekNextStartedActivity leaves the queue as it is; a null means step one started no
        // screen.
        assertNull(shadowOf(run.app).peekNextStartedActivity());
    }

    @Test
    public void stepWhoseChoicesDidNotLoadStaysOnNext() {
        tap(start, R.id.btn_start);
        SuggestonStepActivity step1 = run.open(SuggestonStepActivity.class);
        tap(step1, R.id.checkbox_b);
        // the network drops before the ages are loaded
        shadowOf(run.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(step1, R.id.btn_next);
        SuggestonStep_2_Activity step2 = run.open(SuggestonStep_2_Activity.class);
        tap(step2, R.id.btn_next);
        // With nothing loaded, Next starts no further screen.
        assertNull(shadowOf(run.app).peekNextStartedActivity());
    }

    /** A step whose choices come from the backend, once they have been shown. */
    private static Activity loaded(Activity step) {
        // A step shows its backend choices either in a ListView or in a NumberPickerView; the list
        // is checked first.
        ListView list = step.findViewById(R.id.listview);
        if (list != null) {
            // Loaded means the adapter holds at least one row, or the picker has values to show.
            waitUntil(() -> list.getAdapter().getCount() > 0);
        } else {
            NumberPickerView picker = step.findViewById(R.id.pickerview);
            waitUntil(() -> picker.getDisplayedValues() != null);
        }
        return step;
    }

    private static void pick(Activity step, int position) {
        ListView list = step.findViewById(R.id.listview);
        // The row view comes from adapter.getView, so the item click listener gets a real row for
        // that position; the item id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** A tap as a user makes it, not within the app's double-tap guard of the last one. */
    private static void tap(Activity screen, int id) {
        // 600 ms spaces each tap past the app's double-tap guard.
        idleFor(600);
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        // Reads a TextView's current text as a String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
