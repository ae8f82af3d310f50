// Stand-in for BGAQRCode's CameraPreview (not served): a SurfaceView showing an android.hardware.Camera preview
// once both the camera and the surface are there; also switches the torch.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private int mCameraId;
    private boolean mSurfaceCreated;
    private boolean mPreviewing;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    void setCamera(Camera camera, int cameraId) {
        mCamera = camera;
        mCameraId = cameraId;
        if (mCamera != null) {
            showCameraPreview();
        }
    }

    private void showCameraPreview() {
        if (mCamera == null || !mSurfaceCreated) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setDisplayOrientation(displayOrientation());
            // No focus mode or autofocus is set here, so the camera keeps its default focus,
            // whereas BGAQRCode's preview also configures focusing for scanning.
            mCamera.startPreview();
            mPreviewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopCameraPreview() {
        if (mCamera != null && mPreviewing) {
            mPreviewing = false;
            mCamera.stopPreview();
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        stopCameraPreview();
        showCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        stopCameraPreview();
    }
}
