package com.misalin.teabuddy.utils;

/**
 * XPopup 大图查看器的图片加载（Glide）, as ImageLoader.
 */
public class PopupImageLoader extends ImageLoader {
}
