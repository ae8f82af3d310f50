/*
 * Runs the messages list, pushed notifications, the kick-out push and logout against a fresh
 * AppRun. Each test logs in with a bound brewer and starts the main screen before it runs. It then
 * drives real views through Robolectric shadows: taps, the latest popup and dialog, and the
 * notification manager's posted notifications. Pushes enter through PushDelivery as the app's
 * receiver would get them. The helpers read the messages list by inflating each row again from its
 * adapter, so what they return follows the adapter's current data.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.misalin.teabuddy.host.PushDelivery;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.beforeDevice.SelectLoginTypeActivity;
import com.misalin.teabuddy.ui.activity.friends.NewFriendActivity;
import com.misalin.teabuddy.ui.activity.tea.NotificationActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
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
 * Messages and pushes: the messages the backend holds listed and marked read; pushes delivered as
 * JPush delivers them show notifications that open their screens; the kick-out push and logging
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Built anew for every test and closed after it, so no backend state or stored login leaks
     * between tests.
     */
    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The login has to be stored before the main screen starts, or that screen opens as if no
        // one were logged in.
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
        // Gives the main screen's start-up requests time to answer before a test taps anything.
        idleFor(1000);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void heldMessagesAreListedAndMarkedRead() {
        ListView list = openMessages();
        // Rows come in the order the backend lists them; only the first two are unread, so only
        // their dots are visible.
        assertEquals(List.of("Weekly tea report", "New tea", "Welcome"), column(list, R.id.msg_title_id));
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.INVISIBLE), unreadDots(list));

        // both unread ones tapped, the second before the first is answered
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Polled rather than asserted, because a dot hides only once the backend's reply comes
        // back.
        waitUntil(() -> unreadDots(list).equals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)));

        // listed again from the backend, they stay read
        ListView again = openMessages();
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), unreadDots(again));
    }

    @Test
    public void pushesShowNotificationsThatOpenTheirScreens() throws Exception {
        // The extras' type new_friends is what sends a tap on this notification to the new-friend
        // screen.
        PushDelivery.notification(run.app, "New friend", "茶友陈雨 wants to be your friend", "{\"type\":\"new_friends\"}");
        String page = run.server.baseUrl() + "/appadmin/page/spring_tea.html";
        // A url in the extras makes the tap open that page; the address is on the test server, so
        // the loaded URL can be compared exactly.
        PushDelivery.notification(run.app, "Spring tea", "Spring Longjing has arrived", "{\"url\":\"" + page + "\"}");
        // no title: nothing to show
        PushDelivery.notification(run.app, "", "no title", "{\"type\":\"news\"}");
        // the phone's language changed: the push receiver hears it too
        run.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Lets the receiver post its notifications before the manager is read.
        idleFor(500);

        NotificationManager manager = run.app.getSystemService(NotificationManager.class);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        // Sorted into natural order, so the check does not depend on the order the manager
        // returns; only the two titled pushes may appear, and the locale broadcast must add none.
        titles.sort(null);
        assertEquals(List.of("New friend", "Spring tea"), titles);

        tap(manager, "New friend");
        run.open(NewFriendActivity.class);
        tap(manager, "Spring tea");
        // The spring-tea notification's intent has to end in the web view screen, which then loads
        // the push's url.
        WebViewActivity web = run.open(WebViewActivity.class);
        idleFor(500);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.shuashua_webview)).getLastLoadedUrl());
    }

    @Test
    public void loggedInElsewhereReturnsToLoginTypeScreen() {
        // a kick-out naming another user is not for this phone (the main screen's ad is left aside)
        while (shadowOf(run.app).getNextStartedActivity() != null) {
            idleFor(10);
        }
        // The userid 10002 is not the logged-in user, so this push must start nothing.
        PushDelivery.message(run.app, "您的账号已在其他手机登录", "{\"type\":\"1\",\"userid\":\"10002\",\"new_registrationID\":\"other-phone\",\"content_en\":\"Logged in on another phone\"}");
        idleFor(500);
        assertEquals(null, shadowOf(run.app).getNextStartedActivity());

        // Same push, naming user 10001, which is the logged-in user here; this one leads to the
        // login-type screen.
        PushDelivery.message(run.app, "您的账号已在其他手机登录", "{\"type\":\"1\",\"userid\":\"10001\",\"new_registrationID\":\"other-phone\",\"content_en\":\"Logged in on another phone\"}");
        idleFor(500);
        run.open(SelectLoginTypeActivity.class);
        idleFor(500);
        // The dialog shows the push's content_en text.
        assertTrue(AccountTest.dialogShows(ShadowDialog.getLatestDialog(), "Logged in on another phone"));
    }

    @Test
    public void logoutReturnsToTheStart() {
        // the main screen's user info has arrived, and no re-login or reply is left in flight that
        // would store the user again
        waitUntil(() -> "1988-06-18".equals(MySharedPreferences.getInstance(run.app).getBirthday())
                && AppRun.requestsSettled());
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        idleFor(600);
        main.findViewById(R.id.btn_logout).performClick();
        ((MyDialog) ShadowDialog.getLatestDialog()).getLeftButton().performClick();
        run.open(LaunchActivity.class);
        // After logout the stored user id is the empty string.
        assertEquals("", MySharedPreferences.getInstance(run.app).getuserId());
    }

    /** The home screen's menu, then its messages. */
    private ListView openMessages() {
        main.getHomeFragment().getView().findViewById(R.id.btn_menu).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_msg).performClick();
        NotificationActivity screen = run.open(NotificationActivity.class);
        ListView list = screen.findViewById(R.id.listview_design);
        // The adapter is set only after the backend answers; three is the number of messages it
        // holds.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    /** Taps the notification with this title: Android sends its content intent. */
    private static void tap(NotificationManager manager, String title) throws PendingIntent.CanceledException {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                // Sending the content intent is what Android does when the user taps the
                // notification; only the first notification with a matching title is sent.
                notification.contentIntent.send();
                return;
            }
        }
        // Reached only when no posted notification carries the title.
        throw new AssertionError("no notification " + title);
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row, so the text follows the
            // current data rather than a stale view.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> unreadDots(ListView list) {
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // VISIBLE marks an unread message; INVISIBLE a read one.
            dots.add(list.getAdapter().getView(i, null, list).findViewById(R.id.msg_unread_id).getVisibility());
        }
        return dots;
    }
}
