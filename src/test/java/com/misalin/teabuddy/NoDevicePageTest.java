/*
 * Checks the page the main screen shows when no brewer is saved on the phone. Each test logs a
 * user in, starts the main screen and finds that page among the child fragments of the main
 * screen's fragments. It then taps the page's buttons and reads the intent each one starts from
 * run.started. The device button's target depends on the user's brewer list from the backend. That
 * list is awaited either through the page's private initFinish flag or through the button's label.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.device.DeviceManagerActivity;
import com.misalin.teabuddy.ui.activity.device.SearchDeviceActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStartActivity;
import com.misalin.teabuddy.ui.activity.tea.ScanTeaQrCodeActivity;
import com.misalin.teabuddy.ui.activity.tea.SelectTeaActivity;
import com.misalin.teabuddy.ui.fragment.NoDeviceMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page the main screen shows while no brewer is saved on the phone. */
@RunWith(RobolectricTestRunner.class)
public class NoDevicePageTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** User 10002 has no brewer: each button opens what it names, binding the search. */
    @Test
    public void eachButtonOpensWhatItNames() throws Exception {
        run.loggedIn("13900000000", "10002", "", "");
        NoDeviceMainFragment page = noDevicePage(run.startMainScreen());

        page.getView().findViewById(R.id.layout_findTeaAction).performClick();
        run.started(SelectTeaActivity.class);
        page.getView().findViewById(R.id.layout_scanTeaAction).performClick();
        run.started(ScanTeaQrCodeActivity.class);
        page.getView().findViewById(R.id.layout_suggestionAction).performClick();
        run.started(SuggestonStartActivity.class);
        page.getView().findViewById(R.id.layout_storeAction).performClick();
        // The store button opens the web view screen, passing the page to load in its url extra.
        assertNotNull(run.started(WebViewActivity.class).getStringExtra("url"));

        // The device button's target depends on the brewer list, so the tap waits until the page
        // has it. User 10002 has no brewers, so the button starts the search and tags the intent
        // with where it came from.
        waitUntil(() -> loaded(page));
        page.getView().findViewById(R.id.layout_bingDeviceAction).performClick();
        assertEquals("NoDeviceMainFragment", run.started(SearchDeviceActivity.class).getStringExtra("From"));
    }

    /**
     * User 10001 on a phone that has no brewer saved: the device button turns to the device
     * manager once the backend lists the user's brewers.
     */
    @Test
    public void userWithBoundBrewersGetsDeviceManager() throws Exception {
        run.loggedIn("13800000000", "10001", "", "");
        NoDeviceMainFragment page = noDevicePage(run.startMainScreen());
        TextView label = page.getView().findViewById(R.id.textview);
        // The label turns to the device manager text only once the backend lists this user's
        // brewers.
        waitUntil(() -> run.app.getString(R.string.device_manager).contentEquals(label.getText()));

        page.getView().findViewById(R.id.layout_bingDeviceAction).performClick();
        run.started(DeviceManagerActivity.class);
    }

    private static NoDeviceMainFragment noDevicePage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                // Only a page that has a view counts, and the first such page found is returned.
                if (child instanceof NoDeviceMainFragment && child.getView() != null) {
                    return (NoDeviceMainFragment) child;
                }
            }
        }
        throw new AssertionError("no-device page not shown");
    }

    /** The page has the backend's list of the user's brewers. */
    private static boolean loaded(NoDeviceMainFragment page) {
        try {
            // initFinish is private, so it is read by reflection. A missing field or a failed
            // access fails the test instead of returning false.
            java.lang.reflect.Field initFinish = NoDeviceMainFragment.class.getDeclaredField("initFinish");
            initFinish.setAccessible(true);
            return initFinish.getBoolean(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
