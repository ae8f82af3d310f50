/*
 * Tests the "mine" tab's Q&A, settings, feedback and about-us screens, and the brewer's drinking
 * reminders reached from the control page. Each test logs in with a bound brewer that advertises,
 * then starts the main screen. Grid tiles are tapped by index after the grid is measured and laid
 * out by hand. Reminders are opened through the home menu's control page and saved back through
 * the reminder screen. Fixed idles of 600 ms come before taps that start a screen, since a screen
 * starts another only once it has resumed.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.MineRemindsettingActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.mine.AboutUsActivity;
import com.misalin.teabuddy.ui.activity.mine.AppSettingActivity;
import com.misalin.teabuddy.ui.activity.mine.FeedBackActivity;
import com.misalin.teabuddy.ui.activity.mine.QAActivity;
import com.misalin.teabuddy.ui.activity.mine.QADetailActivity;
import com.misalin.teabuddy.ui.fragment.ControlFragment;
import com.misalin.teabuddy.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The "mine" tab's other screens: Q&A by type with its search, the app settings with feedback and
 * about us (its web page), and the brewer's drinking reminders from the control page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    private AppRun run;
    private StandInBrewer brewer;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        brewer = run.boundBrewer();
        // Advertising before login lets the app connect to the brewer; the reminder test needs
        // that connection.
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
        idleFor(1000);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void qaTypesAndTheirEntriesSearched() {
        // Tile 5 of the grid is Q&A; tile 4 is the settings.
        mineGridItem(5);
        QAActivity qa = run.open(QAActivity.class);
        ListView types = qa.findViewById(R.id.listview);
        // The backend holds two Q&A types; the list is awaited because it fills only after the
        // reply.
        waitUntil(() -> types.getAdapter().getCount() == 2);
        assertEquals(List.of("Using the brewer", "Account and app"), column(types, R.id.tv_desc));

        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        QADetailActivity detail = run.open(QADetailActivity.class);
        ListView entries = detail.findViewById(R.id.listview);
        waitUntil(() -> entries.getAdapter().getCount() == 3);
        // The first type holds three entries; the cleaning question is the second.
        assertEquals("How do I clean the brewer?", column(entries, R.id.tv_q).get(1));

        ((EditText) detail.findViewById(R.id.edit_search)).setText("temperature");
        // Typing filters the entries by their question text; only one question mentions
        // temperature.
        waitUntil(() -> column(entries, R.id.tv_q).equals(List.of("Can I set the water temperature?")));
        // the answer opens under its question
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.layout_title).performClick();
        assertEquals(View.VISIBLE, entries.getAdapter().getView(0, null, entries).findViewById(R.id.layout_selected).getVisibility());

        ((EditText) detail.findViewById(R.id.edit_search)).setText("teleport");
        // A term that matches no question leaves the list empty.
        waitUntil(() -> entries.getAdapter().getCount() == 0);
    }

    @Test
    public void settingsSendFeedbackAndShowAboutUs() {
        mineGridItem(4);
        AppSettingActivity settings = run.open(AppSettingActivity.class);
        Switch ai = settings.findViewById(R.id.switch_setting_ai);
        boolean wasOn = ai.isChecked();
        ai.performClick();
        // Toggling the AI switch writes the preference at once, whichever state it started in.
        assertEquals(!wasOn, MySharedPreferences.getInstance(run.app).getAIFuncON());

        idleFor(600);
        settings.findViewById(R.id.layout_setting_feedback).performClick();
        FeedBackActivity feedback = run.open(FeedBackActivity.class);
        // nothing written: asked to write
        idleFor(600);
        // Sending with nothing written shows a dialog asking for feedback, not a request.
        feedback.findViewById(R.id.backidea_send_id).performClick();
        assertTrue(AccountTest.dialogShows(ShadowDialog.getLatestDialog(), feedback.getString(R.string.please_write_feedback)));
        ((EditText) feedback.findViewById(R.id.backidea_content_id)).setText("The lid squeaks");
        idleFor(600);
        feedback.findViewById(R.id.backidea_send_id).performClick();
        String sent = feedback.getString(R.string.feedback_sent_successfully);
        // Awaited because the success dialog appears only after the backend accepts the feedback.
        waitUntil(() -> AccountTest.dialogShows(ShadowDialog.getLatestDialog(), sent));

        // the settings again (a screen starts one other until it resumes)
        mineGridItem(4);
        idleFor(600);
        run.open(AppSettingActivity.class).findViewById(R.id.layout_setting_about).performClick();
        AboutUsActivity about = run.open(AboutUsActivity.class);
        idleFor(600);
        // The about-us link opens the web view screen, which loads the vendor's site.
        about.findViewById(R.id.webClickAction_id).performClick();
        WebViewActivity web = run.open(WebViewActivity.class);
        idleFor(500);
        assertEquals("http://www.vendor-site.example",
                shadowOf((WebView) web.findViewById(R.id.shuashua_webview)).getLastLoadedUrl());
    }

    @Test
    public void remindersReadFromTheBrewerAndSavedBack() {
        TextView teaName = main.getHomeFragment().getView().findViewById(R.id.tv_tea_name);
        // Reminders come from the brewer, so the home screen must have its tea and the brewer must
        // be connected before they are read.
        waitUntil(() -> teaName.getText().length() > 0 && brewer.isConnected());
        idleFor(1000);
        LinearLayout rows = openReminders().findViewById(R.id.layout_remind_list);
        // The brewer holds three reminders; the second starts switched off.
        assertEquals(List.of("09:00", "15:00", "21:00"), reminderTimes(rows));
        assertFalse(((Switch) rows.getChildAt(1).findViewById(R.id.switch_remind)).isChecked());

        ((Switch) rows.getChildAt(1).findViewById(R.id.switch_remind)).performClick();
        idleFor(600);
        // The row list's context is the reminder screen itself, which is then used for saving.
        MineRemindsettingActivity screen = (MineRemindsettingActivity) rows.getContext();
        // The right-hand header button saves the reminders to the brewer and closes the screen.
        screen.findViewById(R.id.layout_right).performClick();
        waitUntil(screen::isFinishing);

        // read again from the brewer
        LinearLayout again = openReminders().findViewById(R.id.layout_remind_list);
        assertTrue(((Switch) again.getChildAt(1).findViewById(R.id.switch_remind)).isChecked());
        // Only the tapped reminder changed; the first stays off.
        assertFalse(((Switch) again.getChildAt(0).findViewById(R.id.switch_remind)).isChecked());
    }

    /** The control page, from the home screen's menu; its alarm row reads the reminders from the brewer. */
    private MineRemindsettingActivity openReminders() {
        idleFor(600);
        main.getHomeFragment().getView().findViewById(R.id.btn_menu).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_controlAction).performClick();
        ControlFragment control = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                // Child fragments of every top-level fragment are searched; if several are control
                // pages, the last one found is kept.
                control = child instanceof ControlFragment ? (ControlFragment) child : control;
            }
        }
        assertNotNull(control);
        idleFor(600);
        control.getView().findViewById(R.id.layout_alarm).performClick();
        // The alarm row starts the reminder screen, which reads the reminders from the brewer.
        return run.openWhenStarted(MineRemindsettingActivity.class);
    }

    private static List<String> reminderTimes(LinearLayout rows) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            times.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_remind_time)).getText().toString());
        }
        return times;
    }

    /** A tile of the "mine" tab's grid tapped. */
    private void mineGridItem(int index) {
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        idleFor(600);
        RecyclerView grid = main.findViewById(R.id.recyclerView_func);
        // The grid is measured at 1080 px wide and up to 4000 px tall, then laid out, so its tiles
        // exist as children before one is picked by index.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.getChildAt(index).performClick();
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row, so the text follows the
            // adapter's current data.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
