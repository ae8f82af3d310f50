/*
 * Checks the home screen's first-time guide, the guide videos the voice assistant opens, and the
 * privacy link of the launch dialog, each with a fresh AppRun. The first test gives a bound brewer
 * holding tea 201 before the main screen starts, steps the guide through, then speaks the wake
 * phrase and command and follows a video to the web screen, comparing the URL it loaded with the
 * test server's. The second builds the launch activity itself, clicks the first link of the
 * dialog's text and checks both the URL the page loads and the HTML served for it.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.NewGuideActivity;
import com.misalin.teabuddy.ui.activity.NewLaunchActivity;
import com.misalin.teabuddy.ui.activity.PrivacyWebActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.tea.GuideVideoActivity;
import com.misalin.teabuddy.utils.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.speech.SpeechStandIn;

/**
 * Guides and web pages: the home screen's first-time guide, the guide videos the assistant opens
 * (each played as a web page of its address) and the privacy terms' page at the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * A new run for each test, built in setUp and closed in tearDown.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void homeGuideOnceThenVideosTheAssistantOpens() {
        // Granted before the main screen starts, as the other tests here do before starting it.
        shadowOf(run.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        run.loggedInWithBoundBrewer();
        StandInBrewer brewer = run.boundBrewer();
        // The tea is set before the brewer advertises, so the home screen meets a brewer already
        // holding tea 201.
        brewer.setTeaId(201);
        brewer.advertise();
        run.startMainScreen();

        // the first home screen with a tea shows the guide, two steps
        NewGuideActivity guide = run.openWhenStarted(NewGuideActivity.class);
        guide.findViewById(R.id.btn_known).performClick();
        // Spaces the two presses so the second is not dropped as a repeat of the first; each press
        // takes the guide one step.
        idleFor(600);
        guide.findViewById(R.id.btn_known).performClick();
        assertTrue(guide.isFinishing());
        // The guide records in preferences that it has been shown.
        assertTrue(MySharedPreferences.getInstance(run.app).getNewGuideShown());

        // The assistant is spoken to only after the brewer is connected and free.
        waitUntil(() -> run.app.bleDevice.isConnected() && run.app.alphaTea.isFree());
        // Wake phrase first, then the command, in that order.
        SpeechStandIn.get().hear("小密");
        SpeechStandIn.get().hear("打开引导视频");
        GuideVideoActivity videos = run.openWhenStarted(GuideVideoActivity.class);
        ListView list = videos.findViewById(R.id.listview);
        // The three videos load after the screen opens, so the test waits for the count.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView inflates a fresh row for each position, so the
            // titles are read without laying out or scrolling the list.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(List.of("Unboxing and connecting", "Your first brew", "Cleaning and care"), titles);

        // Position 1 is the second video, whose address is /appadmin/video/2.mp4 under the test
        // server's base URL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        WebViewActivity web = run.open(WebViewActivity.class);
        idleFor(500);
        assertEquals(run.server.baseUrl() + "/appadmin/video/2.mp4",
                shadowOf((WebView) web.findViewById(R.id.shuashua_webview)).getLastLoadedUrl());
    }

    @Test
    public void privacyTermsLinkOpensItsPage() throws Exception {
        // Built directly rather than through run, so it is torn down by hand with pause, stop and
        // destroy at the end.
        ActivityController<NewLaunchActivity> launch = Robolectric.buildActivity(NewLaunchActivity.class).setup();
        idleFor(1000);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // Every clickable span across the whole text; the first one is the terms link clicked
        // next.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        links[0].onClick(content);
        PrivacyWebActivity privacy = run.open(PrivacyWebActivity.class);
        idleFor(500);
        // The page is a Tencent X5 WebView; its getView is cast to the platform WebView, whose
        // shadow records the last URL loaded.
        com.tencent.smtt.sdk.WebView page = privacy.findViewById(R.id.webview);
        String url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
        assertEquals(run.server.baseUrl() + "/appadmin/server.php?html=networkServiceProtocol", url);
        // The same URL fetched through AppRun.page must hold the terms heading.
        assertTrue(AppRun.page(url).contains("<h1>网络服务协议</h1>"));
        launch.pause().stop().destroy();
    }
}
