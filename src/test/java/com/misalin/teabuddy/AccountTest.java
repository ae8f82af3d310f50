package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.NewLaunchActivity;
import com.misalin.teabuddy.ui.activity.healthqa.HealthQAActivity;
import com.misalin.teabuddy.ui.activity.mine.AccountInfoActivity;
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

import java.lang.reflect.Method;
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
    public void profileEditsAreSavedAndShownAgain() {
        AccountInfoActivity account = openAccountInfo();
        TextView name = account.findViewById(R.id.tv_name);

        // a name holding a refused word is refused, the dialog stays open
        tap(account, R.id.layout_name);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_name)).setText("admin_tea");
        nameDialog.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> toastShown(account.getString(R.string.nickname_not_usable)));
        assertEquals("林清茶", name.getText().toString());
        ((EditText) nameDialog.findViewById(R.id.edit_name)).setText("青山");
        nameDialog.findViewById(R.id.btn_sure).performClick();
        waitUntil(() -> "青山".contentEquals(name.getText()));
        assertFalse(nameDialog.isShowing());

        // gender: the wheel turned from female to male
        tap(account, R.id.layout_gender);
        pick(wheels(ShadowDialog.getLatestDialog()).get(0), 0);
        TextView gender = account.findViewById(R.id.tv_gender);
        waitUntil(() -> account.getString(R.string.gender_male).contentEquals(gender.getText()));

        // birthday: 1988-06-18 becomes the 20th
        tap(account, R.id.layout_birth);
        List<NumberPicker> date = wheels(ShadowDialog.getLatestDialog());
        pick(date.get(2), 19);
        TextView birth = account.findViewById(R.id.tv_birth);
        waitUntil(() -> "1988-06-20".contentEquals(birth.getText()));

        // city: the second province's second city and its first county
        tap(account, R.id.layout_location);
        Dialog city = ShadowDialog.getLatestDialog();
        NumberPicker province = innerWheel(city, R.id.pickerview_province);
        waitUntil(() -> province.getMaxValue() == 1);
        pick(province, 1);
        NumberPicker cities = innerWheel(city, R.id.pickerview_city);
        waitUntil(() -> cities.getDisplayedValues() != null && "Quanzhou".equals(cities.getDisplayedValues()[cities.getMaxValue()]));
        pick(cities, 1);
        NumberPicker counties = innerWheel(city, R.id.pickerview_county);
        waitUntil(() -> counties.getDisplayedValues() != null && "Yongchun".equals(counties.getDisplayedValues()[0]));
        city.findViewById(R.id.btn_sure).performClick();
        TextView location = account.findViewById(R.id.tv_location);
        waitUntil(() -> "Fujian Quanzhou".contentEquals(location.getText()));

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
        waitUntil(() -> "+86".contentEquals(((TextView) reset.findViewById(R.id.btn_country_code)).getText()));
        reset.findViewById(R.id.btn_auth_code).performClick();
        waitUntil(() -> run.server.lastSmsCode("13800000000") != null);
        String code = run.server.lastSmsCode("13800000000");
        ((EditText) reset.findViewById(R.id.edit_pwd)).setText("tea654321");
        ((EditText) reset.findViewById(R.id.edit_pwd2)).setText("tea654321");

        // a wrong code is refused and the screen stays
        ((EditText) reset.findViewById(R.id.edit_checkcode)).setText(code.equals("000000") ? "111111" : "000000");
        ((com.hjq.bar.TitleBar) reset.findViewById(R.id.titleBar)).getRightView().performClick();
        waitUntil(() -> ShadowToast.showedToast("wrong verification code"));
        assertFalse(reset.isFinishing());

        ((EditText) reset.findViewById(R.id.edit_checkcode)).setText(code);
        ((com.hjq.bar.TitleBar) reset.findViewById(R.id.titleBar)).getRightView().performClick();
        waitUntil(reset::isFinishing);
        assertEquals(md5("tea654321"), run.server.user("10001").get("password").getAsString());
    }

    @Test
    public void newUserChoosesGenderThenBindsAnInviteCodeOnce() {
        // a first start: the privacy terms agreed, the launch screen on to the login
        Robolectric.buildActivity(NewLaunchActivity.class).setup();
        idleFor(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        run.open(LaunchActivity.class);
        waitUntil(() -> org.robolectric.Shadows.shadowOf(run.app).peekNextStartedActivity() != null);
        LoginByPhoneCodeActivity login = run.open(LoginByPhoneCodeActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13500000000");
        login.findViewById(R.id.btn_auth_code).performClick();
        waitUntil(() -> run.server.lastSmsCode("13500000000") != null);
        ((EditText) login.findViewById(R.id.edit_checkcode)).setText(run.server.lastSmsCode("13500000000"));
        idleFor(1000);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> login.isFinishing());

        SetGenderActivity gender = run.open(SetGenderActivity.class);
        gender.findViewById(R.id.iv_gender_1).performClick();
        waitUntil(gender::isFinishing);
        String userid = com.misalin.teabuddy.utils.MySharedPreferences.getInstance(run.app).getuserId();
        assertEquals("0", run.server.user(userid).get("sex").getAsString());
        run.started(MainActivity.class);

        main = run.startMainScreen();
        InviteCodeActivityNew invite = run.open(InviteCodeActivityNew.class);
        EditText code = invite.findViewById(R.id.edit_code);
        code.setText("NOSUCH1");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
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
        account.findViewById(R.id.layout_invitecode).performClick();
        // a new user has not answered the health questionnaire, which the main screen opens
        Intent next = org.robolectric.Shadows.shadowOf(run.app).getNextStartedActivity();
        while (next != null && next.getComponent().getClassName().equals(HealthQAActivity.class.getName())) {
            next = org.robolectric.Shadows.shadowOf(run.app).getNextStartedActivity();
        }
        assertEquals(null, next);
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
        idleFor(600);
        screen.findViewById(id).performClick();
    }

    /** The wheels of a picker dialog, then its 确定 tapped after turning one. */
    private static List<NumberPicker> wheels(Dialog dialog) {
        List<NumberPicker> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        lastPicker = dialog;
        return found;
    }

    private static Dialog lastPicker;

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
        return (NumberPicker) ((ViewGroup) dialog.findViewById(id)).getChildAt(0);
    }

    /**
     * The user turns the wheel to a value, as its scrolling ends (NumberPicker's own
     * setValueInternal, which tells its listener); a picker dialog's 确定 is then tapped.
     */
    private static void pick(NumberPicker wheel, int value) {
        try {
            Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            turn.setAccessible(true);
            turn.invoke(wheel, value, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (lastPicker != null) {
            for (TextView button : buttons(lastPicker)) {
                if ("确定".contentEquals(button.getText())) {
                    button.performClick();
                }
            }
            lastPicker = null;
        }
    }

    private static List<TextView> buttons(Dialog dialog) {
        List<TextView> found = new ArrayList<>();
        collectText(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectText(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A toast with this text, plain or drawn in its own view, was shown. */
    static boolean toastShown(String text) {
        for (android.widget.Toast toast : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            if (ShadowToast.showedToast(text) || view instanceof TextView
                    && text.contentEquals(((TextView) view).getText())) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
