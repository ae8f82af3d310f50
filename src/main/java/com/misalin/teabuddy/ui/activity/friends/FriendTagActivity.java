/*
 * Lets the user name a friend tag and edit its members, then saves both to the server. Members are
 * shown in one adapter list grouped under letter headers, and the 27 buckets in lists mirror those
 * groups so the slide bar can jump to a letter and a delete can tell when a group has emptied.
 * initView reads the tag passed in, initData loads its members, btn_add and the swipe delete
 * change them, and the right action runs completeAction. It creates the tag first when none was
 * passed in, and the changed flag decides whether an existing tag needs an update.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sina.weibo.sdk.register.mobile.PinyinUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.friend.FriendTag;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.adapter.TagFriendsAdapter;
import com.misalin.teabuddy.ui.customViews.SlideBar;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendTagActivity extends MyActivity implements SlideBar.OnSlideListener, OnItemClickListener, OnItemChildClickListener {

    @BindView(R.id.tv_now_header)
    TextView tv_now_header;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.slidebar)
    SlideBar slidebar;
    @BindView(R.id.edit_name)
    EditText edit_name;
    @BindView(R.id.tv_member)
    TextView tv_member;
    TagFriendsAdapter friendsAdapter;
    /**
     * Buckets of adapter items by first letter: index 0-25 hold A to Z (e.g. header "C" goes to
     * 'C' - 'A' = 2) and index 26 holds "#". Each bucket starts with its header item followed by
     * that letter's friends, and a slot stays null until its letter is first seen.
     */
    ArrayList<FriendObj>[] lists = new ArrayList[27];
    /**
     * The tag being edited, read from the launching intent; null means a new tag is being created,
     * which makes completeAction create it before saving members.
     */
    FriendTag friendTag;
    /**
     * Set by adding, deleting or renaming; for an existing tag completeAction sends the update
     * only when this is true and otherwise just closes.
     */
    boolean changed;

    @Override
    public void onRightClick(View view) {
        // Saving validates the name and then chooses between create, update or a plain close.
        completeAction();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setLeftIcon(null);
        // The floating letter overlay stays hidden until the slide bar is touched.
        tv_now_header.setVisibility(View.INVISIBLE);

        friendsAdapter = new TagFriendsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setRecyclerView(recyclerView);

        // The activity is both click and child-click listener: row taps open a friend and the
        // delete button inside a swipe row removes one.
        friendsAdapter.setOnItemClickListener(this);
        friendsAdapter.setOnItemChildClickListener(this);

        slidebar.setOnSlideListener(this);

        Intent intent = getIntent();
        // Without this extra the screen starts empty, for a new tag.
        friendTag = (FriendTag) intent.getSerializableExtra("Extra_FriendTag");
        if(friendTag != null){
            edit_name.setText(friendTag.name);
        }
    }

    @Override
    protected void initData() {
        // A new tag has no members on the server yet, so nothing is fetched.
        if(friendTag != null){
            getFriendList();
        }
    }

    @OnClick({R.id.btn_add})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            Intent suggestionActivity = new Intent(this, SelectFriendActivity.class);
            List<FriendObj> list = friendsAdapter.getData();
            // The current list, headers included, is passed so the picker starts from the existing
            // members; it is copied into an ArrayList so it can go in as a serializable extra.
            suggestionActivity.putExtra("Extra_FriendObjList", new ArrayList<>(list));
            this.startActivityForResult(suggestionActivity, new BaseActivity.ActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    switch (resultCode) {
                        case RESULT_OK:
                            if(data == null) return;
                            // The picker returns the full grouped list, which becomes the adapter
                            // data as it is.
                            ArrayList<FriendObj> list = (ArrayList<FriendObj>) data.getSerializableExtra("Extra_FriendObjList");
                            if(list == null)return;
                            changed = true;
                            friendsAdapter.setList(list);
                            // Existing buckets are emptied rather than dropped, then refilled from
                            // the new list.
                            for (int i = 0; i < lists.length; i++) {
                                if (lists[i] != null)
                                    lists[i].clear();
                            }

                            ArrayList<FriendObj> temp = null;
                            // Rebuilding relies on the list being in header-first order: each
                            // header selects or creates its bucket, and each following friend is
                            // appended to the bucket of the latest header. A header whose name
                            // starts outside A-Z goes to slot 26.
                            for (FriendObj f : list) {
                                if (f.isHeader()) {
                                    int ascii = f.name.charAt(0);
                                    if (ascii >= 'A' && ascii <= 'Z') {
                                        temp = lists[ascii - 'A'];
                                        if (temp == null) {
                                            temp = new ArrayList<>();
                                            lists[ascii - 'A'] = temp;
                                        }
                                    } else {
                                        temp = lists[26];
                                        if (temp == null) {
                                            temp = new ArrayList<>();
                                            lists[26] = temp;
                                        }
                                    }
                                    temp.add(f);
                                } else {
                                    temp.add(f);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onSlideDown(int position, String header) {
        tv_now_header.setVisibility(View.VISIBLE);
        tv_now_header.setText(header);
        if (position == 0) {
            recyclerView.scrollToPosition(0);
        } else {
            char t = header.charAt(0);
            if (t >= 'A' && t <= 'Z') {
                List<FriendObj> temp = lists[t - 'A'];
                if (temp == null || temp.isEmpty())
                    return;
                FriendObj f = temp.get(0);
                // An offset of 0 pins the header to the top edge, where scrollToPosition would
                // only bring it into view.
                int index = friendsAdapter.getItemPosition(f);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            } else {
                //#
                List<FriendObj> temp = lists[26];
                if (temp == null || temp.isEmpty()) return;
                FriendObj f = temp.get(0);
                int index = friendsAdapter.getItemPosition(f);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            }
        }
    }

    @Override
    public void onSlideMove(int position, String header) {
        tv_now_header.setVisibility(View.VISIBLE);
        tv_now_header.setText(header);

        if (position == 0) {
            recyclerView.scrollToPosition(0);
        } else {
            char t = header.charAt(0);
            if (t >= 'A' && t <= 'Z') {
                List<FriendObj> temp = lists[t - 'A'];
                if (temp == null || temp.isEmpty()) return;
                FriendObj f = temp.get(0);
                int index = friendsAdapter.getItemPosition(f);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            } else {
                //#
                List<FriendObj> temp = lists[26];
                if (temp == null || temp.isEmpty()) return;
                FriendObj f = temp.get(0);
                int index = friendsAdapter.getItemPosition(f);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            }
        }
    }

    @Override
    public void onSlideUp(int position, String header) {
        // Lifting the finger only hides the overlay; the scroll position is kept.
        tv_now_header.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        FriendObj f = friendsAdapter.getItem(position);
        ViseLog.e(" " + f.getName() + " isheader:" + f.isHeader() + " position：" + position);
        // Header rows are not friends, so taps on them do nothing.
        if (!f.isHeader()) {
            Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
            intent.putExtra("Extra_FriendObj", f);
            startActivity(intent);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            // The row body behaves like a plain item click.
            case R.id.layout_item:
                onItemClick(adapter, view, position);
                break;
            case R.id.btn_delete:
                changed = true;
                FriendObj f = friendsAdapter.getItem(position);
                //关闭
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) friendsAdapter.getViewByPosition(position, R.id.swipe_layout);
                // The swipe menu is closed before removal, while the position still refers to this
                // row.
                swipeMenuLayout.quickClose();
                friendsAdapter.removeAt(position);
                // The bucket is the one that holds the friend; slots 0-25 are letters and slot 26
                // is "#".
                int slot = slotOf(f);
                // After the friend leaves its bucket, a size of 1 means only the header remains,
                // so the header is removed from the adapter and from the bucket too; e.g. bucket
                // [B, Bob] becomes [B] and then []. When slotOf returns -1 the adapter row is gone
                // but no bucket changes.
                if (slot >= 0 && slot < 26) {
                    List<FriendObj> temp = lists[slot];
                    temp.remove(f);
                    ViseLog.e(temp);
                    if (temp.size() == 1) {
                        //删除整个
                        friendsAdapter.remove(temp.get(0));
                        temp.remove(0);
                    }
                } else if (slot == 26) {
                    //#
                    List<FriendObj> temp = lists[26];
                    temp.remove(f);
                    if (temp.size() == 1) {
                        //删除整个
                        friendsAdapter.remove(temp.get(0));
                        temp.remove(0);
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_tag_info;
    }

    /**
     * Finds the index of the bucket holding f by linear search over all 27 buckets, or -1 when
     * none contains it.
     */
    private int slotOf(FriendObj f) {
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != null && lists[i].contains(f)) return i;
        }
        return -1;
    }

    private void getFriendList(){
        // Fetches the tag's members by GET, using the test server or the main server URL with
        // server2.php swapped for server.php, as each request in this class does.
        showLoading();
        Map<String, String>map = new HashMap<>();
        map.put("type","friends_get_tag_friends_list");
        map.put("tag_id",friendTag.id);
        map.put("get_type","1");
        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if(response == null){
                    return;
                }
                BaseResponse baseResponse = GsonUtils.fromJson(response,BaseResponse.class);
                // Only rcode 1 is processed; other codes, a null body or a JSON error leave the
                // shown list unchanged.
                if(baseResponse.rcode==1){
                    // Parsing fills a fresh set of buckets, which replaces the shown ones on the
                    // UI thread, so a reload does not duplicate members.
                    final ArrayList<FriendObj>[] lists = new ArrayList[27];
                    try {
                        JSONObject temp = new JSONObject(response);
                        JSONObject dataObj = temp.optJSONObject("data");
                        // An absent or empty data object clears the list and installs empty
                        // buckets.
                        if(dataObj == null || dataObj.length() == 0){
                            // The callback may arrive after the activity began finishing, in which
                            // case the UI is left alone.
                            if(isFinishing())return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FriendTagActivity.this.lists = lists;
                                    friendsAdapter.setList(null);
                                }
                            });
                            return;
                        }

                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        String userid;
                        String name;
                        String remarks;
                        String headimgurl;
                        String last_online_time;
                        String last_drink_time;
                        ArrayList<FriendObj> group;
                        Iterator it = dataObj.keys();
                        // data maps group keys to arrays of friends; each key is upper-cased and
                        // its first character picks the bucket, so "b" and "B" both go to slot 1
                        // while "#" or a digit goes to slot 26. A header item is added before the
                        // key's friends.
                        while (it.hasNext()){
                            String key = (String) it.next();
                            int ascii = key.toUpperCase().charAt(0);
                            if(ascii >= 'A' && ascii <= 'Z'){
                                group = lists[ascii - 'A'];
                                if(group == null){
                                    group = new ArrayList<>();
                                    lists[ascii - 'A'] = group;
                                }
                                group.add(new FriendObj(key.toUpperCase(),true));
                                jsonArray = dataObj.optJSONArray(key);
                                if(jsonArray !=null ){
                                    int size = jsonArray.length();
                                    for(int i = 0; i < size; i ++){
                                        jsonObject = jsonArray.optJSONObject(i);
                                        userid = jsonObject.optString("to_userid");
                                        // The display name and the remarks both come from the
                                        // remarks field, and the name is also converted to pinyin
                                        // for the friend.
                                        name = jsonObject.optString("remarks");
                                        remarks = jsonObject.optString("remarks");
                                        headimgurl = jsonObject.optString("headimgurl");
                                        last_online_time = jsonObject.optString("last_online_time");
                                        last_drink_time = jsonObject.optString("last_drink_time");

                                        FriendObj friendObj = new FriendObj(name, false);
                                        friendObj.setPinyin(PinyinUtils.getInstance(App.getInstance()).getPinyin(name));
                                        friendObj.userid = userid;
                                        friendObj.remarks = remarks;
                                        friendObj.headimgurl = headimgurl;
                                        friendObj.last_online_time = last_online_time;
                                        friendObj.last_drink_time = last_drink_time;
                                        group.add(friendObj);
                                    }
                                }
                            }else{
                                //#
                                group = lists[26];
                                if(group == null){
                                    group = new ArrayList<>();
                                    lists[26] = group;
                                }
                                group.add(new FriendObj("#",true));
                                jsonArray = dataObj.optJSONArray(key);
                                if(jsonArray !=null ){
                                    int size = jsonArray.length();
                                    for(int i = 0; i < size; i ++){
                                        jsonObject = jsonArray.optJSONObject(i);
                                        userid = jsonObject.optString("to_userid");
                                        name = jsonObject.optString("remarks");
                                        remarks = jsonObject.optString("remarks");
                                        headimgurl = jsonObject.optString("headimgurl");
                                        last_online_time = jsonObject.optString("last_online_time");
                                        last_drink_time = jsonObject.optString("last_drink_time");

                                        FriendObj friendObj = new FriendObj(name, false);
                                        friendObj.setPinyin(PinyinUtils.getInstance(App.getInstance()).getPinyin(name));
                                        friendObj.userid = userid;
                                        friendObj.remarks = remarks;
                                        friendObj.headimgurl = headimgurl;
                                        friendObj.last_online_time = last_online_time;
                                        friendObj.last_drink_time = last_drink_time;
                                        group.add(friendObj);
                                    }
                                }
                            }
                        }
                        // Flattening in bucket order gives A to Z then #, whatever order the keys
                        // arrived in; e.g. keys "C", "#", "a" are shown as A, C, #.
                        final List<FriendObj> list = new ArrayList<>();
                        for(int i = 0; i < lists.length; i ++){
                            group = lists[i];
                            if(group == null || group.isEmpty())continue;
                            list.addAll(group);
                        }
                        if(isFinishing())return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Buckets and adapter data are replaced together in one UI-thread
                                // step, keeping item lookups in step with the list shown.
                                FriendTagActivity.this.lists = lists;
                                friendsAdapter.setList(list);
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                // Hides the loading view started by showLoading, unless the activity is finishing.
                if(isFinishing())return;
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

    private void completeAction(){
        // An empty name shows a toast for 2000 ms and saves nothing.
        String tag_name = edit_name.getText().toString();
        if(TextUtils.isEmpty(tag_name)){
            ToastUtils.showToast(this, getString(R.string.hint_input_tag_name), 2000);
            return;
        }
        // Without a tag it must be created first; createTagAction then chains the member update.
        if(friendTag == null){
            createTagAction(tag_name);
        }else{
            // A renamed tag counts as a change even if the members stayed the same.
            if(friendTag.name.equals(tag_name)){
                //自己
            }else{
                changed = true;
            }
            if(changed){
                //修改数据
                editTagAction(friendTag.id, tag_name);
            }else{
                finish();
            }
        }
    }

    /**
     * Creates the tag by POST, with the request type in the query string. On rcode 1 it reads the
     * new id from info; if the adapter holds at least one friend rather than only headers,
     * editTagAction saves the members under that id, otherwise the activity closes, since an empty
     * tag needs no member update.
     */
    private void createTagAction(final String tag_name){
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("tag", tag_name);

        MyHttpUtil.doPost((MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php")) + "?type=friends_add_tag", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response == null) return ;
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                if (baseResponse.rcode == 1 ) {
                    //获取id
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject returnJson = jsonObject.optJSONObject("info");
                        if(returnJson != null) {
                            final String id = returnJson.optString("id");

                            List<FriendObj> list = friendsAdapter.getData();
                            boolean isFriend = false;
                            if(list != null && !list.isEmpty()){
                                for(FriendObj f : list){
                                    if(!f.isHeader()){
                                        isFriend = true;
                                        break;
                                    }
                                }
                            }

                            //更新tag
                            if(isFriend){
                                // editTagAction shows the loading view and reads the adapter, so
                                // it is started on the UI thread rather than in this callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        editTagAction(id, tag_name);
                                    }
                                });
                            }else{
                                finish();
                            }
                        }
                    } catch (JSONException e) {}
                }
            }

            @Override
            public void onFailure(Exception e) {}

            @Override
            public void onComplete() {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {}
        });
    }

    /**
     * Sends the tag's id, name and whole member list in one POST and closes on rcode 1, so a
     * rename and member edits share a single request. Members are the adapter's non-header items,
     * each sent as an object holding its userid, so two friends give a user_data string shaped
     * like [{"userid":"a"},{"userid":"b"}].
     */
    private void editTagAction(String tag_id, final String tag_name){
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("tag_id",tag_id);
        map.put("tag_name",tag_name);
        JSONArray jsonArray = new JSONArray();
        List<FriendObj> list = friendsAdapter.getData();
        if(list != null){
            JSONObject json;
            for(FriendObj f : list){
                if(!f.isHeader()){
                    json = new JSONObject();
                    try {
                        json.put("userid",f.userid);
                        // A friend whose entry cannot be built is left out of the array instead of
                        // stopping the save.
                        jsonArray.put(json);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        map.put("user_data",jsonArray.toString());
        MyHttpUtil.doPost((MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php")) + "?type=friends_update_tag_friends", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response == null) return ;
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                if (baseResponse.rcode == 1 ) {
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e) {}

            @Override
            public void onComplete() {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {}
        });
    }
}
