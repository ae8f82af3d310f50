// Stand-in for TakePhoto's TakePhotoImpl (not served): a picture from the camera app
// (ACTION_IMAGE_CAPTURE) or the gallery (ACTION_GET_CONTENT) is cropped around its centre to the
// asked aspect, written as JPEG to the output uri's file, compressed under the size cap into a copy next to it,
// and reported to TakeResultListener from onActivityResult.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_GALLERY = 1002;
    /** Longest side a picture is decoded at before cropping. */
    private static final int MAX_DECODE_SIDE = 2048;
    /** utilcode's FileProvider, declared in the app manifest. */
    private static final String FILE_PROVIDER_SUFFIX = ".utilcode.fileprovider";

    private final Activity activity;
    private final TakeResultListener listener;

    private Uri outPutUri;
    private int aspectX;
    private int aspectY;
    private File captureFile;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        outPutUri = savedInstanceState.getParcelable("takephoto_outPutUri");
        aspectX = savedInstanceState.getInt("takephoto_aspectX");
        aspectY = savedInstanceState.getInt("takephoto_aspectY");
        String capturePath = savedInstanceState.getString("takephoto_captureFile");
        captureFile = capturePath != null ? new File(capturePath) : null;
        if (savedInstanceState.containsKey("takephoto_maxSize")) {
            compressConfig = CompressConfig.ofDefaultConfig().setMaxSize(savedInstanceState.getInt("takephoto_maxSize"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_outPutUri", outPutUri);
        outState.putInt("takephoto_aspectX", aspectX);
        outState.putInt("takephoto_aspectY", aspectY);
        if (captureFile != null) {
            outState.putString("takephoto_captureFile", captureFile.getAbsolutePath());
        }
        if (compressConfig != null) {
            outState.putInt("takephoto_maxSize", compressConfig.getMaxSize());
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // The showCompressDialog flag is ignored here, so no dialog appears while compressing. The
        // library's TakePhotoImpl shows a progress dialog when the flag is true.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        setTarget(outPutUri, options);
        captureFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "takephoto_" + System.currentTimeMillis() + ".jpg");
        Uri captureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        setTarget(outPutUri, options);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    private void setTarget(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.aspectX = options.getAspectX();
        this.aspectY = options.getAspectY();
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(null), "没有可用的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source;
        if (requestCode == REQUEST_CAPTURE) {
            source = captureFile != null ? Uri.fromFile(captureFile) : null;
        } else {
            source = data != null ? data.getData() : null;
        }
        if (source == null || outPutUri == null) {
            listener.takeFail(TResult.of(null), "没有取到图片");
            return;
        }
        try {
            File original = new File(outPutUri.getPath());
            // No crop screen is opened here: the picture is cut around its centre to the asked
            // aspect. The library instead starts a crop activity where the user chooses the area.
            Bitmap bitmap = cropCenter(decode(source));
            writeJpeg(bitmap, original, 90);
            String compressPath = compress(bitmap, original).getAbsolutePath();
            bitmap.recycle();
            if (captureFile != null) {
                captureFile.delete();
                captureFile = null;
            }
            listener.takeSuccess(TResult.of(new TImage(original.getAbsolutePath(), compressPath)));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(TResult.of(null), "图片处理失败：" + e.getMessage());
        }
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    /** The largest centred part of the bitmap with the aspectX:aspectY ratio. */
    private Bitmap cropCenter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        bitmap.recycle();
        return cropped;
    }

    /**
     * Lowers the JPEG quality, then the size, until the file fits the cap; the copy goes next to the original.
     */
    private File compress(Bitmap bitmap, File original) throws IOException {
        int maxSize = compressConfig.getMaxSize();
        Bitmap current = bitmap;
        byte[] bytes;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            if (bytes.length <= maxSize || (quality <= 10 && Math.max(current.getWidth(), current.getHeight()) <= 64)) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
                if (current != bitmap) {
                    current.recycle();
                }
                current = smaller;
                quality = 90;
            }
        }
        if (current != bitmap) {
            current.recycle();
        }
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
        return target;
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
