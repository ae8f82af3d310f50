/*
 * Drives the friend screen under Robolectric, reaching it each time by handing a push intent
 * straight to the app's receiver and firing the content intent of the notification it posts. The
 * before method grants the microphone permission, opens the click gate, logs in user 10001 and
 * starts the main screen, in that order; the after method closes the run. One test changes the
 * friend's receive permission, remark and tags, then reopens each screen to see the saved values.
 * The other deletes the friend and checks that a second delete leaves the screen open. Private
 * helpers press the title bar's right button, pick the first row of the delete dialog's menu and
 * read the chosen tag names.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.hjq.bar.TitleBar;
import com.misalin.teabuddy.receiver.MyReceiver;
import com.misalin.teabuddy.ui.activity.friends.FriendInfoActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendPermissionActivity;
import com.misalin.teabuddy.ui.activity.friends.MarkTagActivity;
import com.misalin.teabuddy.ui.activity.friends.SetTagActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's screen, opened from the push telling that the friend is drinking: the permissions
 * given to the friend, the remark and tags set, the friend deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FriendTest {

    /**
     * A new run for each test, built in setUp and closed in tearDown, so no app state carries from
     * one test into the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Granted before: the main screen would otherwise ask for the microphone over itself.
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SocialTest.clickGateOpen();
        // User 10001 is logged in; friend 10002, opened by every test here, is looked up as this
        // user's friend.
        run.loggedIn("13800000000", "10001", "", "");
        run.startMainScreen();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void permissionsRemarkAndTagsAreSavedAndShownAgain() throws Exception {
        // The nickname comes from the backend after the screen opens, so the test waits for it
        // rather than reading it at once.
        FriendInfoActivity friend = friendScreen("10002");
        TextView name = friend.findViewById(R.id.tv_nickname);
        waitUntil(() -> "雨儿".contentEquals(name.getText()));

        // The receive switch loads as checked; one click turns it off, and the right button saves,
        // which finishes the screen.
        friend.findViewById(R.id.layout_permission).performClick();
        FriendPermissionActivity permission = run.open(FriendPermissionActivity.class);
        Switch receive = permission.findViewById(R.id.switch_receive);
        waitUntil(receive::isChecked);
        receive.performClick();
        rightButton(permission);
        waitUntil(permission::isFinishing);
        // Reopening loads the permissions again; waiting for the history switch to show checked
        // proves the load is done before receive is read as off.
        friend.findViewById(R.id.layout_permission).performClick();
        FriendPermissionActivity again = run.open(FriendPermissionActivity.class);
        waitUntil(() -> ((Switch) again.findViewById(R.id.switch_history)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_receive)).isChecked());

        friend.findViewById(R.id.layout_mark_tag).performClick();
        MarkTagActivity mark = run.open(MarkTagActivity.class);
        // Lets the mark screen settle for a second before its tag row is tapped.
        idleFor(1000);
        mark.findViewById(R.id.layout_tag).performClick();
        SetTagActivity tags = run.open(SetTagActivity.class);
        // The friend's tag is chosen already; a new one is typed.
        waitUntil(() -> tagNames(tags).equals(List.of("茶友会")));
        EditText newTag = tags.findViewById(R.id.edit_tag);
        newTag.setText("同事");
        // The done action on the box adds the typed tag beside the chosen one, which is why the
        // list read later is 茶友会 then 同事.
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        rightButton(tags);
        waitUntil(tags::isFinishing);
        ((EditText) mark.findViewById(R.id.edit_remark)).setText("小雨");
        rightButton(mark);
        waitUntil(mark::isFinishing);
        // Robolectric does not hand the finished mark screen's result back by itself;
        // receiveResult passes its result code and intent to the friend screen, which then redraws
        // the names.
        shadowOf(friend).receiveResult(mark.getIntent(), shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        // With a remark set, the remark takes the main name line and the second line shows the
        // nickname 陈雨.
        assertEquals("小雨", name.getText().toString());
        assertEquals("陈雨", ((TextView) friend.findViewById(R.id.tv_nickname2)).getText().toString());

        friend.findViewById(R.id.layout_mark_tag).performClick();
        MarkTagActivity markAgain = run.open(MarkTagActivity.class);
        // The saved remark is filled into the box when the mark screen is opened again.
        waitUntil(() -> "小雨".contentEquals(((EditText) markAgain.findViewById(R.id.edit_remark)).getText()));
        idleFor(1000);
        markAgain.findViewById(R.id.layout_tag).performClick();
        SetTagActivity tagsAgain = run.open(SetTagActivity.class);
        // Both tags are stored for the friend, the older first.
        waitUntil(() -> tagNames(tagsAgain).equals(List.of("茶友会", "同事")));
    }

    @Test
    public void deletedFriendCannotBeDeletedAgain() throws Exception {
        FriendInfoActivity friend = friendScreen("10002");
        waitUntil(() -> "雨儿".contentEquals(((TextView) friend.findViewById(R.id.tv_nickname)).getText()));
        // Deleting from the right button's menu finishes the screen once the delete goes through.
        deleteFriend(friend);
        waitUntil(friend::isFinishing);

        // A later push opens the screen again; the stand-in no longer has them as friends.
        FriendInfoActivity again = friendScreen("10002");
        waitUntil(() -> "雨儿".contentEquals(((TextView) again.findViewById(R.id.tv_nickname)).getText()));
        deleteFriend(again);
        // After a second of idling the screen is still open, so the second delete did not finish
        // it.
        idleFor(1000);
        assertFalse(again.isFinishing());
    }

    /**
     * JPush hands the app's receiver a push telling that the friend is drinking; the notification
     * it posts is tapped.
     */
    private FriendInfoActivity friendScreen(String userid) throws Exception {
        // The receiver reads these extras; EXTRA is a JSON string of the push type and the userid
        // that the notification's tap opens.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        push.putExtra("cn.jpush.android.NOTIFICATION_ID", 1);
        push.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "好友在喝茶");
        push.putExtra("cn.jpush.android.ALERT", "你的好友正在喝茶");
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"is_drinking\",\"userid\":\"" + userid + "\"}");
        // onReceive is called directly rather than through a broadcast, so the notification is
        // posted before the list is read below.
        new MyReceiver().onReceive(run.app, push);
        List<Notification> shown = shadowOf(run.app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The last notification in the list is taken, so a notification left from an earlier call
        // in the same test is not the one tapped.
        PendingIntent tap = shown.get(shown.size() - 1).contentIntent;
        tap.send();
        return run.open(FriendInfoActivity.class);
    }

    /**
     * Package-visible for use by other tests; the right button opens a menu dialog and its first
     * row is clicked.
     */
    static void deleteFriend(FriendInfoActivity friend) {
        rightButton(friend);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_list)).getChildAt(0).performClick();
    }

    private static void rightButton(Activity screen) {
        ((TitleBar) screen.findViewById(R.id.titleBar)).getRightView().performClick();
    }

    /** The tags chosen for the friend, as the tag screen shows them before the box for a new one. */
    private static List<String> tagNames(SetTagActivity tags) {
        // Lets pending layout run before the flexbox is read, since waitUntil calls this again and
        // again.
        idleFor(100);
        List<String> names = new ArrayList<>();
        ViewGroup chosen = tags.findViewById(R.id.flexboxlayout);
        for (int i = 0; i < chosen.getChildCount(); i++) {
            // The box for typing a new tag sits in the same flexbox; skipping EditText leaves the
            // tag labels, each other child being cast to TextView.
            if (!(chosen.getChildAt(i) instanceof EditText)) {
                names.add(((TextView) chosen.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }
}
