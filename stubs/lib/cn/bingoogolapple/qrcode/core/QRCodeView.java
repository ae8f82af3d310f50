// Stand-in for BGAQRCode's QRCodeView (not served): a camera preview (child 0) under a scan box (child 1).
// startCamera opens the back camera (the Delegate hears onScanQRCodeOpenCameraError when there is none or it
// cannot be opened); startSpot decodes preview frames, via processData, until a code is found.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    private Camera mCamera;
    private final CameraPreview mCameraPreview;
    private final ScanBoxView mScanBoxView;
    private Delegate mDelegate;
    private boolean mSpotAble;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraPreview = new CameraPreview(context);
        addView(mCameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The box is built without reading the qrcv_ attributes from the layout, so it keeps
        // ScanBoxView's own defaults unless code calls its setters, whereas BGAQRCode styles the
        // scan box from those attributes.
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(INVISIBLE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0 && count > 0) {
            cameraId = 0;
        }
        if (cameraId < 0) {
            onOpenCameraError();
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
            mCameraPreview.setCamera(mCamera, cameraId);
        } catch (Exception e) {
            mCamera = null;
            onOpenCameraError();
        }
    }

    private void onOpenCameraError() {
        if (mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCameraPreview.stopCameraPreview();
            mCameraPreview.setCamera(null, 0);
            mCamera.release();
            mCamera = null;
        }
    }

    public void startSpot() {
        mSpotAble = true;
        requestFrame();
    }

    private void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
        }
    }

    private void requestFrame() {
        if (mSpotAble && mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public void openFlashlight() {
        mCameraPreview.openFlashlight();
    }

    public void closeFlashlight() {
        mCameraPreview.closeFlashlight();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!mSpotAble) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, size.width, size.height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mSpotAble) {
                            return;
                        }
                        if (result != null && result.length() > 0) {
                            mSpotAble = false;
                            if (mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(result);
                            }
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes one preview frame (NV21); null when it holds no code.
     */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCamera();
    }
}
