// Starts the program here, where no phone can be had: the stand-in backend on a free port and the stand-in brewer
// nearby, then the app in Robolectric from its launcher through the privacy consent and the login by SMS code to the
// main screen (which connects the brewer) and its "mine" tab, printing each screen it reaches (its class and the texts it shows). Run as a JUnit class:
//   mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
// Its name keeps it out of surefire's default includes, so the normal test run leaves it out.
package com.misalin.teabuddy.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.NewLaunchActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StartProgram {

    /** a user of the seed */
    private static final String PHONE = "13800000000";
    private static HostServer host;

    /** The backend runs where the app looks for it: the test run sets teabuddy.server to a port it reserved. */
    @BeforeClass
    public static void startHost() throws IOException {
        host = new HostServer();
        host.start(URI.create(System.getProperty("teabuddy.server")).getPort());
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();

        Activity launcher = Robolectric.buildActivity(NewLaunchActivity.class).setup().get();
        run(Duration.ofSeconds(1));
        print(launcher);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();

        print(follow(app));
        run(Duration.ofSeconds(2));
        Activity login = follow(app);
        print(login);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(PHONE);
        login.findViewById(R.id.btn_auth_code).performClick();
        waitFor(() -> host.lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(host.lastSmsCode(PHONE));
        run(Duration.ofSeconds(1));
        print(login);
        login.findViewById(R.id.btn_login).performClick();

        // Android's part: MainActivity starts and binds MainService; Android creates the service once the activity
        // has resumed and hands the service's binder to the activity.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(service.getIntent()));

        // The user's brewer (the seed binds this address to the user) is switched on nearby, before the main screen
        // and its service look for it; the phone's location is on and the app may use it, as the search needs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInBrewer brewer = new StandInBrewer(app, "TeaBuddy2.2", "C8:FD:19:A1:B2:C3");
        brewer.setTeaId(101);
        brewer.advertise();

        ActivityController<MainActivity> toMain = Robolectric.buildActivity(MainActivity.class, next(app))
                .create().start().postCreate(null).resume();
        service.create();
        Activity main = toMain.visible().topActivityResumed(true).get();
        run(Duration.ofSeconds(3));
        // what the main screen opened over itself: the backend's launch ad, the voice assistant's microphone request
        for (Activity over : started(app)) {
            print(over);
        }
        run(Duration.ofSeconds(4));
        print(main);
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        run(Duration.ofSeconds(2));
        print(main);
    }

    /** Brings up the screens started so far, in the order they were started. */
    private static List<Activity> started(Application app) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        List<Activity> activities = new ArrayList<>();
        for (Intent intent : intents) {
            activities.add(bringUp(intent));
        }
        return activities;
    }

    /** Brings up the screen started next. */
    private static Activity follow(Application app) {
        return bringUp(next(app));
    }

    /** Waits for the next screen started. */
    private static Intent next(Application app) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static Activity bringUp(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's class and the texts shown on it and in its open dialogs, in the order of the views. */
    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        String[] permissions = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (permissions != null) {
            System.out.println("   asks for: " + String.join(", ", permissions));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    private static String texts(View window) {
        // Robolectric lays windows out but does not draw them; drawing ends scrolls (a pager's page change) as
        // the screen would show them.
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        List<String> texts = new ArrayList<>();
        collect(window, texts);
        return texts.isEmpty() ? "(no text)" : String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (!text.isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper for this long, letting the backend's replies come in on OkHttp's threads. */
    private static void run(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause();
        }
    }

    /** Runs the main looper until done, waiting for the backend's replies; at most 10 seconds. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
