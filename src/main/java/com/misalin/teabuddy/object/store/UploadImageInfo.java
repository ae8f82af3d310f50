/*
 * Tracks one file's local filePath, its remote imgURL and whether its upload succeeded.
 */
package com.misalin.teabuddy.object.store;

public class UploadImageInfo {
    public String id;
    public String filePath;
    public String imgURL;
    public boolean uploadSuccess;


    /***
     * 仅doc使用，用于保存到本地 和 上传视频后
     */
    public String videoPath;
}
