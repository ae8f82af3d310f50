/*
 * Tests the voice assistant's requests to the backend under Robolectric. setUp grants
 * RECORD_AUDIO, signs in with a bound brewer, has the brewer advertise, opens the main screen, and
 * waits until the link is up and alphaTea is free. SpeechStandIn supplies the phrases the
 * assistant hears, and results are read from XunFeiAIUI's last TTS text and from the showing
 * AIChatDialog. backendGreeting asks the server directly, so the saved greeting is checked apart
 * from what the screen shows.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.ai_lib.xunfei.XunFeiAIUI;
import com.misalin.teabuddy.ui.activity.mine.AIHelloSettingActivity;
import com.misalin.teabuddy.ui.customViews.AIChatDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.speech.SpeechStandIn;

/**
 * The assistant's requests to the backend: the tips of its dialog, a question answered from the
 * backend's Q&A data, and the greeting the user sets, saved and spoken at the next wake-up.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantRequestTest {

    private AppRun run;
    private App app;
    private HomeFragment home;

    @Before
    public void signedInWithBrewerConnected() throws Exception {
        run = new AppRun();
        app = run.app;
        // The permission is granted before startMainScreen, so it is already held when the screen
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        run.loggedInWithBoundBrewer();
        run.boundBrewer().advertise();
        home = run.startMainScreen().getHomeFragment();
        // Tests start only when the brewer is both connected and free, so spoken requests are not
        // issued while setup commands are still running.
        waitUntil(() -> app.bleDevice.isConnected() && app.alphaTea.isFree());
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void questionIsAnsweredFromTheQaDataForTheDeviceNamed() {
        // The wake word opens the AIChatDialog whose tip views are read below.
        SpeechStandIn.get().hear("小密");
        // the backend's tips, the first for the tea drunk last
        waitUntil(() -> "“我想喝西湖龙井。”".equals(dialogText(R.id.tip_1)));
        assertEquals("“怎么清洗茶仓？”", dialogText(R.id.tip_3));

        SpeechStandIn.get().hear("茶大师怎么除垢");

        String answer = "茶大师每月用柠檬酸除垢一次";
        // The spoken answer and the dialog's answer are checked separately, and the dialog wraps
        // its text in quotation marks.
        waitUntil(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        waitUntil(() -> ("“" + answer + "”").equals(dialogText(R.id.tv_answer)));
        assertEquals("“茶大师怎么除垢”", dialogText(R.id.tv_hello));
    }

    @Test
    public void greetingSetIsSavedAndSpokenAtTheNextWakeUp() {
        // the service's own greeting request has been answered, so a late reply can't bring back
        // the old greeting after the new one is set
        idleFor(1000);
        waitUntil(AppRun::requestsSettled);
        home.getView().findViewById(R.id.btn_new_tip).performClick();
        // Every showing dialog that has a btn_go is clicked, which should lead to the greeting
        // settings screen opened next.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_go) != null) {
                dialog.findViewById(R.id.btn_go).performClick();
            }
        }
        AIHelloSettingActivity setting = run.open(AIHelloSettingActivity.class);
        EditText hello = setting.findViewById(R.id.edit_hello);

        // An empty greeting must be refused with the hint toast.
        hello.setText("");
        tap(setting, R.id.btn_complete);
        assertEquals(app.getString(R.string.input_hello_hint), ShadowToast.getTextOfLatestToast());

        hello.setText("主人早上好，今天喝点什么");
        tap(setting, R.id.btn_complete);
        // The success layout becoming visible marks the save as done.
        waitUntil(() -> setting.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        // The greeting is read back from the backend rather than from the screen.
        assertEquals("主人早上好，今天喝点什么", backendGreeting());

        // Waking the assistant again must speak the new greeting.
        SpeechStandIn.get().hear("小密");
        waitUntil(() -> "主人早上好，今天喝点什么".equals(XunFeiAIUI.getInstance().getTTSText()));
    }

    /** The greeting the backend gives this session now, asked as MainService asks it. */
    private static String backendGreeting() {
        // The callback may run off the test thread, so the result is passed through an
        // AtomicReference that waitUntil polls.
        AtomicReference<String> greeting = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("type", "beforeAi");
        // The query goes to MConfig.server with "server2.php" replaced by "server.php", with type
        // "beforeAi" as its only parameter.
        MyHttpUtil.doGet(MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    greeting.set(new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("content"));
                } catch (Exception e) {
                    // A parse error is stored as text, so the wait ends and the assertion fails
                    // showing the exception.
                    greeting.set(e.toString());
                }
            }

            // On no network or failure nothing is set and the value stays null, so the wait below
            // keeps polling.
            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        waitUntil(() -> greeting.get() != null);
        return greeting.get();
    }

    private static void tap(android.app.Activity screen, int id) {
        // A short idle before each tap lets the screen settle after the preceding text change.
        idleFor(600);
        screen.findViewById(id).performClick();
    }

    /**
     * Returns the text of the given view in the first AIChatDialog still showing, or null when
     * none is showing.
     */
    private static String dialogText(int id) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AIChatDialog && shown.isShowing()) {
                return ((TextView) shown.findViewById(id)).getText().toString();
            }
        }
        return null;
    }
}
