/*
 * Shows a dialog card with a tea name, brand, an app label and a QR code built from a caller-given
 * string, with an optional logo in its centre. The views are inflated in the constructor and
 * filled in onCreate. The QR bitmap is encoded only after layout, so that its pixel size can match
 * the image view's width. savePic captures the card area as a bitmap, and saveBitmap then writes
 * it as a JPEG into the shared image store on a background thread before showing a toast. savePic
 * reads the laid-out card, so it is meant for use while the dialog is showing.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class QRCodeDialog extends Dialog {

    ImageView imageView;
    View layout_pic;
    Context context;
    TextView tv_name,tv_brand,tv_from;
    String qr_content,tealeafName;
    View view;
    int imageWidth;
    Bitmap logo;

    String teaBrand;
    private View.OnClickListener saveClick;

    /**
     * The layout is inflated here without a parent, and the views are looked up straight away. The
     * texts are applied later, in onCreate.
     */
    public QRCodeDialog(Context context,String qrContent,String tealeafName,
                        String teaBrand, Bitmap logo, View.OnClickListener saveClick) {
        super(context, R.style.MyDialog);
        this.saveClick = saveClick;
        setCancelable(true);
        this.context = context;
        qr_content = qrContent;
        this.tealeafName = tealeafName;
        view = LayoutInflater.from(context).inflate(R.layout.layout_qrcode_dialog,null);
        imageView = view.findViewById(R.id.image_qr);
        layout_pic = view.findViewById(R.id.layout_pic);
        this.logo = logo;
        this.teaBrand = teaBrand;
        tv_brand = view.findViewById(R.id.tv_brand);
        tv_name = view.findViewById(R.id.tv_name);
        tv_from = view.findViewById(R.id.tv_from);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        tv_name.setText(tealeafName);
        tv_brand.setText(teaBrand);
        tv_from.setText(context.getString(R.string.app_name) + " APP");
        // The QR code is generated once the view has been laid out and its width is known
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageWidth = imageView.getWidth();
                LogUtils.e("imageWidth:" + imageWidth);
                // This encodes synchronously on the UI thread into a square bitmap, imageWidth
                // pixels on a side, with the logo drawn in the middle. If it returns null, the
                // image view is left empty.
                Bitmap bitmap =   QRCodeEncoder.syncEncodeQRCode(qr_content, imageWidth,Color.BLACK,logo);
                if(bitmap!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        // The listener passed to the constructor receives taps anywhere on the dialog's content.
        view.setOnClickListener(saveClick);
    }

    public void savePic(){
        layout_pic.setDrawingCacheEnabled(true);
        layout_pic.buildDrawingCache();
        // The cache bitmap is copied first because turning the cache off on the next line destroys
        // it.
        Bitmap bitmap = Bitmap.createBitmap(layout_pic.getDrawingCache());
        layout_pic.setDrawingCacheEnabled(false);

        // Compressing and writing the image happen off the UI thread. The bitmap is captured
        // before this, on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(bitmap);
            }
        }).start();
    }

    private void saveBitmap(Bitmap bitmap) {

        String name  = tealeafName + ".jpg";

        // The DATA path points into the public Pictures directory and is named after the tea, for
        // example "Oolong.jpg".
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File filePicDir = new File(externalDir, name );



        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filePicDir.getAbsolutePath());

        Uri uri;
        ContentResolver contentResolver = context.getContentResolver();

        // If no row can be created, the failure is logged and the method returns early, with no
        // toast and no scan broadcast.
        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            LogUtils.e(" 保存失败:" + filePicDir.getAbsolutePath());
            return;
        }

        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri, "rw");
            // 100 is the highest JPEG quality. The toast is shown only when compress reports
            // success.
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)){
                LogUtils.e(" 保存成功:" + filePicDir.getAbsolutePath());
                // saveBitmap runs on a worker thread, so the toast has to be posted back to the UI
                // thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context,context.getString(R.string.saved_to_album),2000);
                    }
                });
            }else {
                LogUtils.e(" 保存失败:" + filePicDir.getAbsolutePath());
            }
            outputStream.close();
        } catch (FileNotFoundException e) {
            // Checked I/O errors are rethrown unchecked, which ends the worker thread.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The scan broadcast carries the content URI that was just written.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        context.sendBroadcast(intent);

    }



}
