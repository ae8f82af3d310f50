/*
 * Shows the user's profile page: avatar, name, grade badge and cup counts, plus entries that open
 * history, settings, ranking, favourites, feedback and shop screens and a logout dialog.
 * loadUserInfo requests the person status from the server, saves every field in
 * MySharedPreferences and then has updateMineinfoUI read the values back on the main thread, so
 * the screen shows the cached values until a reply arrives. The current device type picks the cup
 * layout: T_Nova and T_SpaceWalk show a single 30-day total instead of today, week and month. The
 * fragment registers with EventBus in initView and unregisters in onDestroy, and its cup-count and
 * device-change events trigger a reload.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.bumptech.glide.Glide;
import com.makeramen.RoundedImageView;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.message_event.NeedUpdateCupCountEvent;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.TestActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.cookie.TeaLogActivity;
import com.misalin.teabuddy.ui.activity.mine.AIHelloSettingActivity;
import com.misalin.teabuddy.ui.activity.mine.AccountInfoActivity;
import com.misalin.teabuddy.ui.activity.mine.AppSettingActivity;
import com.misalin.teabuddy.ui.activity.mine.BrewHistoryActivity;
import com.misalin.teabuddy.ui.activity.mine.QAActivity;
import com.misalin.teabuddy.ui.activity.mine.RankActivity;
import com.misalin.teabuddy.ui.activity.mine.TealeafFavActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends MyFragment<MainActivity> implements View.OnClickListener{
    RoundedImageView mine_avar_id;
    TextView mine_name_id;
    TextView mine_even_tea_id,mine_today_num_id,mine_week_num_id,mine_month_num_id,tv_today_cup,tv_week_cup,tv_month_cup;
    MySharedPreferences mySharedPreferences;
    View view_app_update;
    /**
     * Keeps the App instance so that readHistoryLog and the logout action can reach its bleDevice.
     */
    App application;
    TextView tv_grade_level;
    ImageView image_grade;

    @Override
    public void onVisible() {
        super.onVisible();
        ViseLog.e("---- my onvisiable");
        setStatusBarColor(R.color.white, true);
        // The update dot follows the flag stored in preferences and is refreshed every time the
        // page becomes visible.
        updateAPPNeedUpdate(mySharedPreferences.getAPPNeedUpate());
        loadUserInfo();
        readHistoryLog();
    }

    /**
     * Runs on the main thread, so the reload it starts can touch views after the response comes
     * back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpdateCupCountEvent(NeedUpdateCupCountEvent event) {
        ViseLog.e("------NeedUpdateCupCountEvent-------");
        loadUserInfo();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDeviceEvent(ChangeDeviceEvent event) {
        ViseLog.e("------ChangeDeviceEvent-------");
        updateUIByDeviceId();
        loadUserInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard matches the one in initView, so unregister is only called when a registration
        // exists.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRightClick(View v) {
        // The title bar's right button opens the logout confirmation rather than a screen.
        showLogout();
    }

    @Override
    public void initView() {
        // EventBus throws when the same subscriber registers twice, and initView can run again for
        // the same instance, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
        application = App.getInstance();
        mySharedPreferences = MySharedPreferences.getInstance(application);
        setTitleBarLeftVisible(false);
        tv_grade_level = (TextView)findViewById(R.id.tv_grade_level);
        image_grade = (ImageView)findViewById(R.id.image_grade);
        findViewById(R.id.layout_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TestActivity.class));
            }
        });
        // The test entry is wired up in every build but stays visible only when
        // MConfig.TEST_Server is set.
        if(!MConfig.TEST_Server){
            findViewById(R.id.layout_test).setVisibility(View.GONE);
        }


        findViewById(R.id.layout_history).setOnClickListener(this); //历史记录
        findViewById(R.id.layout_hello).setOnClickListener(this); //问候设置
        findViewById(R.id.layout_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off the test server the base URL is MConfig.server with "server2.php" swapped
                // for "server.php", so a URL ending in /server2.php becomes /server.php, and
                // "?html=CDKEY&" plus the parameter string from getCDKParam are appended.
                String idurl = MConfig.TEST_Server?MConfig.test_server_2:MConfig.server.replace("server2.php","server.php");
                String url = idurl+("?html=CDKEY&")+ MyUtils.getCDKParam("CDK_KEY_PLACEHOLDER");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "AIUI体验邀请");
                startActivity(intent);
            }
        });

        findViewById(R.id.imageview_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudClickAction(v);
            }
        });


        //-------我---------
        mine_avar_id = (RoundedImageView)findViewById(R.id.mine_avar_id); //头像
        mine_name_id = (TextView) findViewById(R.id.mine_name_id); //名称
        findViewById(R.id.layout_account).setOnClickListener(this); //账号
        mine_even_tea_id = (TextView) findViewById(R.id.mine_even_tea_id); //常喝的茶
        mine_today_num_id = (TextView) findViewById(R.id.mine_today_num_id); //标题旁边的数字
        mine_week_num_id = (TextView) findViewById(R.id.mine_week_num_id); //标题旁边的数字，本周
        mine_month_num_id = (TextView) findViewById(R.id.mine_month_num_id); //标题旁边的数字，本月

        view_app_update = findViewById(R.id.view_app_update);

        tv_today_cup = (TextView) findViewById(R.id.tv_today_cup);
        tv_week_cup = (TextView) findViewById(R.id.tv_week_cup);
        tv_month_cup = (TextView) findViewById(R.id.tv_month_cup);

        findViewById(R.id.mine_sort_id).setOnClickListener(this); //排行榜
        findViewById(R.id.mine_appset_id).setOnClickListener(this); //应用设置
        findViewById(R.id.mine_fav_id).setOnClickListener(this); //喜欢的茶叶
        findViewById(R.id.mine_store_id).setOnClickListener(this); //商城
        findViewById(R.id.layout_qa).setOnClickListener(this); //意见反馈
        // Visibility of the week and month blocks is set before afterInitView fills the numbers,
        // so hidden blocks are never shown with stale counts.
        updateUIByDeviceId();
        afterInitView();
    }

    public void afterInitView(){
        updateMineinfoUI(); // 更新个人信息
        loadUserInfo();//获取五个数，加个人信息
        // view_app_update was found just above, so the null check in updateAPPNeedUpdate is not
        // needed here.
        if(mySharedPreferences.getAPPNeedUpate()){
            view_app_update.setVisibility(View.VISIBLE);
        }else{
            view_app_update.setVisibility(View.GONE);
        }

    }

    /**
     * The views are looked up on each call, so the same method also serves the device-change event
     * after initView.
     */
    private void updateUIByDeviceId() {
        View layout_cup_0 = findViewById(R.id.layout_cup_0);
        View layout_cup_1 = findViewById(R.id.layout_cup_1);
        View layout_cup_2 = findViewById(R.id.layout_cup_2);
        TextView tv_today = (TextView) findViewById(R.id.tv_today);

        DeviceType deviceType = App.getInstance().getCurrentDeviceType();

        // For these two types only the first block remains, and its label changes from today to
        // the 30-day total that updateMineinfoUI then puts in it.
        if( deviceType== DeviceType.T_Nova || deviceType== DeviceType.T_SpaceWalk){
            //隐藏本周和本月
            layout_cup_1.setVisibility(View.GONE);
            layout_cup_2.setVisibility(View.GONE);
            //修改今日为近30天的总杯数
            tv_today.setText(R.string.total_cup);
        }else{
            layout_cup_1.setVisibility(View.VISIBLE);
            layout_cup_2.setVisibility(View.VISIBLE);
            //显示 今日，本周和本月
            tv_today.setText(R.string.today);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_hello:
                startActivity(new Intent(getActivity(), AIHelloSettingActivity.class));
                break;
            case R.id.layout_history: //历史记录

                startActivity(new Intent(getActivity(), BrewHistoryActivity.class));
                break;
            case R.id.layout_qa: //问题反馈

                startActivity(new Intent(getActivity(), QAActivity.class));
                break;
            case R.id.layout_account: //账号
                startActivity(new Intent(getActivity(), AccountInfoActivity.class));
                break;
            case R.id.mine_sort_id: //排行榜
                startActivity(new Intent(getActivity(), RankActivity.class));
                break;
            case R.id.mine_appset_id: //应用设置

                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            case R.id.mine_fav_id: //喜欢的茶叶

                startActivity(new Intent(getActivity(), TealeafFavActivity.class));
                break;
            case R.id.mine_store_id: //商城
                String pay_url = mySharedPreferences.getPayUrl();
                // An empty or missing stored pay URL falls back to the fixed shop address, which
                // is opened without a title extra.
                if(pay_url != null && !pay_url.equals("")){
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", pay_url);
                    intent.putExtra("title",getString(R.string.buy));

                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "http://www.teashop.example");
                    startActivity(intent);
                }

                break;

            default:break;
        }
    }


    /**
     * The request carries type=status and step=person; a reply is used only when it parses and
     * rcode is 1, and every other outcome, including failure and no network, leaves the cached
     * values shown.
     */
    private void loadUserInfo() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "status");
        map.put("step", "person");


        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing rcode defaults to 0 and therefore counts as a failed reply.
                    int rcode = jsonObject.optInt("rcode", 0);

                    if (rcode == Integer.valueOf(1)) {
                        // getJSONObject throws when "obj" is missing, and that exception is
                        // swallowed by the catch below, so nothing is saved.
                        JSONObject json = jsonObject.getJSONObject("obj");
                        String nickname = json.optString("nickname");
                        int totalcups_30 = json.optInt("totalcups_30", 0);
                        String headimgurl = json.optString("headimgurl");

                        int today = json.optInt("today", 0);


                        int week = json.optInt("week", 0);

                        int month = json.optInt("month", 0);

                        String art_grade = json.optString("art_grade");
                        String birthday = json.optString("birthday");
                        // A JSON null comes back from optString as the text "null", so it is
                        // stored as an empty birthday instead.
                        if(birthday != null && birthday.equals("null")){
                            birthday="";
                        }
                        String tea_age = json.optString("tea_age");

                        String area0_id = json.optString("area0_id");
                        String area1_id = json.optString("area1_id");

                        // Everything is written to preferences before the UI refresh, because
                        // updateMineinfoUI reads only from preferences and never from this JSON.
                        mySharedPreferences.saveArtGrade(art_grade);
                        mySharedPreferences.saveTea_age(tea_age);
                        mySharedPreferences.saveBirthday(birthday);
                        mySharedPreferences.saveArea0_id(area0_id);
                        mySharedPreferences.saveArea1_id(area1_id);

                        mySharedPreferences.saveHeadImageURL(headimgurl);
                        mySharedPreferences.saveuserName(nickname);
                        mySharedPreferences.saveTotalcups_30(totalcups_30); //总计
                        mySharedPreferences.saveWeek(week); //本周
                        mySharedPreferences.saveToday(today); //今日
                        mySharedPreferences.saveMonth(month); //本月

                        // The refresh is posted through runOnUiThread so that it runs on the main
                        // thread whatever thread delivered the response.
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
            public void onFailure(Exception ex) {
            }

            @Override
            public void noNetwork() {
            }
        });

    }

    private void updateMineinfoUI(){
        // Guards against a response that arrives after the fragment is destroyed, when the views
        // can no longer be updated.
        if(isDestroyed){
            return;
        }

        String art_grade = mySharedPreferences.getArtGrade();
        // Only grades "0" to "4" are handled; any other value leaves the badge and label as they
        // were, and grade "0" hides the badge icon.
        if(art_grade.equals("0")){
            image_grade.setVisibility(View.GONE);
            tv_grade_level.setText(getString(R.string.art_grade_0));
        }else if(art_grade.equals("1")){
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_1);
            tv_grade_level.setText(getString(R.string.art_grade_1));
        }else if(art_grade.equals("2")){
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_2);
            tv_grade_level.setText(getString(R.string.art_grade_2));
        }else if(art_grade.equals("3")){
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_3);
            tv_grade_level.setText(getString(R.string.art_grade_3));
        }else if(art_grade.equals("4")){
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_4);
            tv_grade_level.setText(getString(R.string.art_grade_4));
        }

        // Glide is bound to this fragment, so the avatar load follows the fragment's lifecycle.
        Glide.with(this).load(mySharedPreferences.getHeadImageURL()).into(mine_avar_id);
        mine_name_id.setText(mySharedPreferences.getuserName());

        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if( deviceType== DeviceType.T_Nova || deviceType== DeviceType.T_SpaceWalk){

            mine_today_num_id.setText(""+mySharedPreferences.getTotalcups_30());
            // Two or more cups take the plural unit and 0 or 1 take the singular, e.g. 1 shows
            // cup_count_unit and 3 shows cup_count_units.
            int totalcups_30 = Integer.valueOf(mySharedPreferences.getTotalcups_30());
            if(totalcups_30 >= 2){
                tv_today_cup.setText(getString(R.string.cup_count_units));
            }else{
                tv_today_cup.setText(getString(R.string.cup_count_unit));
            }
        }else{
            mine_today_num_id.setText(""+mySharedPreferences.getToday());
            mine_week_num_id.setText(""+mySharedPreferences.getWeek());
            mine_month_num_id.setText(""+mySharedPreferences.getMonth());

            // The same rule is applied to each period separately, so today 1, week 5, month 12
            // gives singular, plural, plural.
            int today = Integer.valueOf(mySharedPreferences.getToday());
            int week = Integer.valueOf(mySharedPreferences.getWeek());
            int month = Integer.valueOf(mySharedPreferences.getMonth());

            if(today >= 2){
                tv_today_cup.setText(getString(R.string.cup_count_units));
            }else{
                tv_today_cup.setText(getString(R.string.cup_count_unit));
            }
            if(week >= 2){
                tv_week_cup.setText(getString(R.string.cup_count_units));
            }else{
                tv_week_cup.setText(getString(R.string.cup_count_unit));
            }
            if(month >= 2){
                tv_month_cup.setText(getString(R.string.cup_count_units));
            }else{
                tv_month_cup.setText(getString(R.string.cup_count_unit));
            }

        }
    }

    private void readHistoryLog() {
        // 2: 设备已连接
        if (application.bleDevice.getDeviceState() == 2) {
            // Only a connected device is asked for its history log, and nothing here reads the
            // reply.
            application.bleDevice.sendQueryHistoryLogCmd(null);
        }
    }

    public void updateAPPNeedUpdate(boolean isNeedUpdate){

        // The null check lets onVisible call this safely even if initView has not yet found the
        // view.
        if(view_app_update != null){
            if(isNeedUpdate){
                view_app_update.setVisibility(View.VISIBLE);
            }else{
                view_app_update.setVisibility(View.GONE);
            }
        }
    }

    private void showLogout() {
        final MyDialog dialog = new MyDialog(getActivity());
        dialog.setTitle("");
        dialog.setContent(getString(R.string.sure_exit_login));
        // The left button confirms the logout and the right button only closes the dialog.
        dialog.setLeftButtonText(getText(R.string.warning_sure));
        dialog.setRightButtonText(getText(R.string.warning_cancel));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The steps run in order: clear stored user data, remove the BLE device, stop the
                // main service, finish every activity, open LaunchActivity, then tell the server.
                mySharedPreferences.reset();

                //退出蓝牙
                application.bleDevice.remove();
                //退出服务
                ((MainActivity)getActivity()).stopMainService();

                //finish掉所有的acitivity
                ActivityStackManager.getInstance().finishAllActivities();

                //并让其去登录

                Intent intent = new Intent(getActivity(), LaunchActivity.class);
                startActivity(intent);
                sendLogout();
            }
        });

        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Sends the same status/person request as loadUserInfo but uses only the favourite tea name
     * from the reply, and saves nothing.
     */
    private void loadCommonTea() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "status");
        map.put("step", "person");


        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int rcode = jsonObject.optInt("rcode", 0);

                    if (rcode == Integer.valueOf(1)) {
                        final JSONObject json = jsonObject.getJSONObject("obj");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Chinese-language check picks favtea or favtea_en, and an
                                // invalid value or the text "null" clears the label.
                                String favtea = MyUtils.isChineseLanguage(getActivity()) ? json.optString("favtea") : json.optString("favtea_en");
                                if(!MyUtils.isValidString(favtea) || favtea.equals("null")){
                                    favtea = "";
                                }

                                mine_even_tea_id.setText(favtea);
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Exception ex) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }


    /**
     * Sends type=loginout and ignores the reply, failure and no-network callbacks alike.
     */
    private void sendLogout() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "loginout");

        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onFailure(Exception ex) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }


    //测试功能

    int count = 0;
    /**
     * count holds the taps on the cloud image; this runnable sets it back to zero once the
     * 2.5-second window from the first tap ends.
     */
    Runnable resetRunnable  = new Runnable() {
        @Override
        public void run() {
              count = 0;
        }
    };
    /**
     * The first tap of a round starts a 2500 ms window, and only the exact tenth tap inside it
     * opens TeaLogActivity; later taps keep counting and open nothing until the reset.
     */
    public void cloudClickAction(View view) {

        if (count == 0) {
            // Clearing any pending reset first keeps a single reset scheduled per round of taps.
            view.removeCallbacks(resetRunnable);
            view.postDelayed(resetRunnable, 2500);
        }
        count++;
        LogUtils.e(" cloudClickAction:"+count);

        if(count == 10){
            startActivity(new Intent(getActivity(), TeaLogActivity.class));
        }

    }

}
