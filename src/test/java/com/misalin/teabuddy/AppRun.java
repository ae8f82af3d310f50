package com.misalin.teabuddy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.mimenix.ai_lib.xunfei.XunFeiAIUI;
import com.misalin.teabuddy.ai.AIManager;
import com.misalin.teabuddy.ai.WakeupManager;
import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.fragment.HomeFragment;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import standin.speech.SpeechStandIn;

/**
 * The app as a test runs it: the stand-in backend started and named to the app, static state as
 * a new process has it, the phone's location permission and GPS on, a user logged in as the
 * login screens leave the preferences, MainActivity with MainService's binder, and the screens
 * the test opened.
 * Create it in {@code @Before}, {@link #close()} it in {@code @After}.
 */
class AppRun {

    /** The brewer seed.json binds to user 10001. */
    private static final String BOUND_MAC = "C8:FD:19:A1:B2:C3";

    final HostServer server;
    final App app;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ActivityController<MainActivity> main;

    AppRun() throws Exception {
        server = startBackend();
        app = (App) RuntimeEnvironment.getApplication();
        newProcess();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Robolectric keeps the app's classes, and so their static state, from one test to the next
     * (and starts the clock again); a new process has seen no tap yet, has no stored settings and
     * no voice engines set up, and utilcode follows its own application's screens.
     * MySharedPreferences' instance outlives the test's application, and with it what earlier
     * tests stored.
     */
    static void newProcess() throws ReflectiveOperationException {
        // As utilcode's provider does when a process starts; the sandbox kept the first test's app.
        Utils.init(RuntimeEnvironment.getApplication());
        Field lastClickTime = MyUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        // ButterKnife turns taps off until its main-thread post runs: a test that ends right after a
        // tap leaves them off for the next.
        Field tapsEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        tapsEnabled.setAccessible(true);
        tapsEnabled.setBoolean(null, true);
        Field preferences = MySharedPreferences.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(MySharedPreferences.getInstance(RuntimeEnvironment.getApplication())))
                .edit().clear().commit();
        // An earlier test's session cookie would be sent to this test's backend, which never gave it.
        Field cookies = MyHttpUtil.class.getDeclaredField("cookieStore");
        cookies.setAccessible(true);
        ((Map<?, ?>) cookies.get(null)).clear();
        MyHttpUtil.sessionId = null;
        // Screens and services of earlier tests that were never destroyed are still subscribed.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // They would hand an earlier test's assistant what this one hears and speaks.
        for (Class<?> engine : new Class<?>[]{SpeechStandIn.class, XunFeiAIUI.class, AIManager.class, WakeupManager.class}) {
            Field instance = engine.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Starts the stand-in backend at the address the app is pointed at: the test run sets
     * teabuddy.server to a port it reserved, for every test class alike.
     */
    static HostServer startBackend() throws IOException {
        HostServer server = new HostServer();
        server.start(URI.create(System.getProperty("teabuddy.server")).getPort());
        return server;
    }

    void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
        endProcess();
    }

    /**
     * The process ends with the test: threads it left running (the assistant's delayed start of
     * recording, requests still in flight) would otherwise call back later into the next test, on
     * screens already destroyed. Cancels the requests and waits for those threads; what they post to
     * the main looper Robolectric drops with the test.
     */
    private static void endProcess() {
        try {
            OkHttpClient okHttpClient = okHttpClient();
            if (okHttpClient != null) {
                okHttpClient.dispatcher().cancelAll();
            }
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end
                    && ((okHttpClient != null && okHttpClient.dispatcher().runningCallsCount() > 0) || appThreadRunning())) {
                Thread.sleep(10);
            }
            if (System.currentTimeMillis() >= end) {
                System.err.println("[endProcess] still running: " + Thread.getAllStackTraces().keySet());
            }
            // The next test's application reads the preferences in onCreate (its brewer's address),
            // before newProcess could clear them.
            Field preferences = MySharedPreferences.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            ((SharedPreferences) preferences.get(MySharedPreferences.getInstance(RuntimeEnvironment.getApplication())))
                    .edit().clear().commit();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** No request of the app's is running or waiting to run. */
    static boolean requestsSettled() {
        try {
            OkHttpClient okHttpClient = okHttpClient();
            return okHttpClient == null
                    || okHttpClient.dispatcher().runningCallsCount() + okHttpClient.dispatcher().queuedCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static OkHttpClient okHttpClient() throws ReflectiveOperationException {
        Field client = MyHttpUtil.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        return (OkHttpClient) client.get(null);
    }

    /** A thread other than the test's running the app's own code. */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if ((name.startsWith("com.misalin.teabuddy.") && !name.startsWith("com.misalin.teabuddy.host."))
                        || name.startsWith("com.mimenix.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** seed.json's user 10001 (password 123456) logged in, its brewer saved as the app's device. */
    void loggedInWithBoundBrewer() {
        loggedIn("13800000000", "10001", BOUND_MAC, "DA00A1B2C3D4");
    }

    /** A stand-in of the brewer seed.json binds to user 10001, not yet advertising. */
    StandInBrewer boundBrewer() {
        return new StandInBrewer(app, "TeaBuddy2.2", BOUND_MAC);
    }

    /** Preferences as the login screens leave them; the app logs in with them when the backend asks. */
    void loggedIn(String phone, String userId, String mac, String deviceId) {
        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        prefs.savePrivacyAgreed(true);
        prefs.saveLastDeviceTypeToDefault();
        prefs.savePasswdMD5("e10adc3949ba59abbe56e057f20f883e");
        prefs.saveUserPhonenum(phone);
        prefs.saveuserId(userId);
        prefs.saveuserDeviceMac(mac);
        prefs.saveuserDeviceId(deviceId);
        // As NewLaunchActivity does once the privacy terms are agreed.
        app.delayInit();
    }

    /** MainActivity binds MainService; the test plays Android's part and hands over its binder. */
    MainActivity startMainScreen() {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(app, MainService.class)));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        idleFor(500);
        assertNotNull(app.mainService);
        return main.get();
    }

    /** The main screen started, its home page once it names the tea the brewer holds, and a second more. */
    HomeFragment homeShowing(String tea) {
        HomeFragment home = startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> tea.contentEquals(teaName.getText()));
        idleFor(1000);
        return home;
    }

    /** Opens the last screen the app started of this class, as Android would. */
    <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Waits until the app starts a screen of this class (as a backend reply makes it), then opens it. */
    <T extends Activity> T openWhenStarted(Class<T> screen) {
        List<Intent> seen = new ArrayList<>();
        waitUntil(() -> {
            for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                seen.add(intent);
            }
            return seen.stream().anyMatch(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
        });
        Intent found = seen.stream().filter(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())).reduce((a, b) -> b).get();
        ActivityController<T> controller = Robolectric.buildActivity(screen, found).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Back on a screen the test opened, as when the user returns to it from a later one. */
    void returnTo(Activity screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    /** MainActivity is single-task: Android hands the app's intent for it to the running one. */
    void backToMainScreen() {
        main.newIntent(started(MainActivity.class));
    }

    /** The last screen the app started of this class, as Android would be asked to start it. */
    Intent started(Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    /** The page a web view shows of this address, as it loads it: without the app's session. */
    static String page(String url) throws IOException {
        try (InputStream in = URI.create(url).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper 20 ms at a time until the condition holds, giving the backend's replies
     * (on OkHttp's threads) time to arrive; at most 10 s of device time.
     */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idleFor(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
