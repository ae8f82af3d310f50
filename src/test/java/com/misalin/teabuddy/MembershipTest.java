package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.store.vip.SignInItem;
import com.misalin.teabuddy.ui.activity.store.vip.VipActivity;
import com.misalin.teabuddy.ui.activity.store.vip.points.PointsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The membership screen from the shop tab: points and tier, the daily sign-in adding points that
 * the points list then shows, and buying membership, whose payment stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void signingInAddsPointsShownInPointsListOncePerDay() {
        VipActivity vip = openMembershipScreen();
        RecyclerView days = vip.findViewById(R.id.recyclerView_sign);
        waitUntil(() -> days.getAdapter().getItemCount() == 7);
        int today = todayPosition(days);
        int reward = Integer.parseInt(text(item(days, today), R.id.tv_points).substring(1));

        item(days, today).performClick();
        TextView points = pointsOf(vip);
        waitUntil(() -> String.valueOf(320 + reward).contentEquals(points.getText()));
        assertEquals("✔", text(item(days, today), R.id.tv_points));

        // Today is signed: a second tap signs in no more.
        idleFor(1000);
        item(days, today).performClick();
        idleFor(1000);
        assertEquals(String.valueOf(320 + reward), points.getText().toString());

        points.performClick();
        PointsListActivity list = run.open(PointsListActivity.class);
        RecyclerView logs = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(logs) == 4);
        assertEquals("每日签到", text(item(logs, 0), R.id.tv_title));
        assertEquals("+" + reward, text(item(logs, 0), R.id.tv_num));
        assertEquals("-30", text(item(logs, 1), R.id.tv_num));
    }

    @Test
    public void buyingMembershipStartsPaymentThatStaysUnpaid() {
        VipActivity vip = openMembershipScreen();
        idleFor(1000);
        vip.findViewById(R.id.btn_buy_vip).performClick();
        View[] alipay = new View[1];
        waitUntil(() -> (alipay[0] = shownView(R.id.btn_alipay)) != null);
        alipay[0].performClick();

        idleFor(3000);
        List<String> orders = run.server.orders().memberOrderNumbers();
        assertEquals(1, orders.size());
        assertFalse(run.server.orders().memberOrderPaid(orders.get(0)));
        assertEquals("普通会员", ((TextView) vip.findViewById(R.id.tv_vip_type)).getText().toString());
    }

    /** From the shop tab's membership button; the screen shows the user's points and tier. */
    private VipActivity openMembershipScreen() {
        idleFor(1000);
        main.findViewById(R.id.btn_vip).performClick();
        VipActivity vip = run.open(VipActivity.class);
        TextView points = pointsOf(vip);
        waitUntil(() -> "320".contentEquals(points.getText()));
        assertEquals("普通会员", ((TextView) vip.findViewById(R.id.tv_vip_type)).getText().toString());
        return vip;
    }

    /** A view of a dialog that is showing. */
    static View shownView(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }

    /** The screen's points, not the invite mission's (whose row has a view of the same id). */
    private static TextView pointsOf(VipActivity vip) {
        return outsideLists(vip.getWindow().getDecorView(), R.id.tv_points);
    }

    private static TextView outsideLists(View view, int id) {
        if (view.getId() == id) {
            return (TextView) view;
        }
        if (view instanceof RecyclerView || !(view instanceof ViewGroup)) {
            return null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = outsideLists(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int todayPosition(RecyclerView days) {
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            if ("今日".equals(((SignInItem) ((BaseQuickAdapter<?, ?>) days.getAdapter()).getItem(i)).date)) {
                return i;
            }
        }
        throw new AssertionError("no today in the sign-in list");
    }

    /** The list laid out as on screen, and the view of one of its rows. */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows a list holds, without its load-more footer. */
    static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
