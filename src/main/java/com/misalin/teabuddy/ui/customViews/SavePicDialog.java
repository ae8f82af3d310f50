/*
 * Dialog with a single save action for an image already at filePath: a tap asks the media scanner
 * to index that file, shows a toast with the saved path and dismisses the dialog.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.ToastUtils;

import java.io.File;

public class SavePicDialog extends Dialog {
    Context context;
    View view;
    public SavePicDialog(Context context, final String filePath) {
        super(context, R.style.MyDialog_2);
        setCancelable(true);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_save_picdialog, null);
        LinearLayout layout=    view.findViewById(R.id.layout_save);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written here; the broadcast only makes the existing file at filePath
                // visible to media apps.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(filePath))));
                ToastUtils.showToast(context,context.getString(R.string.saved_to)+filePath,4000);
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated in the constructor so the click listener can be attached before
        // the dialog is created; onCreate only installs it.
        setContentView(view);
    }
}
