/*
 * Lets the user view and edit their nickname, gender and birthday. initView fills three TextViews
 * from MySharedPreferences, and tapping a row opens an EditNameDialog, an OptionPicker or a
 * DatePicker. The picked value goes to updateUserInfo, which POSTs it to MConfig.server. Only when
 * the reply has rcode 1 does it save the value back to preferences and refresh the matching
 * TextView on the UI thread. A new nickname first passes through checkNickname, a GET whose reply
 * must report is_usable 1 before the save request is sent.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.customViews.EditNameDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息 activity
 *
 */
public class UpdateVipInfoActivity extends MyActivity {

	@BindView(R.id.tv_birth)
	TextView tv_birth;
	@BindView(R.id.tv_gender)
	TextView tv_gender;
	@BindView(R.id.tv_name)
	TextView tv_name;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_update_vipinfo;
	}

	@Override
	protected void initData() {

	}

	/**
	 * The name row seeds the dialog with the stored name from preferences, not with the text
	 * currently shown in tv_name.
	 */
	@OnClick({ R.id.btn_finish, R.id.layout_name, R.id.layout_gender, R.id.layout_birth })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		case R.id.layout_name:
			showEditNameDialog(MySharedPreferences.getInstance(getActivity()).getuserName());
			break;
		case R.id.layout_gender:
			selectGender();
			break;
		case R.id.layout_birth:
			selectDate();
			break;
		}
	}

	@Override
	protected void initView() {
		setStatusBarWhite();

		tv_name.setText(MySharedPreferences.getInstance(this).getuserName());
		// Gender is stored as a string code: "0" shows male and any other value, including an
		// empty one, shows female.
		if (MySharedPreferences.getInstance(this).getGender().equals("0")) {// 0-男、1-女
			tv_gender.setText(getString(R.string.gender_male));
		} else {
			tv_gender.setText(getString(R.string.gender_female));
		}
		tv_birth.setText(MySharedPreferences.getInstance(this).getBirthday());
	}

	/**
	 * Holds the one name dialog this screen opens; it is closed from here once the server accepts
	 * the new nickname.
	 */
	EditNameDialog editNameDialog;

	private void showEditNameDialog(String oldName) {
		// Closing any earlier dialog first keeps repeated taps from stacking dialogs.
		dismissEditNameDialog();
		editNameDialog = new EditNameDialog(getActivity(), oldName);
		editNameDialog.setOnNameChangedListener(new EditNameDialog.OnNameChangedListener() {
			@Override
			public void onChanged(String newName) {
				updateUserNickname(newName);
			}
		});
		editNameDialog.show();
	}

	private void dismissEditNameDialog() {
		if (editNameDialog != null && editNameDialog.isShowing()) {
			editNameDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the field is always null after this
		// call.
		editNameDialog = null;
	}

	private void selectGender() {
		// 0-男、1-女//当前用户
		OptionPicker picker = new OptionPicker(this,
				new String[] { getString(R.string.gender_male), getString(R.string.gender_female) });
		picker.setDividerRatio(0);
		String user_gender = MySharedPreferences.getInstance(getActivity()).getGender();
		// The stored code doubles as the picker index: "0" selects male (index 0) and "1" female
		// (index 1), while an empty or non-numeric value falls back to index 0.
		int gender = 0;
		if (MyUtils.isValidString(user_gender) && TextUtils.isDigitsOnly(user_gender)) {
			gender = Integer.valueOf(MySharedPreferences.getInstance(getActivity()).getGender());
		}
		picker.setSelectedIndex(gender);
		picker.setCycleDisable(true);
		picker.setTextSize(16);
		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
			@Override
			public void onOptionPicked(int index, String item) {
				LogUtils.e("index=" + index + ", item=" + item);

				// The index itself is sent as the sex value, so the option order male, female must
				// stay aligned with the 0/1 codes.
				updateUserGender(index);
			}
		});

		picker.show();
	}

	public void selectDate() {
		String user_birthday = MySharedPreferences.getInstance(getActivity()).getBirthday();// 2017-07-12
		int selectedYear = 1991;
		int selectedMonth = 1;
		int selectedDay = 1;
		// A stored birthday such as "2017-07-12" becomes year 2017, month 7, day 12; anything not
		// split into three all-digit parts keeps the default 1991, 1, 1.
		if (MyUtils.isValidString(user_birthday) && user_birthday.contains("-")) {
			String[] arr = user_birthday.split("-");
			if (arr != null && arr.length == 3 && TextUtils.isDigitsOnly(arr[0]) && TextUtils.isDigitsOnly(arr[1])
					&& TextUtils.isDigitsOnly(arr[2])) {
				selectedYear = Integer.valueOf(arr[0]);
				selectedMonth = Integer.valueOf(arr[1]);
				selectedDay = Integer.valueOf(arr[2]);
			}
		}

		DatePicker picker = new DatePicker(this);
		picker.setLabel(getString(R.string.year), getString(R.string.month), getString(R.string.day));
		picker.setCanceledOnTouchOutside(true);
		picker.setUseWeight(true);
		picker.setTextSize(16);

		// 配置选择时间

		Date date = new Date(System.currentTimeMillis());

		// Only the first three dash-separated fields (year, month, day) are read, so today becomes
		// the latest selectable date and the time fields are ignored.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String time = sdf.format(date);// 参数date为Date类型
		String str[] = time.split("-");

		String endYear = str[0];
		String endMonth = str[1];
		String endDay = str[2];
		picker.setRangeEnd(Integer.valueOf(endYear), Integer.valueOf(endMonth), Integer.valueOf(endDay));// 今天
		picker.setRangeStart(1900, 1, 1);
		picker.setSelectedItem(selectedYear, selectedMonth, selectedDay);
		picker.setResetWhileWheel(false);
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				LogUtils.e("onDatePicked：" + year + "-" + month + "-" + day);

				// 提交给服务器保存
				updateUserBirthday(year + "-" + month + "-" + day);
			}
		});
		picker.show();
	}

	private void updateUserGender(int gender) {
		// Appending "" turns the index into the string code "0" or "1".
		updateUserInfo("sex", gender + "");// 0-男、1-女
	}

	private void updateUserBirthday(String yyyyMMdd) {
		updateUserInfo("birthday", yyyyMMdd);
	}

	private void updateUserNickname(final String nickname) {

		// The nickname is not saved directly; it must first pass the server-side usability check.
		checkNickname(nickname);

	}

	private void checkNickname(final String nickname) {

		showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

		String type = "nickname_check_require";

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("app_version", MyUtils.getAppVersionName(UpdateVipInfoActivity.this));
		params.put("nickname", nickname);

		// The check goes to test_server_2 when MConfig.TEST_Server is set, otherwise to
		// MConfig.server with "server2.php" replaced by "server.php", an endpoint different from
		// the one updateUserInfo posts to.
		String url = MConfig.TEST_Server ? MConfig.test_server_2
				: MConfig.server.replace("server2.php", "server.php");

		MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(String response) {
				// Every branch routes its dialog and view work through runOnUiThread, so those
				// calls happen on the main thread whatever thread the callback runs on.
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int rcode = jsonObject.optInt("rcode");
						// Only rcode 1 together with json.is_usable 1 goes on to save; in that
						// path the progress dialog is left up and updateUserInfo shows its own.
						if (rcode == 1) {
							JSONObject jsonObject2 = jsonObject.optJSONObject("json");
							if (jsonObject2.optInt("is_usable") == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateUserInfo("nickname", nickname);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										// The name dialog stays open after a rejection, so the
										// user can enter another name.
										new MyToastDialog(getActivity())
												.show(getString(R.string.nickname_not_usable));
									}
								});
							}
						} else {
							// Any other rcode just hides the progress dialog, with no message to
							// the user.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
								}
							});
						}

					} catch (final JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				}

			}

			@Override
			public void noNetwork() {
				// A missing network or a failed request only hides the progress dialog; the user
				// sees no message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}
		});
	}

	private void updateUserInfo(final String key, final String value) {
		showProgressDialog("", MConfig.DIALOG_DELAT_VISABLE_DURATION);
		Map<String, String> map = new HashMap<>();
		// The key serves both as the step query value and as the form field name; for example, key
		// "sex" with value "1" posts sex=1 to "?type=saveuser&step=sex&app_version=…".
		String typeArr = "?type=saveuser&step=" + key;
		// A key other than these three would post an empty map.
		switch (key) {
		case "nickname":
			map.put("nickname", value);
			break;
		case "sex":
			map.put("sex", value);
			break;
		case "birthday":
			map.put("birthday", value);
			break;
		}

		typeArr += ("&app_version=" + MyUtils.getAppVersionName(UpdateVipInfoActivity.this));

		ViseLog.e(map);
		MyHttpUtil.doPost(MConfig.server + typeArr, map, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(String response) {
				LogUtils.e("更新用户信息 回复:" + response);
				if (MyUtils.isValidString(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The default of 0 makes a reply without rcode count as a failure.
						if (jsonObject.optInt("rcode", 0) == Integer.valueOf(1)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();

									// Preferences and views change only after the server accepts
									// the value, so local state never runs ahead of the server.
									if (key.equals("nickname")) {
										dismissEditNameDialog();
										MySharedPreferences.getInstance(getActivity()).saveuserName(value);// 保存
										tv_name.setText(value);
									} else if (key.equals("sex")) {
										MySharedPreferences.getInstance(getActivity()).saveGender(value);
										// Mirrors initView: "0" shows male and anything else shows
										// female.
										if (value.equals("0") /* 男 */) {
											tv_gender.setText(R.string.gender_male);
										} else {
											tv_gender.setText(R.string.gender_female);
										}
									} else if (key.equals("birthday")) {
										MySharedPreferences.getInstance(getActivity()).saveBirthday(value);
										tv_birth.setText(value);
									}
								}
							});

							// 收到主服务器的回复。

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
								}
							});
						}
					} catch (final JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
				}

			}

			@Override
			public void noNetwork() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}
		});
	}
}
