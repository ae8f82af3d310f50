package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.TeaManageTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.mine.TealeafFavActivity;
import com.misalin.teabuddy.ui.activity.tea.SelectTeaActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafRankActivity;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Choosing among the backend's teas on the select-tea screen: a search by part of a name, no match
 * and the feedback sent for it; the ranking by brews, a tea's detail opened from it and made a
 * favourite, the favourites list, a favourite removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TeaSelectTest {

    private AppRun run;
    private StandInBrewer brewer;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        brewer = run.boundBrewer();
        brewer.setTeaId(201);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void searchFindsTeasHoldingTheTypedPartAndNoMatchAsksForFeedback() {
        SelectTeaActivity select = selectTeaScreen("Tieguanyin");
        EditText search = select.findViewById(R.id.edit_search);
        ListView list = select.findViewById(R.id.listview);

        search.setText("longjing");
        // both Longjing teas, opened on their methods (two and one) with the brews made of each
        waitUntil(() -> list.getCount() == 5 && withText(list, "West Lake Longjing") != null
                && withText(list, "Pre-Qingming Longjing") != null);
        assertEquals("4", ((TextView) ((View) withText(list, "Standard").getParent()).findViewById(R.id.tv_count)).getText().toString());
        assertNull(withText(list, "Tieguanyin"));

        search.setText("oolongx");
        View empty = select.findViewById(R.id.emptyView);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        idleFor(1000);
        select.findViewById(R.id.layout_feedback).performClick();
        waitUntil(() -> run.app.getString(R.string.thanks_your_feedback).equals(foxToastText()));
    }

    @Test
    @Config(qualifiers = "zh-rCN-h2000dp")
    public void rankingOpensTeaThatBecomesFavouriteAndIsRemovedAgain() {
        SelectTeaActivity select = selectTeaScreen("铁观音");
        select.findViewById(R.id.layout_rank).performClick();
        TealeafRankActivity rank = run.open(TealeafRankActivity.class);
        ListView ranked = rank.findViewById(R.id.listview);
        // by the brews of all users: Longjing 4, Tieguanyin 2, Lapsang Souchong 2, the other none
        waitUntil(() -> ranked.getCount() == 4);
        assertEquals("西湖龙井", rankedName(ranked, 0));
        assertEquals("绿茶", ((TextView) ranked.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("4", ((TextView) ranked.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("正山小种", rankedName(ranked, 2));

        // The detail in Chinese: the name drawn a character a cell, each sized to fit.
        ranked.performItemClick(ranked.getChildAt(2), 2, 0);
        TealeafDetailActivity detail = run.open(TealeafDetailActivity.class);
        View content = detail.getWindow().getDecorView();
        waitUntil(() -> withText(content, "松烟香，桂圆汤") != null);
        assertEquals("红茶", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.layout_text)).getChildCount());
        idleFor(1000);
        detail.findViewById(R.id.likeAction_id).performClick();
        waitUntil(() -> run.app.getString(R.string.collect_success).equals(foxToastText()));

        // The favourites, as MineFragment opens them: the new one first, then the seed's.
        TealeafFavActivity favs = Robolectric.buildActivity(TealeafFavActivity.class,
                new Intent(run.app, TealeafFavActivity.class)).setup().get();
        ListView favList = favs.findViewById(R.id.listview);
        waitUntil(() -> favList.getCount() == 2);
        assertEquals("正山小种", ((TextView) favList.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        idleFor(1000);
        favList.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> favList.getCount() == 1);
        assertEquals("铁观音", ((TextView) favList.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    private static String rankedName(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** The home screen with the brewer connected, showing its tea by this name, and its select-tea screen. */
    private SelectTeaActivity selectTeaScreen(String teaOnBrewer) {
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        HomeFragment home = run.startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> teaOnBrewer.contentEquals(teaName.getText()));
        idleFor(1000);
        home.getView().findViewById(R.id.layout_select_tea).performClick();
        SelectTeaActivity select = run.open(SelectTeaActivity.class);
        idleFor(1000);
        return select;
    }

    /** The text of the latest short notice (FoxToastInterface's dialog). */
    static String foxToastText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_core_toast_text);
        return text == null ? null : text.getText().toString();
    }
}
