/*
 * Edits the user's tag list, shown as wrapped chips in a RecyclerView whose last item is always a
 * local add-tag entry appended after loading. getUserTag fetches the list from the shop endpoint
 * and adds that entry. Tapping the entry reveals the input panel, and tapping any other tag
 * removes it. Creating a tag inserts it before the entry. Every change calls saveTags, which posts
 * every item except the last, so the add-tag entry must stay last for both insertion and saving.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.social.UserTag;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserTagActivity extends MyActivity implements OnItemClickListener {
    /**
     * Holds the tags plus the trailing add-tag entry once getUserTag has replied; it stays empty
     * until then.
     */
    EditUserTagAdapter adapter;
    @BindView(R.id.layout_add)
    View layout_add;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.edit_tag)
    EditText edit_tag;

    @OnClick({R.id.btn_exit, R.id.btn_create})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_create) {
            // The raw text is passed; createTag trims only for its validity check.
            createTag(edit_tag.getText().toString());

        } else if (id == R.id.btn_exit) {
            // Cancelling hides the panel and clears the text, so the next time it opens it starts
            // empty.
            layout_add.setVisibility(View.INVISIBLE);
            edit_tag.setText("");
        }
    }

    @Override
    public void onRightClick(View v) {
        // The title bar's right button also saves the current list once it has loaded.
        if (adapter.getData().isEmpty()) {
            return;
        }
        saveTags();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_tag;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();

        adapter = new EditUserTagAdapter();

        // Transparent decorations act only as spacing, 9 dp on one axis and 10 dp on the other,
        // between chips.
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createHorizontal(getActivity(), Color.TRANSPARENT, MyUtils.dpToPx(getActivity(), 9)));
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(getActivity(), Color.TRANSPARENT, MyUtils.dpToPx(getActivity(), 10)));

        // FlexboxLayoutManager wraps chips onto new lines instead of a single scrolling row.
        FlexboxLayoutManager lm = new FlexboxLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

    }


    @Override
    protected void initData() {
        layout_add.setVisibility(View.INVISIBLE);
        getUserTag();
    }

    private void createTag(String tag) {
        // Whitespace-only input is rejected, but the stored tag keeps the untrimmed text, so "
        // green " is saved with its spaces.
        if (!MyUtils.isValidString(tag.trim())) {
            ToastUtils.showShort("请输入标签");
            return;
        }
        hideSoftKeyboard();

        UserTag userTag = new UserTag(tag);

        // the last item is the "add tag" entry, so new tags go in front of it
        adapter.addData(adapter.getData().size() - 1, userTag);
        layout_add.setVisibility(View.INVISIBLE);
        edit_tag.setText("");

        saveTags();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Reads from the field adapter rather than the listener's parameter.
        UserTag userTag = this.adapter.getItem(position);

        // The add-tag entry opens the input panel and is never removed or saved.
        if (userTag.addTag) {
            layout_add.setVisibility(View.VISIBLE);
        } else {
            this.adapter.remove(userTag);
            saveTags();
        }
    }


    private void getUserTag() {
        // Derives the shop endpoint from the server URL: a base ending in server.php or
        // server2.php ends in shop.php instead. The first replace leaves server2.php untouched,
        // because server.php is not a substring of it.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> param = new HashMap<>();
        param.put("type", "get_user_tags");

        MyHttpUtil.doGet(url, param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                // A null reply, an unparsable body or a missing data list leaves the list empty;
                // noNetwork and onFailure are silent too.
                if (content != null) {
                    BaseListJson<UserTag> result = GsonUtils.fromJson(content, new TypeToken<BaseListJson<UserTag>>() {
                    }.getType());
                    if (result != null && result.data != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The add-tag entry is appended on the UI thread just before
                                // setList, so it is always the last item.
                                UserTag tag = new UserTag("添加标签");
                                tag.addTag = true;
                                result.data.add(tag);
                                adapter.setList(result.data);
                            }
                        });
                    }
                }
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
     * 标签
     **/
    private void saveTags() {
        showLoading();

        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        JSONObject jsonObject = new JSONObject();
        // Stops at size minus one to leave out the trailing add-tag entry; tags A and B give
        // {"0":"A","1":"B"}.
        for (int i = 0; i < (adapter.getData().size() - 1); i++) {
            try {
                jsonObject.put(i + "", adapter.getData().get(i).name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> pValues = new HashMap<>();
        // The whole list goes as one form value, replacing the saved set, while the request type
        // travels in the query string.
        pValues.put("tags", jsonObject.toString());

        MyHttpUtil.doPost(url + "?type=save_user_tags", pValues, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                // rCode stays 0 for a null reply, unparsable JSON or a missing rcode, so only an
                // explicit rcode of 1 avoids the save-failed toast.
                int rCode = 0;
                if (content != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(content);
                        rCode = jsonObj.optInt("rcode");

                    } catch (JSONException e) {
                    }
                }
                if (rCode != 1) {
                    ToastUtils.showShort(R.string.save_failed);
                }
            }

            @Override
            public void onComplete() {
                // Hides the loading indicator on the UI thread after the reply has been handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort(R.string.save_failed);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort(R.string.save_failed);
            }
        });
    }
}
