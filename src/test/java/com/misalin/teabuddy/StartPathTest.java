/*
 * Drives the app's start under Robolectric against a HostServer that is started once for the class
 * and shared by every test, while AppRun.newProcess gives each test a fresh first start. Screens
 * are followed by taking the next Intent the application started (next), checking its target class
 * and building that activity from it (follow). Each step therefore needs the previous screen to
 * have started the next one. One test goes from privacy consent to the main screen with the user's
 * data. Others check a refused wrong SMS code, a stored login passing a backend version marked as
 * forced, and the progress dialog's timing. The version test edits the server's seed through
 * reflection and puts it back in a finally block, because later tests see the same host.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.NewLaunchActivity;
import com.misalin.teabuddy.ui.activity.new_login.LoginByPhoneCodeActivity;
import com.misalin.teabuddy.ui.customViews.MyProgressDialog;
import com.misalin.teabuddy.utils.MySharedPreferences;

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

/**
 * The program's start against the stand-in backend: the launcher's consent, the server path,
 * the login by SMS code and the main screen with this user's data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Two separate numbers keep the SMS code that host records for each phone in one test apart
     * from the code in another, since host lives across all tests of the class.
     */
    private static final String PHONE = "13800000000";
    private static final String OTHER_PHONE = "13900000000";
    private static HostServer host;

    /**
     * Runs once before the first test, so any server state a test changes must be restored by that
     * test.
     */
    @BeforeClass
    public static void startHost() throws IOException {
        host = AppRun.startBackend();
    }

    @AfterClass
    public static void stopHost() {
        // Runs once after the last test.
        host.stop();
    }

    /** A first start: the phone as installed, no location permission granted. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        // The tests rely on this first-start state; wrongCodeIsRefused, for example, expects the
        // stored user id to still be empty.
        AppRun.newProcess();
    }

    @Test
    public void consentServerLoginAndMainScreen() {
        App app = (App) RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume; the idle that follows lets delayed launcher work
        // show the privacy dialog.
        Robolectric.buildActivity(NewLaunchActivity.class).setup();
        idleFor(1000);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", privacy);
        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(MySharedPreferences.getInstance(app).getPrivacyAgreed());
        // A non-null alphaTea is how the test sees that agreeing ran the app's delayed
        // initialisation.
        assertNotNull("delayInit ran", app.alphaTea);

        // Waits until the consent screen has started LaunchActivity, then builds that activity
        // from the same intent.
        Activity launch = follow(app, LaunchActivity.class);
        // Gives LaunchActivity time for its timed and server work before it starts the login
        // screen and finishes itself.
        idleFor(2000);
        Activity login = follow(app, LoginByPhoneCodeActivity.class);
        assertTrue(launch.isFinishing());

        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        login.findViewById(R.id.btn_auth_code).performClick();
        // Polls until host has recorded a code for PHONE; that code is then typed in as a user
        // would type it.
        waitUntil(() -> host.lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(host.lastSmsCode(PHONE));
        // Puts time between the code request tap and the login tap, as SuggestionTest.tap does for
        // the app's double-tap guard.
        idleFor(1000);
        login.findViewById(R.id.btn_login).performClick();

        // Android's part: it creates MainService once MainActivity has resumed and hands its binder to the activity
        ServiceController<MainService> service = Robolectric.buildService(MainService.class);
        // The binder must be registered before MainActivity calls bindService, so the bind hands
        // this service to the activity.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(service.getIntent()));
        // MainActivity is built from the intent the login screen started; postCreate(null) stands
        // for no saved state.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(app, MainActivity.class))
                .create().start().postCreate(null).resume();
        // The service is created only after the activity has resumed, the order the comment above
        // describes.
        service.create();
        main.visible().topActivityResumed(true);

        // "10001" is the user id the backend gives for PHONE's login.
        assertEquals("10001", MySharedPreferences.getInstance(app).getuserId());
        // Waits for both sides: the activity has the bound service in app.mainService, and the
        // unread count fetched from the backend, 2 for this user, is stored.
        waitUntil(() -> app.mainService == service.get() && MySharedPreferences.getInstance(app).getUnreadNewsCount() == 2);
        // the "mine" tab shows the user's nickname
        ((View) main.get().findViewById(R.id.tab_mine_text).getParent()).performClick();
        TextView nickname = main.get().findViewById(R.id.tv_nickname);
        // A width above zero shows the nickname view has also been laid out, not only given its
        // text.
        waitUntil(() -> "林清茶".equals(nickname.getText().toString()) && nickname.getWidth() > 0);
    }

    @Test
    public void wrongCodeIsRefused() {
        App app = (App) RuntimeEnvironment.getApplication();
        LoginByPhoneCodeActivity login = Robolectric.buildActivity(LoginByPhoneCodeActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(OTHER_PHONE);
        login.findViewById(R.id.btn_auth_code).performClick();
        waitUntil(() -> host.lastSmsCode(OTHER_PHONE) != null);
        // Picks a code sure to differ from the one sent: a sent "000000" gives "111111", any other
        // code gives "000000".
        String wrong = host.lastSmsCode(OTHER_PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(wrong);
        idleFor(1000);
        login.findViewById(R.id.btn_login).performClick();
        // The toast is shown only after the server answers, so the test polls for it.
        waitUntil(() -> ShadowToast.showedToast("wrong verification code"));
        // A refusal leaves no trace: no next screen, the login screen stays open, and no user id
        // is stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", MySharedPreferences.getInstance(app).getuserId());
    }

    @Test
    public void storedLoginGoesOnPastAnOlderForcedVersion() throws ReflectiveOperationException {
        App app = (App) RuntimeEnvironment.getApplication();
        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        // These saved values make a stored login, and delayInit is called directly in place of the
        // consent tap.
        prefs.savePrivacyAgreed(true);
        prefs.savePasswdMD5("e14fcd72fc01736928c70c08a0328de5");
        prefs.saveUserPhonenum(OTHER_PHONE);
        app.delayInit();
        // the backend names 0.99.0 as a forced update; this app is 1.0.0, so it goes on to log in
        JsonObject version = seedVersion();
        // A deep copy holds the original values, because version is the server's live object and
        // is changed in place.
        JsonObject was = version.deepCopy();
        version.addProperty("version", "0.99.0");
        version.addProperty("mustupdate", "1");
        // The finally block restores the seed even when next() fails, so the shared host answers
        // normally for the next test.
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            idleFor(2000);
            // Reaching MainActivity shows the launcher went on to log in instead of stopping at an
            // update prompt.
            next(app, MainActivity.class);
        } finally {
            version.add("version", was.get("version"));
            version.add("mustupdate", was.get("mustupdate"));
        }
    }

    /** The launcher's progress, stopped early and shown again, stays its full time of about 30 s. */
    @Test
    public void progressShownAgainAfterAnEarlyStopStaysItsFullTime() {
        // A bare Activity is enough to host the dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MyProgressDialog progress = new MyProgressDialog(screen, "loading", 0);
        progress.show();
        // The check falls 25 s after the second show and 35 s after the first. That is past a 30 s
        // limit counted from the first show but inside one counted from the second, so a dialog
        // still showing means the count started again.
        idleFor(10000);
        progress.dismiss();
        progress.show();
        idleFor(25000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static JsonObject seedVersion() throws ReflectiveOperationException {
        // Reaches HostServer's private state, then its seed, then the seed's version object. The
        // object returned is the one the server answers from, so edits to it change the server's
        // replies.
        Field state = HostServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object seed = field(state.get(host), "seed");
        return (JsonObject) field(seed, "version");
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at fields declared on the object's own runtime class, not at
        // inherited ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Waits for the next screen started, of this class. */
    private static Intent next(App app, Class<? extends Activity> type) {
        // The one-element array lets the lambda store the intent it polls for.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call takes the next
        // started screen and a wrong one is not seen again.
        waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static Activity follow(App app, Class<? extends Activity> type) {
        // Builds and fully sets up the checked screen from the very intent the app started, so its
        // extras are kept.
        return Robolectric.buildActivity(type, next(app, type)).setup().get();
    }
}
