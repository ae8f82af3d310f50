/*
 * Runs the health questionnaire the main screen opens for user 10003, who has not answered it yet,
 * and checks each screen it leads to. The before method logs that user in and starts the main
 * screen; firstQuestion waits for the intro to load and taps through to the first question. One
 * test, under a Chinese locale, picks the answers worth 70 and follows result, suggested tea and
 * tea detail while checking that the server records the user as answered. The other presses next
 * with nothing picked and expects a toast and no new screen.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.misalin.teabuddy.ui.activity.healthqa.HealthQAActivity;
import com.misalin.teabuddy.ui.activity.healthqa.HealthQAProgressingActivity;
import com.misalin.teabuddy.ui.activity.healthqa.HealthQAResultActivity;
import com.misalin.teabuddy.ui.activity.healthqa.HealthQASuggestActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The health questionnaire: a user who has not answered it gets it on the main screen, answers
 * each question, and the backend's score, message and suggested tea are shown; the tea opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    /**
     * A new run for each test, built in the before method and closed in tearDown.
     */
    private AppRun run;

    @Before
    public void userWhoHasNotAnswered() throws Exception {
        run = new AppRun();
        // seed.json's user 10003, no brewer
        run.loggedIn("13700000000", "10003", "", "");
        run.startMainScreen();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void answersGiveScoreAndSuggestedTea() {
        HealthQAProgressingActivity first = firstQuestion();
        // Two questions in all, so the first screen shows 1 of 2.
        assertEquals("问题1/2", text(first, R.id.tv_step_title));
        // 经常 (30 points off), then 不会 (none): 70
        tap(first, R.id.tv_answer_1);
        tap(first, R.id.btn_next);
        HealthQAProgressingActivity second = run.open(HealthQAProgressingActivity.class);
        assertEquals("您喝茶后容易失眠吗？", text(second, R.id.tv_qusetion));
        tap(second, R.id.tv_answer_2);
        tap(second, R.id.btn_next);

        HealthQAResultActivity result = run.openWhenStarted(HealthQAResultActivity.class);
        assertEquals("70", text(result, R.id.tv_score));
        assertEquals("体质偏寒，注意保暖", text(result, R.id.tv_status));
        // Finishing the questionnaire marks the user on the server: is_health_answer becomes 1.
        assertEquals(1, run.server.user("10003").get("is_health_answer").getAsInt());
        tap(result, R.id.btn_next);
        HealthQASuggestActivity suggest = run.open(HealthQASuggestActivity.class);
        // The suggested tea's name loads after the screen opens, hence the wait.
        waitUntil(() -> "正山小种".equals(text(suggest, R.id.tv_tea_name)));
        tap(suggest, R.id.btn_more);
        TealeafDetailActivity tea = run.open(TealeafDetailActivity.class);
        // More opens that tea's detail screen, its summary also loaded after opening.
        waitUntil(() -> "松烟香，桂圆汤".equals(text(tea, R.id.tv_summary)));
    }

    @Test
    public void nextWithoutAnAnswerIsRefused() {
        HealthQAProgressingActivity first = firstQuestion();
        tap(first, R.id.btn_next);
        idleFor(100);
        // The refusal is a toast with the app's own please-select text.
        assertEquals(run.app.getString(R.string.please_select_ans), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the first question stays the screen on top.
        assertEquals(null, shadowOf(run.app).peekNextStartedActivity());
    }

    /** The questionnaire the main screen opens, its questions loaded, started. */
    private HealthQAProgressingActivity firstQuestion() {
        HealthQAActivity intro = run.openWhenStarted(HealthQAActivity.class);
        // The intro's text begins with the question count and goes on after it, so only its start
        // is compared.
        waitUntil(() -> text(intro, R.id.tv_2).startsWith("喝茶前回答2个问题"));
        tap(intro, R.id.btn_next);
        return run.open(HealthQAProgressingActivity.class);
    }

    /** A tap as a user makes it, not within the app's double-tap guard of the last one. */
    private static void tap(android.app.Activity screen, int id) {
        // 600 ms of idling before each click keeps every click outside that guard.
        idleFor(600);
        screen.findViewById(id).performClick();
    }

    /**
     * Reads a view's text as a String for equals comparisons.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
