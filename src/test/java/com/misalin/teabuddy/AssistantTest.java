package com.misalin.teabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.mimenix.ai_lib.xunfei.XunFeiAIUI;
import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.customViews.AIChatDialog;
import com.misalin.teabuddy.utils.MySharedPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.speech.SpeechStandIn;

/**
 * The voice assistant: the user says the wake word and a request on the home screen, the
 * assistant answers in its dialog and by voice, and MainService's intent handlers command the
 * connected brewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    // seed user 10001 (password 123456) and its bound brewer
    private static final String PHONE = "13800000000";
    private static final String PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e";
    private static final String MAC = "C8:FD:19:A1:B2:C3";

    private static HostServer server;

    private App app;
    private StandInBrewer brewer;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startBackend();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedInWithBrewerConnected() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        MySharedPreferences preferences = MySharedPreferences.getInstance(app);
        preferences.savePrivacyAgreed(true);
        preferences.saveUserPhonenum(PHONE);
        preferences.savePasswdMD5(PASSWORD_MD5);
        preferences.saveuserId("10001");
        preferences.saveuserDeviceId("DA00A1B2C3D4");
        preferences.saveuserDeviceMac(MAC);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.delayInit();

        brewer = new StandInBrewer(app, "TeaBuddy2.2", MAC);
        brewer.advertise();
        // Android's part: MainActivity starts and binds MainService
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> app.mainService != null && app.bleDevice.isConnected() && app.alphaTea.isFree());
    }

    @Test
    public void wakeWordThenRequestSwitchesTheBrewerLightOff() throws Exception {
        assertTrue(brewer.isLightOn());

        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("关灯");

        waitFor(() -> brewer.getReceivedCommands().contains("EB03"));
        assertFalse(brewer.isLightOn());
        String answer = app.getString(R.string.light_turned_off);
        waitFor(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        assertEquals("“关灯”", dialogText(R.id.tv_hello));
        assertEquals("“" + answer + "”", dialogText(R.id.tv_answer));
    }

    @Test
    public void wordsNotUnderstoodAreAnsweredSoAndCommandNothing() throws Exception {
        List<String> commands = new ArrayList<>(brewer.getReceivedCommands());

        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("今天的月亮圆不圆");

        String answer = "小密没有听懂，请换个说法试试";
        waitFor(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        assertEquals("“" + answer + "”", dialogText(R.id.tv_answer));
        waitFor(() -> app.alphaTea.isFree());
        assertEquals(commands, brewer.getReceivedCommands());
    }

    @Test
    public void louderRaisesBothBrewerVolumesOneStep() throws Exception {
        assertEquals(50, brewer.getMusicVolume());
        int sent = brewer.getReceivedCommands().size();

        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("声音大一点");

        String answer = String.format(app.getString(R.string.tts_voice_up_to), "60");
        waitFor(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        // the music volume is set last
        waitFor(() -> brewer.getReceivedCommands().subList(sent, brewer.getReceivedCommands().size()).stream().anyMatch(c -> c.startsWith("EB12")));
        assertEquals(60, brewer.getMusicVolume());
        assertEquals(60, brewer.getTipVolume());
    }

    private static String dialogText(int id) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AIChatDialog) {
                dialog = shown;
            }
        }
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper in step with the real clock (the assistant waits on its own threads
     * before it records), for at most ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
