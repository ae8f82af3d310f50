/*
 * Builds WeChat share messages and sends them through one IWXAPI held by a process-wide singleton.
 * Callers wrap a page or a picture file with the getShareContent methods, then shareByWebchat
 * builds a WXMediaMessage on a new thread. It adds a square JPEG thumbnail pressed toward 32 KB
 * and sends the message to a chat or the timeline. The API object is taken from App when App has
 * one, otherwise it is created and registered here.
 */
package com.misalin.teabuddy.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.utils.MyUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.log.ViseLog;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page or a picture to WeChat through the WeChat SDK: scene 0 is a chat, 1 the
 * moments timeline.
 */
public class WechatShareManager {

    /**
     * Side of the square thumbnail in pixels, also the target size asked of Glide.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * 32 * 1024 = 32768 bytes.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * One instance per process, built from the application context so no activity is held.
     */
    private static WechatShareManager instance;

    private final Context context;
    private final IWXAPI api;

    public static synchronized WechatShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShareManager(context.getApplicationContext());
        }
        return instance;
    }

    private WechatShareManager(Context context) {
        this.context = context;
        IWXAPI appApi = App.getInstance().api;
        if (appApi != null) {
            api = appApi;
        } else {
            // The third argument asks the SDK to check the app signature. Registering the app id
            // is needed before sendReq reaches WeChat.
            api = WXAPIFactory.createWXAPI(context, App.WX_APP_ID, true);
            api.registerApp(App.WX_APP_ID);
        }
    }

    /**
     * shareByWebchat tells the kinds apart with instanceof; a subclass other than the two below is
     * silently not sent.
     */
    public static abstract class ShareContent {
    }

    public static class ShareContentWebpage extends ShareContent {
        public final String title;
        public final String content;
        public final String url;
        /**
         * Drawable resource id, decoded as the thumbnail when no image from imageUrl is available.
         */
        public final int pictureResource;

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
        }
    }

    public static class ShareContentPicture extends ShareContent {
        public final String picturePath;

        public ShareContentPicture(String picturePath) {
            this.picturePath = picturePath;
        }
    }

    /**
     * pictureResource is the thumbnail used when no image URL is given to shareByWebchat.
     */
    public ShareContent getShareContentWebpag(String title, String content, String url, int pictureResource) {
        return new ShareContentWebpage(title, content, url, pictureResource);
    }

    /**
     * A picture file on local storage.
     */
    public ShareContent getShareContentPictureRaw(String picturePath) {
        return new ShareContentPicture(picturePath);
    }

    /**
     * shareType 0 shares to a chat, 1 to the timeline. A web page takes its thumbnail from
     * imageUrl when that loads, otherwise from its picture resource. Runs off the main thread.
     */
    public void shareByWebchat(final ShareContent shareContent, final int shareType, final String imageUrl) {
        // Glide's submit().get() blocks and refuses the main thread, so the whole message is built
        // on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage msg;
                if (shareContent instanceof ShareContentWebpage) {
                    ShareContentWebpage webpage = (ShareContentWebpage) shareContent;
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = webpage.url;
                    msg = new WXMediaMessage(webpageObject);
                    msg.title = webpage.title;
                    msg.description = webpage.content;
                    Bitmap thumb = loadImage(imageUrl);
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(context.getResources(), webpage.pictureResource);
                    }
                    // If the resource cannot be decoded either, the page is sent without a
                    // thumbnail.
                    if (thumb != null) {
                        msg.thumbData = thumbData(thumb);
                    }
                } else if (shareContent instanceof ShareContentPicture) {
                    // decodeFile yields null for a missing or undecodable file; then only a log
                    // line is written and nothing is sent.
                    Bitmap bitmap = BitmapFactory.decodeFile(((ShareContentPicture) shareContent).picturePath);
                    if (bitmap == null) {
                        ViseLog.e("share picture not found");
                        return;
                    }
                    msg = new WXMediaMessage(new WXImageObject(bitmap));
                    // The full bitmap goes into the image object, and a shrunken copy of it
                    // becomes the thumbnail.
                    msg.thumbData = thumbData(bitmap);
                } else {
                    return;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in ms tags the request so its response can be matched to it.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Any shareType other than 1 goes to a chat.
                req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }).start();
    }

    private Bitmap loadImage(String imageUrl) {
        if (!MyUtils.isValidString(imageUrl)) {
            return null;
        }
        try {
            // get() waits for the load; any failure or interruption returns null so the caller
            // falls back to the resource.
            return Glide.with(context).asBitmap().load(imageUrl).submit(THUMB_SIZE, THUMB_SIZE).get();
        } catch (Exception e) {
            ViseLog.e("share thumb load failed: " + e);
            return null;
        }
    }

    /**
     * WeChat takes thumbnails up to 32 KB: the image is scaled down and compressed until it fits.
     */
    private static byte[] thumbData(Bitmap bitmap) {
        // The image is scaled to exactly 150 by 150, whatever its aspect ratio.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        int quality = 90;
        byte[] data;
        // Quality goes 90, 80 and so on, and the first result of 32768 bytes or less is returned.
        // Example: 40000 bytes at 90 and 30000 at 80 return the 80 result. At most nine passes
        // run, and the pass at quality 10 is returned whatever its size.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > THUMB_MAX_BYTES && quality > 0);
        return data;
    }
}
