package com.misalin.teabuddy.utils;

import android.graphics.Bitmap;

import com.misalin.teabuddy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * universal-image-loader 的显示参数
 */
public class ImageLoaderUtil {
    private static DisplayImageOptions avatarOptions;

    /**
     * Shared options for avatars: the app logo while loading, for an empty url and on failure;
     * cached in memory and on disk.
     */
    public static synchronized DisplayImageOptions getAvatarOptionsInstance() {
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.app_logo)
                    .showImageForEmptyUri(R.drawable.app_logo)
                    .showImageOnFail(R.drawable.app_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return avatarOptions;
    }
}
