package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.activity.tea.DiyTeaActivity;
import com.misalin.teabuddy.ui.activity.tea.ManageTeaActivity;
import com.misalin.teabuddy.ui.activity.tea.PaofaReviewActivity;
import com.misalin.teabuddy.ui.activity.tea.SelectTeaActivity;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Managing teas: from the select-tea screen to the manage screen, a method of one's own made for
 * a tea found by part of its name (DIY), with a picture from the gallery, saved to the backend, shown on the share screen, its
 * review asked for, shown in the manage list and deleted again; a method without a name is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TeaManageTest {

    private AppRun run;
    private StandInBrewer brewer;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        brewer = run.boundBrewer();
        brewer.setTeaId(201);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void diyMethodIsSavedListedAndDeleted() throws IOException {
        ManageTeaActivity manage = manageScreen();
        manage.findViewById(R.id.right_title_line).performClick();
        idleFor(1000);
        DiyTeaActivity diy = run.open(DiyTeaActivity.class);

        // Two teas hold "Longjing"; the second is picked.
        ((EditText) diy.findViewById(R.id.tv_tea_name)).setText("longjing");
        ViewGroup teas = diy.findViewById(R.id.recyclerView);
        waitUntil(() -> withText(teas, "Pre-Qingming Longjing") != null && withText(teas, "West Lake Longjing") != null);
        ((View) withText(teas, "Pre-Qingming Longjing").getParent()).performClick();
        ((EditText) diy.findViewById(R.id.tea_detail_name_editText)).setText("My Longjing");

        // Every step of the method is listed; the grammage wheel turned to 7 g.
        idleFor(1000);
        ListView steps = diy.findViewById(R.id.listview_design);
        assertTrue(steps.getAdapter().getCount() > 1);
        assertEquals(steps.getAdapter().getCount(), steps.getChildCount());
        AccountTest.pick((NumberPicker) ((ViewGroup) diy.findViewById(R.id.picker_grammage)).getChildAt(0), 6);

        // A picture of its own, picked in the gallery; the method is saved once it is uploaded.
        diy.findViewById(R.id.image_logo).performClick();
        idleFor(1000);
        shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.avar_lib_line).performClick();
        Intent pick = shadowOf(diy).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction())) {
            pick = shadowOf(diy).getNextStartedActivityForResult().intent;
        }
        shadowOf(diy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        idleFor(1000);
        diy.findViewById(R.id.right_title_finish).performClick();

        // Saved, the share screen shows the method, read back from the backend.
        waitUntil(diy::isFinishing);
        ShareTeaInfoActivity share = run.open(ShareTeaInfoActivity.class);
        TextView name = share.findViewById(R.id.tv_name);
        waitUntil(() -> "Pre-Qingming Longjing\nMy Longjing".contentEquals(name.getText()));
        assertEquals("7", ((TextView) share.findViewById(R.id.tv_tcl)).getText().toString());

        // Its review asked for: the request is taken, and the share screen shows it in review.
        idleFor(1000);
        share.findViewById(R.id.layout_review).performClick();
        Intent asked = run.started(PaofaReviewActivity.class);
        PaofaReviewActivity review = Robolectric.buildActivity(PaofaReviewActivity.class, asked).setup().get();
        ((EditText) review.findViewById(R.id.edit_phone)).setText("13800000000");
        ((EditText) review.findViewById(R.id.edit_content)).setText("Cooler water for young buds");
        idleFor(1000);
        review.findViewById(R.id.btn_complete).performClick();
        waitUntil(() -> review.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        idleFor(1000);
        review.findViewById(R.id.btn_next).performClick();
        shadowOf(share).receiveResult(asked, shadowOf(review).getResultCode(), null);
        assertEquals(run.app.getString(R.string.reviewing), ((TextView) share.findViewById(R.id.tv_review_status)).getText().toString());

        // The manage list, searched for the tea, holds the new method, deletable; deleted, it is gone.
        ((EditText) manage.findViewById(R.id.edit_search)).setText("Qingming");
        ViewGroup list = manage.findViewById(R.id.listview);
        waitUntil(() -> withText(list, "My Longjing") != null);
        View row = (View) withText(list, "My Longjing").getParent();
        idleFor(1000);
        row.findViewById(R.id.btn_delete).performClick();
        waitUntil(() -> withText(list, "Standard") != null && withText(list, "My Longjing") == null);
    }

    @Test
    public void methodWithoutNameIsRefused() {
        manageScreen().findViewById(R.id.right_title_line).performClick();
        DiyTeaActivity diy = run.open(DiyTeaActivity.class);
        idleFor(1000);

        diy.findViewById(R.id.right_title_finish).performClick();

        assertEquals(run.app.getString(R.string.please_set_name), foxToastText());
        assertNull(shadowOf(run.app).getNextStartedActivity());
    }

    /** The home screen with the brewer connected, its select-tea screen, and the manage screen from there. */
    private ManageTeaActivity manageScreen() {
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        HomeFragment home = run.startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        waitUntil(() -> "Tieguanyin".contentEquals(teaName.getText()));
        idleFor(1000);
        home.getView().findViewById(R.id.layout_select_tea).performClick();
        SelectTeaActivity select = run.open(SelectTeaActivity.class);
        idleFor(1000);
        select.findViewById(R.id.tv_manager).performClick();
        ManageTeaActivity manage = run.open(ManageTeaActivity.class);
        idleFor(1000);
        return manage;
    }

    /** A photo in the phone's storage, as a gallery app hands it over. */
    private File picture() throws IOException {
        File file = new File(run.app.getCacheDir(), "tea.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The text of the latest short notice (FoxToastInterface's dialog). */
    private static String foxToastText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_core_toast_text)).getText().toString();
    }

    /** The shown view in this tree whose text is this, or null. */
    static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
