package com.misalin.teabuddy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：按尺寸取资源图、缩放、保存
 */
public class BitmapUtils {

    /**
     * Decodes a drawable resource and scales it to exactly width x height pixels.
     */
    public static Bitmap getBitmapFromRes(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, width, height);
    }

    /**
     * Scales to exactly newWidth x newHeight; the same bitmap is returned when it already has
     * that size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to filePath, creating the folders first. Returns
     * false when the bitmap is null or the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
