/*
 * Drives the app under Robolectric through an AppRun, reaching a scan entry either from the home
 * screen's menu with the brewer connected or from the no-device page after a plain login. The scan
 * helper reaches into the scanner view's camera by reflection and pushes a frame built by frame
 * through the camera's preview callback, then waits for the scan screen to finish. The test then
 * checks whichever screen the code opened. decode reads the bitmap the app draws in its QR dialog
 * back to text with ZXing, so the app's own code can be compared with the expected share code.
 * setUp must grant permissions and register a camera before any scan screen opens.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.TeaManageTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.misalin.teabuddy.host.brewer.StandInBrewer;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.activity.tea.ScanTeaQrCodeActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.QRCodeDialog;
import com.misalin.teabuddy.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Scanning a tea's QR code with the phone's camera (Robolectric's, fed a preview frame holding a
 * code the test made): from the home screen's menu a tea's code opens the tea, whose own QR code
 * reads back as its share code; from the no-device page a tea's share code opens the share
 * screen; a share code of nothing shows the backend's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TeaQrCodeTest {

    /**
     * Made fresh in setUp and closed in tearDown, so nothing carries from one test to the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Granted up front so that no permission request stands between tapping a scan entry and
        // the scanner opening its camera.
        shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShadowCamera knows no cameras until one is added; one back-facing camera at index 0
        // gives the scanner a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    @Config(qualifiers = "zh-rCN-h2000dp")
    public void teaCodeFromHomeMenuOpensTeaWhoseQrCodeReadsBack() throws Exception {
        // The brewer holds tea 201 and advertises before login, so the home screen can connect to
        // it and show that tea's name.
        StandInBrewer brewer = run.boundBrewer();
        brewer.setTeaId(201);
        brewer.advertise();
        run.loggedInWithBoundBrewer();
        HomeFragment home = run.startMainScreen().getHomeFragment();
        TextView teaName = home.getView().findViewById(R.id.tv_tea_name);
        // The name is awaited in Chinese because this test runs with the zh-rCN qualifier.
        waitUntil(() -> "铁观音".contentEquals(teaName.getText()));
        idleFor(1000);
        home.getView().findViewById(R.id.btn_menu).performClick();
        // The menu is a PopupWindow, so the latest one the shadow application recorded is the menu
        // just opened.
        PopupWindow menu = shadowOf(run.app).getLatestPopupWindow();
        idleFor(1000);
        menu.getContentView().findViewById(R.id.layout_scanTeaAction).performClick();

        scan("6930000000135");

        // The scan screen has finished by now, so the next screen is the one the scanned code
        // opened.
        TealeafDetailActivity detail = run.open(TealeafDetailActivity.class);
        waitUntil(() -> withText(detail.getWindow().getDecorView(), "松烟香，桂圆汤") != null);
        idleFor(1000);
        detail.findViewById(R.id.qrcodeAction_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(QRCodeDialog.class, dialog.getClass());
        ImageView image = dialog.findViewById(R.id.image_qr);
        // The QR image is set after the dialog shows, so the test waits until a bitmap is in place
        // before decoding it.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("CZSHARE0013", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void shareCodeFromNoDevicePageOpensShareScreen() throws Exception {
        scanFromNoDevicePage("CZSHARE0012");

        ShareTeaInfoActivity share = run.open(ShareTeaInfoActivity.class);
        TextView name = share.findViewById(R.id.tv_name);
        waitUntil(() -> "Tieguanyin\nGongfu".contentEquals(name.getText()));
    }

    @Test
    public void shareCodeOfNothingShowsTheError() throws Exception {
        scanFromNoDevicePage("PFSHARE999");

        run.open(ShareTeaInfoActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(content, "no such tea"));
    }

    /** A user with no device on the main screen, which shows the no-device page; its scan entry tapped. */
    private void scanFromNoDevicePage(String code) throws Exception {
        // With this login no device is bound, so the main screen shows the no-device page with its
        // own scan entry.
        run.loggedIn("13900000000", "10002", "", "");
        MainActivity main = run.startMainScreen();
        idleFor(1000);
        main.findViewById(R.id.layout_scanTeaAction).performClick();
        scan(code);
    }

    /** The scan screen the app opened, its camera shown a frame holding this code. */
    private void scan(String code) throws Exception {
        ScanTeaQrCodeActivity scanner = run.open(ScanTeaQrCodeActivity.class);
        // Lets the scanner view open its camera before the field below is read.
        idleFor(500);
        // QRCodeView keeps its camera in a private field, read by reflection to reach the camera
        // the scanner opened.
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner.findViewById(R.id.zxingview));
        // The frame must have the preview size the camera reports, because the scanner reads the
        // bytes with those dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Hands the frame to the preview callback the scanner registered, as if the camera had
        // captured it.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        waitUntil(scanner::isFinishing);
    }

    /** A preview frame (NV21) of this size with the QR code of this text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code fills three quarters of the shorter side and is centred. For example, 640×480
        // gives side 360, left (640−360)/2 = 140 and top (480−360)/2 = 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane of width×height bytes followed by an interleaved
        // chroma plane half that size. So 640×480 needs 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma. The loop below overwrites only the luminance plane, leaving the
        // chroma plane colourless.
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // Dark modules get luminance 0 and everything else 255, so the area around the
                // square stays white and gives the reader a quiet zone.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * The ARGB pixels go through RGBLuminanceSource and HybridBinarizer to MultiFormatReader. When
     * no code is found the reader throws, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
