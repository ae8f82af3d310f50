package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.NewLaunchActivity;
import com.misalin.teabuddy.ui.activity.mine.AccountInfoActivity;
import com.misalin.teabuddy.ui.activity.mine.EditUserTagActivity;
import com.misalin.teabuddy.ui.activity.mine.InviteCodeActivity;
import com.misalin.teabuddy.ui.activity.mine.InviteCodeActivityNew;
import com.misalin.teabuddy.ui.activity.new_login.LoginByPhoneCodeActivity;
import com.misalin.teabuddy.ui.activity.new_login.ResetPwdActivity;
import com.misalin.teabuddy.ui.activity.new_login.SetGenderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The account from the "mine" tab: the profile's name, gender, birthday and city saved and shown
 * again, a refused name; the password changed with the SMS code, a wrong code; a new user's gender
 * and invite code at the first login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppRun run;
    /**
     * Set by openAccountInfo or by a test's own startMainScreen; the tab switches below need it
     * set first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void profileEditsAreSavedAndShownAgain() throws Exception {
        AccountInfoActivity account = openAccountInfo();
        TextView name = account.findViewById(R.id.tv_name);

        // a name holding a refused word is refused, the dialog stays open
        tap(account, R.id.layout_name);
        // The latest dialog is the one this tap opened; it is the same dialog object both times a
        // name is submitted below.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_name)).setText("admin_tea");
        nameDialog.findViewById(R.id.btn_sure).performClick();
        // The refusal toast may be plain or drawn in a custom view, so toastShown checks both.
        waitUntil(() -> toastShown(account.getString(R.string.nickname_not_usable)));
        // Still the nickname openAccountInfo waited for, so the refused name never reached the
        // screen.
        assertEquals("林清茶", name.getText().toString());
        ((EditText) nameDialog.findViewById(R.id.edit_name)).setText("青山");
        nameDialog.findViewById(R.id.btn_sure).performClick();
        // The label changes only once the name is accepted; the dialog must have closed by then.
        waitUntil(() -> "青山".contentEquals(name.getText()));
        assertFalse(nameDialog.isShowing());

        // gender: the wheel turned from female to male
        tap(account, R.id.layout_gender);
        Dialog genders = ShadowDialog.getLatestDialog();
        // Index 0 of the first wheel; the backend checks below expect sex "0" after this choice.
        pick(wheels(genders).get(0), 0);
        confirm(genders);
        TextView gender = account.findViewById(R.id.tv_gender);
        waitUntil(() -> account.getString(R.string.gender_male).contentEquals(gender.getText()));

        // birthday: 1988-06-18 becomes the 20th
        tap(account, R.id.layout_birth);
        Dialog dates = ShadowDialog.getLatestDialog();
        // The third wheel is the day and its values start at 0, so value 19 gives day 20:
        // 1988-06-18 becomes 1988-06-20.
        pick(wheels(dates).get(2), 19);
        confirm(dates);
        TextView birth = account.findViewById(R.id.tv_birth);
        waitUntil(() -> "1988-06-20".contentEquals(birth.getText()));

        // city: the second province's second city and its first county
        tap(account, R.id.layout_location);
        Dialog city = ShadowDialog.getLatestDialog();
        // innerWheel takes the first child of each container id, which is the NumberPicker itself.
        NumberPicker province = innerWheel(city, R.id.pickerview_province);
        NumberPicker cities = innerWheel(city, R.id.pickerview_city);
        NumberPicker counties = innerWheel(city, R.id.pickerview_county);
        // the first city's counties too: the dialog shows whichever county reply comes last
        waitUntil(() -> cities.getDisplayedValues() != null && "Ningbo".equals(cities.getDisplayedValues()[cities.getMaxValue()])
                && counties.getDisplayedValues() != null && "Xihu".equals(counties.getDisplayedValues()[0]));
        // Index 1 is the second province; its own city list replaces the first one once its reply
        // arrives, and the next wait detects that by the list's last entry.
        pick(province, 1);
        waitUntil(() -> cities.getDisplayedValues() != null && "Quanzhou".equals(cities.getDisplayedValues()[cities.getMaxValue()]));
        // Index 1 picks the second city, which reloads the county wheel; the wait checks that
        // wheel's first entry, the county saved below.
        pick(cities, 1);
        waitUntil(() -> counties.getDisplayedValues() != null && "Yongchun".equals(counties.getDisplayedValues()[0]));
        // This dialog's confirm button is found by id, while the gender and date dialogs use
        // confirm, which matches the button text.
        city.findViewById(R.id.btn_sure).performClick();
        TextView location = account.findViewById(R.id.tv_location);
        // The label joins province and city with a space. The names stored on the backend, checked
        // below, are different strings from these shown ones.
        waitUntil(() -> "Fujian Quanzhou".contentEquals(location.getText()));

        // head picture: the gallery hands the picked file to the app, which uploads it and saves its address
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are granted before the tap; run.started then asserts that the picture
        // selector was started.
        tap(account, R.id.layout_img);
        run.started(PictureSelectorSupporterActivity.class);
        File picture = new File(run.app.getCacheDir(), "head.jpg");
        // A few arbitrary bytes are enough, because the test only compares the served bytes with
        // this file's content.
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        LocalMedia picked = new LocalMedia();
        picked.setPath(Uri.fromFile(picture).toString());
        // Calls the selector's result callback directly, as a finished gallery pick would, passing
        // a mutable list that holds the one picked file.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(picked)));
        // The wait ends only when the app's stored head address matches the backend's, which means
        // both the upload and the profile save finished.
        waitUntil(() -> run.server.user("10001").get("headimgurl").getAsString()
                .equals(MySharedPreferences.getInstance(run.app).getHeadImageURL()));
        String head = run.server.user("10001").get("headimgurl").getAsString();
        assertTrue(head.contains("/appadmin/upload/file"));
        // Fetching the saved address directly shows that the upload kept the file's exact bytes.
        try (java.io.InputStream served = new java.net.URL(head).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }

        // Backend-side state after every edit. The county id 350525 begins with the city id 3505
        // that is stored next to it.
        JsonObject user = run.server.user("10001");
        assertEquals("青山", user.get("nickname").getAsString());
        assertEquals("0", user.get("sex").getAsString());
        assertEquals("1988-06-20", user.get("birthday").getAsString());
        assertEquals("3505", user.get("area2_id").getAsString());
        assertEquals("350525", user.get("area3_id").getAsString());
        assertEquals("福建", user.get("province").getAsString());
        assertEquals("泉州", user.get("city").getAsString());

        // the "mine" tab shows the new name when it is shown again; the profile opened again shows the rest
        ((View) main.findViewById(R.id.tab_home_text).getParent()).performClick();
        idleFor(600);
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        TextView nickname = main.findViewById(R.id.tv_nickname);
        waitUntil(() -> "青山".contentEquals(nickname.getText()));
        idleFor(600);
        main.findViewById(R.id.layout_user).performClick();
        // run.open builds a new profile screen from the intent the click started, so these values
        // are read again rather than kept from the first screen.
        AccountInfoActivity again = run.open(AccountInfoActivity.class);
        assertEquals("青山", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(again.getString(R.string.gender_male), ((TextView) again.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("1988-06-20", ((TextView) again.findViewById(R.id.tv_birth)).getText().toString());
        assertEquals("Fujian Quanzhou", ((TextView) again.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void passwordChangedWithTheSmsCode() throws Exception {
        AccountInfoActivity account = openAccountInfo();
        tap(account, R.id.layout_password);
        ResetPwdActivity reset = run.open(ResetPwdActivity.class);
        // Waits for the country code to load before the code is requested.
        waitUntil(() -> "+86".contentEquals(((TextView) reset.findViewById(R.id.btn_country_code)).getText()));
        reset.findViewById(R.id.btn_auth_code).performClick();
        // The backend records the last code sent to each phone; the wait ends once one has been
        // issued.
        waitUntil(() -> run.server.lastSmsCode("13800000000") != null);
        String code = run.server.lastSmsCode("13800000000");
        ((EditText) reset.findViewById(R.id.edit_pwd)).setText("tea654321");
        ((EditText) reset.findViewById(R.id.edit_pwd2)).setText("tea654321");

        // a wrong code is refused and the screen stays
        ((EditText) reset.findViewById(R.id.edit_checkcode)).setText(code.equals("000000") ? "111111" : "000000");
        ((com.hjq.bar.TitleBar) reset.findViewById(R.id.titleBar)).getRightView().performClick();
        // The code entered just above is always wrong: 000000, or 111111 when the real code
        // happens to be 000000. The title bar's right view submits the form.
        waitUntil(() -> ShadowToast.showedToast("wrong verification code"));
        assertFalse(reset.isFinishing());

        ((EditText) reset.findViewById(R.id.edit_checkcode)).setText(code);
        ((com.hjq.bar.TitleBar) reset.findViewById(R.id.titleBar)).getRightView().performClick();
        // The screen finishes only after the change is accepted.
        waitUntil(reset::isFinishing);
        // The backend holds the new password as the lowercase hex MD5 that md5 below computes.
        assertEquals(md5("tea654321"), run.server.user("10001").get("password").getAsString());
    }

    @Test
    public void newUserChoosesGenderThenBindsAnInviteCodeOnce() {
        // a first start: the privacy terms agreed, the launch screen on to the login
        Robolectric.buildActivity(NewLaunchActivity.class).setup();
        // Built directly because nothing started it; a second of idling lets its privacy dialog
        // appear before it is fetched.
        idleFor(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        run.open(LaunchActivity.class);
        // Waits until the launch screen starts its next screen; run.open then takes the last login
        // intent from the started ones.
        waitUntil(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        LoginByPhoneCodeActivity login = run.open(LoginByPhoneCodeActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13500000000");
        login.findViewById(R.id.btn_auth_code).performClick();
        waitUntil(() -> run.server.lastSmsCode("13500000000") != null);
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(run.server.lastSmsCode("13500000000"));
        // More than the 500 ms gap after the code tap, so the login tap counts.
        idleFor(1000);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> login.isFinishing());

        // Opened from the intent the finished login started.
        SetGenderActivity gender = run.open(SetGenderActivity.class);
        gender.findViewById(R.id.iv_gender_1).performClick();
        waitUntil(gender::isFinishing);
        String userid = MySharedPreferences.getInstance(run.app).getuserId();
        // The first gender image is stored as "0", the same value the profile test stores after
        // its gender choice.
        assertEquals("0", run.server.user(userid).get("sex").getAsString());
        // Asserts MainActivity was started and drains the started intents before startMainScreen
        // builds its own.
        run.started(MainActivity.class);

        main = run.startMainScreen();
        InviteCodeActivityNew invite = run.open(InviteCodeActivityNew.class);
        EditText code = invite.findViewById(R.id.edit_code);
        code.setText("NOSUCH1");
        // The editor's done action submits, with no button pressed.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An unknown code shows the error line and the screen stays open; the valid code below
        // finishes it.
        waitUntil(() -> invite.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        code.setText("CHENYU8");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(invite::isFinishing);

        // the profile shows the code bound and no longer offers to bind one
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        idleFor(600);
        main.findViewById(R.id.layout_user).performClick();
        AccountInfoActivity account = run.open(AccountInfoActivity.class);
        waitUntil(() -> account.findViewById(R.id.tv_invite_code).getVisibility() == View.VISIBLE);
        idleFor(600);
        // Drains every intent started so far, so the assertion below sees only what the invite
        // row's tap starts.
        while (shadowOf(run.app).getNextStartedActivity() != null) {
            idleFor(10);
        }
        account.findViewById(R.id.layout_invitecode).performClick();
        // Null means that tapping the bound code's row started no screen.
        assertEquals(null, shadowOf(run.app).getNextStartedActivity());
    }

    @Test
    public void placeConfirmedWhileItsCitiesFailedToLoadIsSavedAsTheProvince() {
        AccountInfoActivity account = openAccountInfo();
        tap(account, R.id.layout_location);
        Dialog city = ShadowDialog.getLatestDialog();
        NumberPicker cities = innerWheel(city, R.id.pickerview_city);
        // The first province's cities have loaded before the network drops.
        waitUntil(() -> cities.getDisplayedValues() != null && "Ningbo".equals(cities.getDisplayedValues()[cities.getMaxValue()]));
        // the second province's cities are asked for with the network down
        ConnectivityManager network = run.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the request for the second province's cities fails. The network
        // comes back 100 ms later so the save on confirm can go through.
        shadowOf(network).setActiveNetworkInfo(null);
        pick(innerWheel(city, R.id.pickerview_province), 1);
        idleFor(100);
        shadowOf(network).setActiveNetworkInfo(online);

        city.findViewById(R.id.btn_sure).performClick();
        TextView location = account.findViewById(R.id.tv_location);
        // With the city list unloaded, the place is saved and shown as the province alone.
        waitUntil(() -> "Fujian".contentEquals(location.getText()));
    }

    /** The backend names 2.0.0 as the newest app, this app being 1.10.0: the mine tab's dot says so. */
    @Test
    public void newerAppVersionIsFlaggedOverATwoDigitMinorOne() throws Exception {
        // Sets the version name on the package info the app reads for its own version.
        shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName()).versionName = "1.10.0";
        // Reflection walks HostServer's state, then its seed, then the seed's version object, to
        // change the version the backend reports.
        Field state = HostServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Field seed = state.getType().getDeclaredField("seed");
        seed.setAccessible(true);
        Field version = seed.getType().getDeclaredField("version");
        version.setAccessible(true);
        ((JsonObject) version.get(seed.get(state.get(run.server)))).addProperty("version", "2.0.0");
        // Logged in only after the seed change, so the app's first version check already sees
        // 2.0.0.
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
        // Waits for the flag the app stores once its version check is done; the dot on the mine
        // tab is then checked.
        waitUntil(MySharedPreferences.getInstance(run.app)::getAPPNeedUpate);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_msg_line).getVisibility());
    }

    @Test
    public void chosenTagsAreSavedAndShownOnMineTab() {
        // Called for its login and main screen; the tag editor is opened from the mine tab's add
        // button.
        openAccountInfo();
        main.findViewById(R.id.btn_add_tag).performClick();
        EditUserTagActivity edit = run.open(EditUserTagActivity.class);
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        // Four rows: the three seeded tags and the add row. Removable rows read "name x " and the
        // add row " +添加标签 ".
        waitUntil(() -> texts(list).size() == 4);

        // 乌龙茶 tapped away, two tags typed in; an empty one is refused
        itemNamed(list, "乌龙茶 x ").performClick();
        // The blank third entry is the one refused with the toast below; it is never saved.
        for (String tag : new String[]{"白茶", "冷泡茶", " "}) {
            idleFor(100);
            itemNamed(list, " +添加标签 ").performClick();
            ((EditText) edit.findViewById(R.id.edit_tag)).setText(tag);
            edit.findViewById(R.id.btn_create).performClick();
        }
        waitUntil(() -> toastShown("请输入标签"));
        // Saved order is the remaining seeded tags, then the new tags in the order typed.
        waitUntil(() -> run.server.user("10001").get("tags").toString().equals("[\"绿茶\",\"下午茶\",\"白茶\",\"冷泡茶\"]"));
        // a change made with no network is not saved, and says so
        ConnectivityManager network = run.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the removal below fails and the tag stays saved, as the final
        // list shows.
        shadowOf(network).setActiveNetworkInfo(null);
        idleFor(100);
        itemNamed(list, "白茶 x ").performClick();
        waitUntil(() -> toastShown(run.app.getString(R.string.save_failed)));
        shadowOf(network).setActiveNetworkInfo(online);

        ((View) main.findViewById(R.id.tab_home_text).getParent()).performClick();
        idleFor(600);
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        RecyclerView shown = main.findViewById(R.id.recyclerView_tag);
        // The mine tab, shown again, lists the backend's tags without the one whose removal
        // failed.
        waitUntil(() -> texts(shown).equals(java.util.Arrays.asList("绿茶", "下午茶", "白茶", "冷泡茶")));
    }

    /** The texts of a list's rows, as laid out. */
    private static List<String> texts(RecyclerView list) {
        // Gives the list a 1080 px width and up to 4000 px height so it can lay out children with
        // no window. Only rows that fit are counted, in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return texts;
    }

    /**
     * texts reads children in order, so the index found is the child's index; a miss fails and
     * lists the texts seen.
     */
    private static View itemNamed(RecyclerView list, String text) {
        int index = texts(list).indexOf(text);
        assertTrue(text + " not in " + texts(list), index >= 0);
        return list.getChildAt(index);
    }

    /** User 10001 on the "mine" tab, its profile opened from there. */
    private AccountInfoActivity openAccountInfo() {
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
        ((View) main.findViewById(R.id.tab_mine_text).getParent()).performClick();
        TextView nickname = main.findViewById(R.id.tv_nickname);
        waitUntil(() -> "林清茶".contentEquals(nickname.getText()));
        main.findViewById(R.id.layout_user).performClick();
        return run.open(AccountInfoActivity.class);
    }

    /** A tap on a screen that drops taps closer than 500 ms. */
    private static void tap(Activity screen, int id) {
        // 600 ms of device time is more than the 500 ms gap, so each tap counts even right after
        // the previous one.
        idleFor(600);
        screen.findViewById(id).performClick();
    }

    /** The wheels of a picker dialog. */
    private static List<NumberPicker> wheels(Dialog dialog) {
        List<NumberPicker> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth-first, in tree order, so wheels(dates).get(2) is the third wheel in layout order; a
     * wheel's own children are not searched.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static NumberPicker innerWheel(Dialog dialog, int id) {
        // Each container id wraps its wheel as its first child.
        return (NumberPicker) ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
    }

    /**
     * The user turns the wheel to a value, as its scrolling ends (NumberPicker's own
     * setValueInternal, which tells its listener).
     */
    static void pick(NumberPicker wheel, int value) {
        try {
            // The notify flag is true so the value-change listener runs; a missing or failing
            // method is turned into an AssertionError that fails the test.
            Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            turn.setAccessible(true);
            turn.invoke(wheel, value, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A picker dialog's 确定 tapped. */
    private static void confirm(Dialog dialog) {
        for (TextView button : textViews(dialog)) {
            // Clicks every text view reading 确定, not only the first one found.
            if ("确定".contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    private static List<TextView> textViews(Dialog dialog) {
        List<TextView> found = new ArrayList<>();
        collectText(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectText(View view, List<TextView> found) {
        // Any TextView subclass counts, buttons and edit texts included; the search never looks
        // inside a matched view.
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The dialog shows this text. */
    static boolean dialogShows(Dialog dialog, String text) {
        // True on the first match; false when nothing matches, including a dialog with no text
        // views.
        for (TextView view : textViews(dialog)) {
            if (text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /** A toast with this text, plain or drawn in its own view, was shown. */
    static boolean toastShown(String text) {
        // Plain-text toasts first, then the text views inside each shown toast's custom view.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            List<TextView> shown = new ArrayList<>();
            // A toast with no view adds nothing to search.
            if (toast.getView() != null) {
                collectText(toast.getView(), shown);
            }
            for (TextView view : shown) {
                if (text.contentEquals(view.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Hashes the UTF-8 bytes. Formatter adds 256 to a negative byte, so byte -1 prints as
        // "ff"; the result is 32 lowercase hex digits.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
