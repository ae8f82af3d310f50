/*
 * Shows the user's friends in letter groups so that several can be ticked, then hands the ticked
 * ones back to the caller as the activity result. initView wires up the adapter and the slide bar
 * and takes the earlier selection from the incoming intent. initData fetches the friend list,
 * sorts each server key into one of 27 groups, flattens them in A to Z then # order, and pre-marks
 * friends whose userid matches an earlier selection. Tapping a status icon toggles selection and
 * sets changed. The right title button runs completeAction, which rebuilds the result from the
 * adapter's selected flags, and the slide bar jumps the list to the touched letter's header.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sina.weibo.sdk.register.mobile.PinyinUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.adapter.SelectFriendsAdapter;
import com.misalin.teabuddy.ui.customViews.SlideBar;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener, SlideBar.OnSlideListener {

    @BindView(R.id.tv_now_header)
    TextView tv_now_header;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.slidebar)
    SlideBar slidebar;
    /**
     * Its data is the flat list built in getFriends: a header item for each group, followed by
     * that group's friends.
     */
    SelectFriendsAdapter friendsAdapter;

    /**
     * Set on the first toggle; while it is false, completeAction closes the screen without setting
     * any result.
     */
    boolean changed;
    /**
     * Entries stay null until a key for that group arrives, and on reload they are cleared rather
     * than replaced.
     */
    ArrayList<FriendObj>[] lists=new ArrayList[27];//字母分组数据 lists[26]是#
    /**
     * Holds the friends the caller had already picked; getFriends compares against it by userid,
     * and each toggle adds to it or removes from it.
     */
    ArrayList<FriendObj> selectedFriendsList=null;//已选好友名单

    @Override
    public void onRightClick(View rightView) {
        // The right title button confirms the selection.
        completeAction();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setLeftIcon(null);

        // The floating letter is shown only while the slide bar is being touched.
        tv_now_header.setVisibility(View.INVISIBLE);
        friendsAdapter=new SelectFriendsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setRecyclerView(recyclerView);
        friendsAdapter.setOnItemClickListener(this);
        friendsAdapter.setOnItemChildClickListener(this);
        slidebar.setOnSlideListener(this);

        selectedFriendsList = (ArrayList<FriendObj>) getIntent().getSerializableExtra("Extra_FriendObjList");
    }

    @Override
    protected void initData() {
        getFriends();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Headers are list items too, so a tap on one is ignored and only a friend row opens its
        // detail screen.
        FriendObj f=friendsAdapter.getItem(position);
        ViseLog.e(" "+f.getName()+" isheader:"+f.isHeader()+" position：" + position );
        if(!f.isHeader()){
            Intent intent=new Intent(getActivity(),FriendInfoActivity.class);
            intent.putExtra("Extra_FriendObj",f);
            startActivity(intent);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the status icon toggles selection; a tap elsewhere on the row reaches onItemClick
        // instead.
        if (view.getId()==R.id.iv_status) {
            FriendObj f=friendsAdapter.getItem(position);
            // XOR with true flips the flag, e.g. false becomes true.
            f.selected ^= true;
            // Redraws only this row so that its icon shows the new state.
            friendsAdapter.notifyItemChanged(position);
            if(f.selected){
                selectedFriendsList.add(f);
            }else{
                selectedFriendsList.remove(f);//如果列表中并未这个对象 则未处理
            }
            changed=true;
        }
    }

    @Override
    public void onSlideDown(int position, String c) {
        tv_now_header.setVisibility(View.VISIBLE);
        tv_now_header.setText(c);
        // Slide bar position 0 always scrolls to the very top, whatever its label.
        if (position == 0) {
            recyclerView.scrollToPosition(0);
        } else {
            // Only the first character of the label is used.
            char a=c.charAt(0);
            // 65 to 90 are the codes of 'A' to 'Z', so subtracting 65 gives the group index, e.g.
            // 'C' (67) gives lists[2].
            if(a>=65&&a<=90){
                //a-65 ~ c.charAt(0)-65 为字母 a~z  lists[26]是#
                ArrayList<FriendObj> arr= lists[(int)a-65];
                // An empty or never-filled group is skipped and the list stays where it is.
                if(arr!=null&&!arr.isEmpty()){
                    // The first element of a group is its header, so the scroll target is the
                    // header.
                    FriendObj f=arr.get(0);
                    // Offset 0 puts that header flush with the top of the list; scrollToPosition
                    // alone would only make it visible.
                    int index=friendsAdapter.getItemPosition(f);
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                }
            }else{
                // Any other label, such as '#', goes to the last group.
                ArrayList<FriendObj> arr= lists[26];
                if(arr!=null&&!arr.isEmpty()){
                    FriendObj f=arr.get(0);
                    int index=friendsAdapter.getItemPosition(f);
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                }
            }
        }
    }

    @Override
    public void onSlideMove(int position, String c) {
        // Same lookup as onSlideDown, repeated on every move so the list follows the finger.
        tv_now_header.setVisibility(View.VISIBLE);
        tv_now_header.setText(c);
        if (position == 0) {
            recyclerView.scrollToPosition(0);
        } else {
            char a=c.charAt(0);
            if(a>=65&&a<=90){
                //a-65 ~ c.charAt(0)-65 为字母 a~z  lists[26]是#
                ArrayList<FriendObj> arr= lists[(int)a-65];
                if(arr!=null&&!arr.isEmpty()){
                    FriendObj f=arr.get(0);
                    int index=friendsAdapter.getItemPosition(f);
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                }
            }else{
                ArrayList<FriendObj> arr= lists[26];
                if(arr!=null&&!arr.isEmpty()){
                    FriendObj f=arr.get(0);
                    int index=friendsAdapter.getItemPosition(f);
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                }
            }
        }
    }

    @Override
    public void onSlideUp(int position, String c) {
        // Lifting the finger only hides the letter and keeps the scroll position.
        tv_now_header.setVisibility(View.INVISIBLE);
    }

    private void getFriends() {
        // onComplete clears this again.
        showLoading();
        // response: rcode, rinfo, data (friends grouped by initial letter)
        Map<String, String> map=new HashMap<>();
        map.put("type","friends_get_list");
        // With the test flag set, the second test server is used; otherwise the configured server
        // address has its server2.php part replaced by server.php.
        MyHttpUtil.doGet(MConfig.TEST_Server?MConfig.test_server_2:MConfig.server.replace("server2.php","server.php"), map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String str) {
                // A null body is ignored.
                if(str==null){
                    return;
                }
                BaseResponse response= GsonUtils.fromJson(str,BaseResponse.class);
                // Any rcode other than 1 leaves the list unchanged.
                if(response.rcode==1){
                    // The groups are emptied but kept, so a reload does not append to the previous
                    // results.
                    for(int i=0;i<lists.length;i++){
                        if(lists[i]!=null){
                            lists[i].clear();
                        }
                    }
                    try {
                        // The body is parsed a second time with org.json so that the keys of the
                        // data object, which are the group names, can be iterated.
                        JSONObject jo=new JSONObject(str).optJSONObject("data");
                        if(jo==null||jo.length()==0){
                            // No UI work is posted once the activity is finishing.
                            if(isFinishing()){return;}
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty data object clears the list on screen.
                                    friendsAdapter.setList(null);
                                }
                            });
                            return;
                        }
                        Iterator itA=jo.keys(); //iterator
                        while(itA.hasNext()){//for every array
                            String keyname=(String)itA.next();
                            // The key is uppercased first, so a lowercase key such as "m" still
                            // lands in group 12.
                            char a=keyname.toUpperCase().charAt(0);
                            if(a>=65&&a<=90){
                                //a-65 ~ c.charAt(0)-65 为字母 a~z  lists[26] 是 #
                                ArrayList<FriendObj> arr= lists[(int)a-65];
                                if(arr==null){
                                    arr=new ArrayList<>();
                                    lists[(int)a-65]=arr;
                                }
                                // The header shows the uppercased key and sits first in its group.
                                FriendObj header=new FriendObj(keyname.toUpperCase(),true);
                                arr.add(header);
                                // A key whose value is not an array yields a header with no
                                // friends under it.
                                JSONArray arje=jo.optJSONArray(keyname);
                                if(arje!=null){
                                    int len=arje.length();
                                    for(int i=0;i<len;i++){
                                        JSONObject je=arje.optJSONObject(i);
                                        // optString returns an empty string for a missing field
                                        // instead of throwing.
                                        String userid=je.optString("to_userid");
                                        String remarks=je.optString("remarks");
                                        String headimgurl=je.optString("headimgurl");
                                        String last_online_time=je.optString("last_online_time");
                                        String last_drink_time=je.optString("last_drink_time");
                                        // The remark is used as the display name, and its pinyin
                                        // is computed from it.
                                        FriendObj f=new FriendObj(remarks,false);
                                        f.setPinyin(PinyinUtils.getInstance(App.getInstance()).getPinyin(remarks));
                                        f.userid=userid;
                                        f.remarks=remarks;
                                        f.headimgurl=headimgurl;
                                        f.last_online_time=last_online_time;
                                        f.last_drink_time=last_drink_time;
                                        arr.add(f);
                                    }
                                }
                            }else{
                                // Every key that does not start with A to Z goes to the # group.
                                ArrayList<FriendObj> arr= lists[26];
                                if(arr==null){
                                    arr=new ArrayList<>();
                                    lists[26]=arr;
                                }
                                // For a non-letter key the header is always labelled "#".
                                FriendObj header=new FriendObj("#",true);
                                arr.add(header);
                                JSONArray arje=jo.optJSONArray(keyname);
                                if(arje!=null){
                                    int len=arje.length();
                                    for(int i=0;i<len;i++){
                                        JSONObject je=arje.optJSONObject(i);
                                        String userid=je.optString("to_userid");
                                        String remarks=je.optString("remarks");
                                        String headimgurl=je.optString("headimgurl");
                                        String last_online_time=je.optString("last_online_time");
                                        String last_drink_time=je.optString("last_drink_time");
                                        FriendObj f=new FriendObj(remarks,false);
                                        f.setPinyin(PinyinUtils.getInstance(App.getInstance()).getPinyin(remarks));
                                        f.userid=userid;
                                        f.remarks=remarks;
                                        f.headimgurl=headimgurl;
                                        f.last_online_time=last_online_time;
                                        f.last_drink_time=last_drink_time;
                                        arr.add(f);
                                    }
                                }
                            }
                        }
                        //add to friendslist
                        final List<FriendObj> totals=new ArrayList<>();
                        // Joining the groups in array order gives A to Z then #, whatever order
                        // the server keys came in; e.g. keys "B" then "a" still put group A before
                        // group B.
                        for(int i=0;i<lists.length;i++){
                            ArrayList<FriendObj> arr= lists[i];
                            if(arr!=null&&!arr.isEmpty()){
                                totals.addAll(arr);
                            }
                        }

                        //set selected status
                        for (FriendObj f:totals
                             ) {
                            // Only friend rows are compared, and a friend is marked when any
                            // non-header entry of the earlier selection has the same userid, so
                            // matching goes by id, not by object identity.
                            if (!f.isHeader()){
                                for (FriendObj fs:selectedFriendsList
                                     ) {
                                    if (!fs.isHeader()&&f.userid.equals(fs.userid)){
                                        f.selected=true;
                                        break;
                                    }
                                }
                            }
                        }


                        if(isFinishing()){return;}
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the adapter data must run on the UI thread, so it is
                                // posted there.
                                friendsAdapter.setList(totals);
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                // Clears the loading state shown by getFriends, unless the activity is already
                // closing.
                if(isFinishing()){return;}
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    private void completeAction() {
        // With no change, the screen closes without setting a result.
        if (changed) {
            //collect the selected friends, each group preceded by its header
            Intent intent = new Intent();
            ArrayList<FriendObj> arr=new ArrayList<>();
            FriendObj header=null;
            boolean headerAdded=false;
            // Walking the adapter in display order keeps each group's header ahead of its friends.
            int size=friendsAdapter.getData().size();
            // Example: for the rows A, Alice (selected), Amy, B, Bob the result is A, Alice; group
            // B is left out because none of its friends is selected.
            for(int i=0;i<size;i++){
                FriendObj f=friendsAdapter.getItem(i);
                if(f.isHeader()){
                    header=f;
                    // A new header resets the flag, so the header is written only if a friend
                    // under it is selected.
                    headerAdded=false;
                }else{
                    if(f.selected){
                        if(!headerAdded){
                            arr.add(header);//header of this letter group, added once
                            headerAdded=true;
                        }
                        arr.add(f);
                    }
                }
            }
            // The caller receives the list under the same key it used to pass in the earlier
            // selection.
            intent.putExtra("Extra_FriendObjList", arr);
            setResult(RESULT_OK,intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_select;
    }
}
