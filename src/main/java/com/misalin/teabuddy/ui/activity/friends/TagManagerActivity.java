/*
 * Shows the user's friend tags from the server in a vertical list with swipe-to-delete rows.
 * Tapping a row opens FriendTagActivity with that FriendTag to edit it, and the right title button
 * opens it with no extra. getTags runs on every onResume, so changes made in the other screen
 * appear on return. deleteTag posts the tag id and, on success, removes the matching row by id.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendTag;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.adapter.TagManagerAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class TagManagerActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener {

  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  TagManagerAdapter tagManagerAdapter;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_tag_manager;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Also covers the first display, since initData loads nothing.
    getTags();
  }

  @Override
  protected void initView() {
    setStatusBarTransparent();
    tagManagerAdapter = new TagManagerAdapter();
    tagManagerAdapter.setOnItemClickListener(this);
    tagManagerAdapter.setOnItemChildClickListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(tagManagerAdapter);
    tagManagerAdapter.setRecyclerView(recyclerView);
  }

  @Override
  protected void initData() {

  }

  @Override
  public void onClick(View view) {

  }

  @Override
  public void onRightClick(View view) {
    // Started without an Extra_FriendTag, unlike onItemClick.
    startActivity(FriendTagActivity.class);
  }

  @Override
  public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
    //修改
    FriendTag tag = tagManagerAdapter.getItem(position);
    Intent intent = new Intent(this, FriendTagActivity.class);
    intent.putExtra("Extra_FriendTag", tag);
    startActivity(intent);
  }

  /**
   * A tap on a row's layout_item child is routed to onItemClick, so the row content opens the
   * editor just like a plain item click.
   */
  @Override
  public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {

    switch (view.getId()) {
      case R.id.btn_delete:
        deleteTag(position);
        break;
      case R.id.layout_item:
        onItemClick(tagManagerAdapter, view, position);
        break;
    }
  }

  /**
   * 获取标签List
   */
  private void getTags() {

    Map<String, String> params = new HashMap<>();
    params.put("type", "friends_get_tag_list");

    // Same server choice as elsewhere: test_server_2 in test mode, otherwise MConfig.server with
    // "server2.php" replaced by "server.php".
    String server_url = MConfig.TEST_Server
        ? MConfig.test_server_2
        : MConfig.server.replace("server2.php", "server.php");

    MyHttpUtil.MyHttpCallBack callBack = new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(final String response) {
        if (response == null) {
          return;
        }
        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);

        if (baseResponse.rcode == 1) {
          // Parsed a second time as a typed FriendTag list once rcode is 1.
          final BaseListJson baseJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<FriendTag>>() {
          }.getType());
          if (baseJson != null) {
            if (isFinishing()) {
              return;
            }

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Replaces the whole list, posted to the main thread unless the activity is
                // finishing.
                tagManagerAdapter.setList(baseJson.data);
              }
            });
          }
        }
      }

      @Override
      public void onFailure(Exception exception) {

      }

      @Override
      public void noNetwork() {

      }
    };

    MyHttpUtil.doGet(server_url, params, callBack);
  }

  /**
   * 把标签从列表中删除
   */
  private void deleteTag(final int position) {

    // The tag id is taken at tap time. On success the row is found again by id rather than by
    // position, since an onResume reload may reorder the list while the request is pending. For
    // example, a tag tapped at position 3 that is now at 2 is still found; if it is gone, nothing
    // is removed.
    showLoading();

    Map<String, String> params = new HashMap<>();
    final String tagId = tagManagerAdapter.getItem(position).id;
    params.put("id", tagId);

    String server_url = MConfig.TEST_Server
        ? MConfig.test_server_2
        : MConfig.server.replace("server2.php", "server.php");

    MyHttpUtil
        .doPost(server_url +
                "?type=friends_del_tag"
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
                      int current = -1;
                      for (int i = 0; i < tagManagerAdapter.getData().size(); i++) {
                        if (tagId.equals(tagManagerAdapter.getData().get(i).id)) {
                          current = i;
                          break;
                        }
                      }
                      if (current < 0) {
                        return;
                      }
                      // Closes the row's swiped-open menu immediately before the row is removed.
                      SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)
                          tagManagerAdapter.getViewByPosition(current, R.id.swipe_layout);
                      if (swipeMenuLayout != null) {
                        swipeMenuLayout.quickClose();
                      }
                      tagManagerAdapter.removeAt(current);
                    }
                  });

                }
              }

              // Ends the loading state from showLoading whatever the outcome, unless finishing.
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
