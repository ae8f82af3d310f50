/*
 * Sends the user's nine questionnaire answers to the server while a three-second slide-in
 * animation plays, and opens ResultActivity only when both the reply and the animation have
 * finished. The flags animationComplete and requireComplete record each side, and whichever
 * finishes second launches the result screen with the same two extras. The flag finished stops
 * either callback from acting once the activity has closed. A reply whose rcode is not 1, or that
 * fails to parse, opens ResultErrActivity instead. Network failures show the error view and the
 * exit button, and reloadClick replays the animation and retries the request.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.CzDetailInfo;
import com.misalin.teabuddy.object.SuggestionTestInfo;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalcuteActivity extends BaseSuggestionStepActivity {


    CzDetailInfo czDetailInfo;        //返回的茶杖信息
    String suggestionContent;         //返回的建议内容

    /**
     * Set when the slide animation ends; the request callback reads it to decide whether it is the
     * second path to finish and must open the result itself.
     */
    boolean animationComplete;
    /**
     * Set only after a reply with rcode 1 has been fully parsed into suggestionContent and
     * czDetailInfo; the animation's end callback reads it.
     */
    boolean requireComplete;
    /**
     * Set by finish so that a late animation or request callback does not start another screen
     * after this one has closed.
     */
    boolean finished;

    TextView tv_center;
    RelativeLayout layout_eat;
    RelativeLayout exitAction_id;


    /**
     * The flag is set after the platform call, and both completion paths check it before launching
     * anything.
     */
    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calcute);

        tv_center = (TextView) findViewById(R.id.tv_center);
        layout_eat = (RelativeLayout) findViewById(R.id.layout_eat);

        LogUtils.e("alan", " --------CalcuteActivity oncreate----------");
        // The width of tv_center is not known until layout, so the animation waits for the first
        // global layout pass. The listener removes itself so that later layout passes do not
        // restart the animation.
        tv_center.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv_center.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LogUtils.e("alan", " --------CalcuteActivity startAnimation----------");
                startAnimation();
            }
        });


        exitAction_id = (RelativeLayout) findViewById(R.id.exitAction_id);
        exitAction_id.setOnClickListener(this);
        // The exit button stays hidden until a network error occurs, because onBackPressed is
        // disabled.
        exitAction_id.setVisibility(View.GONE);

        // The request is sent right away, in parallel with the animation that is still waiting for
        // layout.
        calcute();

        updateNetworkViewBlackStyle();
    }

    private void startAnimation() {
        // layout_eat starts shifted left by the width of tv_center and slides back to its place.
        // For example, a width of 300 px moves it from -300 to 0 over 3000 ms.
        int leftMargin = tv_center.getWidth();

        TranslateAnimation translateAnimation = new TranslateAnimation(-leftMargin, 0, 0.0f, 0.0f);
        translateAnimation.setDuration(3000);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.e("alan", " onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.e("alan", " onAnimationEnd");
                animationComplete = true;
                // If the reply has not arrived yet, this callback does nothing more, and the
                // request callback opens the result later.
                if (finished) {
                    return;
                }
                if (requireComplete) {
                    // Clears the finished animation from layout_eat before leaving for the result
                    // screen.
                    layout_eat.clearAnimation();
                    LogUtils.e("---1111 suggestionContent:" + suggestionContent);
                    Intent intent = new Intent(CalcuteActivity.this, ResultActivity.class);
                    intent.putExtra(ResultActivity.EXTRA_CzDetail, czDetailInfo);
                    intent.putExtra(ResultActivity.EXTRA_SuggestionContent, suggestionContent);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtils.e("alan", " onAnimationRepeat");

            }
        });
        layout_eat.startAnimation(translateAnimation);
    }

    /**
     * Posts the answers as the ques_ans_info parameter to the calccz2 endpoint and handles the
     * three callback outcomes: a reply, no network, or a failure.
     */
    private void calcute() {
        LogUtils.e("alan", " --------calcute()----------");
        JSONArray jsonArray = new JSONArray();
        SuggestionTestInfo suggestionTestInfo = this.suggestionTestInfo;
        try {
            JSONObject jsonObject1 = new JSONObject();
            // Each entry is a pair of number and answer, with the number given as a string from
            // "1" to "9" in step order.
            jsonObject1.put("number", "1");
            jsonObject1.put("answer", suggestionTestInfo.stepAnswerString_1);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("number", "2");
            jsonObject2.put("answer", suggestionTestInfo.stepAnswerString_2);

            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("number", "3");
            jsonObject3.put("answer", suggestionTestInfo.stepAnswerString_3);

            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("number", "4");
            jsonObject4.put("answer", suggestionTestInfo.stepAnswerString_4);

            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put("number", "5");
            jsonObject5.put("answer", suggestionTestInfo.stepAnswerString_5);

            JSONObject jsonObject6 = new JSONObject();
            jsonObject6.put("number", "6");
            jsonObject6.put("answer", suggestionTestInfo.stepAnswerString_6);

            JSONObject jsonObject7 = new JSONObject();
            jsonObject7.put("number", "7");
            jsonObject7.put("answer", suggestionTestInfo.stepAnswerString_7);

            JSONObject jsonObject8 = new JSONObject();
            jsonObject8.put("number", "8");
            jsonObject8.put("answer", suggestionTestInfo.stepAnswerString_8);

            JSONObject jsonObject9 = new JSONObject();
            jsonObject9.put("number", "9");
            jsonObject9.put("answer", suggestionTestInfo.stepAnswerString_9);

            // All nine objects are built before any is added here. If building throws, the array
            // is still empty and the request carries "[]".
            jsonArray.put(jsonObject1);
            jsonArray.put(jsonObject2);
            jsonArray.put(jsonObject3);
            jsonArray.put(jsonObject4);
            jsonArray.put(jsonObject5);
            jsonArray.put(jsonObject6);
            jsonArray.put(jsonObject7);
            jsonArray.put(jsonObject8);
            jsonArray.put(jsonObject9);

            LogUtils.e("Alan", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Map<String, String> parameters = new HashMap<>();
        parameters.put("ques_ans_info", jsonArray.toString());

        MyHttpUtil.doPost(MConfig.server + "?type=calccz2", parameters, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null or empty reply changes no flags and opens no screen.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject result = new JSONObject(response);
                        // optInt falls back to 0 when rcode is missing, so a reply without rcode
                        // takes the error branch.
                        if (result.optInt("rcode", 0) == Integer.valueOf(1)) {
                            // Once this is true, later noNetwork or onFailure callbacks skip the
                            // error view.
                            dataSuccess = true;
                            JSONObject jsonObject = result.getJSONObject("content");
                            String word = "";
                            // Joins the values under the keys "1", "2", and so on, each followed
                            // by a newline. It stops at the first missing key, or after key 99.
                            // For example, {"1":"A","2":"B","4":"C"} gives "A\nB\n" because key 3
                            // is absent.
                            for (int i = 1; i < 100; i++) {
                                if (jsonObject.has("" + i)) {
                                    word = word + jsonObject.getString("" + i) + "\n";
                                } else
                                    break;
                            }

                            JSONObject jsonObject_en = result.getJSONObject("content_en");
                            String word_en = "";
                            for (int i = 1; i < 100; i++) {
                                if (jsonObject_en.has("" + i)) {
                                    word_en = word_en + jsonObject_en.getString("" + i) + "\n";
                                } else
                                    break;
                            }
                            LogUtils.e(" ");
                            // Both languages are parsed, but only the one matching the device
                            // language is kept for the result screen.
                            suggestionContent = MyUtils.isChineseLanguage(CalcuteActivity.this) ? word : word_en;


                            JSONObject info = result.optJSONObject("info");
                            czDetailInfo = new CzDetailInfo();
                            // Missing fields default to an empty string, except fav_flag, which
                            // defaults to "0".
                            czDetailInfo.id = info.optString("cz_sys_id", "");
                            czDetailInfo.cz_name = info.optString("cz_name", "");
                            czDetailInfo.cz_name_en = info.optString("cz_name_en", "");
                            czDetailInfo.cz_sys_detail_id = info.optString("cz_sys_detail_id", "");
                            czDetailInfo.headimgurl = info.optString("headimgurl", "");
                            czDetailInfo.cz_buyurl = info.optString("cz_buyurl", "");
                            czDetailInfo.fav_flag = info.optString("fav_flag", "0");


                            // This mirrors the animation's end callback: the flag is set first,
                            // then the launch happens only if the animation has already ended.
                            requireComplete = true;
                            if (finished) {
                                return;
                            }
                            if (animationComplete) {
                                LogUtils.e("---000 suggestionContent:" + suggestionContent);
                                Intent intent = new Intent(CalcuteActivity.this, ResultActivity.class);
                                intent.putExtra(ResultActivity.EXTRA_CzDetail, czDetailInfo);
                                intent.putExtra(ResultActivity.EXTRA_SuggestionContent, suggestionContent);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // The error screen is started without finishing this activity.
                            startActivity(new Intent(CalcuteActivity.this, ResultErrActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON, or that lacks content or content_en,
                        // also leads to the error screen.
                        startActivity(new Intent(CalcuteActivity.this, ResultErrActivity.class));
                    }
                }
            }

            @Override
            public void noNetwork() {
                // The views are changed inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        // The error view and the exit button appear only when no successful reply
                        // has been recorded.
                        if (!dataSuccess) {
                            showNetworkErrorView();
                            exitAction_id.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        if (!dataSuccess) {
                            showNetworkErrorView();
                            exitAction_id.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()) {
            // The exit button is the only way out of this screen, and it becomes visible only
            // after a network error.
            case R.id.exitAction_id:
                finish();
                break;
        }
    }

    /**
     * Back presses are ignored, so the user cannot leave while the calculation is running.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Retries from the network error view by hiding the error, replaying the slide, and hiding the
     * exit button again.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();

        startAnimation();

        exitAction_id.setVisibility(View.GONE);
        // The new request is posted 300 ms later through the message queue of
        // layout_network_error, so it starts after the animation has been restarted.
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                calcute();
            }
        }, 300);
    }
}
