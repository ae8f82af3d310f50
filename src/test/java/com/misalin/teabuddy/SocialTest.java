/*
 * Robolectric tests drive the app's social screens through an AppRun helper, one fresh run per
 * test. Each test logs a user in, opens the main screen, taps through to the follow lists, then
 * taps rows and buttons and polls with waitUntil until the lists show the expected rows, since
 * lists fill asynchronously. The helpers at the bottom read only the laid-out children of a
 * RecyclerView, by the text of one view per row. setUp grants the microphone permission and
 * reopens ButterKnife's click gate before any tap. The main field is set only by socialScreen, so
 * a test reads it only after calling that.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hjq.bar.TitleBar;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendsCommentHistoryActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendsDrinkHistoryActivity;
import com.misalin.teabuddy.ui.activity.social.FollowerListActivity;
import com.misalin.teabuddy.ui.activity.social.InterestListActivity;
import com.misalin.teabuddy.ui.activity.social.InterestSearchActivity;
import com.misalin.teabuddy.ui.activity.social.MobileContactActivity;
import com.misalin.teabuddy.ui.activity.social.MutualFriendActivity;
import com.misalin.teabuddy.ui.activity.social.SocialMainActivity;
import com.misalin.teabuddy.ui.activity.social.SocialPermissionActivity;
import com.misalin.teabuddy.ui.activity.social.SocialSearchActivity;
import com.misalin.teabuddy.ui.activity.social.SocialSuggestActivity;
import com.misalin.teabuddy.ui.activity.social.SocialUserActivity;
import com.misalin.teabuddy.ui.customViews.EditNameDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The social screens, from the "mine" tab's follow count: follows and fans (a fan followed back,
 * an unfollow, seen in both users' lists), suggestions and user search, the phone's contacts, a
 * user's profile with its remark and permissions, a friend's drink and comment histories. The
 * screen is tall enough to show every row of the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SocialTest {

    /**
     * The per-test harness: created in setUp, closed in tearDown; its open call returns the
     * activity that the last tap started.
     */
    private AppRun run;
    /**
     * Null until socialScreen runs; the first test reads the "mine" tab's counts from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Granted before: the main screen would otherwise ask for the microphone over itself.
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Reset before the test's first tap; with the gate left shut, that tap would do nothing
        // and every later wait would time out.
        clickGateOpen();
    }

    /**
     * ButterKnife lets one tap through and shuts its (static) gate until the main looper reopens
     * it; an earlier test's last tap may have left it shut, its reopening never run. A new process
     * has it open.
     */
    static void clickGateOpen() throws ReflectiveOperationException {
        // getDeclaredField throws if the library has no field by this name, so setUp fails rather
        // than running with the gate shut.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so the instance argument is null.
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each test starts from a new run.
        run.close();
    }

    @Test
    public void fanFollowedBackIsInBothUsersLists() {
        SocialMainActivity social = socialScreen("13800000000", "10001");
        // The "mine" tab's counts: 雨儿 and 王小茶 followed; they and 赵一壶 follow 10001.
        waitUntil(() -> "2".contentEquals(((TextView) main.findViewById(R.id.tv_interest_num)).getText()));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_follower_num)).getText().toString());
        ViewPager pages = social.findViewById(R.id.viewpager);
        // Each pager page holds its own RecyclerView; searching the page rather than the activity
        // gets this page's list, since findViewById returns the first match in the tree.
        RecyclerView follows = (RecyclerView) ((ViewGroup) pages.getChildAt(0)).findViewById(R.id.recyclerView);
        waitUntil(() -> names(follows).equals(Arrays.asList("雨儿", "王小茶")));
        TabLayout tabs = social.findViewById(R.id.tablayout);
        // The fans page is then read as the pager's second child.
        tabs.getTabAt(1).view.performClick();
        RecyclerView fans = (RecyclerView) ((ViewGroup) pages.getChildAt(1)).findViewById(R.id.recyclerView);
        waitUntil(() -> names(fans).equals(Arrays.asList("雨儿", "王小茶", "赵一壶")));
        // A fan that 10001 doesn't follow: its button offers to follow back.
        TextView status = row(fans, "赵一壶").findViewById(R.id.btn_status);
        assertEquals("回关", status.getText().toString());

        // The list rebinds after the follow-back, so the wait below looks the row up again instead
        // of reusing status.
        status.performClick();

        waitUntil(() -> "互相关注".contentEquals(((TextView) row(fans, "赵一壶").findViewById(R.id.btn_status)).getText()));
        // 10004's profile, from the follows list: 10001 is now among its fans.
        tabs.getTabAt(0).view.performClick();
        // Switching back to the follows tab shows the newly followed user once the page reloads.
        waitUntil(() -> names(follows).contains("赵一壶"));
        row(follows, "赵一壶").performClick();
        SocialUserActivity profile = run.open(SocialUserActivity.class);
        TextView fansNumber = profile.findViewById(R.id.tv_follower_num);
        // Two fans once 10001 has followed back.
        waitUntil(() -> "2".contentEquals(fansNumber.getText()));
        profile.findViewById(R.id.layout_follower).performClick();
        FollowerListActivity hisFans = run.open(FollowerListActivity.class);
        // Names are compared in the order the list shows them.
        waitUntil(() -> names(hisFans.findViewById(R.id.recyclerView)).equals(Arrays.asList("林清茶", "王小茶")));
    }

    @Test
    public void unfollowedUserIsSeenSoAndListsAreSearched() {
        SocialMainActivity social = socialScreen("13800000000", "10001");
        // The first RecyclerView in the activity's tree is the follows page's, the page shown
        // first.
        RecyclerView follows = social.findViewById(R.id.recyclerView);
        waitUntil(() -> names(follows).equals(Arrays.asList("雨儿", "王小茶")));
        row(follows, "王小茶").findViewById(R.id.btn_status).performClick();
        // Unfollowing asks for confirmation; the latest dialog is that prompt, and its confirm
        // button carries out the unfollow.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_confirm).performClick();
        // The row stays, its button now offering to follow back, because that user still follows
        // 10001.
        waitUntil(() -> "回关".contentEquals(((TextView) row(follows, "王小茶").findViewById(R.id.btn_status)).getText()));

        // The follows searched by remark: 王小茶 is no longer among them.
        social.findViewById(R.id.layout_search).performClick();
        InterestSearchActivity search = run.open(InterestSearchActivity.class);
        search(search, "雨");
        waitUntil(() -> names(search.findViewById(R.id.recyclerView)).equals(Arrays.asList("雨儿")));
        search(search, "王");
        // Empty rather than unchanged: the search ran and the unfollowed user no longer matches.
        waitUntil(() -> names(search.findViewById(R.id.recyclerView)).isEmpty());

        // 王小茶's follows, from the profile.
        SocialUserActivity wang = profile(follows, "王小茶");
        // One fan after 10001's unfollow.
        waitUntil(() -> "1".contentEquals(((TextView) wang.findViewById(R.id.tv_follower_num)).getText()));
        wang.findViewById(R.id.layout_intrest).performClick();
        InterestListActivity hisFollows = run.open(InterestListActivity.class);
        waitUntil(() -> names(hisFollows.findViewById(R.id.recyclerView)).equals(Arrays.asList("林清茶", "雨儿", "赵一壶")));
    }

    @Test
    public void suggestionsAndSearchFindTheMatchingUsers() {
        // A different user, so suggestions are computed from 10004's follows.
        SocialMainActivity social = socialScreen("13600000000", "10004");
        SocialSuggestActivity suggest = suggestScreen(social);
        // Both have a tea-art grade, and both are followed by 林清茶, whom 10004 follows.
        waitUntil(() -> names(suggest.findViewById(R.id.recyclerView_suggest)).equals(Arrays.asList("陈雨", "王小茶")));
        RecyclerView may = suggest.findViewById(R.id.recyclerView_may);
        waitUntil(() -> names(may).equals(Arrays.asList("陈雨", "王小茶")));
        // Each row in this list links to the friends shared with that user.
        row(may, "陈雨").findViewById(R.id.layout_mutual).performClick();
        MutualFriendActivity mutual = run.open(MutualFriendActivity.class);
        waitUntil(() -> names(mutual.findViewById(R.id.recyclerView)).equals(Arrays.asList("林清茶")));

        suggest.findViewById(R.id.layout_search).performClick();
        SocialSearchActivity search = run.open(SocialSearchActivity.class);
        RecyclerView found = search.findViewById(R.id.recyclerView);
        search(search, "茶");
        // The name search matches a substring; the next search matches a whole phone number.
        waitUntil(() -> names(found).equals(Arrays.asList("林清茶", "王小茶")));
        search(search, "13900000000");
        waitUntil(() -> names(found).equals(Arrays.asList("陈雨")));
        // Blank: nothing is searched, the last results stay.
        search(search, "  ");
        // A fixed wait, since no condition can confirm that nothing changed; any search that had
        // started would have had time to show.
        idleFor(500);
        assertEquals(Arrays.asList("陈雨"), names(found));
        search(search, "普洱");
        // A term matching no user empties the list, unlike the blank one.
        waitUntil(() -> names(found).isEmpty());
    }

    @Test
    public void phoneContactsThatAreUsersAreShown() {
        // Granted before the contacts screen opens, so it can read contacts without asking.
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the contacts authority, so queries on ContactsContract URIs reach
        // Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        SocialSuggestActivity suggest = suggestScreen(socialScreen("13800000000", "10001"));

        suggest.findViewById(R.id.layout_mobile_contact).performClick();
        MobileContactActivity contacts = run.open(MobileContactActivity.class);

        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        // 陈雨 under the remark 10001 gave her, 王小茶 under the contact's name.
        waitUntil(() -> names(list).equals(Arrays.asList("雨儿", "小王")));
        ((EditText) contacts.findViewById(R.id.edit_search)).setText("小");
        waitUntil(() -> names(list).equals(Arrays.asList("小王")));
    }

    /** The phone's contacts: two users of the app (one number written with spaces) and one who is not. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are the caller's projection, so each row's two values fill whichever two
            // columns were asked for, in that order; addRow throws if the projection has another
            // length. Selection and sort order are ignored: every query returns all three rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matched to the user only if the app drops the spaces before comparing numbers, as
            // the expected list requires.
            cursor.addRow(new Object[]{"陈雨同学", "139 0000 0000"});
            // No user has this number, so it gets no row.
            cursor.addRow(new Object[]{"张三", "13500000000"});
            cursor.addRow(new Object[]{"小王", "13700000000"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups are not supported: they return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void remarkAndPermissionsAreSavedAndShownAgain() {
        SocialMainActivity social = socialScreen("13800000000", "10001");
        RecyclerView follows = social.findViewById(R.id.recyclerView);
        SocialUserActivity profile = profile(follows, "王小茶");
        TextView name = profile.findViewById(R.id.tv_nickname);
        waitUntil(() -> "王小茶".contentEquals(name.getText()));

        profile.findViewById(R.id.layout_edit).performClick();
        // Throws ClassCastException if the latest dialog is of another kind.
        EditNameDialog edit = (EditNameDialog) ShadowDialog.getLatestDialog();
        // With the remark empty the tap only shows a toast and the dialog stays, so the second tap
        // below acts on the same dialog.
        edit.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("小王老师");
        edit.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "小王老师".contentEquals(name.getText()));
        // The second name view keeps the user's own nickname while the first shows the remark.
        assertEquals("王小茶", ((TextView) profile.findViewById(R.id.tv_nickname2)).getText().toString());

        profile.findViewById(R.id.layout_permission).performClick();
        SocialPermissionActivity permission = run.open(SocialPermissionActivity.class);
        Switch history = permission.findViewById(R.id.switch_history);
        // Drink history sharing starts on.
        assertTrue(history.isChecked());
        // A click toggles the switch off.
        history.performClick();
        ((TitleBar) permission.findViewById(R.id.titleBar)).getRightView().performClick();
        waitUntil(permission::isFinishing);

        // Shown again from the stand-in: on a new profile screen and in the list, shown anew.
        SocialUserActivity again = profile(follows, "王小茶");
        waitUntil(() -> "小王老师".contentEquals(((TextView) again.findViewById(R.id.tv_nickname)).getText()));
        again.findViewById(R.id.layout_permission).performClick();
        // A new permissions screen loads the saved setting, now off.
        assertFalse(((Switch) run.open(SocialPermissionActivity.class).findViewById(R.id.switch_history)).isChecked());
        TabLayout tabs = social.findViewById(R.id.tablayout);
        // Moving to the fans tab and back reloads the follows page, which then shows the remark.
        tabs.getTabAt(1).view.performClick();
        tabs.getTabAt(0).view.performClick();
        waitUntil(() -> names(follows).equals(Arrays.asList("雨儿", "小王老师")));
    }

    @Test
    public void friendsDrinkLogIsShownOnlyWhenTheFriendAllowsIt() {
        SocialMainActivity social = socialScreen("13900000000", "10002");
        RecyclerView follows = social.findViewById(R.id.recyclerView);

        SocialUserActivity lin = profile(follows, "林清茶");
        // The history entry is waited for, since it appears only once the profile has loaded.
        waitUntil(() -> lin.findViewById(R.id.layout_brew_history).isShown());
        lin.findViewById(R.id.layout_brew_history).performClick();
        FriendsDrinkHistoryActivity drinks = run.open(FriendsDrinkHistoryActivity.class);
        // One tea name per record in list order, repeats included.
        waitUntil(() -> texts(drinks.findViewById(R.id.recyclerView), R.id.tv_tea_name).equals(Arrays.asList(
                "West Lake Longjing", "West Lake Longjing", "Tieguanyin", "West Lake Longjing", "Lapsang Souchong",
                "Tieguanyin")));
        lin.findViewById(R.id.layout_comment_history).performClick();
        FriendsCommentHistoryActivity comments = run.open(FriendsCommentHistoryActivity.class);
        ViewPager pages = comments.findViewById(R.id.viewpager);
        // The brewing-method comments, then those on the tea.
        waitUntil(() -> texts(pages.getChildAt(0).findViewById(R.id.recyclerView), R.id.tv_tea_name)
                .equals(Arrays.asList("West Lake Longjing", "West Lake Longjing")));
        ((TabLayout) comments.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        // The second tab's page is read as the pager's second child.
        waitUntil(() -> texts(pages.getChildAt(1).findViewById(R.id.recyclerView), R.id.tv_tea_name)
                .equals(Arrays.asList("Tieguanyin")));

        // 王小茶 follows 10002 back but keeps the drink log from 10002.
        SocialUserActivity wang = profile(follows, "王小茶");
        waitUntil(() -> wang.findViewById(R.id.layout_brew_history).isShown());
        wang.findViewById(R.id.layout_brew_history).performClick();
        // No screen was started: the tap was refused.
        assertEquals(null, shadowOf(run.app).getNextStartedActivity());
        // The refusal is a dialog; its whole view tree is searched for the message.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的好友没有打开此功能"));
    }

    /** The profile of the user a list shows under this name, opened by tapping the row. */
    private SocialUserActivity profile(RecyclerView list, String name) {
        // Waiting first keeps row() from throwing while the list is still loading.
        waitUntil(() -> names(list).contains(name));
        row(list, name).performClick();
        return run.open(SocialUserActivity.class);
    }

    /** The texts of the views a tree shows, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false for hidden views and for views under a hidden parent, so only visible
        // text is collected.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The ViewGroup check runs on every pass, so a leaf ends the loop at once; a parent's text
        // comes before its children's, depth first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The social screen's title bar's right button: the suggestions. */
    private SocialSuggestActivity suggestScreen(SocialMainActivity social) {
        ((TitleBar) social.findViewById(R.id.titleBar)).getRightView().performClick();
        // The suggestions screen is the one that tap started.
        return run.open(SocialSuggestActivity.class);
    }

    /** Typed and the keyboard's search key pressed. */
    private static void search(Activity screen, String text) {
        EditText edit = screen.findViewById(R.id.edit_search);
        edit.setText(text);
        // Sends the search action to the field's editor-action listener as if the keyboard key
        // were pressed.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The user logged in, the "mine" tab's follow count tapped. */
    private SocialMainActivity socialScreen(String phone, String userId) {
        // The last two login arguments are left empty.
        run.loggedIn(phone, userId, "", "");
        main = run.startMainScreen();
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        // A fixed wait for the "mine" tab to load before its follow count is tapped.
        idleFor(1000);
        main.findViewById(R.id.layout_interest).performClick();
        return run.open(SocialMainActivity.class);
    }

    /** The names the rows of a list show. */
    private static List<String> names(View list) {
        return texts(list, R.id.tv_name);
    }

    /** The texts of one view of each row of a list. */
    private static List<String> texts(View list, int id) {
        // A short idle first lets pending binding and layout run; callers repeat the whole read
        // through waitUntil.
        idleFor(100);
        List<String> texts = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) list;
        // Only laid-out rows are read, not the adapter's items; rows without the id view are
        // skipped.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_name);
            // The first matching row is returned, so with two rows of the same name the upper one
            // is tapped.
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test, naming the row that wasn't found.
        throw new AssertionError(name + " not listed");
    }
}
