package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misalin.teabuddy.host.PushDelivery;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.friends.ApproveFriendActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendInfoActivity;
import com.misalin.teabuddy.ui.activity.friends.NewFriendActivity;
import com.misalin.teabuddy.ui.activity.friends.RequestFriendActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friend requests, from the push telling of a new one: a user asks another, who logs in on the
 * phone, sees the request and approves it; both are then friends, and the approved request opens
 * the friend, who can be deleted there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FriendRequestTest {

    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Granted before: the main screen would otherwise ask for the microphone over itself.
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SocialTest.clickGateOpen();
        run.loggedIn("13800000000", "10001", "", "");
        main = run.startMainScreen();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void requestApprovedMakesBothFriends() throws Exception {
        // 王小茶's request, approved five days ago: they are no longer friends, so 10001 asks her again.
        RecyclerView mine = newFriends().findViewById(R.id.recyclerView);
        waitUntil(() -> rows(mine).equals(List.of("赵一壶 等待验证", "王小茶 已通过")));
        row(mine, "王小茶").performClick();
        RequestFriendActivity request = run.openWhenStarted(RequestFriendActivity.class);
        idleFor(1000);
        ((EditText) request.findViewById(R.id.edit_request)).setText("我是林清茶，周末一起喝茶");
        request.findViewById(R.id.btn_request).performClick();
        waitUntil(() -> ShadowToast.showedToast("好友请求已发送"));

        // 10001 logs out; 王小茶 logs in on the phone and gets the push.
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        idleFor(600);
        main.findViewById(R.id.btn_logout).performClick();
        ((MyDialog) ShadowDialog.getLatestDialog()).getLeftButton().performClick();
        // The app logs out the session it holds; its first requests, sent at once without a cookie,
        // may have logged 10001 in on other sessions too.
        waitUntil(() -> "".equals(((Map<?, ?>) field(field(run.server, "state"), "sessions")).get(MyHttpUtil.sessionId)));
        run.loggedIn("13700000000", "10003", "", "");
        NewFriendActivity hers = newFriends();
        RecyclerView asked = hers.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(asked).equals(List.of("林清茶 等待验证")));
        row(asked, "林清茶").performClick();
        ApproveFriendActivity approve = run.open(ApproveFriendActivity.class);
        waitUntil(() -> "我是林清茶，周末一起喝茶".contentEquals(((TextView) approve.findViewById(R.id.tv_request)).getText()));
        assertEquals("来源：app", ((TextView) approve.findViewById(R.id.tv_from)).getText().toString());
        approve.findViewById(R.id.btn_approve).performClick();
        waitUntil(approve::isFinishing);
        assertTrue(ShadowToast.showedToast("已通过好友请求"));
        assertEquals(Set.of("10002", "10003"), friends("10001"));
        assertEquals(Set.of("10001"), friends("10003"));

        // Back on the list the request is approved; tapped again, it opens 林清茶 as a friend.
        run.returnTo(hers);
        waitUntil(() -> rows(asked).equals(List.of("林清茶 已通过")));
        row(asked, "林清茶").performClick();
        FriendInfoActivity friend = run.openWhenStarted(FriendInfoActivity.class);
        assertEquals("林清茶", ((TextView) friend.findViewById(R.id.tv_nickname)).getText().toString());

        // Opened this way, the friend can be deleted.
        idleFor(1000);
        FriendTest.deleteFriend(friend);
        waitUntil(friend::isFinishing);
        assertEquals(Set.of(), friends("10003"));
    }

    /** JPush hands the app's receiver the push telling of a new friend request; its notification is tapped. */
    private NewFriendActivity newFriends() throws Exception {
        PushDelivery.notification(run.app, "新的好友", "有人请求添加你为好友", "{\"type\":\"new_friends\"}");
        idleFor(500);
        List<Notification> shown = shadowOf(run.app.getSystemService(NotificationManager.class)).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        return run.open(NewFriendActivity.class);
    }

    /** The requests a list shows, each as name and state. */
    private static List<String> rows(RecyclerView list) {
        idleFor(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                rows.add(name.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getText());
            }
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_name);
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The user's friends as the stand-in keeps them. */
    @SuppressWarnings("unchecked")
    private Set<String> friends(String userid) {
        for (Object area : (List<?>) field(run.server, "areas")) {
            if (area.getClass().getSimpleName().equals("SocialArea")) {
                return (Set<String>) ((Map<String, ?>) field(area, "friends")).get(userid);
            }
        }
        throw new AssertionError("no social area");
    }

    private static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
