package com.misalin.teabuddy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.misalin.teabuddy.R;

/**
 * One toast at a time: a new one replaces the last. duration is in ms (Toast.LENGTH_SHORT and
 * LENGTH_LONG are also taken); the toast is cancelled when it runs out.
 */
public class ToastUtils {

    private static Toast toast;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public static void showToast(Context context, String text, int duration) {
        hide();
        toast = Toast.makeText(context.getApplicationContext(), text, toastLength(duration));
        show(duration);
    }

    /**
     * The same as showToast, drawn as a dark box in the middle of the screen.
     */
    public static void showToastDialog(Context context, String text, int duration) {
        hide();
        Context appContext = context.getApplicationContext();
        TextView view = (TextView) LayoutInflater.from(appContext).inflate(R.layout.layout_core_toast_dialog, null);
        view.setText(text);
        toast = new Toast(appContext);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(toastLength(duration));
        show(duration);
    }

    public static void hide() {
        handler.removeCallbacks(cancelRunnable);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static int toastLength(int duration) {
        return duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static void show(int duration) {
        toast.show();
        if (duration > Toast.LENGTH_LONG) {
            handler.postDelayed(cancelRunnable, duration);
        }
    }
}
