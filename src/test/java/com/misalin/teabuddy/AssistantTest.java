/*
 * Checks spoken commands end to end against a StandInBrewer. setUp grants RECORD_AUDIO, signs in
 * with the bound brewer, has it advertise, starts the main screen, and waits until the brewer is
 * connected and alphaTea is free. Each test feeds the wake word and then a request through
 * SpeechStandIn. It then checks what the brewer received and its resulting state, the last TTS
 * text, and the AIChatDialog's lines.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.mimenix.ai_lib.xunfei.XunFeiAIUI;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.customViews.AIChatDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.speech.SpeechStandIn;

/**
 * The voice assistant: the user says the wake word and a request on the home screen, the
 * assistant answers in its dialog and by voice, and MainService's intent handlers command the
 * connected brewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    private AppRun run;
    private App app;
    private StandInBrewer brewer;

    @Before
    public void signedInWithBrewerConnected() throws Exception {
        run = new AppRun();
        app = run.app;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        run.loggedInWithBoundBrewer();
        brewer = run.boundBrewer();
        brewer.advertise();
        run.startMainScreen();
        waitUntil(() -> app.bleDevice.isConnected() && app.alphaTea.isFree());
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void wakeWordThenRequestSwitchesTheBrewerLightOff() {
        // The light starts on, so the false check after the command shows it was switched.
        assertTrue(brewer.isLightOn());

        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("关灯");

        // The brewer's state is asserted only after EB03 has arrived among its received commands.
        waitUntil(() -> brewer.getReceivedCommands().contains("EB03"));
        assertFalse(brewer.isLightOn());
        String answer = app.getString(R.string.light_turned_off);
        waitUntil(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        assertEquals("“关灯”", dialogText(R.id.tv_hello));
        assertEquals("“" + answer + "”", dialogText(R.id.tv_answer));
    }

    @Test
    public void wordsNotUnderstoodAreAnsweredSoAndCommandNothing() {
        // the connection's own last command: the user's unread messages, once the backend lists them
        waitUntil(() -> brewer.getReceivedCommands().contains("EB06"));
        // A copy is taken because the brewer's list keeps growing, so the final comparison can
        // show that no command was added.
        List<String> commands = new ArrayList<>(brewer.getReceivedCommands());

        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("今天的月亮圆不圆");

        String answer = "小密没有听懂，请换个说法试试";
        waitUntil(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        assertEquals("“" + answer + "”", dialogText(R.id.tv_answer));
        // Waiting until alphaTea is free gives any command that is still pending time to go out
        // before the comparison.
        waitUntil(() -> app.alphaTea.isFree());
        assertEquals(commands, brewer.getReceivedCommands());
    }

    @Test
    public void louderRaisesBothBrewerVolumesOneStep() {
        // With volume 50 at the start, one step up gives the 60 in the spoken answer.
        assertEquals(50, brewer.getMusicVolume());
        // The count before the request limits the search below to commands sent after it.
        int sent = brewer.getReceivedCommands().size();

        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("声音大一点");

        String answer = String.format(app.getString(R.string.tts_voice_up_to), "60");
        waitUntil(() -> answer.equals(XunFeiAIUI.getInstance().getTTSText()));
        // the music volume is set last
        waitUntil(() -> brewer.getReceivedCommands().subList(sent, brewer.getReceivedCommands().size()).stream().anyMatch(c -> c.startsWith("EB12")));
        assertEquals(60, brewer.getMusicVolume());
        assertEquals(60, brewer.getTipVolume());
    }

    /**
     * Takes the last AIChatDialog shown and fails if it is no longer showing; with none shown at
     * all, the dereference fails instead.
     */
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
}
