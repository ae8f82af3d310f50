package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.misalin.teabuddy.ui.activity.cookie.TeaLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The tea log screen, which only MineFragment opens (ten taps on its cloud) and MainActivity shows
 * MineFragment only with MConfig.SHOW_STORE false: opened here as MineFragment would. A brew
 * record of the brewer typed in is uploaded and kept by the backend as a cup.
 */
@RunWith(RobolectricTestRunner.class)
public class TeaLogTest {

    private AppRun run;
    private ActivityController<TeaLogActivity> screen;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.loggedInWithBoundBrewer();
        run.startMainScreen();
        screen = Robolectric.buildActivity(TeaLogActivity.class, new Intent(run.app, TeaLogActivity.class)).setup();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        run.close();
    }

    @Test
    public void typedBrewRecordIsUploadedAndCounted() throws Exception {
        TeaLogActivity log = screen.get();
        int cups = DeviceManagerTest.ask("status&step=person").getJSONObject("obj").getInt("today");

        // Three bytes of serial number are too few: nothing goes out.
        type(log, "000007", "00000000C9", "0030000000");
        log.findViewById(R.id.btn_id_up).performClick();
        assertEquals("输入4个字节的序列号", ShadowToast.getTextOfLatestToast());

        // Method 201 (Tieguanyin), a 48 s brew, record 7.
        idleFor(1000);
        type(log, "00000007", "00000000C9", "0030000000");
        log.findViewById(R.id.btn_id_up).performClick();
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cups + 1, DeviceManagerTest.ask("status&step=person").getJSONObject("obj").getInt("today"));
    }

    private static void type(TeaLogActivity log, String serial, String teaId, String reserved) {
        ((TextView) log.findViewById(R.id.edit_start_id)).setText(serial);
        ((TextView) log.findViewById(R.id.edit_tea_id)).setText(teaId);
        ((TextView) log.findViewById(R.id.edit_default)).setText(reserved);
    }
}
