/*
 * Exercises the membership screen opened from the shop tab for user 10001 with a bound brewer: the
 * daily sign-in and its points log, buying membership through Alipay, and activating a membership
 * code read from a picture. Each test builds a fresh AppRun and starts the main screen;
 * openMembershipScreen first checks the starting 320 points and ordinary tier that the later sums
 * build on. Purchases are followed through the test server's order records, which the tests read
 * and, for the paid case, mark as paid. Helpers find views in shown dialogs, search the view tree
 * outside lists so a duplicate points id is skipped, find today's sign-in row and count list rows
 * without the footer.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.ShopTest.itemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.store.vip.ActivateVipActivity;
import com.misalin.teabuddy.ui.activity.store.vip.ActivateVipSuccessActivity;
import com.misalin.teabuddy.ui.activity.store.vip.SignInItem;
import com.misalin.teabuddy.ui.activity.store.vip.UpdateVipInfoActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipQrCodeActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipActivity;
import com.misalin.teabuddy.ui.activity.store.vip.points.PointsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * The membership screen from the shop tab: points and tier, the daily sign-in adding points that
 * the points list then shows, and buying membership, whose payment stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /**
     * A new run for each test, built in setUp and closed in tearDown.
     */
    private AppRun run;
    /**
     * The main screen whose shop tab holds the membership and scanner buttons.
     */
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
        // Today's row is found by its date label rather than a fixed position.
        int today = todayPosition(days);
        // The reward label's first character is dropped before parsing; a label of +10 gives 10.
        int reward = Integer.parseInt(text(itemView(days, today), R.id.tv_points).substring(1));

        itemView(days, today).performClick();
        TextView points = pointsOf(vip);
        // The new total is 320 plus the reward; a reward of 10 shows 330.
        waitUntil(() -> String.valueOf(320 + reward).contentEquals(points.getText()));
        // A signed day shows a tick in place of its reward.
        assertEquals("✔", text(itemView(days, today), R.id.tv_points));

        // Today is signed: a second tap signs in no more.
        idleFor(1000);
        itemView(days, today).performClick();
        idleFor(1000);
        // The total is unchanged after the second tap.
        assertEquals(String.valueOf(320 + reward), points.getText().toString());

        points.performClick();
        PointsListActivity list = run.open(PointsListActivity.class);
        RecyclerView logs = list.findViewById(R.id.recyclerView);
        // Four rows: the new sign-in on top, then earlier entries, the next one a spend of 30.
        waitUntil(() -> rows(logs) == 4);
        assertEquals("每日签到", text(itemView(logs, 0), R.id.tv_title));
        assertEquals("+" + reward, text(itemView(logs, 0), R.id.tv_num));
        assertEquals("-30", text(itemView(logs, 1), R.id.tv_num));
    }

    @Test
    public void buyingMembershipStartsPaymentThatStaysUnpaid() {
        VipActivity vip = openMembershipScreen();
        buyByAlipay(vip);
        // The only member order, since buyByAlipay waited for exactly one.
        String orderno = run.server.orders().memberOrderNumbers().get(0);
        // The payment state combines status and channel in one string.
        waitUntil(() -> run.server.orders().payment(orderno).equals("unpaid alipay"));
        // Three seconds on, the tier is still the ordinary one, as nothing was paid.
        idleFor(3000);
        assertEquals("普通会员", ((TextView) vip.findViewById(R.id.tv_vip_type)).getText().toString());
    }

    /**
     * A membership paid for here (the payment service tells the backend) opens its info page once;
     * the screen's later refresh, after today's sign-in, does not open it again.
     */
    @Test
    public void membershipPaidHereOpensItsInfoPageOnce() {
        VipActivity vip = openMembershipScreen();
        buyByAlipay(vip);
        // The test server marks the order paid, and the screen picks up the new tier.
        run.server.orders().paid(run.server.orders().memberOrderNumbers().get(0));
        TextView tier = vip.findViewById(R.id.tv_vip_type);
        waitUntil(() -> "付费会员".contentEquals(tier.getText()));
        run.started(UpdateVipInfoActivity.class);

        RecyclerView days = vip.findViewById(R.id.recyclerView_sign);
        waitUntil(() -> days.getAdapter().getItemCount() == 7);
        int today = todayPosition(days);
        // Signing in makes the screen refresh, the case in which the info page must not open
        // again.
        itemView(days, today).performClick();
        waitUntil(() -> "✔".equals(text(itemView(days, today), R.id.tv_points)));
        idleFor(1000);
        // Drains every activity started since, failing if any of them is the info page.
        for (Intent intent = shadowOf(run.app).getNextStartedActivity(); intent != null; intent = shadowOf(run.app).getNextStartedActivity()) {
            assertNotEquals(new ComponentName(run.app, UpdateVipInfoActivity.class), intent.getComponent());
        }
    }

    @Test
    public void membershipCodeActivatesAndAnUnknownOneIsRefused() throws Exception {
        // Camera for the scanner, storage for the picture written and read below.
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This code is unknown to the server, so the activation screen shows its error tip.
        ActivateVipActivity refused = activateFromPicture("TBVIP20269999", "886622");
        waitUntil(() -> refused.findViewById(R.id.tv_error_tip).getVisibility() == View.VISIBLE);

        // Back on the main screen before the second scan.
        run.returnTo(main);
        ActivateVipActivity activate = activateFromPicture("TBVIP20260001", "886622");
        // A known code with the right password starts the success screen.
        waitUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        ActivateVipSuccessActivity done = run.open(ActivateVipSuccessActivity.class);
        // The success screen shows the default address.
        assertEquals("浙江省杭州市西湖区龙井路1号", ((TextView) done.findViewById(R.id.tv_address)).getText().toString());
        // The server now ties the code to user 10001.
        assertEquals("10001", run.server.orders().memberCodeUser("TBVIP20260001"));
        assertTrue(activate.isFinishing());

        // The membership screen now shows the activated tier.
        main.findViewById(R.id.btn_vip).performClick();
        VipActivity vip = run.open(VipActivity.class);
        waitUntil(() -> "VIP会员".contentEquals(((TextView) vip.findViewById(R.id.tv_vip_type)).getText()));
    }

    /**
     * The shop tab's scanner, given a picture of this membership code; the activation screen that
     * follows, its address the default one, submitted with the password.
     */
    private ActivateVipActivity activateFromPicture(String code, String password) throws Exception {
        // Lets the main screen settle before its scanner button is tapped.
        idleFor(1000);
        main.findViewById(R.id.btn_qr_code).performClick();
        VipQrCodeActivity scanner = run.open(VipQrCodeActivity.class);
        // A temporary PNG that the picker result below points at.
        File picture = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Encodes the code as a 400-pixel black QR image; PNG is lossless, so the quality of
            // 100 is ignored.
            QRCodeEncoder.syncEncodeQRCode(code, 400, Color.BLACK).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This button asks for a picture, recorded by Robolectric as a started-for-result intent.
        scanner.findViewById(R.id.right_img_text).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers that request with the file's Uri, as a picker would, so the scanner decodes the
        // picture.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ActivateVipActivity activate = run.open(ActivateVipActivity.class);
        // The decoded code is shown unchanged.
        assertEquals(code, ((TextView) activate.findViewById(R.id.tv_code)).getText().toString());
        // The default address's receiver name loads after the screen opens.
        waitUntil(() -> "林清茶".contentEquals(((TextView) activate.findViewById(R.id.tv_receiver_name)).getText()));
        ((TextView) activate.findViewById(R.id.edit_pwd)).setText(password);
        activate.findViewById(R.id.btn_submit).performClick();
        // Gives the submit a second to reach the server before the caller checks the outcome.
        idleFor(1000);
        return activate;
    }

    /** From the shop tab's membership button; the screen shows the user's points and tier. */
    private VipActivity openMembershipScreen() {
        // Lets the main screen settle before the membership button is tapped.
        idleFor(1000);
        main.findViewById(R.id.btn_vip).performClick();
        VipActivity vip = run.open(VipActivity.class);
        TextView points = pointsOf(vip);
        // Every test starts from 320 points; the sign-in sums build on this.
        waitUntil(() -> "320".contentEquals(points.getText()));
        assertEquals("普通会员", ((TextView) vip.findViewById(R.id.tv_vip_type)).getText().toString());
        return vip;
    }

    /** Buys the membership with Alipay, as far as the backend's order for it. */
    private void buyByAlipay(VipActivity vip) {
        idleFor(1000);
        vip.findViewById(R.id.btn_buy_vip).performClick();
        // A one-element array lets the lambda hand out the view it finds, since a captured local
        // must be effectively final.
        View[] alipay = new View[1];
        waitUntil(() -> (alipay[0] = shownView(R.id.btn_alipay)) != null);
        alipay[0].performClick();
        // The order exists on the server once the Alipay button has been handled.
        waitUntil(() -> run.server.orders().memberOrderNumbers().size() == 1);
    }

    /** A view of a dialog that is showing. */
    static View shownView(int id) {
        // Dialogs that were shown but are no longer showing are skipped; the first showing one
        // holding the id wins, else null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return null;
    }

    /** The screen's points, not the invite mission's (whose row has a view of the same id). */
    private static TextView pointsOf(VipActivity vip) {
        // Searches from the window's decor view, so every view of the screen is reached.
        return outsideLists(vip.getWindow().getDecorView(), R.id.tv_points);
    }

    /**
     * Depth-first in child order; a RecyclerView's subtree is never entered, so the same id inside
     * list rows is not matched, and the first match is returned.
     */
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
            // The adapter's items are SignInItem; today's row has the date label 今日.
            if ("今日".equals(((SignInItem) ((BaseQuickAdapter<?, ?>) days.getAdapter()).getItem(i)).date)) {
                return i;
            }
        }
        // Fails the test when the week shown has no row for today.
        throw new AssertionError("no today in the sign-in list");
    }

    /** The rows a list holds, without its load-more footer. */
    static int rows(RecyclerView list) {
        // getData counts the adapter's data items only, so a load-more footer is left out.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    static String text(View row, int id) {
        // Reads a view inside a row or screen as a String, cast to TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
