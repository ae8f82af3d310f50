/*
 * Lets the user edit the set of tag names for one friend, shown as chips in a flexbox row with a
 * text field and a recycler of all tags fetched from the server. The list newFriendTag holds the
 * chosen names in order. addTagView and removeTag keep that list and the chip row in step, and
 * every add or remove path also tells tagAdapter and sets changed. completeAction turns the list
 * into a String array. When a FriendObj was passed and something changed, it posts the array to
 * the server first and returns it only after success; otherwise it returns the array at once.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.friend.FriendTag;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.adapter.AllFriendTagAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置好友标签
 */
public class SetTagActivity extends MyActivity implements AllFriendTagAdapter.OnTagSelectListener {

    @BindView(R.id.flexboxlayout)
    FlexboxLayout flexboxlayout;
    @BindView(R.id.edit_tag)
    EditText edit_tag;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Read from the Extra_isForResult extra; when false, backAction just finishes without setting
     * a result.
     */
    boolean isForResult;
    /**
     * Holds the currently chosen tags in chip order; addTagView keeps names unique by exact,
     * case-sensitive match.
     */
    List<FriendTag> newFriendTag = new ArrayList<>();
    /**
     * Tags passed in by the caller, or null; used both to build the first chips and to pre-select
     * matching server tags.
     */
    String[] tagArrays;
    AllFriendTagAdapter tagAdapter;
    FriendObj friendObj;
    /**
     * Set by every add or remove path; it is read only when friendObj is non-null, to decide
     * between saving and returning directly.
     */
    boolean changed;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_tag;
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // May be null when the caller passes no tags; the loop below and getTagList both guard
        // against that.
        tagArrays = intent.getStringArrayExtra("Extra_TagArray");//已存在的tags

        if (tagArrays != null) {
            for (String tagStr : tagArrays) {
                addTagView(tagStr);
            }
        }

        // Runs after the initial chips exist, so server tags whose names appear in tagArrays can
        // be marked selected before the adapter shows them.
        getTagList();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setLeftIcon(null);
        Intent intent = getIntent();
        isForResult = intent.getBooleanExtra("Extra_isForResult", false);
        friendObj = (FriendObj) intent.getSerializableExtra("Extra_FriendObj");//修改标签功能需要的对象

        recyclerView.setLayoutManager(new FlexboxLayoutManager(this));
        tagAdapter = new AllFriendTagAdapter();
        tagAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(tagAdapter);


        edit_tag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false below leaves the action unconsumed, so the default handling for
                // Done still runs after a tag is committed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //完成
                    String newTag = edit_tag.getText().toString().trim();
                    if (!TextUtils.isEmpty(newTag)) {
                        addTagView(newTag);
                        tagAdapter.addSelectedTag(newTag);
                        // Set even when addTagView returned early because the name was already
                        // chosen.
                        changed = true;
                    }
                }
                return false;
            }
        });

        tagAdapter.setOnTagSelectListener(this);

        // A tap on the blank content area commits any pending text the same way the Done key does,
        // after hiding the keyboard.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViseLog.e("----- 点击了空白处");
                hideSoftKeyboard();
                String newTag = edit_tag.getText().toString().trim();
                if (!TextUtils.isEmpty(newTag)) {
                    addTagView(newTag);
                    tagAdapter.addSelectedTag(newTag);
                    changed = true;
                }
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        completeAction();
    }

    /**
     * Does nothing for a name already in newFriendTag, and that early return also leaves the text
     * field uncleared. Otherwise it records the name and builds a chip sized in dp. For example,
     * at density 2.0 the chip gets 20px side padding, a height of 40px, 4px top and bottom margins
     * and 6px left and right margins.
     */
    private void addTagView(String str) {

        boolean isExist = false;
        for (FriendTag tag : newFriendTag) {
            if (tag.name.equals(str)) {
                isExist = true;
                break;
            }
        }

        if (isExist) {
            return;
        }

        newFriendTag.add(new FriendTag(str));

        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setBackgroundResource(R.drawable.bg_friend_tag_selected);
        textView.setTextColor(getResources().getColor(R.color.green_friend));
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (density * 10f);
        textView.setPadding(padding, 0, padding, 0);

        FlexboxLayout.LayoutParams layoutParams =
                new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        (int) (density * 20f));

        layoutParams.topMargin = layoutParams.bottomMargin = (int) (density * 2f);
        layoutParams.leftMargin = layoutParams.rightMargin = (int) (density * 3f);

        // 插入到输入框之前
        flexboxlayout.addView(textView, flexboxlayout.getChildCount() - 1, layoutParams);

        textView.setOnClickListener(clickListener);

        edit_tag.setText("");
    }

    /**
     * Removal takes two taps. The first tap only marks the chip selected and shows a white x,
     * keeping that state on the view itself. A second tap on a selected chip removes it from the
     * row, from newFriendTag and from the adapter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            TextView textView = (TextView) v;
            if (!textView.isSelected()) {
                textView.setSelected(true);
                textView.setBackgroundResource(R.drawable.bg_friend_tag_checked);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.icon_x_white), null);
            } else {
                // Only the second tap counts as a change; the first tap alters appearance alone.
                changed = true;
                removeTag(textView.getText().toString());
                tagAdapter.removeSelectedTag(textView.getText().toString());
            }

        }
    };


    /**
     * Removes the first chip whose text matches and then the first list entry with that name.
     * Either step is skipped when nothing matches. Every child but the last is cast to TextView.
     */
    private void removeTag(String str) {

        int count = flexboxlayout.getChildCount();

        for (int i = 0; i < count - 1; i++) {

            TextView textView = (TextView) flexboxlayout.getChildAt(i);
            if (textView != null && textView.getText().toString().equals(str)) {
                flexboxlayout.removeViewAt(i);
                break;
            }
        }

        int position = -1;
        int size = newFriendTag.size();
        for (int j = 0; j < size; j++) {
            if (newFriendTag.get(j).name.equals(str)) {
                position = j;
                break;
            }
        }

        if (position >= 0) {
            newFriendTag.remove(position);
        }

    }

    /**
     * Adapter callback for deselecting a tag in the full list; position is not used, only the
     * name.
     */
    @Override
    public void onCancel(int position, String item) {
        removeTag(item);
        changed = true;
    }

    /**
     * addTagView ignores names already chosen, so selecting an existing chip's tag adds nothing,
     * though changed still becomes true.
     */
    @Override
    public void onSelect(int position, String item) {
        addTagView(item);
        changed = true;
    }

    /**
     * get allTag
     */
    private void getTagList() {

        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_tag_list");

        // When MConfig.TEST_Server is set, uses test_server_2. Otherwise it uses MConfig.server
        // with "server2.php" replaced by "server.php".
        String server_url = MConfig.TEST_Server
                ? MConfig.test_server_2
                : MConfig.server.replace("server2.php", "server.php");

        MyHttpUtil
                .doGet(server_url, params, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(final String response) {
                        if (response == null) {
                            return;
                        }
                        // The body is parsed twice: first as BaseResponse to read rcode, then as a
                        // typed FriendTag list.
                        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);

                        if (baseResponse.rcode == 1) {
                            final BaseListJson baseJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<FriendTag>>() {
                            }.getType());
                            if (baseJson != null) {

                                // Marks a server tag selected only on an exact name match with a
                                // caller tag. With no caller tags, none are marked.
                                if (baseJson.data != null && tagArrays != null) {
                                    for (Object object : baseJson.data) {

                                        FriendTag tag = (FriendTag) object;

                                        for (String str : tagArrays) {
                                            if (str.equals(tag.name)) {
                                                tag.setSelected(true);
                                                break;
                                            }
                                        }

                                    }
                                }

                                if (isFinishing()) {
                                    return;
                                }

                                // Adapter updates are posted to the main thread, and are skipped
                                // if the activity is already finishing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tagAdapter.setList(baseJson.data);
                                    }
                                });
                            }
                        }
                    }

                    // Left empty, so on failure or no network the full tag list stays as it was.
                    @Override
                    public void onFailure(Exception exception) {

                    }

                    @Override
                    public void noNetwork() {

                    }
                });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Copies names in chip order, so ["a","b"] becomes {"a","b"}. An empty selection yields null,
     * not a zero-length array.
     */
    private void completeAction() {

        int size = newFriendTag.size();
        String[] tagStrArray = null;

        if (size != 0) {
            tagStrArray = new String[size];

            for (int k = 0; k < size; k++) {
                tagStrArray[k] = newFriendTag.get(k).name;
            }
        }

        // Saving happens only when editing a specific friend whose tags changed; in every other
        // case the array goes straight back.
        if (friendObj != null) {
            //修改了标签
            if (changed) {
                saveAction(tagStrArray);
            } else {
                backAction(tagStrArray);
            }
        } else {
            backAction(tagStrArray);
        }
    }

    /**
     * For a null array the result Intent carries no Extra_TagArray, so the caller sees an empty
     * selection as a missing extra.
     */
    private void backAction(String[] arrayToBack) {

        if (isForResult) {
            Intent intent = new Intent();
            if (arrayToBack != null) {
                intent.putExtra("Extra_TagArray", arrayToBack);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }


    /**
     * 保存修改
     */
    private void saveAction(final String[] newTagArray) {

        // The guard mirrors completeAction, which calls this only with a non-null friendObj.
        if (friendObj == null) {
            return;
        }

        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("userid", friendObj.userid);

        // No tags are sent as an empty "tag" value. Otherwise the tags go as a JSON object keyed
        // by index strings, e.g. {"a","b"} becomes {"0":"a","1":"b"}.
        if (newTagArray == null || newTagArray.length == 0) {
            params.put("tag", "");
        } else {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < newTagArray.length; i++) {
                try {
                    jsonObject.put(i + "", newTagArray[i]);
                } catch (JSONException e) {

                }
            }
            params.put("tag", jsonObject.toString());
        }


        String server_url = MConfig.TEST_Server
                ? MConfig.test_server_2
                : MConfig.server.replace("server2.php", "server.php");

        // The request type travels in the query string, while userid and tag go as POST
        // parameters.
        MyHttpUtil
                .doPost(server_url +
                                "?type=friends_update_info"
                        , params, new MyHttpUtil.MyHttpCallBack() {

                            @Override
                            public void onResponse(String response) {
                                if (response == null) {
                                    return;
                                }

                                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                                if (baseResponse.rcode == 1) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The screen closes only when rcode is 1; any other
                                            // reply leaves it open with the edits intact.
                                            backAction(newTagArray);
                                        }
                                    });

                                }
                            }

                            // Pairs with showLoading above and is called as long as the activity
                            // is not finishing.
                            @Override
                            public void onComplete() {
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showComplete();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception exception) {

                            }

                            @Override
                            public void noNetwork() {

                            }
                        });
    }

}
