/*
 * Lets the user edit a friend's remark and tags, then hands them back to the caller or saves the
 * remark on the server. initView takes a starting remark and tags from the intent; when a
 * FriendObj is passed, initData also fetches the current remark and tags with a GET. The tag row
 * opens SetTagActivity and stores the tags it returns. On confirm, completeAction either returns
 * at once or, for a known friend whose remark changed, posts the new remark and returns only after
 * the server reports success. oldRemark and tagArray are shared by all these steps, and each newer
 * source overwrites them.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkTagActivity extends MyActivity {
	@BindView(R.id.edit_remark)
	EditText edit_remark;

	/**
	 * When true, backAction returns the remark and tags to the caller with RESULT_OK; otherwise it
	 * only closes the screen.
	 */
	boolean isForResult;
	/**
	 * Last known remark, taken from the intent, then the friend, then the server; completeAction
	 * compares the input against it to decide whether to save.
	 */
	String oldRemark;
	FriendObj friendObj;
	String[] tagArray;

	@Override
	protected void initView() {
		setStatusBarTransparent();
		this.setLeftTitle(null);
		isForResult = getIntent().getBooleanExtra("Extra_isForResult", false);
		String remark = getIntent().getStringExtra("Extra_Remark");
		//如果getExtra直接传递了
		if (remark != null)
		{
			oldRemark = remark;
		}
		friendObj =(FriendObj) getIntent().getSerializableExtra("Extra_FriendObj");
		if (friendObj != null)
		{
			// A passed friend wins over "Extra_Remark", even when its remarks field is null.
			oldRemark = friendObj.remarks;
		}
		edit_remark.setText(oldRemark);
		tagArray = getIntent().getStringArrayExtra("Extra_TagArray") ;
	}

	@Override
	public void onLeftClick(View view)
	{
		// Closes without saving or setting a result.
		super.finish();
	}

	@Override
	public void onRightClick(View v) {
		completeAction();
	}

	@Override
	protected void initData() {
		if (friendObj != null) {
			//如果是添加新好友  就没有必要访问服务器
			getTagAndRemark();
		}
	}

	private void getTagAndRemark() {
		if (friendObj == null) {
			return;
		}
		showLoading();
		Map<String, String> map = new HashMap<>();
		map.put("type", "friends_get_tag");
		map.put("userid", friendObj.userid);
		String url = null;
		// Both requests pick the host the same way: the test server, or the live server URL with
		// "server2.php" swapped for "server.php".
		if (MConfig.TEST_Server) {
			url = MConfig.test_server_2;
		} else {
			url = MConfig.server.replace("server2.php", "server.php");
		}
		MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(String responseStr) {
				if (responseStr == null){
					return;
				}
				BaseResponse res = GsonUtils.fromJson(responseStr, BaseResponse.class);
				// Only rcode 1 is read; any other code, or a JSON parse error, leaves oldRemark
				// and tagArray unchanged.
				if (res.rcode == 1) {
					try {
						JSONObject jsonObj = new JSONObject(responseStr);
						JSONObject info = jsonObj.optJSONObject("info");
						if (info != null) {
							String remark =  info.optString("remarks");
							if (!TextUtils.isEmpty(remark)) {
								oldRemark = remark;
							}
							// "data" is read from the top level of the response, not from inside
							// "info", and only when "info" exists.
							JSONArray array  = jsonObj.optJSONArray("data");
							if (array != null &&array.length() > 0  ) {
								int length = array.length();
								List<String> tagList = new ArrayList<>();
								for(int i=0;i<length;i++) {
									JSONObject obj = array.optJSONObject(i);
									String title =  obj.optString("title");
									// Empty titles are dropped; for example, titles "green", ""
									// and "oolong" give a tag array of two.
									if (!TextUtils.isEmpty(title)) {
										tagList.add(title);
									}
								}
								// A response with no usable titles keeps the tags that came with
								// the intent.
								if (!tagList.isEmpty()){
									int size = tagList.size();
									tagArray = new String[size];
									for (int i=0;i<size;i++){
										tagArray[i] = tagList.get(i);
									}
								}
							}
							if (isFinishing()) {
								return;
							}
							// Puts the remark into the field on the UI thread; an empty server
							// remark leaves the earlier value in place.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									edit_remark.setText(oldRemark);
								}
							});
						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onFailure(Exception exception) {

			}

			@Override
			public void noNetwork() {

			}

			@Override
			public void onComplete() {
				// Hides the loading view whatever the outcome, unless the screen is already
				// closing.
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
		});

	}
	private void completeAction() {
		String remark = edit_remark.getText().toString();
		// An emptied field falls back to oldRemark; with oldRemark "Tom" and an empty field the
		// remark is "Tom", which equals oldRemark, so nothing is sent.
		if (TextUtils.isEmpty(remark)) {
			remark = oldRemark;
		}
		//如果是新添加好友
		if (friendObj == null) {
			backAction(remark);
			return;
		}
		//如果是修改旧的备注
		if (remark != null) {
			if (!remark.equals(oldRemark)) {
				saveRemark(remark);
				return;
			}
		}
		backAction(remark);
	}
	private void backAction(String remark) {
		if (isForResult) {
			Intent intent = new Intent();
			// Each extra is added only when non-null, so the caller must handle a missing remark
			// or tag array.
			if (remark != null) {
				intent.putExtra("Extra_Remark", remark);
			}
			if (tagArray != null) {
				intent.putExtra("Extra_TagArray", tagArray);
			}
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}
	private void saveRemark(String inputRemark) {
		if ( friendObj  == null ){
			return;
		}
		showLoading();
		Map<String,String> map = new HashMap<>();
		map.put("userid",friendObj.userid);
		map.put("remarks",inputRemark);
		String url = null;
		if (MConfig.TEST_Server) {
			url = MConfig.test_server_2;
		} else {
			url = MConfig.server.replace("server2.php", "server.php");
		}
		// The update type goes in the query string, while userid and remarks go in the POST body.
		url=url+"?type=friends_update_info";
		MyHttpUtil.doPost(url, map, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(String responseStr) {
				if (responseStr == null){
					return;
				}
				BaseResponse res = GsonUtils.fromJson(responseStr, BaseResponse.class);
				// Only a success code closes the screen; any other reply leaves it open with the
				// input kept.
				if (res.rcode == 1) {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							backAction(inputRemark);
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
		});
	}
	@Override
	@OnClick({R.id.layout_tag})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_tag:
				Intent intent = new Intent(getActivity(), SetTagActivity.class);
				if (tagArray !=  null)
				{
					intent.putExtra("Extra_TagArray",tagArray);
				}
				if ( friendObj  != null )
				{
					intent.putExtra("Extra_FriendObj",friendObj);
				}
				// Asks SetTagActivity for a result, which comes back through the callback below.
				intent.putExtra("Extra_isForResult",true);
				this.startActivityForResult(intent, new BaseActivity.ActivityCallback() {
					@Override
					public void onActivityResult(int resultCode, Intent returnData) {
						if (resultCode == Activity.RESULT_OK) {
							if (returnData != null) {
								// Replaces the tags outright; a result without the extra sets
								// tagArray to null.
								tagArray = returnData.getStringArrayExtra("Extra_TagArray") ;
								ViseLog.e(tagArray);
							}
						}
					}

				});
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mark_tag;
	}
}
