/*
 * Checks the app's rankings against drink records set on the test server in setUp: one user with
 * many brews long ago, others with brews today. The shop tab's rankings are checked by cups (this
 * month, then in all), then teas and brewing methods by how many drank them, switching tabs on
 * each screen. The home screen's ranking is checked for a like, counted once and refused the
 * second time. Lists are read through column, which lays out a RecyclerView and collects one text
 * view from each row shown, and sortColumn, which builds each ListView row from its adapter.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.mine.RankActivity;
import com.misalin.teabuddy.ui.activity.store.rank.NewDrinkRankActivity;
import com.misalin.teabuddy.ui.activity.store.rank.NewPaofaRankActivity;
import com.misalin.teabuddy.ui.activity.store.rank.NewRankActivity;
import com.misalin.teabuddy.ui.activity.store.rank.NewTeaRankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rankings, computed by the stand-in from every user's brews: cups this month and in all on
 * the shop tab's drink ranking (a like given there), teas and brewing methods by how many drank
 * them, and the home screen's ranking with the like already given.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // 10004 brewed much, but long ago; 10003 and 10002 brewed today
        run.server.addDrinks("10004", "301", 45, 8);
        run.server.addDrinks("10004", "201", 0, 1);
        run.server.addDrinks("10003", "201", 0, 6);
        run.server.addDrinks("10002", "201", 0, 1);
        // The logged-in user is the one whose own row leads the drink ranking.
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void shopRankingsByMonthAndInAll() {
        ((View) main.findViewById(R.id.tab_voice_text).getParent()).performClick();
        idleFor(600);
        main.findViewById(R.id.btn_rank).performClick();
        NewRankActivity ranks = run.open(NewRankActivity.class);

        ranks.findViewById(R.id.layout_0).performClick();
        NewDrinkRankActivity drink = run.open(NewDrinkRankActivity.class);
        RecyclerView cups = drink.findViewById(R.id.recyclerView);
        // the user's own row first, then this month's ranking: 10004's old brews don't count
        waitUntil(() -> column(cups, R.id.tv_name).size() >= 3);
        // The user's own name appears twice: in the leading row and again at the user's place in
        // the ranking.
        assertEquals(Arrays.asList("林清茶", "王小茶", "林清茶"), column(cups, R.id.tv_name).subList(0, 3));
        // The leading row shows the user's own place this month.
        assertEquals("2", column(cups, R.id.tv_rank).get(0));
        List<String> month = column(cups, R.id.tv_name);
        // lastIndexOf finds the ranked row for this name, not an earlier one.
        assertEquals("1杯", column(cups, R.id.tv_drink_count).get(month.lastIndexOf("赵一壶")));

        tab(drink, 1);
        // Waits for the in-all list, known by its five rows and the user with the old brews now
        // second.
        waitUntil(() -> column(cups, R.id.tv_name).size() == 5 && "赵一壶".equals(column(cups, R.id.tv_name).get(1)));
        assertEquals(Arrays.asList("林清茶", "赵一壶", "王小茶", "林清茶", "陈雨"), column(cups, R.id.tv_name));
        // In all, the old brews count: that user's cups put them first.
        assertEquals(Arrays.asList("6杯", "9杯", "7杯", "6杯", "2杯"), column(cups, R.id.tv_drink_count));
        assertEquals("3", column(cups, R.id.tv_rank).get(0));
        // a like for 赵一壶
        row(cups, 1).findViewById(R.id.iv_like_status).performClick();
        // The like count in row 1 rises to one once the server confirms.
        waitUntil(() -> "1".equals(column(cups, R.id.tv_like_count).get(1)));

        // The drink screen is closed so the ranking menu's next entry can be opened.
        drink.finish();
        ranks.findViewById(R.id.layout_1).performClick();
        NewTeaRankActivity teas = run.open(NewTeaRankActivity.class);
        RecyclerView teaList = teas.findViewById(R.id.recyclerView);
        // the month list first (a later tab's list is only sure to win once it is in)
        waitUntil(() -> !column(teaList, R.id.tv_name).isEmpty());
        // The in-all tab is selected only after the month list has arrived.
        tab(teas, 1);
        waitUntil(() -> column(teaList, R.id.tv_name).equals(Arrays.asList("铁观音", "正山小种", "西湖龙井")));
        assertEquals(Arrays.asList("4人喝过", "3人喝过", "2人喝过"), column(teaList, R.id.tv_drink_count));
        // this month 赵一壶's 正山小种 is too old to count
        tab(teas, 0);
        // Waits until the list differs from the in-all counts, a sign that the month reply has
        // replaced it.
        waitUntil(() -> !column(teaList, R.id.tv_drink_count).equals(Arrays.asList("4人喝过", "3人喝过", "2人喝过")));
        assertEquals("铁观音", column(teaList, R.id.tv_name).get(0));
        int lapsang = column(teaList, R.id.tv_name).indexOf("正山小种");
        // That tea is either missing from the month list or counted fewer than three times.
        assertEquals(true, lapsang < 0 || !column(teaList, R.id.tv_drink_count).get(lapsang).equals("3人喝过"));

        ranks.findViewById(R.id.layout_2).performClick();
        NewPaofaRankActivity methods = run.open(NewPaofaRankActivity.class);
        RecyclerView methodList = methods.findViewById(R.id.recyclerView);
        waitUntil(() -> !column(methodList, R.id.tv_name).isEmpty());
        tab(methods, 1);
        waitUntil(() -> column(methodList, R.id.tv_drink_count).equals(Arrays.asList("4人喝过", "3人喝过", "2人喝过")));
        // Method names in the order of the counts above.
        assertEquals(Arrays.asList("功夫泡法", "浓香泡法", "标准泡法"), column(methodList, R.id.tv_name));
    }

    @Test
    public void homeRankingShowsTheLikeAndRefusesASecond() {
        idleFor(1000);
        // The home screen's menu button opens a popup window whose rank entry opens the ranking.
        main.getHomeFragment().getView().findViewById(R.id.btn_menu).performClick();
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_rank).performClick();
        RankActivity rank = run.open(RankActivity.class);
        ListView list = rank.findViewById(R.id.listview_rank);
        // Five rows once the ranking has loaded.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("林清茶", "赵一壶", "王小茶", "林清茶", "陈雨"), sortColumn(list, R.id.sort_nickname_id));
        // The first row is the user's own place; the rest are places 1 to 4.
        assertEquals(Arrays.asList("3", "1", "2", "3", "4"), sortColumn(list, R.id.sort_ordernum_id));

        // liked once; the second tap is refused on the spot
        View heart = list.getAdapter().getView(1, null, list).findViewById(R.id.sort_love_id);
        heart.performClick();
        waitUntil(() -> "1".equals(sortColumn(list, R.id.sort_love_num_id).get(1)));
        // Lets time pass so the second tap is not taken as part of the first.
        idleFor(1000);
        list.getAdapter().getView(1, null, list).findViewById(R.id.sort_love_id).performClick();
        // The count stays at one after the second tap.
        assertEquals("1", sortColumn(list, R.id.sort_love_num_id).get(1));
        assertEquals(true, AccountTest.dialogShows(org.robolectric.shadows.ShadowDialog.getLatestDialog(),
                rank.getString(R.string.dianzan_eror_1)));
    }

    private static void tab(android.app.Activity screen, int index) {
        // Pauses so a tab tap does not come right after the previous tap.
        idleFor(600);
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(index).view.performClick();
    }

    /** The text of one view in each row of a list, as laid out. */
    private static List<String> column(RecyclerView list, int id) {
        // Lays the list out 1080 pixels wide and up to 8000 high so its rows become children; rows
        // beyond that height are left out of the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        // Rows without a view of this id are skipped, so indexes count only the rows that have
        // one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static View row(RecyclerView list, int index) {
        // Lays the list out first so the child at the index exists.
        column(list, R.id.tv_name);
        return list.getChildAt(index);
    }

    private static List<String> sortColumn(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so the text follows
            // the adapter's data.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
