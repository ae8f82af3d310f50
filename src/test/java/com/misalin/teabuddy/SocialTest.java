package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.social.FollowerListActivity;
import com.misalin.teabuddy.ui.activity.social.SocialMainActivity;
import com.misalin.teabuddy.ui.activity.social.SocialUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Follows and fans: the "mine" tab's counts open the social screen with the user's follows and
 * fans, a fan followed back, seen in the other user's lists on that user's profile. The screen is
 * tall enough to show every row of the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SocialTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void fanFollowedBackIsInBothUsersLists() {
        SocialMainActivity social = socialScreen("13800000000", "10001");
        ViewPager pages = social.findViewById(R.id.viewpager);
        RecyclerView follows = (RecyclerView) ((ViewGroup) pages.getChildAt(0)).findViewById(R.id.recyclerView);
        waitUntil(() -> names(follows).equals(Arrays.asList("雨儿", "王小茶")));
        TabLayout tabs = social.findViewById(R.id.tablayout);
        tabs.getTabAt(1).view.performClick();
        RecyclerView fans = (RecyclerView) ((ViewGroup) pages.getChildAt(1)).findViewById(R.id.recyclerView);
        waitUntil(() -> names(fans).equals(Arrays.asList("雨儿", "王小茶", "赵一壶")));
        TextView status = row(fans, "赵一壶").findViewById(R.id.btn_status);
        assertEquals("回关", status.getText().toString());

        status.performClick();

        waitUntil(() -> "互相关注".contentEquals(((TextView) row(fans, "赵一壶").findViewById(R.id.btn_status)).getText()));
        // 10004's profile, from the follows list: 10001 is now among its fans.
        tabs.getTabAt(0).view.performClick();
        waitUntil(() -> names(follows).contains("赵一壶"));
        row(follows, "赵一壶").performClick();
        SocialUserActivity profile = run.open(SocialUserActivity.class);
        TextView fansNumber = profile.findViewById(R.id.tv_follower_num);
        waitUntil(() -> "2".contentEquals(fansNumber.getText()));
        profile.findViewById(R.id.layout_follower).performClick();
        FollowerListActivity hisFans = run.open(FollowerListActivity.class);
        waitUntil(() -> names(hisFans.findViewById(R.id.recyclerView)).equals(Arrays.asList("林清茶", "王小茶")));
    }

    /** The user logged in, the "mine" tab's follow count tapped. */
    private SocialMainActivity socialScreen(String phone, String userId) {
        run.loggedIn(phone, userId, "", "");
        MainActivity main = run.startMainScreen();
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        idleFor(1000);
        main.findViewById(R.id.layout_interest).performClick();
        return run.open(SocialMainActivity.class);
    }

    /** The names the rows of a list show. */
    private static List<String> names(View list) {
        idleFor(100);
        List<String> names = new ArrayList<>();
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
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
}
