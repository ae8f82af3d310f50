package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.mine.NewMineFragment;
import com.misalin.teabuddy.ui.activity.store.address.AddAddressActivity;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.activity.store.address.EditAddressActivity;
import com.misalin.teabuddy.ui.activity.store.comment.GoodsCommentsActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.good.SearchGoodsActivity;
import com.misalin.teabuddy.ui.activity.store.main.StoreContentType3Fragment;
import com.misalin.teabuddy.ui.activity.store.main.StoreMainFragmentNew;
import com.misalin.teabuddy.ui.activity.store.order.OrderDetailActivity;
import com.misalin.teabuddy.ui.activity.store.order.PayCompleteActivity;
import com.misalin.teabuddy.ui.activity.store.order.SubmitOrderActivity;
import com.misalin.teabuddy.ui.activity.store.order.SubmitOrderActivity2;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.activity.store.vip.coupon.CouponListActivity;
import com.misalin.teabuddy.ui.activity.store.vip.coupon.GoodsListOfCouponActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Buying in the shop tab against the stand-in backend: goods with their specs, prices and
 * comments, the search, the cart, checkout with coupons, points and delivery, payment that stays
 * unpaid, and the addresses.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ShopTest {

    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void goodsOpenWithSpecsPriceAndCommentsAndSearchFindsThemByName() {
        GoodsDetailActivity detail = openGoods("明前西湖龙井 100g");

        assertEquals("268.00", text(detail, R.id.tv_price));
        assertEquals("已选 100g 罐装", text(detail, R.id.tv_spec));
        // The specs show as their pictures.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerView_color)).getAdapter().getItemCount());
        assertEquals("3", text(detail, R.id.tv_comment_count));
        waitUntil(() -> "豆香很正，第三泡还有味。".contentEquals(text(detail, R.id.tv_comment_content)));

        detail.findViewById(R.id.layout_comment).performClick();
        GoodsCommentsActivity comments = run.open(GoodsCommentsActivity.class);
        RecyclerView commentList = comments.findViewById(R.id.recyclerView);
        waitUntil(() -> hasText(commentList, "包装精致，送人合适。"));
        assertTrue(hasText(itemView(commentList, 0), "豆香很正，第三泡还有味。"));
        // the one with four pictures loads them into its picture slots
        waitUntil(() -> hasText(itemView(commentList, 2), "干茶、汤色、叶底都拍了。"));
        for (int slot : new int[]{R.id.iv_pic_0, R.id.iv_pic_1, R.id.iv_pic_2}) {
            assertNotNull(itemView(commentList, 2).findViewById(slot).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        }

        // Search from the shop tab: every word in the name; none found shows the empty state.
        store().getView().findViewById(R.id.layout_search).performClick();
        SearchGoodsActivity search = run.open(SearchGoodsActivity.class);
        RecyclerView found = search.findViewById(R.id.recyclerView);
        waitUntil(() -> hasText(found, "碧螺春 100g"));
        search("茶", search);
        waitUntil(() -> hasText(found, "安吉白茶 125g") && hasText(found, "T-Master 智能茶壶"));
        assertFalse(hasText(found, "碧螺春 100g"));
        search("100g 龙井", search);
        waitUntil(() -> hasText(found, "明前西湖龙井 100g") && !hasText(found, "安吉白茶 125g"));
        assertFalse(hasText(found, "碧螺春 100g"));
        search("乌龙", search);
        waitUntil(() -> hasText(found, "没有找到相关商品"));
    }

    @Test
    public void aReceivedCouponListsTheGoodsItAppliesTo() {
        StoreMainFragmentNew store = shopTab();
        RecyclerView coupons = store.getView().findViewById(R.id.recyclerView_coupon);
        clickItem(coupons, "满200可用");
        // the seed's user has received another coupon already: this one's row must say so
        waitUntil(() -> received(coupons, "满200可用"));

        // The teas' coupon, from the mine tab's coupons.
        tab(R.id.tab_mine_text).performClick();
        fragment(main.getSupportFragmentManager(), NewMineFragment.class).getView()
                .findViewById(R.id.layout_coupon).performClick();
        CouponListActivity list = run.open(CouponListActivity.class);
        clickInItem(list.findViewById(R.id.recyclerView), "满200.00可用", R.id.btn_use);
        GoodsListOfCouponActivity goods = run.open(GoodsListOfCouponActivity.class);
        RecyclerView found = goods.findViewById(R.id.recyclerView);

        waitUntil(() -> hasText(found, "明前西湖龙井 100g"));
        assertTrue(hasText(found, "安吉白茶 125g") && hasText(found, "碧螺春 100g"));
        assertFalse(hasText(found, "T-Master 智能茶壶"));
    }

    @Test
    public void boughtAtOnceWithCouponAndPointsTheOrderStaysUnpaid() {
        GoodsDetailActivity detail = openGoods("明前西湖龙井 100g");

        // Two of the first spec, bought at once.
        detail.findViewById(R.id.btn_buy).performClick();
        Dialog pop = popWith(R.id.btn_plus);
        pop.findViewById(R.id.btn_plus).performClick();
        pop.findViewById(R.id.btn_buy).performClick();
        SubmitOrderActivity submit = run.open(SubmitOrderActivity.class);

        // 2 x 268 to Hangzhou: delivery 6 + 2; the user's 满100减10 coupon is taken.
        waitUntil(() -> "8".contentEquals(text(submit, R.id.tv_deliver_price))
                && "10.00".contentEquals(text(submit, R.id.tv_discount_coupon)));
        assertEquals("浙江省杭州市西湖区龙井路1号", text(submit, R.id.tv_address));
        idleFor(1000);
        submit.findViewById(R.id.layout_coupon).performClick();
        popWith(R.id.btn_complete).findViewById(R.id.btn_complete).performClick();
        // 320 points, at most a tenth of 536 yuan at 10 points a yuan: 300 points take off 30.
        // The points popup opens once the VIP and points replies are in.
        waitUntil(() -> field(submit, "vipInfo") != null && field(submit, "canUseIntegralInfo") != null);
        idleFor(1000);
        usePoints(submit, "抵扣¥30 使用300积分");
        // chosen points can be left unused again
        usePoints(submit, "不使用积分");
        assertEquals("534.00", text(submit, R.id.tv_total));
        usePoints(submit, "抵扣¥30 使用300积分");
        assertEquals("10.00", text(submit, R.id.tv_discount_coupon));
        assertEquals("536.00", text(submit, R.id.tv_cash));
        assertEquals("30.00", text(submit, R.id.tv_discount_point));
        assertEquals("504.00", text(submit, R.id.tv_total));

        idleFor(1000);
        submit.findViewById(R.id.btn_alipay).performClick();
        PayCompleteActivity complete = openWhenStarted(PayCompleteActivity.class);
        idleFor(2000);
        waitUntil(() -> text(complete, R.id.tv_result).contains("未支付"));
        String orderno = run.started(OrderDetailActivity.class).getStringExtra("Extra_OrderNum");

        Map<String, ?> orders = hostState("orders");
        assertEquals(1, orders.size());
        Object order = orders.get(orderno);
        assertEquals("unpaid", field(order, "state"));
        assertEquals("alipay", field(order, "pay_type"));
        assertEquals(504f, (float) field(order, "pay_price"), 0);
        assertEquals(20, (int) field(user("10001"), "integral"));
    }

    @Test
    public void cartTotalsFollowAddsNumberSpecAndDeleteAndItsOrderStaysUnpaid() {
        StoreMainFragmentNew store = shopTab();
        // The shop tab's 满200减30 coupon for teas, received first.
        RecyclerView coupons = store.getView().findViewById(R.id.recyclerView_coupon);
        waitUntil(() -> hasText(coupons, "满200可用"));
        clickItem(coupons, "满200可用");
        // the seed's user has received another coupon already: this one's row must say so
        waitUntil(() -> received(coupons, "满200可用"));

        addToCart(store, "明前西湖龙井 100g");
        GoodsDetailActivity detail = addToCart(store, "安吉白茶 125g");
        waitUntil(() -> cart().size() == 2);
        idleFor(100);
        detail.findViewById(R.id.layout_cart).performClick();
        ShoppingCartActivity cart = run.open(ShoppingCartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.recyclerView);
        waitUntil(() -> "共2件商品".contentEquals(text(cart, R.id.tv_item_num)));
        settle();

        // 268 + 198, less 30.
        cart.findViewById(R.id.layout_all_check).performClick();
        waitUntil(() -> "¥436.00".contentEquals(text(cart, R.id.tv_total_price)));
        clickInItem(rows, "安吉白茶 125g", R.id.btn_plus);
        waitUntil(() -> "¥634.00".contentEquals(text(cart, R.id.tv_total_price)));
        assertEquals("去结算(3)", text(cart, R.id.btn_submit));

        clickInItem(rows, "明前西湖龙井 100g", R.id.layout_spec);
        waitUntil(() -> popWith(R.id.btn_sure) != null);
        clickItem(popWith(R.id.btn_sure).findViewById(R.id.recyclerView_color), "250g 礼盒");
        popWith(R.id.btn_sure).findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> hasText(rows, "250g 礼盒"));

        // Managing: the white tea checked and deleted; the rest checked again: 598 less 30.
        ((ViewGroup) cart.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        clickInItem(rows, "安吉白茶 125g", R.id.btn_check);
        cart.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> "共1件商品".contentEquals(text(cart, R.id.tv_item_num)));
        ((ViewGroup) cart.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        cart.findViewById(R.id.layout_all_check).performClick();
        waitUntil(() -> "¥568.00".contentEquals(text(cart, R.id.tv_total_price)));

        cart.findViewById(R.id.btn_submit).performClick();
        SubmitOrderActivity2 submit = run.open(SubmitOrderActivity2.class);
        // the coupon, the points and the delivery fee come in their own replies, in any order
        waitUntil(() -> "574.00".contentEquals(text(submit, R.id.tv_total)) && "6".contentEquals(text(submit, R.id.tv_deliver_price)));
        idleFor(1000);
        submit.findViewById(R.id.btn_wx_pay).performClick();
        PayCompleteActivity complete = openWhenStarted(PayCompleteActivity.class);
        idleFor(2000);
        waitUntil(() -> text(complete, R.id.tv_result).contains("未支付"));

        Object order = ((Map<String, ?>) hostState("orders")).values().iterator().next();
        assertEquals("unpaid", field(order, "state"));
        assertEquals("wechat", field(order, "pay_type"));
        assertEquals(574f, (float) field(order, "pay_price"), 0);
        assertTrue(cart().isEmpty());
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        // User 10002 has no address.
        run.loggedIn("13900000000", "10002", "", "");
        GoodsDetailActivity detail = tapGoods(showShop(), "碧螺春 100g");
        detail.findViewById(R.id.btn_buy).performClick();
        popWith(R.id.btn_buy).findViewById(R.id.btn_buy).performClick();
        SubmitOrderActivity submit = run.open(SubmitOrderActivity.class);
        waitUntil(() -> submit.findViewById(R.id.btn_add_address).getVisibility() == View.VISIBLE);
        idleFor(1000);

        submit.findViewById(R.id.btn_wx_pay).performClick();

        waitUntil(() -> toastShown("请先选择收货地址"));
        settle();
        assertTrue(((Map<?, ?>) hostState("orders")).isEmpty());
    }

    @Test
    public void addressAddedWithPickedRegionEditedMadeDefaultAndDeleted() {
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
        tab(R.id.tab_mine_text).performClick();
        NewMineFragment mine = fragment(main.getSupportFragmentManager(), NewMineFragment.class);
        clickItem(mine.getView().findViewById(R.id.recyclerView_func), "地址管理");
        AddressListActivity list = run.open(AddressListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> hasText(rows, "浙江省杭州市西湖区龙井路1号"));

        ((ViewGroup) list.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        AddAddressActivity add = run.open(AddAddressActivity.class);
        ((TextView) add.findViewById(R.id.edit_consignee)).setText("林清茶");
        ((TextView) add.findViewById(R.id.edit_address)).setText("人民路8号");
        ((ViewGroup) add.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        waitUntil(() -> toastShown("请输入正确的手机号码"));
        ((TextView) add.findViewById(R.id.edit_phone)).setText("13800000001");
        add.findViewById(R.id.tv_city).performClick();
        for (String region : new String[]{"新疆维吾尔自治区", "乌鲁木齐市", "天山区"}) {
            clickItem(popWith(R.id.tv_0).findViewById(R.id.recyclerView), region);
        }
        assertEquals("新疆维吾尔自治区 乌鲁木齐市 天山区 ", text(add, R.id.tv_city));
        ((ViewGroup) add.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        waitUntil(add::isFinishing);
        backTo(list);
        waitUntil(() -> hasText(rows, "新疆维吾尔自治区乌鲁木齐市天山区人民路8号"));

        // Edited and made the default: it comes first.
        clickInItem(rows, "新疆维吾尔自治区乌鲁木齐市天山区人民路8号", R.id.btn_edit);
        EditAddressActivity edit = run.open(EditAddressActivity.class);
        ((TextView) edit.findViewById(R.id.edit_address)).setText("人民路9号");
        edit.findViewById(R.id.radio_yes).performClick();
        settle();
        ((ViewGroup) edit.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        waitUntil(edit::isFinishing);
        backTo(list);
        waitUntil(() -> hasText(itemView(rows, 0), "新疆维吾尔自治区乌鲁木齐市天山区人民路9号"));
        assertEquals(View.VISIBLE, itemView(rows, 0).findViewById(R.id.tv_default).getVisibility());
        assertEquals(View.INVISIBLE, itemView(rows, 1).findViewById(R.id.tv_default).getVisibility());

        clickInItem(rows, "新疆维吾尔自治区乌鲁木齐市天山区人民路9号", R.id.btn_edit);
        EditAddressActivity delete = run.open(EditAddressActivity.class);
        delete.findViewById(R.id.btn_delete).performClick();
        waitUntil(delete::isFinishing);
        backTo(list);
        waitUntil(() -> !hasText(rows, "新疆维吾尔自治区乌鲁木齐市天山区人民路9号"));
        assertTrue(hasText(rows, "浙江省杭州市西湖区龙井路1号"));
    }

    // ---- helpers

    /** The tab of the main screen that holds this view. */
    private View tab(int id) {
        View tab = main.findViewById(id);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        return tab;
    }

    /** A toast with this text was shown (utilcode's toasts show their text in a view of their own). */
    private static boolean toastShown(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && hasText(toast.getView(), text)) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }

    /** The screen comes to the front again, as Android resumes it when the one above finishes. */
    private static void backTo(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        idleFor(100);
    }

    /** A good of the shop tab added to the cart: its first spec, one of it. */
    private GoodsDetailActivity addToCart(StoreMainFragmentNew store, String name) {
        GoodsDetailActivity detail = tapGoods(store, name);
        detail.findViewById(R.id.btn_add_cart).performClick();
        popWith(R.id.btn_add_cart).findViewById(R.id.btn_add_cart).performClick();
        return detail;
    }

    /** The points popup, a row chosen; a tap as a user makes it, not within the app's double-tap guard. */
    private static void usePoints(SubmitOrderActivity submit, String row) {
        idleFor(600);
        submit.findViewById(R.id.layout_point).performClick();
        waitUntil(() -> popWith(R.id.btn_complete) != null);
        clickItem(popWith(R.id.btn_complete).findViewById(R.id.recyclerView), row);
        popWith(R.id.btn_complete).findViewById(R.id.btn_complete).performClick();
    }

    /** The open popup holding this view. */
    private static Dialog popWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** User 10001's cart at the stand-in. */
    private List<?> cart() {
        for (Object area : (List<?>) field(run.server, "areas")) {
            if (area.getClass().getSimpleName().equals("ShopArea")) {
                List<?> cart = ((Map<String, List<?>>) field(area, "carts")).get("10001");
                return cart == null ? Collections.emptyList() : cart;
            }
        }
        throw new AssertionError("no ShopArea");
    }

    /** Lets the replies still on their way (the cart loads twice on opening) arrive. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            idleFor(20);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app starts once the backend has answered. */
    private <T extends Activity> T openWhenStarted(Class<T> screen) {
        waitUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        return run.open(screen);
    }

    /** A field of the stand-in backend's state. */
    @SuppressWarnings("unchecked")
    private <T> T hostState(String name) {
        return (T) field(field(run.server, "state"), name);
    }

    private Object user(String userid) {
        return ((Map<String, ?>) hostState("users")).get(userid);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * User 10001 on the shop tab. No tap in this version selects the shop's page of the main
     * screen (the first tab opens the "star" link instead), so the test selects it as a swipe
     * would.
     */
    private StoreMainFragmentNew shopTab() {
        run.loggedInWithBoundBrewer();
        return showShop();
    }

    private StoreMainFragmentNew showShop() {
        main = run.startMainScreen();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        idleFor(500);
        return store();
    }

    private StoreMainFragmentNew store() {
        return fragment(main.getSupportFragmentManager(), StoreMainFragmentNew.class);
    }

    /** A good of user 10001's shop tab, tapped among the goods groups. */
    private GoodsDetailActivity openGoods(String name) {
        return tapGoods(shopTab(), name);
    }

    /** A good tapped among the goods groups of the shop tab, its detail shown. */
    private GoodsDetailActivity tapGoods(StoreMainFragmentNew store, String name) {
        waitUntil(() -> fragment(store.getChildFragmentManager(), StoreContentType3Fragment.class) != null);
        idleFor(500);
        clickItem(fragment(store.getChildFragmentManager(), StoreContentType3Fragment.class)
                .getView().findViewById(R.id.recyclerView), name);
        GoodsDetailActivity detail = run.open(GoodsDetailActivity.class);
        waitUntil(() -> name.contentEquals(text(detail, R.id.tv_title)));
        idleFor(100);
        return detail;
    }

    private static void search(String words, SearchGoodsActivity search) {
        TextView edit = search.findViewById(R.id.edit_search);
        edit.setText(words);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The view of a list's row, the list laid out as the screen would. */
    static View itemView(RecyclerView list, int position) {
        if (list.getLayoutManager().canScrollHorizontally()) {
            // A row across is scrolled to, as a swipe would.
            list.scrollToPosition(position);
            idleFor(50);
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Right after a change the rows are bound again on the next pass.
        return holder == null ? new View(list.getContext()) : holder.itemView;
    }

    /** Taps the row of a list that shows this text. */
    static void clickItem(RecyclerView list, String text) {
        waitUntil(() -> hasText(list, text));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (hasText(itemView(list, i), text)) {
                itemView(list, i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row of the coupon strip that shows this coupon says it is received. */
    private static boolean received(RecyclerView coupons, String coupon) {
        for (int i = 0; i < coupons.getAdapter().getItemCount(); i++) {
            if (hasText(itemView(coupons, i), coupon) && hasText(itemView(coupons, i), "已领取")) {
                return true;
            }
        }
        return false;
    }

    /** Taps a view in the row of a list that shows this text. */
    static void clickInItem(RecyclerView list, String text, int id) {
        waitUntil(() -> hasText(list, text));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (hasText(itemView(list, i), text)) {
                itemView(list, i).findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static boolean hasText(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (hasText(itemView(list, i), text)) {
                    return true;
                }
            }
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
