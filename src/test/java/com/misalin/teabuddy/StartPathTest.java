package com.misalin.teabuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.NewLaunchActivity;
import com.misalin.teabuddy.ui.activity.new_login.LoginByPhoneCodeActivity;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The program's start against the stand-in backend: the launcher's consent, the server path,
 * the login by SMS code and the main screen with this user's data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static final String PHONE = "13800000000";
    private static final String OTHER_PHONE = "13900000000";
    private static HostServer host;

    @BeforeClass
    public static void startHost() throws IOException {
        host = AppRun.startBackend();
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    /**
     * Robolectric keeps the app's classes, and so their static state, from one test to the next;
     * a new process starts with no stored settings and no last click.
     */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        Field preferences = MySharedPreferences.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(MySharedPreferences.getInstance(RuntimeEnvironment.getApplication())))
                .edit().clear().commit();
        Field lastClickTime = MyUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
    }

    @Test
    public void consentServerLoginAndMainScreen() {
        App app = (App) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(NewLaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(MySharedPreferences.getInstance(app).getPrivacyAgreed());
        assertNotNull("delayInit ran", app.alphaTea);

        Activity launch = follow(app, LaunchActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = follow(app, LoginByPhoneCodeActivity.class);
        assertTrue(launch.isFinishing());

        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        login.findViewById(R.id.btn_auth_code).performClick();
        waitFor(() -> host.lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(host.lastSmsCode(PHONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_login).performClick();

        // Android's part: it creates MainService once MainActivity has resumed and hands its binder to the activity
        ServiceController<MainService> service = Robolectric.buildService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(service.getIntent()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(app, MainActivity.class))
                .create().start().postCreate(null).resume();
        service.create();
        main.visible().topActivityResumed(true);

        assertEquals("10001", MySharedPreferences.getInstance(app).getuserId());
        waitFor(() -> app.mainService == service.get() && MySharedPreferences.getInstance(app).getUnreadNewsCount() == 2);
        // the "mine" tab shows the user's nickname
        ((View) main.get().findViewById(R.id.tab_mine_text).getParent()).performClick();
        TextView nickname = main.get().findViewById(R.id.tv_nickname);
        waitFor(() -> "林清茶".equals(nickname.getText().toString()) && nickname.getWidth() > 0);
    }

    @Test
    public void wrongCodeIsRefused() {
        App app = (App) RuntimeEnvironment.getApplication();
        LoginByPhoneCodeActivity login = Robolectric.buildActivity(LoginByPhoneCodeActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(OTHER_PHONE);
        login.findViewById(R.id.btn_auth_code).performClick();
        waitFor(() -> host.lastSmsCode(OTHER_PHONE) != null);
        String wrong = host.lastSmsCode(OTHER_PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(wrong);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", MySharedPreferences.getInstance(app).getuserId());
    }

    /** Waits for the next screen started, of this class. */
    private static Intent next(App app, Class<? extends Activity> type) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static Activity follow(App app, Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, next(app, type)).setup().get();
    }

    /** Runs the main looper until done, waiting for the backend's replies on OkHttp's threads. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
