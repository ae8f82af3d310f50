/*
 * Builds the signed-in user's "mine" page: avatar, nickname, grade badge, tag list, follow and fan
 * counts, cup counts, current and usual tea, coupon count, points, and a grid of shortcut entries.
 * Each time the page becomes visible it fires several independent HTTP GETs. Their callbacks parse
 * JSON and switch to the UI thread to fill views. getUserInfo also caches profile fields in
 * MySharedPreferences, and updateMineinfoUI reads them back from there. The fragment registers
 * with EventBus in initView and unregisters in onDestroy, and the two subscribed events refresh
 * the profile. Logout clears local state, closes every activity, opens the launch screen and then
 * notifies the server.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.message_event.NeedUpdateCupCountEvent;
import com.misalin.teabuddy.object.MineFuncItem;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.object.social.SocialUserDetail;
import com.misalin.teabuddy.object.social.UserTag;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.TestActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendsCommentHistoryActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendsDrinkHistoryActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.activity.social.SocialMainActivity;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipInfo;
import com.misalin.teabuddy.ui.activity.store.vip.coupon.CouponListActivity;
import com.misalin.teabuddy.ui.activity.store.vip.coupon.CouponListItem;
import com.misalin.teabuddy.ui.activity.store.vip.points.PointsListActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.adapter.MineFuncAdapter;
import com.misalin.teabuddy.ui.adapter.social.UserTagAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMineFragment extends MyFragment<MainActivity> implements OnItemClickListener {
    @BindView(R.id.iv_head)
    ImageView iv_head;

    @BindView(R.id.layout_text)
    View layout_text;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.image_grade)
    ImageView image_grade;
    @BindView(R.id.tv_art_grade)
    TextView tv_art_grade;

    /**
     * Assigned in initView, so getUserInfo, updateMineinfoUI and onItemClick depend on initView
     * having run first.
     */
    MySharedPreferences mySharedPreferences;

    @BindView(R.id.btn_add_tag)
    ImageView btn_add_tag;
    @BindView(R.id.btn_tag_expand)
    ImageView btn_tag_expand;
    @BindView(R.id.recyclerView_tag)
    RecyclerView recyclerView_tag;
    UserTagAdapter tagAdapter;
    /**
     * Starts false, meaning the tag list is collapsed to a single 25dp row; only the
     * btn_tag_expand click flips it.
     */
    boolean tagExpanded;
    @BindView(R.id.recyclerView_func)
    RecyclerView recyclerView_func;
    /**
     * Holds the six entries built in initData; onItemClick relies on their order, so positions 0
     * to 5 must stay in step with those arrays.
     */
    MineFuncAdapter funcAdapter;

    @BindView(R.id.tv_interest_num)
    TextView tv_interest_num;
    @BindView(R.id.tv_follower_num)
    TextView tv_follower_num;

    @BindView(R.id.layout_today)
    View layout_today;
    @BindView(R.id.layout_week)
    View layout_week;
    @BindView(R.id.layout_total)
    View layout_total;
    @BindView(R.id.tv_cups_today)
    TextView tv_cups_today;
    @BindView(R.id.tv_cups_week)
    TextView tv_cups_week;
    @BindView(R.id.tv_cups_total)
    TextView tv_cups_total;

    @BindView(R.id.tv_drinking_tea)
    TextView tv_drinking_tea;
    @BindView(R.id.tv_drinking_pf)
    TextView tv_drinking_pf;

    @BindView(R.id.tv_common_tea)
    TextView tv_common_tea;
    @BindView(R.id.tv_common_pf)
    TextView tv_common_pf;

    @BindView(R.id.tv_coupon_count)
    TextView tv_coupon_count;
    @BindView(R.id.tv_points)
    TextView tv_points;

    /**
     * The last successful result of getDrinkData, or null until one arrives; the four tea and
     * recipe click cases check for null before reading ids from it.
     */
    SocialUserDetail friendDetail;


    /**
     * Arguments are attached only when non-null, so a page built with null has no arguments Bundle
     * at all.
     */
    public static NewMineFragment newInstance(Bundle args) {
        NewMineFragment page = new NewMineFragment();
        if (args != null) {
            page.setArguments(args);
        }
        return page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in initView, so unregister runs only for a subscriber
        // that is actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_new;
    }

    @Override
    protected void initView() {
        // EventBus throws if the same subscriber is registered twice, so the check keeps repeated
        // initView calls from failing.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
        mySharedPreferences = MySharedPreferences.getInstance(getContext());
        setLeftIcon(null);

        // The row width is zero until layout has run, so the size is set in a posted Runnable that
        // executes after the view has been measured. Example: with a row of 300px and 35dp equal
        // to 70px at density 2, the nickname is capped at 230px, which leaves room beside it.
        layout_text.post(new Runnable() {
            @Override
            public void run() {
                tv_nickname.setMaxWidth(layout_text.getWidth() - AutoSizeUtils.dp2px(getActivity(),35));
            }
        });
        // Both decorations are transparent, so they act only as gaps: 5dp horizontally and 10dp
        // vertically between tags.
        recyclerView_tag.addItemDecoration(CustomDividerItemDecoration.createHorizontal(getContext(), Color.TRANSPARENT, MyUtils.dpToPx(getContext(), 5)));
        recyclerView_tag.addItemDecoration(CustomDividerItemDecoration.createVertical(getContext(), Color.TRANSPARENT, MyUtils.dpToPx(getContext(), 10)));
        // FlexboxLayoutManager wraps tags onto new rows, which is why collapsing the list to a
        // fixed height hides every row after the first.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext());
        recyclerView_tag.setLayoutManager(manager);
        tagAdapter = new UserTagAdapter();
        recyclerView_tag.setAdapter(tagAdapter);

        // Three columns, so the six items from initData fill two rows.
        recyclerView_func.setLayoutManager(new GridLayoutManager(getContext(),3));
        funcAdapter = new MineFuncAdapter();
        recyclerView_func.setAdapter(funcAdapter);
        funcAdapter.setOnItemClickListener(this);

    }

    /**
     * Every return to this page refetches drink data, profile, points, coupons and tags. The
     * requests run independently, so their callbacks may update the views in any order.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        App.getInstance().homeVisible = false;
        // Logs the home-visible flag immediately after it is cleared.
        ViseLog.e("  application.homeVisible:" + App.getInstance().homeVisible);
        setStatusBarColor(R.color.green_store_light, true);
        getDrinkData();
        getUserInfo();
        getVipInfo();
        getCouponCount();
        getUserTag();
        readHistoryLog();
    }

    /**
     * Fills the shortcut grid once at setup and fetches the profile, separately from the refreshes
     * that onVisible triggers on each visit.
     */
    @Override
    protected void initData() {
        List<MineFuncItem> list = new ArrayList<>();
        // Entry i pairs names[i] with ids[i]. The loop is bounded by names.length, so ids must be
        // at least as long, and this order defines the positions that onItemClick switches on.
        String[] names = new String[]{"喝茶历史", "评价历史", "地址管理", "收藏", "APP设置", "常见问题"};
        int[] ids = new int[]{R.drawable.icon_my_func_4, R.drawable.icon_my_func_5, R.drawable.icon_my_func_6, R.drawable.icon_my_func_7, R.drawable.icon_my_func_8, R.drawable.icon_my_func_9};
        for (int i = 0; i < names.length; i++) {
            list.add(new MineFuncItem(names[i], ids[i]));
        }
        funcAdapter.setList(list);

        getUserInfo();
    }

    /**
     * Delivered on the main thread; it only triggers a new profile request, which updates the
     * views asynchronously.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//メイン・スレッド（UIスレッド）
    public void onNeedUpdateCupCountEvent(NeedUpdateCupCountEvent event) {
        ViseLog.e("------NeedUpdateCupCountEvent-------");
        getUserInfo();

    }

    /**
     * Runs updateUIByDeviceId and then refetches the profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDeviceEvent(ChangeDeviceEvent event) {
        ViseLog.e("------ChangeDeviceEvent-------");
        updateUIByDeviceId();
        getUserInfo();
    }


    /**
     * Only the view ids listed in the annotation reach this handler; any other id falls through
     * the switch without effect.
     */
    @OnClick({R.id.btn_logout, R.id.iv_head, R.id.layout_user, R.id.btn_tag_expand, R.id.btn_add_tag
            , R.id.layout_coupon, R.id.layout_points, R.id.layout_interest, R.id.layout_follower
            , R.id.tv_drinking_tea, R.id.tv_drinking_pf, R.id.tv_common_tea, R.id.tv_common_pf})
    @Override
    public void onClick(View v) {
        int ID = v.getId();
        switch (ID) {
            case R.id.btn_tag_expand:

                // With no tags loaded the toggle is ignored, so tagExpanded and the arrow's
                // rotation stay as they were.
                if (tagAdapter.getData().isEmpty())
                    return;
                tagExpanded = !tagExpanded;
                // Expanded sets the height to WRAP_CONTENT so every flex row shows, and turns the
                // arrow 180 degrees. Collapsed restores the fixed 25dp height and the arrow's
                // rotation of 0. The cast requires recyclerView_tag's parent to be a LinearLayout.
                if (tagExpanded) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView_tag.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    recyclerView_tag.setLayoutParams(layoutParams);
                    btn_tag_expand.setRotation(180);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView_tag.getLayoutParams();
                    layoutParams.height = MyUtils.dpToPx(getActivity(), 25);
                    recyclerView_tag.setLayoutParams(layoutParams);
                    btn_tag_expand.setRotation(0);
                }
                break;
            case R.id.iv_head:
                // Tapping the avatar opens TestActivity only while MConfig.TEST_Server is true;
                // otherwise the tap does nothing.
                if (MConfig.TEST_Server)
                    startActivity(new Intent(getActivity(), TestActivity.class));
                break;
            case R.id.layout_user:
                startActivity(new Intent(getActivity(), AccountInfoActivity.class));
                break;
            case R.id.btn_logout:
                showLogout();
                break;
            case R.id.btn_add_tag:
                startActivity(new Intent(getActivity(), EditUserTagActivity.class));
                break;
            case R.id.layout_coupon:
                startActivity(new Intent(getActivity(), CouponListActivity.class));
                break;
            case R.id.layout_points:
                startActivity(new Intent(getActivity(), PointsListActivity.class));
                break;
            // Both the interest and follower blocks open the same social screen.
            case R.id.layout_interest:
            case R.id.layout_follower:
                startActivity(new Intent(getActivity(), SocialMainActivity.class));
                break;
            // These four cases act only once getDrinkData has stored friendDetail and the matching
            // id passes MyUtils.isValidString. Tea ids open TealeafDetailActivity with
            // EXTRA_fromAPP set to true, and recipe ids open ShareTeaInfoActivity.
            case R.id.tv_drinking_tea:
                if (friendDetail != null && MyUtils.isValidString(friendDetail.drinking_cz_id)) {
                    Intent intent = new Intent(getActivity(), TealeafDetailActivity.class);
                    intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, friendDetail.drinking_cz_id);
                    intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_drinking_pf:
                if (friendDetail != null && MyUtils.isValidString(friendDetail.drinking_pf_id)) {
                    Intent intent = new Intent(getActivity(), ShareTeaInfoActivity.class);
                    intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, friendDetail.drinking_pf_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_common_tea:
                if (friendDetail != null && MyUtils.isValidString(friendDetail.often_cz_id)) {
                    Intent intent = new Intent(getActivity(), TealeafDetailActivity.class);
                    intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, friendDetail.often_cz_id);
                    intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_common_pf:
                if (friendDetail != null && MyUtils.isValidString(friendDetail.often_pf_id)) {
                    Intent intent = new Intent(getActivity(), ShareTeaInfoActivity.class);
                    intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, friendDetail.often_pf_id);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows a two-button dialog: the left button confirms logout and the right button only
     * dismisses.
     */
    private void showLogout() {
        MyDialog dialog = new MyDialog(getActivity());
        dialog.setTitle("");
        dialog.setContent(getString(R.string.sure_exit_login));
        dialog.setLeftButtonText(getText(R.string.warning_sure));
        dialog.setRightButtonText(getText(R.string.warning_cancel));

        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once confirmed, the steps run in a fixed order: dismiss the dialog, reset the
                // stored preferences, remove the BLE device, stop MainActivity's service, finish
                // every stacked activity, start LaunchActivity, and finally send the server
                // request.
                dialog.dismiss();

                mySharedPreferences.reset();
                App.getInstance().bleDevice.remove();
                ((MainActivity) getActivity()).stopMainService();
                ActivityStackManager.getInstance().finishAllActivities();

                Intent intent = new Intent(getActivity(), LaunchActivity.class);
                startActivity(intent);
                // The result of this request is ignored, so logout on the device does not wait for
                // the server or depend on it.
                sendLogout();
            }
        });
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends type=status and step=person to MConfig.server. When rcode is 1, it copies the "obj"
     * fields into MySharedPreferences and then redraws from those stored values. Any other rcode,
     * including a missing one (which defaults to 0), leaves both storage and views unchanged.
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "status");// 参数
        map.put("step", "person");// 参数
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (content == null)
                    return;
                try {
                    JSONObject obj = new JSONObject(content);
                    int code = obj.optInt("rcode", 0);
                    if (code == Integer.valueOf(1)) {
                        // getJSONObject throws JSONException when "obj" is absent; the catch below
                        // then ends the callback before anything is saved.
                        JSONObject jsonObject = obj.getJSONObject("obj");
                        String headimgurl = jsonObject.optString("headimgurl");
                        String nickname = jsonObject.optString("nickname");
                        // Missing counters default to 0, and the "totalcups_30" value is stored
                        // through saveTotalcups_30.
                        int total = jsonObject.optInt("totalcups_30", 0);
                        int today = jsonObject.optInt("today", 0);
                        int week = jsonObject.optInt("week", 0);
                        int month = jsonObject.optInt("month", 0);
                        String birthday = jsonObject.optString("birthday");

                        // Android's optString returns the text "null" for a JSON null, so a null
                        // birthday is stored as an empty string instead.
                        if (birthday != null && birthday.equals("null"))
                            birthday = "";
                        String tea_age = jsonObject.optString("tea_age");
                        String area0_id = jsonObject.optString("area0_id");
                        String area1_id = jsonObject.optString("area1_id");
                        String art_grade = jsonObject.optString("art_grade");
                        mySharedPreferences.saveArtGrade(art_grade);
                        mySharedPreferences.saveTea_age(tea_age);
                        mySharedPreferences.saveBirthday(birthday);
                        mySharedPreferences.saveArea0_id(area0_id);
                        mySharedPreferences.saveArea1_id(area1_id);
                        mySharedPreferences.saveHeadImageURL(headimgurl);
                        mySharedPreferences.saveuserName(nickname);
                        mySharedPreferences.saveTotalcups_30(total);
                        mySharedPreferences.saveWeek(week);
                        mySharedPreferences.saveToday(today);
                        mySharedPreferences.saveMonth(month);
                        // The HTTP callback may run off the main thread, so the redraw is posted
                        // to the UI thread before it touches any views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateMineinfoUI();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }

    /**
     * Redraws from the cached preferences rather than from the response. The isDestroyed check
     * stops a late callback from touching the views after the fragment is gone.
     */
    private void updateMineinfoUI() {
        if (isDestroyed) return;

        String artGrade = mySharedPreferences.getArtGrade();
        // Grade "0" hides the badge and its label, while "1" to "4" each show a matching icon and
        // string. Any other value leaves both views as they were, and getArtGrade is expected to
        // return a non-null string.
        if (artGrade.equals("0")) {
            image_grade.setVisibility(View.GONE);
            tv_art_grade.setVisibility(View.GONE);
        } else if (artGrade.equals("1")) {
            image_grade.setVisibility(View.VISIBLE);
            tv_art_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_1);
            tv_art_grade.setText(getString(R.string.art_grade_1));
        } else if (artGrade.equals("2")) {
            image_grade.setVisibility(View.VISIBLE);
            tv_art_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_2);
            tv_art_grade.setText(getString(R.string.art_grade_2));
        } else if (artGrade.equals("3")) {
            image_grade.setVisibility(View.VISIBLE);
            tv_art_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_3);
            tv_art_grade.setText(getString(R.string.art_grade_3));
        } else if (artGrade.equals("4")) {
            image_grade.setVisibility(View.VISIBLE);
            tv_art_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_4);
            tv_art_grade.setText(getString(R.string.art_grade_4));
        }

        // Glide is tied to this fragment's lifecycle and crops the avatar to a circle.
        Glide.with(this)
                .load(mySharedPreferences.getHeadImageURL())
                .apply(RequestOptions.circleCropTransform())
                .into(iv_head);
        tv_nickname.setText(mySharedPreferences.getuserName());
    }

    private void readHistoryLog() {
        // The history-log query is sent only when getDeviceState returns 2; for any other state
        // the method does nothing.
        if (App.getInstance().bleDevice.getDeviceState() == 2) {
            App.getInstance().bleDevice.sendQueryHistoryLogCmd(null);
        }
    }

    private void updateUIByDeviceId() {
    }

    /**
     * Positions follow the order built in initData. Positions 0 and 1 build a local
     * SocialUserDetail, separate from the friendDetail field, that holds only the current user's
     * art grade and user id. They pass it as "Extra_FriendDetail" so the drink and comment history
     * screens show this user. Positions outside 0 to 5 are ignored.
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        switch (position) {
            case 0:
                SocialUserDetail friendDetail = new SocialUserDetail();
                friendDetail.art_grade = mySharedPreferences.getArtGrade();
                friendDetail.userid = mySharedPreferences.getuserId();
                Intent intent_1 = new Intent(getActivity(), FriendsDrinkHistoryActivity.class);
                intent_1.putExtra("Extra_FriendDetail", friendDetail);
                startActivity(intent_1);
                break;
            case 1:
                SocialUserDetail friendDetail2 = new SocialUserDetail();
                friendDetail2.art_grade = mySharedPreferences.getArtGrade();
                friendDetail2.userid = mySharedPreferences.getuserId();
                Intent intent_2 = new Intent(getActivity(), FriendsCommentHistoryActivity.class);
                intent_2.putExtra("Extra_FriendDetail", friendDetail2);
                startActivity(intent_2);
                break;
            case 2:
                startActivity(new Intent(getActivity(), AddressListActivity.class));

                break;
            case 3:
                startActivity(new Intent(getActivity(), TealeafFavActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            case 5:
                startActivity(new Intent(getActivity(), QAActivity.class));
                break;
        }
    }

    /**
     * Requests friends_get_userinfo for the stored user id. With TEST_Server it uses
     * test_server_2. Otherwise "server2.php" in MConfig.server becomes "server.php", for example
     * ".../server2.php" becomes ".../server.php", and a URL already ending in server.php is used
     * unchanged.
     */
    private void getDrinkData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_userinfo");
        map.put("userid", MySharedPreferences.getInstance(getContext()).getuserId());

        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 :
                MConfig.server.replace("server2.php", "server.php"), map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (content == null) {
                    return;
                }
                // The body is parsed twice: first as BaseResponse, only to check rcode, and then,
                // when rcode is 1, as the typed BaseObjJson that carries the user detail.
                BaseResponse baseResponse = GsonUtils.fromJson(content, BaseResponse.class);
                if (baseResponse.rcode == 1) {
                    BaseObjJson<SocialUserDetail> responseJson = GsonUtils.fromJson(content
                            , new TypeToken<BaseObjJson<SocialUserDetail>>() {
                            }.getType());
                    if (responseJson != null && responseJson.info != null) {
                        // friendDetail is assigned on the callback thread before the UI update is
                        // posted, so the click handlers see the new ids as soon as the texts
                        // change.
                        friendDetail = responseJson.info;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Numeric fields are concatenated with "" to turn them into text.
                                tv_interest_num.setText(friendDetail.follow_number + "");
                                tv_follower_num.setText(friendDetail.fans_number + "");

                                tv_cups_today.setText(friendDetail.today_total + "");
                                tv_cups_week.setText(friendDetail.week_total + "");
                                tv_cups_total.setText(friendDetail.total + "");

                                // A recipe name is shown only when its tea name is also valid.
                                // When the tea name is missing, both texts keep whatever they
                                // showed before.
                                if (MyUtils.isValidString(friendDetail.drinking_cz_name)) {
                                    tv_drinking_tea.setText(friendDetail.drinking_cz_name);
                                    if (MyUtils.isValidString(friendDetail.drinking_pf_name))
                                        tv_drinking_pf.setText(friendDetail.drinking_pf_name);
                                }
                                if (MyUtils.isValidString(friendDetail.often_cz_name)) {
                                    tv_common_tea.setText(friendDetail.often_cz_name);
                                    if (MyUtils.isValidString(friendDetail.often_pf_name))
                                        tv_common_pf.setText(friendDetail.often_pf_name);
                                }

                            }
                        });

                    }
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }


    private void getCouponCount() {
        // Both replacements are needed because "server2.php" does not contain "server.php". For
        // example, ".../server2.php" passes the first replace unchanged and becomes ".../shop.php"
        // on the second.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "got_coupon_list");// 参数
        // Only page 1 is requested, so the number shown is the size of the data list that this
        // first page returns.
        map.put("page", "1");// 参数
        map.put("step", "1");// 参数
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (content == null) {
                    return;
                }

                BaseListJson<CouponListItem> listResponseJson = GsonUtils.fromJson(content, new TypeToken<BaseListJson<CouponListItem>>() {
                }.getType());

                // When the list is missing, the coupon count keeps its previous text.
                if (listResponseJson != null && listResponseJson.data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_coupon_count.setText(listResponseJson.data.size() + "");

                        }
                    });

                }

            }

            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }

    /**
     * Fetches the shop-side user info from the same shop.php URL and shows its integral field as
     * the points count.
     */
    private void getVipInfo() {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_user_info");// 参数
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (content == null) {
                    return;
                }

                BaseObjJson<VipInfo> responseJson = GsonUtils.fromJson(content, new TypeToken<BaseObjJson<VipInfo>>() {
                }.getType());
                // A null response or missing info skips the update, so the points text keeps its
                // previous value.
                if (responseJson != null && responseJson.info != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_points.setText(responseJson.info.integral + "");

                        }
                    });
                }

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }

    /**
     * Loads the user's tags from shop.php and replaces the whole adapter list.
     */
    private void getUserTag() {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_user_tags");// 参数
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (content == null) {
                    return;
                }

                BaseListJson<UserTag> listResponseJson = GsonUtils.fromJson(content, new TypeToken<BaseListJson<UserTag>>() {
                }.getType());
                if (listResponseJson != null && listResponseJson.data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replacing the list does not reset tagExpanded, so the current
                            // expanded or collapsed height stays in place for the new tags.
                            tagAdapter.setList(listResponseJson.data);
                        }
                    });
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
    }


    /**
     * Sends type=loginout to MConfig.server. Every callback is empty, so success, failure and lack
     * of network are all handled the same way.
     */
    private void sendLogout() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "loginout");// 参数
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception exception) {
            }

            @Override
            public void onResponse(String content) {
            }
        });
    }


}
