/*
 * Shows the user's friends as letter-grouped rows with a side index bar, plus a badge counting
 * recent friend requests. Each time the fragment becomes visible it fetches both the friend list
 * and the request list, and toggling either status checkbox refetches the friends with a filter.
 * getFriends parses the response into 27 groups, then on the UI thread swaps them into the lists
 * field and feeds the flattened rows to the adapter. The slide callbacks read that same lists
 * field to find where each letter's group starts. A NewFriendEvent received through EventBus
 * refreshes only the badge.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.message_event.NewFriendEvent;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.friend.FriendRequestInfo;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.social.SocialSearchActivity;
import com.misalin.teabuddy.ui.adapter.FriendsAdapter;
import com.misalin.teabuddy.ui.customViews.SlideBar;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's item click listener and as the SlideBar's slide listener; both are set
 * in initView.
 */
public class FriendMainFragment extends MyFragment<MainActivity> implements OnItemClickListener, SlideBar.OnSlideListener{

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.slidebar)
    SlideBar slidebar;
    @BindView(R.id.tv_now_header)
    TextView tv_now_header;
    @BindView(R.id.checkbox_online_status)
    CheckBox checkbox_online_status;
    @BindView(R.id.checkbox_drinking_status)
    CheckBox checkbox_drinking_status;
    /**
     * Not bound by annotation because it lives in the header layout inflated by hand in initView.
     * It is assigned there and stays INVISIBLE until getRequests finds recent requests.
     */
    TextView tv_new_friend_dot;

    FriendsAdapter friendsAdapter;
    // indexes 0-25 hold groups A-Z, index 26 holds the "#" group
    ArrayList<FriendObj>[] lists = new ArrayList[27];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_main;
    }

    @Override
    protected void initView() {
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated initView from failing. onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tv_now_header.setVisibility(View.INVISIBLE);
        setTitleBarLeftVisible(false);
        setStatusBarColor(R.color.white, true);

        friendsAdapter = new FriendsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setRecyclerView(recyclerView);
        friendsAdapter.setOnItemClickListener(this);

        // The header with the new-friend and tag entries is inflated by hand and added as the
        // adapter's header view, so it sits above all group rows. Its two entries route their
        // clicks to onClick, the same method the bound search layout uses.
        View view = getLayoutInflater().inflate(R.layout.layout_friend_header, null);
        view.findViewById(R.id.layout_new_friend).setOnClickListener(this::onClick);
        view.findViewById(R.id.layout_tag).setOnClickListener(this::onClick);
        tv_new_friend_dot = (TextView) view.findViewById(R.id.tv_new_friend_dot);
        tv_new_friend_dot.setVisibility(View.INVISIBLE);
        friendsAdapter.addHeaderView(view);

        slidebar.setOnSlideListener(this);

        // Either checkbox change shows the loading indicator and refetches. getFriends reads both
        // checkboxes itself, so the isChecked argument is not needed here, and getFriends'
        // onComplete clears the indicator.
        checkbox_online_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getAttachActivity().showLoading();
                getFriends();
            }
        });
        checkbox_drinking_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getAttachActivity().showLoading();
                getFriends();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs every time the fragment is shown, so the friend list and the request badge are reloaded
     * on each visit rather than once in initData.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        setStatusBarColor(R.color.white, true);
        getFriends();
        getRequests();
    }

    @Override
    public void onRightClick(View v) {

    }

    /**
     * Delivered on the main thread, and refreshes only the request badge, not the friend list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFriendEvent(NewFriendEvent event){
        ViseLog.e("------NewFriendEvent-------");
        getRequests();
    }

    /**
     * The search layout is wired through the annotation, while the two header entries are wired by
     * hand in initView. All three land in this switch, and any other id does nothing.
     */
    @OnClick({R.id.layout_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_search:
                startActivity(new Intent(getContext(), SocialSearchActivity.class));
                break;
            case R.id.layout_new_friend:
                startActivity(new Intent(getContext(), NewFriendActivity.class));
                break;
            case R.id.layout_tag:
                startActivity(new Intent(getContext(), TagManagerActivity.class));
                break;
        }
    }

    /**
     * Letter title rows do nothing when clicked. A friend row opens FriendInfoActivity with the
     * whole FriendObj under the Extra_FriendObj key, the same key FriendPermissionActivity reads
     * back as a Serializable.
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FriendObj obj = friendsAdapter.getItem(position);
        ViseLog.e(" "+obj.getName()+" isheader:"+obj.isHeader()+" position："+position);

        if (!obj.isHeader()){
            Intent intent = new Intent(getContext(), FriendInfoActivity.class);
            intent.putExtra("Extra_FriendObj", obj);
            startActivity(intent);
        }
    }

    /**
     * Shows the pressed index letter in the overlay and scrolls the chosen group's title row to
     * the top. Index position 0 jumps to the very top, header included. A letter key maps to
     * lists[key - 'A'], so 'C' gives slot 2, and any other first character uses the '#' group in
     * slot 26. A group that is null or empty in the latest response leaves the scroll where it is.
     */
    @Override
    public void onSlideDown(int position, String now_key) {
        tv_now_header.setVisibility(View.VISIBLE);
        tv_now_header.setText(now_key);

        if (position == 0){
            recyclerView.scrollToPosition(0);
        }else {
            char key = now_key.charAt(0);
            if (key >= 'A' && key <= 'Z'){
                List<FriendObj> list = lists[key - 'A'];
                if (list != null && !list.isEmpty()) {
                    // The first entry of each group is its title row, so its adapter position is
                    // where the group starts. Offset 0 pins that row to the top edge instead of
                    // merely bringing it into view.
                    FriendObj firstObj = list.get(0);
                    int pos = friendsAdapter.getItemPosition(firstObj);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }else {
                List<FriendObj> list = lists[26];
                if (list != null && !list.isEmpty()) {
                    FriendObj firstObj = list.get(0);
                    int pos = friendsAdapter.getItemPosition(firstObj);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }
        }
    }

    /**
     * Repeats onSlideDown's lookup for every key the finger passes over, so the list follows the
     * drag.
     */
    @Override
    public void onSlideMove(int position, String now_key) {
        tv_now_header.setVisibility(View.VISIBLE);
        tv_now_header.setText(now_key);

        if (position == 0){
            recyclerView.scrollToPosition(0);
        }else {
            char key = now_key.charAt(0);
            if (key >= 'A' && key <= 'Z'){
                List<FriendObj> list = lists[key - 'A'];
                if (list != null && !list.isEmpty()) {
                    FriendObj firstObj = list.get(0);
                    int pos = friendsAdapter.getItemPosition(firstObj);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }else {
                List<FriendObj> list = lists[26];
                if (list != null && !list.isEmpty()) {
                    FriendObj firstObj = list.get(0);
                    int pos = friendsAdapter.getItemPosition(firstObj);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
            }
        }
    }

    /**
     * Lifting the finger only hides the overlay; the scroll position reached while sliding is
     * kept.
     */
    @Override
    public void onSlideUp(int position, String now_key) {
        tv_now_header.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the friend list and rebuilds the groups. Each key of the server's data object is
     * upper-cased and sorted by its first character into slot 0-25 for A-Z or slot 26 for anything
     * else; a title row is added, then one row per friend. The slots are then concatenated in slot
     * order, so the letters always appear A to Z with '#' last, whatever order the JSON keys
     * arrive in.
     */
    private void getFriends(){
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_list");

        boolean isOnline = checkbox_online_status.isChecked();
        boolean isDrinking = checkbox_drinking_status.isChecked();
        // The two checkboxes map to one filter value. Online only gives "2", drinking alone or
        // both give "3", and neither gives an empty string. The value is checked with
        // MyUtils.isValidString before it is added as online_status.
        String info = isOnline ? (isDrinking ? "3" : "2") : (isDrinking ? "3" : "");
        if (MyUtils.isValidString(info)){
            params.put("online_status", info);
        }


        // The test flag selects test_server_2. Otherwise the main server address is used with
        // server2.php swapped for server.php.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // A null result leaves the list that is already shown unchanged.
                if (result==null) return;

                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                // Only rcode 1 updates the list. The body is then parsed again with org.json to
                // walk the data object's keys, which are group names rather than fixed fields.
                if (response.rcode==1){
                    // Groups are built into a fresh set that replaces the shown one on the UI
                    // thread, so letters missing from this response stay empty and are skipped
                    // when building totals.
                    ArrayList<FriendObj>[] lists = new ArrayList[27];

                    try {
                        JSONObject data = new JSONObject(result).optJSONObject("data");
                        if (data!=null && data.length()!=0){
                            Iterator<String> iterator = data.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                // Example: the key "m" upper-cases to "M", code 77, so it lands in
                                // slot 12 with the title row "M". The key "3" is outside 65-90, so
                                // it goes to slot 26.
                                int value = key.toUpperCase().charAt(0);
                                if (value >= 65 && value <= 90){
                                    ArrayList<FriendObj> list = lists[value - 65];
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        lists[value - 65] = list;
                                    }

                                    // Title rows are built with true as the second argument, while
                                    // the friend rows below are built with false.
                                    FriendObj title = new FriendObj(key.toUpperCase(), true);
                                    list.add(title);

                                    JSONArray values = data.optJSONArray(key);
                                    if (values!=null){
                                        int len = values.length();
                                        for (int i=0;i<len;i++){
                                            JSONObject info = values.optJSONObject(i);
                                            String userid = info.optString("to_userid");
                                            String remarks = info.optString("remarks");
                                            String headimgurl = info.optString("headimgurl");
                                            String last_online_time = info.optString("last_online_time");
                                            String last_drink_time = info.optString("last_drink_time");
                                            // Each friend row takes its remarks as the name
                                            // argument and copies the other fields read above.
                                            FriendObj obj = new FriendObj(remarks, false);
                                            obj.userid = userid;
                                            obj.remarks = remarks;
                                            obj.headimgurl = headimgurl;
                                            obj.last_online_time = last_online_time;
                                            obj.last_drink_time = last_drink_time;

                                            list.add(obj);
                                        }
                                    }
                                }else {
                                    ArrayList<FriendObj> list = lists[26];
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        lists[26] = list;
                                    }

                                    // Non-letter keys all share slot 26 and are shown under the
                                    // title "#".
                                    FriendObj title = new FriendObj("#", true);
                                    list.add(title);

                                    JSONArray values = data.optJSONArray(key);
                                    if (values!=null){
                                        int len = values.length();
                                        for (int i=0;i<len;i++){
                                            JSONObject info = values.optJSONObject(i);
                                            String userid = info.optString("to_userid");
                                            String remarks = info.optString("remarks");
                                            String headimgurl = info.optString("headimgurl");
                                            String last_online_time = info.optString("last_online_time");
                                            String last_drink_time = info.optString("last_drink_time");
                                            FriendObj obj = new FriendObj(remarks, false);
                                            obj.userid = userid;
                                            obj.remarks = remarks;
                                            obj.headimgurl = headimgurl;
                                            obj.last_online_time = last_online_time;
                                            obj.last_drink_time = last_drink_time;

                                            list.add(obj);
                                        }
                                    }
                                }
                            }


                            List<FriendObj> totals = new ArrayList<>();
                            for (int i=0;i<lists.length;i++){
                                ArrayList<FriendObj> list = lists[i];
                                // Null or empty slots are skipped, so only groups present in the
                                // response contribute rows.
                                if (list!=null && !list.isEmpty()){
                                    totals.addAll(list);
                                }
                            }

                            // isDestroyed is checked before posting so that a response arriving
                            // after the fragment is gone does not reach its views.
                            if (isDestroyed) return ;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field and the adapter are replaced together in one
                                    // UI-thread step, so the slide lookups see groups that match
                                    // the rows shown.
                                    FriendMainFragment.this.lists = lists;
                                    friendsAdapter.setList(totals);
                                }
                            });
                        }else {
                            // An empty or missing data object clears the list and leaves every
                            // slot null, so sliding to any letter does nothing.
                            if (isDestroyed) return ;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FriendMainFragment.this.lists = lists;
                                    friendsAdapter.setList(null);
                                }
                            });
                        }



                    } catch (JSONException e) {
                    }

                }
            }

            @Override
            public void onComplete() {
                // Hides the loading indicator shown by the checkbox listeners.
                if (isDestroyed) return ;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Fetches every friend request in one page: start is 0 and count is Integer.MAX_VALUE, sent as
     * "2147483647". It then sets the new-friend badge to the number of requests that are recent
     * and not approved.
     */
    private void getRequests(){
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_apply_list");
        params.put("start", "0");
        params.put("count", Integer.MAX_VALUE+"");

        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result==null) return;

                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                if (response.rcode==1){
                    Type type = new TypeToken<BaseListJson<FriendRequestInfo>>() {}.getType();
                    BaseListJson base = GsonUtils.fromJson(result, type);
                    if (base != null && base.data!=null){
                        long now_mill = System.currentTimeMillis();
                        List<FriendRequestInfo> cloneList = new ArrayList<>();
                        // only count unapproved requests from the last three days
                        for (FriendRequestInfo info : (List<FriendRequestInfo>) base.data){
                            long start_mill = MyUtils.formatTimeToLong(info.create_time);
                            // Three days is 1000*60*60*24*3 = 259,200,000 ms, which still fits in
                            // an int. A request created 80 hours ago (288,000,000 ms) is dropped,
                            // while one created 50 hours ago is counted.
                            if ((now_mill - start_mill) < (1000 * 60 * 60 * 24 * 3)
                                    && !info.isApproved()){
                                cloneList.add(info);
                            }
                        }

                        if (isDestroyed) return ;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no recent requests the badge is hidden rather than showing
                                // 0.
                                if (cloneList.isEmpty()){
                                    tv_new_friend_dot.setVisibility(View.INVISIBLE);
                                }else {
                                    int count = cloneList.size();
                                    // The badge is capped at 99, so 150 recent requests still show
                                    // "99".
                                    if (count > 99){
                                        count = 99;
                                    }
                                    tv_new_friend_dot.setVisibility(View.VISIBLE);
                                    tv_new_friend_dot.setText(""+count);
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
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
