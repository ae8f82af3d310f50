/*
 * Drives the app under Robolectric through what happens to a shop order after checkout, with a
 * fresh AppRun made in setUp and closed in tearDown for each test. The checkout helpers log a user
 * in, find the goods on the shop page of the main screen, set the count, submit and pay by Alipay.
 * Only tests configured with the PaidAlipay shadow get a payment that marks the order paid on the
 * server; the first test leaves it unpaid. Tests then act on the server directly (shipping,
 * approving) and check both the screens and the server's order and after-sale records. Each screen
 * is taken with run.open or openWhenStarted only after the tap that starts it, so the taps and
 * opens must stay in that order.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.MembershipTest.rows;
import static com.misalin.teabuddy.MembershipTest.shownView;
import static com.misalin.teabuddy.ShopTest.clickItem;
import static com.misalin.teabuddy.ShopTest.hasText;
import static com.misalin.teabuddy.ShopTest.itemView;
import static com.misalin.teabuddy.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jpay.alipay.JPay;
import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.ui.activity.KefuActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.activity.store.main.StoreMainFragmentNew;
import com.misalin.teabuddy.ui.activity.store.order.OrderDetailActivity;
import com.misalin.teabuddy.ui.activity.store.order.PayCompleteActivity;
import com.misalin.teabuddy.ui.activity.store.order.SpecialOrderDetailActivity;
import com.misalin.teabuddy.ui.activity.store.order.SpecialTeaDetailVC;
import com.misalin.teabuddy.ui.activity.store.order.SubmitOrderActivity;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailActivity;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverListOfOrderActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsActivity;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsDetailActivity;
import com.misalin.teabuddy.ui.adapter.store.OrderDetailItemAdapter;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * An order after checkout: its detail with goods, address and state, bought again, customer
 * service; paid (the payment made to succeed by the test alone), shipped by the stand-in's back
 * office in parcels whose tracking the app shows; refunds and returns applied for, cancelled,
 * the return parcel's number entered.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Alipay as the test makes it: the payment succeeds, and Alipay's service tells the shop's
     * backend, as its notice would. Only tests that name it are paid; the app's stand-in stays
     * unpaid.
     */
    @Implements(JPay.class)
    public static class PaidAlipay {
        /**
         * Static because Robolectric creates the shadow itself; setUp points it at the current
         * test's server before any payment is made.
         */
        static HostServer server;

        @Implementation
        protected void toAliPay(String payParameters, JPay.AliPayListener listener) {
            // The regex keeps only the value of out_trade_no: for "a=1&out_trade_no=X9&b=2" it
            // yields "X9". Without that parameter replaceAll matches nothing and the whole string
            // is passed on as the order number.
            server.orders().paid(payParameters.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
            // Success is reported only after the server has recorded the payment, so the screen it
            // leads to already finds the order paid.
            listener.onPaySuccess();
        }
    }

    private AppRun run;
    /**
     * Set by checkout, which starts the main screen anew on each call.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Must run before any checkout in the test, since the shadow's payment uses this server.
        PaidAlipay.server = run.server;
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void unpaidOrderShownBoughtAgainAndCustomerServiceOpened() throws Exception {
        // No PaidAlipay shadow here, so the order stays unpaid and its pay bar is expected to
        // show.
        checkout();
        // The order screen is started by the app after the payment step, not by a tap in this
        // test, so it is taken from the started-activity queue.
        OrderDetailActivity detail = openWhenStarted(OrderDetailActivity.class);
        waitUntil(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        String orderno = text(detail, R.id.tv_orderno);
        // The server's summary of the order: its state, then the receiver and street.
        assertEquals("unpaid 林清茶 龙井路1号", run.server.orders().order(orderno));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pay).getVisibility());
        assertEquals("浙江省杭州市西湖区龙井路1号", text(detail, R.id.tv_address));
        RecyclerView goods = detail.findViewById(R.id.recyclerView);
        assertTrue(hasText(goods, "明前西湖龙井 100g"));

        // Buying again from the goods row adds the goods to the cart; the cart check below expects
        // a 2 in its rows.
        itemView(goods, 0).findViewById(R.id.btn_rebuy).performClick();
        waitUntil(() -> toastShows("加入购物车成功"));
        // Lets time pass so the next tap does not follow the last one at once.
        idleFor(1000);
        itemView(goods, 0).performClick();
        GoodsDetailActivity bought = run.open(GoodsDetailActivity.class);
        idleFor(1000);
        bought.findViewById(R.id.layout_cart).performClick();
        ShoppingCartActivity cart = run.open(ShoppingCartActivity.class);
        waitUntil(() -> hasText(cart.findViewById(R.id.recyclerView), "明前西湖龙井 100g"));
        assertTrue(hasText(cart.findViewById(R.id.recyclerView), "2"));

        // The order screen is brought back before its customer-service button is used.
        run.returnTo(detail);
        idleFor(1000);
        detail.findViewById(R.id.btn_kefu).performClick();
        KefuActivity kefu = run.open(KefuActivity.class);
        String url = ((WebView) kefu.findViewById(R.id.webview)).getUrl();
        // The web page's address is built from the server's base URL and the logged-in user's id.
        assertEquals(run.server.baseUrl() + "/appadmin/server.php?html=kefu&userid=10001", url);
        // The page is fetched from the server to check that the address really serves the
        // customer-service page.
        assertTrue(AppRun.page(url).contains("<h1>在线客服</h1>"));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void paidOrderShippedInTwoParcelsWithTheirTracking() {
        // With PaidAlipay in force, the server marks the order paid before the success callback
        // reaches the app.
        PayCompleteActivity complete = checkout();
        waitUntil(() -> complete.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        // The order number reaches the completion screen as an intent extra, and the server's ship
        // calls need it.
        String orderno = complete.getIntent().getStringExtra("Extra_OrderNum");
        // Two ship calls make two parcels: the first with three tracking steps, the second with
        // one. The order screen is expected to show the first parcel's last step.
        run.server.orders().ship(orderno, "顺丰速运", "SF1001", "已揽收", "到达杭州转运中心", "派送中");
        run.server.orders().ship(orderno, "中通快递", "ZT2002", "已揽收");

        complete.findViewById(R.id.btn_order_detail).performClick();
        OrderDetailActivity detail = run.open(OrderDetailActivity.class);
        // getText returns a CharSequence, hence contentEquals rather than equals.
        waitUntil(() -> "派送中".contentEquals(((TextView) detail.findViewById(R.id.tv_deliver_info)).getText()));

        idleFor(1000);
        detail.findViewById(R.id.layout_deliver).performClick();
        DeliverListOfOrderActivity parcels = run.open(DeliverListOfOrderActivity.class);
        // The sent count follows the two ship calls made above.
        waitUntil(() -> "2个包裹已发出".equals(text(parcels, R.id.tv_sent_count)));
        RecyclerView list = parcels.findViewById(R.id.recyclerView);
        itemView(list, 0).findViewById(R.id.btn_detail).performClick();
        DeliverDetailActivity tracking = run.open(DeliverDetailActivity.class);
        RecyclerView steps = tracking.findViewById(R.id.recyclerView);
        // The first parcel's three steps are expected newest first: its last step in row 0 and its
        // first in row 2.
        waitUntil(() -> rows(steps) == 3);
        assertTrue(hasText(itemView(steps, 0), "派送中"));
        assertTrue(hasText(itemView(steps, 2), "已揽收"));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void refundAppliedWithReasonOnlyThenCancelled() {
        PayCompleteActivity complete = checkout();
        waitUntil(() -> complete.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        complete.findViewById(R.id.btn_order_detail).performClick();
        OrderDetailActivity detail = run.open(OrderDetailActivity.class);
        RefundActivity refund = applyFor(detail, R.id.layout_refund, RefundActivity.class);

        // The goods state is chosen but no reason is, so posting must be refused with a toast and
        // no application made.
        choose(refund, R.id.layout_good_state, "未收到货");
        refund.findViewById(R.id.btn_post).performClick();
        idleFor(100);
        assertTrue(toastShows("请选择退款原因"));
        choose(refund, R.id.layout_reason, "不喜欢/不想要");
        refund.findViewById(R.id.btn_post).performClick();

        // Once both choices are made, the app starts the refund's detail screen after the server
        // answers.
        RefundDetailActivity applied = openWhenStarted(RefundDetailActivity.class);
        waitUntil(() -> "审核中".equals(text(applied, R.id.tv_progress_1)));
        // The after-sale number is read from the server's list, since the first application made
        // in this test is the only one there.
        String number = run.server.orders().afterSaleNumbers().get(0);
        assertEquals(number, text(applied, R.id.tv_service_id));
        applied.findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> "已取消".equals(text(applied, R.id.tv_progress_1)));
        // The server's record is compared as the raw string its afterSale call returns.
        assertEquals("1 0 0 0  ", run.server.orders().afterSale(number));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void returnOfShippedOrderApprovedAndItsParcelNumberEntered() {
        PayCompleteActivity complete = checkout();
        waitUntil(() -> complete.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        String orderno = complete.getIntent().getStringExtra("Extra_OrderNum");
        // One parcel is shipped so the order is in a state where a return can be applied for.
        run.server.orders().ship(orderno, "顺丰速运", "SF1001", "已揽收");
        complete.findViewById(R.id.btn_order_detail).performClick();
        OrderDetailActivity detail = run.open(OrderDetailActivity.class);
        ReturnGoodsActivity returns = applyFor(detail, R.id.layout_return_goods, ReturnGoodsActivity.class);
        choose(returns, R.id.layout_reason, "不喜欢/不想要");
        returns.findViewById(R.id.btn_post).performClick();
        ReturnGoodsDetailActivity applied = openWhenStarted(ReturnGoodsDetailActivity.class);
        waitUntil(() -> "审核中".equals(text(applied, R.id.tv_progress_1)));

        // The shop approves; back on the order, the goods' after-sales opens the return to send.
        String number = run.server.orders().approve(orderno, "2011");
        // Going back to the order screen makes it fetch the order again.
        run.returnTo(detail);
        idleFor(1000);
        RecyclerView goods = detail.findViewById(R.id.recyclerView);
        // the order fetched again on return knows the goods' return
        waitUntil(() -> ((OrderDetailItemAdapter) goods.getAdapter()).getItem(0).aftermarket_type > 0);
        // Once the goods carry an after-sale, their service button leads to the return's detail
        // rather than to the choice of service.
        itemView(goods, 0).findViewById(R.id.btn_sold_service).performClick();
        ReturnGoodsDetailActivity toSend = run.open(ReturnGoodsDetailActivity.class);
        // The send button shows only once the approved return's detail has loaded.
        waitUntil(() -> toSend.findViewById(R.id.btn_submit_deliver).isShown());
        choose(toSend, R.id.layout_select_deliver_company, "中通快递");
        ((TextView) toSend.findViewById(R.id.edit_deliver_num)).setText("ZT7788");
        toSend.findViewById(R.id.btn_submit_deliver).performClick();
        // The receive-goods part showing is taken as the sign that the parcel number was accepted.
        waitUntil(() -> toSend.findViewById(R.id.layout_receive_goods).isShown());
        // The record now also holds the chosen courier and the parcel number entered above.
        assertEquals("2 1 1 2 中通快递 ZT7788", run.server.orders().afterSale(number));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void exchangeOfShippedGoodsForAnotherSpecApplied() throws Exception {
        // The row text and goods name are the same here, so the row is found by the goods' own
        // name.
        OrderDetailActivity detail = shippedOrder("明前西湖龙井 100g", "明前西湖龙井 100g");
        ExchangeGoodsActivity exchange = applyFor(detail, R.id.layout_exchange_goods, ExchangeGoodsActivity.class);
        // Another spec is chosen from the spec list before the reason.
        choose(exchange, R.id.tv_new_spec, "250g 礼盒");
        choose(exchange, R.id.layout_reason, "发错货");
        exchange.findViewById(R.id.btn_post).performClick();
        ExchangeGoodsDetailActivity applied = openWhenStarted(ExchangeGoodsDetailActivity.class);
        waitUntil(() -> "审核中".equals(text(applied, R.id.tv_progress_1)));
        assertEquals("发错货", text(applied, R.id.tv_reason));
        assertEquals("3 1 0 0  ", run.server.orders().afterSale(text(applied, R.id.tv_service_id)));

        // opened again and left before its detail arrives (the backend busy meanwhile)
        Field state = HostServer.class.getDeclaredField("state");
        // The server's private state field is reached by reflection, so its object can be used as
        // a lock.
        state.setAccessible(true);
        // While this thread holds the state object's monitor, any server code that locks the same
        // object waits, so the second detail screen is destroyed before its reply can be handled.
        synchronized (state.get(run.server)) {
            Robolectric.buildActivity(ExchangeGoodsDetailActivity.class, applied.getIntent()).setup().pause().stop().destroy();
        }
        // Once the lock is released, the delayed replies are let through before the test goes on.
        waitUntil(AppRun::requestsSettled);
        idleFor(100);
        // cancelled with no network: it says so, and the application stands
        ConnectivityManager network = run.app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the cancel.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the cancel request is expected to fail inside the app.
        shadowOf(network).setActiveNetworkInfo(null);
        idleFor(1000);
        applied.findViewById(R.id.btn_cancel).performClick();
        waitUntil(() -> AccountTest.toastShown("提交失败，请重试"));
        // The network is restored before the assertion, so a failed check does not leave it off.
        shadowOf(network).setActiveNetworkInfo(online);
        // The failed cancel has left the server's record as it was when the application was made.
        assertEquals("3 1 0 0  ", run.server.orders().afterSale(text(applied, R.id.tv_service_id)));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void repairOfShippedTeapotApplied() {
        // The teapot's row is found by the price it shows, and its detail screen is checked by the
        // goods name.
        OrderDetailActivity detail = shippedOrder("1299.00", "T-Master 智能茶壶");
        RepairActivity repair = applyFor(detail, R.id.layout_repair, RepairActivity.class);
        // The repair form fills in the receiver from the server; the reason is chosen only once
        // that has arrived.
        waitUntil(() -> "林清茶".equals(text(repair, R.id.tv_receiver_name)));
        choose(repair, R.id.layout_reason, "设备没有声音");
        repair.findViewById(R.id.btn_post).performClick();
        RepairDetailActivity applied = openWhenStarted(RepairDetailActivity.class);
        // startsWith, since the status text goes on past this opening.
        waitUntil(() -> text(applied, R.id.tv_status).startsWith("您的申请已受理"));
        assertEquals("4 1 0 0  ", run.server.orders().afterSale(text(applied, R.id.tv_service_id)));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void specialOrderShowsItsStagesOneTrackedAndGoesToAnotherAddress() {
        // Another user is logged in, whose default address is the one checkout expects below.
        run.loggedIn("13700000000", "10003", "", "");
        // One set of goods delivered in stages; its order opens a special detail screen instead of
        // the usual one.
        PayCompleteActivity complete = checkout("四季茶礼 分三次配送", 1, "浙江省宁波市海曙区中山西路8号");
        waitUntil(() -> complete.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        String orderno = complete.getIntent().getStringExtra("Extra_OrderNum");
        run.server.orders().ship(orderno, "顺丰速运", "SF3003", "已揽收", "派送中");
        complete.findViewById(R.id.btn_order_detail).performClick();
        SpecialOrderDetailActivity detail = run.open(SpecialOrderDetailActivity.class);
        // The stage count is taken as the sign that the order's detail has loaded.
        waitUntil(() -> "共配送3次".equals(text(detail, R.id.tv_stages)));
        RecyclerView stages = detail.findViewById(R.id.recyclerView_tealeaf);
        // The first stage is expected in transit and the third still being prepared.
        assertTrue(hasText(itemView(stages, 0), "运送中") && hasText(itemView(stages, 0), "西湖龙井"));
        assertTrue(hasText(itemView(stages, 2), "准备中") && hasText(itemView(stages, 2), "正山小种"));

        // A stage row opens that stage's own detail with its tracking and address.
        itemView(stages, 0).performClick();
        SpecialTeaDetailVC tea = run.open(SpecialTeaDetailVC.class);
        waitUntil(() -> "派送中".equals(text(tea, R.id.tv_deliver_info)));
        assertEquals("浙江省宁波市海曙区中山西路8号", text(tea, R.id.tv_address));

        idleFor(1000);
        detail.findViewById(R.id.layout_address).performClick();
        // The request for a result is taken from the order screen's shadow before the address list
        // is opened, so the result can be routed back to it.
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddressListActivity addresses = run.open(AddressListActivity.class);
        RecyclerView list = addresses.findViewById(R.id.recyclerView);
        // Two addresses are expected for this user before one is picked.
        waitUntil(() -> rows(list) == 2);
        clickItem(list, "公司");
        // The address list's result intent is handed back to the order screen by hand, with the
        // request captured above.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        waitUntil(() -> "广东省广州市天河区天河路385号".equals(text(detail, R.id.tv_address)));
        // The server's order now holds the new receiver and street, and the order is shipped.
        assertEquals("shipped 王小茶 天河路385号", run.server.orders().order(orderno));
    }

    // ---- helpers

    /** User 10001's order of one of these goods (tapped in the row showing that text), paid, shipped, its detail open. */
    private OrderDetailActivity shippedOrder(String row, String goodsName) {
        // Same login as the plain checkout; only the goods tapped and the check of the title
        // differ.
        run.loggedInWithBoundBrewer();
        PayCompleteActivity complete = checkout(row, goodsName, 1, "浙江省杭州市西湖区龙井路1号");
        waitUntil(() -> complete.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        // One parcel with one tracking step is enough to allow after-sales on the goods.
        run.server.orders().ship(complete.getIntent().getStringExtra("Extra_OrderNum"), "顺丰速运", "SF1001", "已揽收");
        complete.findViewById(R.id.btn_order_detail).performClick();
        return run.open(OrderDetailActivity.class);
    }

    /** User 10001 buys two of 明前西湖龙井 100g at once and pays by Alipay; the screen after payment. */
    private PayCompleteActivity checkout() {
        // Two units, so the pay price and cart count follow from a quantity of two.
        run.loggedInWithBoundBrewer();
        return checkout("明前西湖龙井 100g", 2, "浙江省杭州市西湖区龙井路1号");
    }

    /**
     * The logged-in user buys goods at once from the shop tab, sent to their default address, and
     * pays by Alipay; the screen after payment is returned.
     */
    private PayCompleteActivity checkout(String goodsName, int number, String address) {
        // The row is found by the goods' own name.
        return checkout(goodsName, goodsName, number, address);
    }

    /** As above, the goods tapped in the row of the shop tab that shows this text. */
    private PayCompleteActivity checkout(String row, String goodsName, int number, String address) {
        // A fresh main screen for each checkout, kept in main.
        main = run.startMainScreen();
        // No tap selects the shop's page of the main screen in this version: a swipe does.
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        // The shop fragment is found by type among the main screen's fragments; fragment returns
        // null if none matches.
        StoreMainFragmentNew store = fragment(main.getSupportFragmentManager().getFragments(), StoreMainFragmentNew.class);
        // A one-element array, because the lambda below cannot assign a local variable.
        RecyclerView[] group = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment each : store.getChildFragmentManager().getFragments()) {
                RecyclerView list = each.getView() == null ? null : each.getView().findViewById(R.id.recyclerView);
                // The last child list that shows the row is kept; a list once found is never
                // cleared by a later list without it.
                group[0] = list != null && hasText(list, row) ? list : group[0];
            }
            return group[0] != null;
        });
        idleFor(500);
        clickItem(group[0], row);
        GoodsDetailActivity goods = run.open(GoodsDetailActivity.class);
        // The detail title must match the goods name before buying, so the wrong row is not bought
        // unnoticed.
        waitUntil(() -> goodsName.contentEquals(text(goods, R.id.tv_title)));
        idleFor(500);
        goods.findViewById(R.id.btn_buy).performClick();
        // The buy popup is found by its plus button, which shows once the popup is open.
        waitUntil(() -> shownView(R.id.btn_plus) != null);
        // Runs number minus one times, so a popup starting at one reaches the count asked for: for
        // 2, one tap.
        for (int i = 1; i < number; i++) {
            shownView(R.id.btn_plus).performClick();
        }
        shownView(R.id.btn_buy).performClick();
        SubmitOrderActivity submit = run.open(SubmitOrderActivity.class);
        // The default address must have loaded before paying, or the order could be sent without
        // one.
        waitUntil(() -> address.equals(text(submit, R.id.tv_address)));
        idleFor(1000);
        submit.findViewById(R.id.btn_alipay).performClick();
        // The completion screen is started by the app after payment, not by a tap here.
        return openWhenStarted(PayCompleteActivity.class);
    }

    /** utilcode's toasts show their text in a view of their own. */
    private static boolean toastShows(String text) {
        // Only the most recent toast is checked, so a later toast hides an earlier one.
        return ShadowToast.getLatestToast() != null && hasText(ShadowToast.getLatestToast().getView(), text);
    }

    /** The order's goods' after-sales, then one kind of application. */
    private <T extends Activity> T applyFor(OrderDetailActivity detail, int kind, Class<T> screen) {
        // The order screen's content is shown only after the order has loaded from the server.
        waitUntil(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        idleFor(1000);
        itemView(detail.findViewById(R.id.recyclerView), 0).findViewById(R.id.btn_sold_service).performClick();
        SelectServiceActivity select = run.open(SelectServiceActivity.class);
        // kind is the id of the option that chooses refund, return, exchange or repair on the
        // service screen.
        select.findViewById(kind).performClick();
        return run.open(screen);
    }

    /** A choice made in the list the screen pops up from this view. */
    private static void choose(Activity screen, int from, String choice) {
        // Pauses before the tap that opens the popup list.
        idleFor(1000);
        screen.findViewById(from).performClick();
        // The list is taken from the dialog shown last, which the tap above is expected to have
        // opened.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        waitUntil(() -> hasText(list, choice));
        clickItem(list, choice);
        // The popup's confirm button commits the choice; clicking the row alone does not.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        idleFor(500);
    }

    private <T extends Activity> T openWhenStarted(Class<T> screen) {
        // Waits a fixed time first, then waits for a screen start, since the start follows a
        // server reply.
        idleFor(2000);
        waitUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        return run.open(screen);
    }

    /**
     * Returns the first fragment of the type, or null if none is present.
     */
    private static <T> T fragment(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
