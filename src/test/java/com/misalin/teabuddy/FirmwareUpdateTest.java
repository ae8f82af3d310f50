package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.misalin.teabuddy.host.HostServer;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.firmware_update.FirmwareInfoActivity;
import com.misalin.teabuddy.ui.activity.firmware_update.FirmwareUpdateActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.fragment.ControlFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The brewer's firmware update: the device screen asks the backend for newer firmware, the
 * firmware screen puts the brewer into OAD mode, finds it restarted in that mode and downloads
 * the image, and the update screen sends it through OADManager.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private AppRun run;
    private App app;
    private StandInBrewer brewer;
    private MainActivity main;

    @Before
    public void connectedBrewerWithOlderFirmware() throws Exception {
        run = new AppRun();
        app = run.app;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The bound brewer's id starts "DA", for which the backend has firmware 5.6.
        brewer = run.boundBrewer();
        brewer.setVersion(5, 40);
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        main = run.startMainScreen();
        waitUntil(() -> "5.40".equals(app.bleDevice.deviceVersion));
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void newerFirmwareIsSentToTheBrewerWhichThenRunsIt() throws Exception {
        FirmwareUpdateActivity updating = startUpdate();

        MyDialog done = waitForDialog(R.string.update_complete_charge_to_reset);
        assertEquals(100, ((ProgressBar) updating.findViewById(R.id.progressBar)).getProgress());
        byte[] downloaded = Files.readAllBytes(new File(app.getExternalFilesDir(null), "oad/oad.bin").toPath());
        assertEquals(1000, downloaded.length);
        assertArrayEquals(downloaded, brewer.getFirmwareImage());

        // The brewer restarts into the new image; confirming reconnects it.
        done.getLeftButton().performClick();
        run.backToMainScreen();
        waitUntil(() -> "5.60".equals(app.bleDevice.deviceVersion));
        assertTrue(brewer.isConnected());
        assertFalse(brewer.isInOADMode());
    }

    @Test
    public void brewerOutOfReachMidTransferFailsTheUpdate() {
        FirmwareUpdateActivity updating = startUpdate();
        ProgressBar progress = updating.findViewById(R.id.progressBar);
        waitUntil(() -> progress.getProgress() > 10);

        brewer.setInReach(false);
        waitForDialog(R.string.firmware_update_failed);
        assertTrue(progress.getProgress() < 100);
        assertNull(brewer.getFirmwareImage());
        assertTrue(brewer.isInOADMode());
    }

    /**
     * The brewer left in OAD mode by that failure, found again: the user, out of its reach by then,
     * declines to go on; back in reach it is taken out of OAD mode and restarted, and the loading
     * shown meanwhile is gone.
     */
    @Test
    public void brewerLeftInOADModeIsRestartedWhenTheUpdateIsDeclined() {
        FirmwareUpdateActivity updating = startUpdate();
        ProgressBar progress = updating.findViewById(R.id.progressBar);
        waitUntil(() -> progress.getProgress() > 10);
        brewer.setInReach(false);
        waitForDialog(R.string.firmware_update_failed).getLeftButton().performClick();
        run.backToMainScreen();

        brewer.setInReach(true);
        MyDialog resume = waitForDialog(R.string.last_oad_failed_content);
        brewer.setInReach(false);
        waitUntil(() -> app.bleDevice.getDeviceState() != 2);
        resume.getRightButton().performClick();
        brewer.setInReach(true);
        waitUntil(() -> !brewer.isInOADMode());
        idleFor(2000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.getClass() == Dialog.class);
        }
    }

    @Test
    public void imageTheBackendNoLongerServesIsNotSentToTheBrewer() throws Exception {
        FirmwareInfoActivity info = firmwareScreen();
        // the image is gone by the time the firmware screen fetches it: the backend answers 404
        Field state = HostServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object seed = field(state.get(run.server), "seed");
        JsonArray firmware = (JsonArray) field(seed, "firmware");
        while (firmware.size() > 0) {
            firmware.remove(0);
        }
        confirmUpdate(info);

        String failed = app.getString(R.string.firmware_update_failed);
        waitUntil(() -> failed.equals(TeaSelectTest.foxToastText()));
        assertFalse(info.isFinishing());
        assertNull(brewer.getFirmwareImage());
    }

    /**
     * Through the device screen's firmware entry and the firmware screen's update button, as the
     * user goes, to the update screen the firmware screen starts once it has the image.
     */
    private FirmwareUpdateActivity startUpdate() {
        FirmwareInfoActivity info = firmwareScreen();
        confirmUpdate(info);
        // OAD mode, restart, found in OAD mode, image downloaded, then the update screen.
        waitUntil(info::isFinishing);
        return run.open(FirmwareUpdateActivity.class);
    }

    /** The firmware screen, opened from the device screen's firmware entry, showing the newer version. */
    private FirmwareInfoActivity firmwareScreen() {
        // As the home screen's menu entry for the device's controls does.
        main.showControlBoard();
        idleFor(500);
        ControlFragment control = null;
        for (Fragment fragment : main.getMainFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof ControlFragment) {
                control = (ControlFragment) fragment;
            }
        }
        control.getView().findViewById(R.id.layout_firmware).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        idleFor(1000);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.one_permission_sure).performClick();

        FirmwareInfoActivity info = run.open(FirmwareInfoActivity.class);
        TextView version = info.findViewById(R.id.tea_os_version);
        assertEquals("Cha OS 5.6", version.getText().toString());
        return info;
    }

    /** The update button tapped, the battery read, the warning confirmed. */
    private void confirmUpdate(FirmwareInfoActivity info) {
        idleFor(1000);
        info.findViewById(R.id.one_text_line).performClick();
        // The battery is read, then the user confirms the warning.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow().isShowing());
        idleFor(1000);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.one_permission_sure).performClick();
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private MyDialog waitForDialog(int content) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).equals(app.getString(content)));
        return (MyDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_core_dialog_content)).getText().toString();
    }
}
