/*
 * Shows one user's social profile, which is loaded by the id passed in the launching intent, and
 * lets the viewer follow or unfollow that user, edit a remark name, and open related screens.
 * initView hides the profile parts first. initData then starts an HTTP GET, and on success
 * updateUI fills the views on the UI thread and stores the parsed SocialUserDetail in the
 * socialUserDetail field. The click handler, the follow and unfollow actions and updateRemark all
 * read that shared object, and some of them change it, so most actions do nothing until the
 * request has finished. Follow changes go through helper classes and are then posted on EventBus
 * as FollowStatusChangedEvent.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.object.social.SocialUserDetail;
import com.misalin.teabuddy.ui.activity.friends.FriendsCommentHistoryActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendsDrinkHistoryActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.customViews.EditNameDialog;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;
import com.xiaogetun.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;

public class SocialUserActivity extends MyActivity {

    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.image_grade)
    ImageView image_grade;
    @BindView(R.id.tv_from)
    TextView tv_from;

    @BindView(R.id.tv_signature)
    TextView tv_signature;
    @BindView(R.id.tv_follower_num)
    TextView tv_follower_num;
    @BindView(R.id.tv_interest_num)
    TextView tv_interest_num;

    @BindView(R.id.tv_art_grade)
    TextView tv_art_grade;

    @BindView(R.id.tv_cups_today)
    TextView tv_cups_today;
    @BindView(R.id.tv_cups_week)
    TextView tv_cups_week;
    @BindView(R.id.tv_cups_total)
    TextView tv_cups_total;

    @BindView(R.id.layout_drinking_tea)
    View layout_drinking_tea;
    @BindView(R.id.layout_common_tea)
    View layout_common_tea;

    @BindView(R.id.layout_level)
    View layout_level;
    @BindView(R.id.layout_nickname2)
    View layout_nickname2;
    @BindView(R.id.layout_text)
    View layout_text;

    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tv_nickname2)
    TextView tv_nickname2;

    @BindView(R.id.btn_status)
    TextView btn_status;

    @BindView(R.id.layout_brew_history)
    View layout_brew_history;

    @BindView(R.id.tv_drinking_pf)
    TextView tv_drinking_pf;
    @BindView(R.id.tv_common_pf)
    TextView tv_common_pf;
    @BindView(R.id.tv_drinking_tea)
    TextView tv_drinking_tea;
    @BindView(R.id.tv_common_tea)
    TextView tv_common_tea;
    @BindView(R.id.tv_vip_level)
    TextView tv_vip_level;
    /**
     * Holds at most one remark dialog. dismissEditNameDialog closes it before a new one is created
     * and again after the server accepts a new remark.
     */
    EditNameDialog editNameDialog;
    /**
     * Stays null until the profile response reaches updateUI. The status, history, comment,
     * follower, interest, permission and edit cases check it first, so those taps do nothing
     * before loading.
     */
    SocialUserDetail socialUserDetail;
    /**
     * Set in updateUI from is_myself == 1. It lets the viewer open their own drink history
     * whatever the permission flag says.
     */
    boolean isSelf;

    /**
     * Routes taps on the bound views by view id. Every case except the permission one passes
     * socialUserDetail to the next screen under the key Extra_FriendDetail.
     */
    @OnClick({2131296961, 2131297080, 2131297097, 2131296551, 2131297027, 2131297036, 2131297134, 2131297847,
            2131297846, 2131297896, 2131297894, 2131297062})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_status:
                if (socialUserDetail != null) {
                    statusClickAction(socialUserDetail);
                }
                break;
            case R.id.layout_brew_history:
                if (socialUserDetail != null) {
                    // The drink history opens only when this user allows it to the viewer
                    // (to_me_is_allow_drink_log == 1) or when the profile is the viewer's own.
                    // Otherwise a one-button notice is shown and nothing is launched.
                    if (socialUserDetail.to_me_is_allow_drink_log == 1 || isSelf) {
                        Intent intent = new Intent(getActivity(), FriendsDrinkHistoryActivity.class);
                        intent.putExtra("Extra_FriendDetail", socialUserDetail);
                        startActivity(intent);
                    } else {
                        showOneButtonDialog("您的好友没有打开此功能", getString(R.string.warning_sure_2));
                    }
                }
                break;
            case R.id.layout_comment_history:
                if (socialUserDetail != null) {
                    Intent intent = new Intent(getActivity(), FriendsCommentHistoryActivity.class);
                    intent.putExtra("Extra_FriendDetail", socialUserDetail);
                    startActivity(intent);
                }
                break;
            case R.id.layout_follower:
                if (socialUserDetail != null) {
                    Intent intent = new Intent(getActivity(), FollowerListActivity.class);
                    intent.putExtra("Extra_FriendDetail", socialUserDetail);
                    startActivity(intent);
                }
                break;
            case R.id.layout_intrest:
                if (socialUserDetail != null) {
                    Intent intent = new Intent(getActivity(), InterestListActivity.class);
                    intent.putExtra("Extra_FriendDetail", socialUserDetail);
                    startActivity(intent);
                }
                break;
            case R.id.layout_permission:
                if (socialUserDetail == null) break;
                Intent intent = new Intent(getActivity(), SocialPermissionActivity.class);
                intent.putExtra("Extra_FriendDetail", socialUserDetail);
                // The permission screen reports back through a callback. Only a RESULT_OK result
                // with data writes the two returned booleans into is_allow_drink_log and
                // is_push_drink_status as 1 or 0. These are separate fields from
                // to_me_is_allow_drink_log, which the history check above reads.
                startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            boolean history = data.getBooleanExtra("Extra_Friend_Permission_History", false);
                            boolean push = data.getBooleanExtra("Extra_Friend_Permission_Push", false);
                            socialUserDetail.is_allow_drink_log = history ? 1 : 0;
                            socialUserDetail.is_push_drink_status = push ? 1 : 0;
                        }
                    }
                });
                break;
            case R.id.layout_edit:
                if (socialUserDetail != null) {
                    showEditRemarkDialog(socialUserDetail.remarks);
                }
                break;
            case R.id.tv_drinking_pf:
                // The two brew-method labels open ShareTeaInfoActivity only when
                // MyUtils.isValidString accepts the stored id. Otherwise the tap is ignored.
                if (MyUtils.isValidString(socialUserDetail.drinking_pf_id)) {
                    Intent intent_pf = new Intent(getActivity(), ShareTeaInfoActivity.class);
                    intent_pf.putExtra(ShareTeaInfoActivity.Extra_PaofaId, socialUserDetail.drinking_pf_id);
                    startActivity(intent_pf);
                }
                break;
            case R.id.tv_common_pf:
                if (MyUtils.isValidString(socialUserDetail.often_pf_id)) {
                    Intent intent_pf = new Intent(getActivity(), ShareTeaInfoActivity.class);
                    intent_pf.putExtra(ShareTeaInfoActivity.Extra_PaofaId, socialUserDetail.often_pf_id);
                    startActivity(intent_pf);
                }
                break;
            case R.id.tv_drinking_tea:
                // The two tea labels open TealeafDetailActivity with the tea id and the fromAPP
                // flag set to true. They also apply a custom enter/exit animation pair right after
                // startActivity.
                if (MyUtils.isValidString(socialUserDetail.drinking_cz_id)) {
                    Intent intent_cz = new Intent(getActivity(), TealeafDetailActivity.class);
                    intent_cz.putExtra(TealeafDetailActivity.EXTRA_cz_id, socialUserDetail.drinking_cz_id);
                    intent_cz.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent_cz);
                    overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                }
                break;
            case R.id.tv_common_tea:
                if (MyUtils.isValidString(socialUserDetail.often_cz_id)) {
                    Intent intent_cz = new Intent(getActivity(), TealeafDetailActivity.class);
                    intent_cz.putExtra(TealeafDetailActivity.EXTRA_cz_id, socialUserDetail.often_cz_id);
                    intent_cz.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent_cz);
                    overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social_userinfo;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        image_grade.setVisibility(View.INVISIBLE);
        layout_drinking_tea.setVisibility(View.GONE);
        layout_common_tea.setVisibility(View.GONE);
        tv_art_grade.setVisibility(View.INVISIBLE);
        tv_nickname.setVisibility(View.INVISIBLE);
        tv_signature.setVisibility(View.INVISIBLE);
        tv_from.setVisibility(View.INVISIBLE);
        layout_brew_history.setVisibility(View.GONE);
        // Posting to layout_text delays the measurement until after layout, when getWidth is no
        // longer 0. The nickname cap is the container width minus 35dp: a 300px container on a
        // density-2 screen gives 300 - 70 = 230px.
        layout_text.post(new Runnable() {
            @Override
            public void run() {
                tv_nickname.setMaxWidth(layout_text.getWidth() - AutoSizeUtils.dp2px(getActivity(), 35));
            }
        });

    }

    @Override
    protected void initData() {

        // If the extra is missing or not a valid string, getUserDetail returns before sending
        // anything, and the views stay as initView left them.
        String userId = getIntent().getStringExtra("Extra_FriendID");

        getUserDetail(userId);

    }

    /**
     * Runs on the UI thread. It stores info before touching any view, so the click handlers see
     * the new data at once.
     */
    private void updateUI(SocialUserDetail info) {

        socialUserDetail = info;

        updateNicknameUI(info.nickname, info.remarks);

        RequestOptions options = RequestOptions.circleCropTransform();
        Glide.with(this).load(info.headimgurl).apply(options).into(iv_head);

        isSelf = (info.is_myself == 1);
        // On the viewer's own profile, the permission row, the source text, the right title-bar
        // icon and the follow button are hidden.
        if (isSelf) {
            layout_brew_history.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_permission).setVisibility(View.GONE);
            tv_from.setVisibility(View.GONE);
            setRightIcon(null);
            btn_status.setVisibility(View.INVISIBLE);
        }

        //设置等级
        String grade = info.art_grade == null ? "" : info.art_grade;
        if (grade.equals("0")) {
            layout_level.setVisibility(View.GONE);
            image_grade.setVisibility(View.GONE);
            tv_art_grade.setText(getString(R.string.art_grade_0));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (grade.equals("1")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_1);

            tv_art_grade.setText(getString(R.string.art_grade_1));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (grade.equals("2")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_2);
            tv_art_grade.setText(getString(R.string.art_grade_2));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (grade.equals("3")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_3);

            tv_art_grade.setText(getString(R.string.art_grade_3));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (grade.equals("4")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_4);

            tv_art_grade.setText(getString(R.string.art_grade_4));
            tv_art_grade.setVisibility(View.VISIBLE);
        }

        // The history row is shown for every loaded profile. Whether it actually opens is decided
        // on click by the permission flag and isSelf.
        layout_brew_history.setVisibility(View.VISIBLE);

        //个性签名
        if (!TextUtils.isEmpty(info.introduce)) {
            // The signature is wrapped in quotation marks. It stays hidden when introduce is null
            // or empty.
            tv_signature.setText("“" + info.introduce + "”");
            tv_signature.setVisibility(View.VISIBLE);
        }

        // Each cup count falls back to "0" when the field is null or empty, so the counters never
        // show blank.
        if (!TextUtils.isEmpty(info.today_total)) {
            tv_cups_today.setText(info.today_total);
        } else {
            tv_cups_today.setText("0");
        }

        if (!TextUtils.isEmpty(info.week_total)) {
            tv_cups_week.setText(info.week_total);
        } else {
            tv_cups_week.setText("0");
        }

        if (!TextUtils.isEmpty(info.total)) {
            tv_cups_total.setText(info.total);
        } else {
            tv_cups_total.setText("0");
        }

        // A tea row becomes visible only when it has a tea name. The brew-method names below only
        // fill in their text and never change visibility.
        if (!TextUtils.isEmpty(info.drinking_cz_name)) {
            tv_drinking_tea.setText(info.drinking_cz_name);
            layout_drinking_tea.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(info.drinking_pf_name)) {
            tv_drinking_pf.setText(info.drinking_pf_name);
        }

        if (!TextUtils.isEmpty(info.often_cz_name)) {
            tv_common_tea.setText(info.often_cz_name);
            layout_common_tea.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(info.often_pf_name)) {
            tv_common_pf.setText(info.often_pf_name);
        }
        long drinkTime = MyUtils.formatTimeToLong(info.last_drink_time);
        long now = System.currentTimeMillis();
        ViseLog.e("---- drinktime:" + drinkTime + "  now:" + now);
        long time = now - drinkTime;
        if (time < 5 * 60 * 1000) {//5分钟
            int today = Integer.valueOf(tv_cups_today.getText().toString());
        }

        // follow_number goes to the interest counter and fans_number to the follower counter. Both
        // are passed straight to setText.
        tv_interest_num.setText(info.follow_number);
        tv_follower_num.setText(info.fans_number);

        updateFollowStatus(info);

    }

    /**
     * Maps followStatus onto the button. Statuses 0 and 1, the ones where tapping will follow, get
     * the filled background with white text. Statuses 2 and 3, where tapping asks to unfollow, get
     * the grey background with green text. Any other value leaves the button as it was.
     */
    private void updateFollowStatus(SocialUserDetail socialUser) {
        if (socialUser.followStatus == 2) {
            btn_status.setText("已关注");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_gray);
            btn_status.setTextColor(getResources().getColor(R.color.green_friend));
        } else if (socialUser.followStatus == 1) {
            btn_status.setText("回关");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_947755);
            btn_status.setTextColor(Color.WHITE);
        } else if (socialUser.followStatus == 3) {
            btn_status.setText("互相关注");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_gray);
            btn_status.setTextColor(getResources().getColor(R.color.green_friend));
        } else if (socialUser.followStatus == 0) {
            btn_status.setText("关注");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_947755);
            btn_status.setTextColor(Color.WHITE);
        }
    }

    /**
     * If the remark equals the nickname, only one name is shown. A non-empty remark that differs
     * becomes the main name, with the nickname in the second row. Otherwise, including a null
     * remark, only the nickname is shown.
     */
    private void updateNicknameUI(String nickname, String remark) {
        tv_nickname.setVisibility(View.VISIBLE);
        if (remark != null && nickname != null && remark.equals(nickname)) {
            tv_nickname.setText(nickname);
            layout_nickname2.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(remark)) {
            tv_nickname.setText(remark);
            layout_nickname2.setVisibility(View.VISIBLE);
            tv_nickname2.setText(nickname);
        } else {
            tv_nickname.setText(nickname);
            layout_nickname2.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any open dialog with a new one filled with the current remark. The entered name
     * goes to the server, and the dialog is closed only once the server confirms, so it stays open
     * on failure.
     */
    private void showEditRemarkDialog(String remarks) {
        dismissEditNameDialog();
        editNameDialog = new EditNameDialog(getActivity(), remarks);
        editNameDialog.setTitle("请输入备注");
        editNameDialog.setOnNameChangedListener(new EditNameDialog.OnNameChangedListener() {
            @Override
            public void onChanged(String name) {
                updateRemark(name);
            }
        });
        editNameDialog.show();
    }

    /**
     * The field is cleared even when the dialog was already hidden, so the next call always builds
     * a fresh dialog.
     */
    private void dismissEditNameDialog() {
        if (editNameDialog != null && editNameDialog.isShowing()) {
            editNameDialog.dismiss();
        }
        editNameDialog = null;
    }

    /**
     * Statuses 0 and 1 follow straight away. Statuses 2 and 3 first ask for confirmation before
     * unfollowing. Other values do nothing.
     */
    private void statusClickAction(SocialUserDetail socialUser) {
        if (socialUser.followStatus == 0) {//未关注 关注
            followAction(socialUser);
        } else if (socialUser.followStatus == 2) {//已关注
            showUnfollowDialog(socialUser);
        } else if (socialUser.followStatus == 1) {//回关
            followAction(socialUser);
        } else if (socialUser.followStatus == 3) {//互关
            showUnfollowDialog(socialUser);
        }
    }

    /**
     * On success the status moves 0 to 2 or 1 to 3, the button is redrawn, and the new status is
     * broadcast for other screens. onFailed is empty, so a failed request leaves the status as it
     * was. onComplete clears the loading indicator.
     */
    private void followAction(SocialUserDetail socialUser) {
        showLoading();
        new FollowHelper(socialUser.userid).start(new FollowHelper.Callback() {
            @Override
            public void onSuccess() {
                // When the activity is finishing, the status change and the broadcast are both
                // skipped.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socialUser.followStatus == 0) {//关注
                            socialUser.followStatus = 2;
                        } else if (socialUser.followStatus == 1) {//回关
                            socialUser.followStatus = 3;
                        }
                        updateFollowStatus(socialUser);
                        EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                    }
                });
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }


    /**
     * Reverses followAction: 2 becomes 0 and 3 becomes 1. The change is broadcast with the same
     * event type, so listeners handle follow and unfollow alike.
     */
    private void unfollowAction(SocialUserDetail socialUser) {
        showLoading();
        new UnFollowHelper(socialUser.userid).start(new UnFollowHelper.Callback() {
            @Override
            public void onSuccess() {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socialUser.followStatus == 2) {
                            socialUser.followStatus = 0;
                        } else if (socialUser.followStatus == 3) {
                            socialUser.followStatus = 1;
                        }
                        updateFollowStatus(socialUserDetail);
                        EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                    }
                });
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * Only the confirm button leads to unfollowAction. Cancel closes the dialog without any
     * request.
     */
    private void showUnfollowDialog(SocialUserDetail socialUser) {

        new MessageDialog.Builder(getActivity())
                .setTitle(null)
                .setCancel(R.string.cancel)
                .setMessage("是否取消关注？")
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        unfollowAction(socialUser);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                }).show();

    }

    private void getUserDetail(String userId) {

        // The check comes before showLoading, so an invalid id never shows a loading indicator.
        if (!MyUtils.isValidString(userId)) return;
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_userinfo");
        params.put("userid", userId);
        // Uses the test server when MConfig.TEST_Server is set. Otherwise it uses MConfig.server
        // with "server2.php" replaced by "server.php". updateRemark builds the same base URL.
        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }

                // The response is parsed twice. First it is read as BaseResponse just to check
                // rcode, and only rcode 1 goes on. Then the TypeToken parse keeps the generic
                // type, so info comes back as a SocialUserDetail.
                if (GsonUtils.fromJson(result, BaseResponse.class).rcode == 1) {
                    BaseObjJson baseJson = GsonUtils.fromJson(result, new TypeToken<BaseObjJson<SocialUserDetail>>() {
                    }.getType());
                    if (baseJson != null) {
                        SocialUserDetail friendDetail = (SocialUserDetail) baseJson.info;
                        if (friendDetail != null) {
                            // Copies the requested id into the model, because the follow helpers
                            // and the remark URL read userid from it.
                            friendDetail.userid = userId;
                            // Skips the UI update once the activity is finishing, so no views are
                            // touched on a closing screen.
                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI(friendDetail);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void noNetwork() {
                // noNetwork and onFailure react the same way: they switch the network view to its
                // dark style and show the network error.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNetworkViewBlackStyle();
                        showNetworkError();
                    }
                });
            }

            @Override
            public void onFailure(Exception ex) {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNetworkViewBlackStyle();
                        showNetworkError();
                    }
                });

            }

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
        });

    }

    /**
     * Sends the new remark as a form POST, with the request type and the user id in the query
     * string. Nothing is sent if the profile has not loaded. noNetwork and onFailure are empty, so
     * on failure the dialog stays open, and onComplete only clears the loading indicator.
     */
    private void updateRemark(final String remark) {
        if (socialUserDetail == null) return;
        showLoading();

        Map<String, String> form = new HashMap<>();
        form.put("remark", remark);
        MyHttpUtil.doPost((MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php")) + "?type=friends_update_remark&userid=" + socialUserDetail.userid, form, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }
                if (GsonUtils.fromJson(result, BaseResponse.class).rcode == 1) {

                    // The model is updated on the callback thread before the UI post, so the
                    // redraw below reads the new remark.
                    socialUserDetail.remarks = remark;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissEditNameDialog();
                            updateNicknameUI(socialUserDetail.nickname, socialUserDetail.remarks);
                        }
                    });
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception ex) {
            }

            @Override
            public void onComplete() {
                // As elsewhere, the loading indicator is cleared only while the activity is not
                // finishing.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

}
