/*
 * Membership screen of the store: it shows points, points about to expire, the held tier and its
 * end time, a coupon count, a seven-column sign-in grid and a mission list. Every request goes to
 * a shop URL built from MConfig.server, and each callback parses the reply and hands view updates
 * to the UI thread with runOnUiThread. initData loads the sign-in list, user info and coupon
 * count, and a sign-in or a finished payment calls getVipInfo again. updateVipInfo uses
 * firstUpdate, hadVip and nowVipInfo to open UpdateVipInfoActivity when a membership appears after
 * the first load. Buying runs in order: create an order, pick a pay type, pay, then refresh after
 * a delay.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.ui.activity.store.SelectPayTypePop;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.activity.store.vip.coupon.CouponListActivity;
import com.misalin.teabuddy.ui.activity.store.vip.coupon.CouponListItem;
import com.misalin.teabuddy.ui.activity.store.vip.points.PointsListActivity;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.PayHelper;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the item-click listener of the sign-in grid and the child-click listener of the
 * mission list, so both adapters report back to onItemClick and onItemChildClick here; CancelAdapt
 * opts this screen out of AutoSize screen adaptation.
 */
public class VipActivity extends MyActivity implements CancelAdapt, OnItemClickListener, OnItemChildClickListener {
    @BindView(R.id.recyclerView_sign)
    RecyclerView recyclerView_sign;

    @BindView(R.id.recyclerView_mission)
    RecyclerView recyclerView_mission;
    @BindView(R.id.tv_coupon_count)
    TextView tv_coupon_count;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tv_points)
    TextView tv_points;

    @BindView(R.id.tv_vip_type)
    TextView tv_vip_type;

    @BindView(R.id.tv_vip_end_time)
    TextView tv_vip_end_time;
    @BindView(R.id.tv_lose_points)
    TextView tv_lose_points;
    @BindView(R.id.view_cover)
    View view_cover;
    /**
     * Last info passed to updateVipInfo; it stays null until the first get_user_info reply, and
     * while it is null hasVip returns false.
     */
    VipInfo nowVipInfo;

    PointsMissionAdapter missionAdapter;
    SignInAdapter signInAdapter;

    /**
     * Membership state seen on the first info response, the baseline for spotting a newly gained
     * membership; set once the info page has opened for one.
     */
    boolean hadVip;

    /**
     * True until the first updateVipInfo call, which only records the baseline in hadVip and never
     * opens the info page.
     */
    boolean firstUpdate = true;

    /**
     * All four bound views are handled here; an id not in the switch falls through with no action.
     */
    @Override
    @OnClick({R.id.tv_coupon_count, R.id.tv_points,R.id.layout_cart, R.id.btn_buy_vip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buy_vip:
                buyVip();
                break;

            case R.id.tv_coupon_count:
                startActivity(new Intent(getActivity(), CouponListActivity.class));
                break;
            case R.id.layout_cart:
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
            case R.id.tv_points:
                startActivity(new Intent(getActivity(), PointsListActivity.class));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        signInAdapter = new SignInAdapter();
        // Seven cells per row, so the sign-in items fill the grid in rows of seven.
        recyclerView_sign.setLayoutManager(new GridLayoutManager(this, 7));
        recyclerView_sign.setAdapter(signInAdapter);
        signInAdapter.setRecyclerView(recyclerView_sign);
        signInAdapter.setOnItemClickListener(this);

        missionAdapter = new PointsMissionAdapter();
        recyclerView_mission.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_mission.setAdapter(missionAdapter);
        missionAdapter.setRecyclerView(recyclerView_mission);
        // One-dp divider in the store's light green between mission rows.
        recyclerView_mission.addItemDecoration(CustomDividerItemDecoration.createVertical(this, getResources().getColor(R.color.green_store_light), MyUtils.dpToPx(this, 1)));
        missionAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {
        tv_nickname.setText(MySharedPreferences.getInstance(this).getuserName());


        getSignList();
        // The cover is shown before the info request and is hidden only after a parsed info reply,
        // so it stays up if that request fails or returns nothing usable.
        view_cover.setVisibility(View.VISIBLE);
        getVipInfo();
        getCouponCount();


        // The mission list holds only this locally built entry worth 3000 points; tapping a child
        // view of it leads to getShareCode.
        PointsMission pointsMission = new PointsMission();
        pointsMission.points = 3000;
        pointsMission.title = "介绍朋友注册用户";
        pointsMission.drawableRes = R.drawable.icon_mission_1;
        missionAdapter.addData(pointsMission);


    }

    /**
     * Sets the points text, the expiring-points line and the tier label; it reads all three tier
     * objects, so the reply must carry each of them.
     */
    private void updateVipInfo(VipInfo vipInfo) {
        nowVipInfo = vipInfo;
        tv_points.setText(vipInfo.integral + "");
        // Zero or negative expiring points hide the line with GONE, which also removes its space.
        if (vipInfo.will_lose_integral > 0) {
            tv_lose_points.setText(vipInfo.will_lose_integral + "积分将于次年1月1日失效");
            tv_lose_points.setVisibility(View.VISIBLE);
        } else {
            tv_lose_points.setVisibility(View.GONE);
        }
        // The highest tier wins: type_member_3 is checked first, then 2, then 1. Example: with
        // type_member_2 and type_member_3 both at is_have 1, the tier-3 label and the tier-3 end
        // time are shown.
        if (vipInfo.type_member_3.is_have == 1) {
            tv_vip_type.setText("高级会员");
            tv_vip_end_time.setText("将于" + vipInfo.type_member_3.end_time + "失效");
            tv_vip_end_time.setVisibility(View.VISIBLE);
        } else if (vipInfo.type_member_2.is_have == 1) {
            tv_vip_type.setText("VIP会员");
            tv_vip_end_time.setText("将于" + vipInfo.type_member_2.end_time + "失效");
            tv_vip_end_time.setVisibility(View.VISIBLE);
        } else if (vipInfo.type_member_1.is_have == 1) {
            tv_vip_type.setText("付费会员");
            tv_vip_end_time.setText("将于" + vipInfo.type_member_1.end_time + "失效");
            tv_vip_end_time.setVisibility(View.VISIBLE);
        } else {
            tv_vip_type.setText("普通会员");
            // INVISIBLE rather than GONE keeps the end-time line's space in the layout when no
            // tier is held.
            tv_vip_end_time.setVisibility(View.INVISIBLE);
        }
        // Open the info page once a membership is newly gained on this screen
        if (firstUpdate) {
            firstUpdate = false;
            if (hasVip()) {
                hadVip = true;
            } else {
                hadVip = false;
            }
        } else {
            // Trace: a user with no tier opens the screen, so hadVip is false. They pay, and the
            // delayed refresh returns type_member_1 with is_have 1, so hasVip is true and the page
            // opens. hadVip then becomes true, so later refreshes do not open the page again;
            // nothing here sets it back to false.
            if (hasVip() && !hadVip) {
                hadVip = true;
                startActivity(UpdateVipInfoActivity.class);
            }
        }

    }

    /**
     * Counts only type_member_1 and type_member_2; type_member_3 is not checked here.
     */
    private boolean hasVip() {
        if (nowVipInfo != null) {
            return nowVipInfo.type_member_1.is_have == 1 || nowVipInfo.type_member_2.is_have == 1;
        }
        return false;
    }


    private void getCouponCount() {
        // Swaps the script name server.php or server2.php in MConfig.server for shop.php, and a
        // base holding neither is used unchanged; every request in this class builds its URL the
        // same way.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "got_coupon_list");
        // Asks for page 1 with step 1, and the size of the returned data list is what appears as
        // the count.
        map.put("page", "1");
        map.put("step", "1");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                if (str == null) return;
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // CouponListItem elements rather than plain maps.
                Type baseListJsonType = new TypeToken<BaseListJson<CouponListItem>>() {
                }.getType();
                BaseListJson<CouponListItem> response = GsonUtils.fromJson(str,
                        baseListJsonType);
                if (response != null && response.data != null) {
                    // View updates are posted with runOnUiThread, which runs them at once if the
                    // caller is already on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_coupon_count.setText(response.data.size() + "");
                        }
                    });

                }
            }

            // Failure and no-network are ignored, and the count keeps its previous text.
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }


        });
    }

    private void getVipInfo() {
        // Paired with showComplete in onComplete below.
        showLoading();
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_user_info");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                if (str == null) return;
                Type baseListJsonType = new TypeToken<BaseObjJson<VipInfo>>() {
                }.getType();
                BaseObjJson<VipInfo> response = GsonUtils.fromJson(str,
                        baseListJsonType);
                // Object replies carry their payload in info, while list replies carry it in data.
                if (response != null && response.info != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateVipInfo(response.info);
                            view_cover.setVisibility(View.GONE);
                        }
                    });

                }
            }


            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }


        });
    }

    private void getSignList() {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_sign_in_list");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                if (str == null) return;
                Type baseListJsonType = new TypeToken<BaseListJson<SignInItem>>() {
                }.getType();
                BaseListJson<SignInItem> response = GsonUtils.fromJson(str,
                        baseListJsonType);
                if (response != null && response.data != null) {
                    // An item counts as today when the current time, formatted by
                    // formatTimeYMDHMS, starts with the item's date string. Other dates lose their
                    // first five characters and have their dashes turned into dots, so a
                    // YYYY-MM-DD value becomes MM.DD.
                    String today = MyUtils.formatTimeYMDHMS(System.currentTimeMillis());
                    for (SignInItem signInItem : response.data) {
                        if (today.startsWith(signInItem.date)) {
                            // onItemClick compares against this label, so only today's cell can
                            // start a sign-in.
                            signInItem.date = "今日";
                        } else {
                            signInItem.date = signInItem.date.substring(5);
                            signInItem.date = signInItem.date.replace("-", ".");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setList replaces any earlier grid contents with the relabelled
                            // items.
                            signInAdapter.setList(response.data);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }


        });
    }


    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Sign-in is sent only for the cell labelled today whose status is not 1; tapping an
        // already signed today cell or any other day does nothing.
        if (adapter == signInAdapter) {
            SignInItem signInItem = signInAdapter.getItem(position);
            if (signInItem.date.equals("今日") && signInItem.status != 1) {
                postSignIn(signInItem);
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Any child click in the mission list fetches a share code, and the position is not used.
        if (adapter == missionAdapter) {
            getShareCode();
        }
    }

    private void getShareCode(){
        showLoading();
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> map = new HashMap<>();
        map.put("type", "get_share_code");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                if (str == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The invite popup opens only when rcode is 1 and share_code passes
                    // isValidString; otherwise nothing is shown, and onComplete still clears the
                    // loading state.
                    int rcode = jsonObject.optInt("rcode");
                    if (rcode == 1) {
                        JSONObject info = jsonObject.optJSONObject("info");
                        String share_code = info.optString("share_code");
                        if (MyUtils.isValidString(share_code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new XPopup.Builder(getActivity())
                                            .asCustom(new InviteMissionPop(getActivity(), share_code))
                                            .show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }


        });
    }


    /**
     * Sends sign_in without any date. On rcode 1 it marks the tapped item as signed locally,
     * redraws the grid and reloads user info so the points text updates.
     */
    private void postSignIn(SignInItem signInItem) {
        showLoading();
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> map = new HashMap<>();
        map.put("type", "sign_in");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int rcode = jsonObject.optInt("rcode");
                    if (rcode == 1) {
                        // The status is set before the redraw is posted, so notifyDataSetChanged
                        // sees the new value.
                        signInItem.status = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                signInAdapter.notifyDataSetChanged();
                                getVipInfo();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }


        });
    }

    /**
     * Requests create_member_order; a valid orderno from an rcode 1 reply opens the pay-type
     * popup, and any other reply only clears the loading state.
     */
    private void buyVip() {
        showLoading();
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> map = new HashMap<>();
        map.put("type", "create_member_order");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String str) {
                if (str == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int rcode = jsonObject.optInt("rcode");
                    if (rcode == 1) {
                        JSONObject info = jsonObject.optJSONObject("info");
                        String orderno = info.optString("orderno");
                        if (MyUtils.isValidString(orderno)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPayPop(orderno);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }


        });
    }

    /**
     * Pay type 1 goes to startWXPay and 2 goes to startAliPay; any other value does nothing.
     */
    private void showPayPop(String orderno) {
        new XPopup.Builder(getActivity())
                .asCustom(new SelectPayTypePop(getActivity())
                        .setOnSelectPayTypeCallback(new SelectPayTypePop.OnSelectPayTypeCallback() {
                            @Override
                            public void onSelected(int payType) {
                                if (payType == 1) {
                                    startWXPay(orderno);
                                } else if (payType == 2) {
                                    startAliPay(orderno);
                                }
                            }
                        }))
                .show();
    }

    private void startWXPay(String orderno) {
        PayHelper helper = new PayHelper(getActivity());
        // Success and error both lead to payComplete, so membership is rechecked either way;
        // cancel leaves the screen as it is.
        helper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderno);
            }

            @Override
            public void onPayError(String msg) {
                payComplete(orderno);
            }

            @Override
            public void onPayCancel() {

            }
        });
        helper.startWXPay(orderno);
    }

    private void startAliPay(String orderno) {
        PayHelper helper = new PayHelper(getActivity());
        // Same listener shape as startWXPay; only the PayHelper start call differs.
        helper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderno);
            }

            @Override
            public void onPayError(String msg) {
                payComplete(orderno);
            }

            @Override
            public void onPayCancel() {

            }
        });
        helper.startAliPay(orderno);
    }

    /**
     * Shows loading, then after 2000 ms calls getVipInfo. Its onComplete clears the loading state,
     * and its reply goes through updateVipInfo, where a newly gained tier opens
     * UpdateVipInfoActivity.
     */
    private void payComplete(String orderno) {
        showLoading();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getVipInfo();
            }
        }, 2000);

    }

}
