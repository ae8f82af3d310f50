/*
 * Runs a one-shot pipeline across threads. The HTTP callback parses the pack detail and downloads
 * nine files into the cache's apply_voice folder. The UI thread checks the device and sends the
 * init command, and an EventBus MAIN subscriber takes the init reply and hands the file list to
 * DownloadMusicManager. The finished flag is the shared guard: onSuccess and onFailed set it, and
 * onResponse, startTransfer and the init handler check it. A cancel therefore ends the run at its
 * next check, and only the first outcome reaches the callback.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.message_event.DownloadMusicInitResponseEvent;
import com.misalin.teabuddy.object.UpdateNineRecordsJson;
import com.misalin.teabuddy.object.UpdateRecordInfoObj;
import com.misalin.teabuddy.ui.activity.voice.DownloadMusicManager;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Applies a voice pack to the connected device: it loads the pack's nine voice files from the
 * server, downloads them, then sends them to the device (init command, then one file after
 * another through DownloadMusicManager) while showing the progress. The popup stays until the
 * transfer ends: success reports handleCallBackPayWindowFromStart, failure or cancel
 * handleCallBackPayWindowFromStop.
 */
public class Apply_Record_Popwindow {
    /**
     * Both the fewest URLs the server must return and the number of files downloaded; extra URLs
     * are ignored.
     */
    private static final int VOICE_FILE_COUNT = 9;

    CallBackPayWindow callBackPayWindow;
    private Activity context;
    PopupWindow window;
    TextView tv_apply_progress;
    ProgressBar progressbar_apply;
    App application;
    DownloadMusicManager downloadMusicManager;
    /**
     * Absolute paths in voice order, 3.mp3 to 11.mp3, handed to DownloadMusicManager.
     */
    List<String> filePathList = new ArrayList<>();
    /**
     * Set by the first of onSuccess or onFailed and never reset, so an instance serves a single
     * run.
     */
    boolean finished;

    /**
     * Shows the popup before starting the request, so cancel is available from the first moment.
     */
    public void showPopwindow(Activity context, View v, String title, String content, String voicefileIndex, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        application = (App) context.getApplication();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_apply_record, null);
        initUi(context, view, v);
        getVoiceRecords(voicefileIndex);
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        tv_apply_progress = popupWindow.findViewById(R.id.tv_apply_progress);
        progressbar_apply = popupWindow.findViewById(R.id.progressbar_apply);
        progressbar_apply.setMax(100);
        setProgress(0);
        popupWindow.findViewById(R.id.apply_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel takes the same onFailed path and reports "cancel" to
                // handleCallBackPayWindowFromStop.
                onFailed(context.getString(R.string.ui_apply_canceled), "cancel");
            }
        });

        // Not focusable, so back reaches the activity, which refuses it while this runs
        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(false);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Dims the activity to half opacity; closePopupWindow restores it to 1.
        backgroundAlpha(0.5f, context);
    }

    private void setProgress(int progress) {
        progressbar_apply.setProgress(progress);
        tv_apply_progress.setText(progress + "%");
    }

    /**
     * 获取语音组的九条语音
     */
    private void getVoiceRecords(String voicefileIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "detail");
        params.put("voicefile_index", voicefileIndex);
        // The response must parse as UpdateNineRecordsJson with rcode 1 and rows holding at least
        // nine entries; otherwise the run fails with "data".
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                if (finished) {
                    return;
                }
                List<String> urls = new ArrayList<>();
                if (resp != null && !resp.equals("")) {
                    UpdateNineRecordsJson json = new Gson().fromJson(resp, UpdateNineRecordsJson.class);
                    // E.g. rcode "1" with 12 rows gives 12 URLs, of which the first nine are used;
                    // rcode "0" or null rows leaves the list empty, which fails below.
                    if (json.rcode != null && Integer.valueOf(json.rcode) == 1 && json.rows != null) {
                        for (UpdateRecordInfoObj obj : json.rows) {
                            urls.add(obj.voicefile_url);
                        }
                    }
                }
                if (urls.size() < VOICE_FILE_COUNT) {
                    postFailed(context.getString(R.string.ui_apply_failed), "data");
                    return;
                }
                downloadFiles(urls);
            }

            @Override
            public void onFailure(Exception e) {
                // postFailed runs onFailed on the UI thread, where it dismisses the popup and
                // shows a toast.
                postFailed(context.getString(R.string.ui_apply_failed), "network");
            }

            @Override
            public void noNetwork() {
                postFailed(context.getString(R.string.ui_apply_failed), "network");
            }
        });
    }

    /**
     * Runs on the HTTP callback thread: downloads each file into the cache folder, then starts the
     * transfer on the UI thread.
     */
    private void downloadFiles(List<String> urls) {
        // The file name is the index + 3: the first URL becomes 3.mp3, the ninth 11.mp3. Files
        // from an earlier run are overwritten.
        File dir = new File(context.getCacheDir(), "apply_voice");
        dir.mkdirs();
        // Cleared so the list holds exactly this run's paths in order.
        filePathList.clear();
        for (int i = 0; i < VOICE_FILE_COUNT; i++) {
            File file = new File(dir, (i + 3) + ".mp3");
            // Stops at the first failed file; the files already downloaded stay in the cache
            // folder.
            if (!downloadFile(urls.get(i), file)) {
                postFailed(context.getString(R.string.ui_apply_failed), "download");
                return;
            }
            filePathList.add(file.getAbsolutePath());
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTransfer();
            }
        });
    }

    /**
     * Returns true only after the whole body is copied. Any IOException, including one
     * getInputStream raises for an HTTP error status, returns false. Streams are closed and the
     * connection is disconnected in every case.
     */
    private boolean downloadFile(String urlStr, File file) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 先发送语音下载初始化命令，成功后逐个发送MP3
     */
    private void startTransfer() {
        if (finished) {
            return;
        }
        // Any device state other than 2 fails as not connected before anything is sent.
        if (application.bleDevice.getDeviceState() != 2) {
            onFailed(context.getString(R.string.device_unconnected), "disconnected");
            return;
        }
        // Registering before the init command means the reply cannot arrive before the subscriber
        // exists. The isRegistered check avoids EventBus's error on registering the same object
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Set before the init command; both onSuccess and onFailed clear it again.
        application.bleDevice.setIsDownloadingMusic(true);
        application.bleDevice.sendDownloadMusicInitCmd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadMusicInitResponseEvent(DownloadMusicInitResponseEvent event) {
        // Unregisters at once so only the first init reply is handled.
        EventBus.getDefault().unregister(this);
        if (finished) {
            return;
        }
        if (!event.getIsSuccess()) {
            onFailed(context.getString(R.string.ui_apply_failed), "init");
            return;
        }
        // A new manager for each run; its listener clears the field before reporting, so onFailed
        // does not call stop on a manager that has already ended.
        downloadMusicManager = new DownloadMusicManager(application.bleDevice);
        downloadMusicManager.setDownloadListener(new DownloadMusicManager.DownloadListener() {
            @Override
            public void onFailed(int code) {
                downloadMusicManager = null;
                // Qualified call, because the listener's own onFailed(int) hides the outer method.
                Apply_Record_Popwindow.this.onFailed(context.getString(R.string.ui_apply_failed), "" + code);
            }

            @Override
            public void onComplete() {
                downloadMusicManager = null;
                onSuccess();
            }

            @Override
            public void onProgress(int progress) {
                // Passed straight to the bar, whose max is 100.
                setProgress(progress);
            }
        });
        downloadMusicManager.start(filePathList);
    }

    private void postFailed(final String message, final String result) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailed(message, result);
            }
        });
    }

    private void onSuccess() {
        if (finished) {
            return;
        }
        // Marks the run as ended before any cleanup, so a later cancel tap or failure is ignored.
        finished = true;
        application.bleDevice.setIsDownloadingMusic(false);
        setProgress(100);
        closePopupWindow(context);
        ToastUtils.showToast(context, context.getString(R.string.use_success), 2000);
        if (callBackPayWindow != null) {
            callBackPayWindow.handleCallBackPayWindowFromStart("success");
        }
    }

    private void onFailed(String message, String result) {
        if (finished) {
            return;
        }
        finished = true;
        // Covers a failure or cancel that comes while the init reply is still awaited.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (downloadMusicManager != null) {
            // The field is cleared before stop(), so if stop() reports back through onFailed, the
            // nested call finds finished set and no manager left to stop.
            DownloadMusicManager manager = downloadMusicManager;
            downloadMusicManager = null;
            manager.stop();
        }
        // Cleared on every failure, including failures that happen before the flag was set.
        application.bleDevice.setIsDownloadingMusic(false);
        closePopupWindow(context);
        ToastUtils.showToast(context, message, 2000);
        if (callBackPayWindow != null) {
            callBackPayWindow.handleCallBackPayWindowFromStop(result);
        }
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        backgroundAlpha(1f, context);
        if (window != null) {
            // Nulling the field before dismiss makes a second close leave the window alone.
            PopupWindow w = window;
            window = null;
            w.dismiss();
        }
    }

    /**
     * Changes the alpha of the whole activity window, which is why callers pass the activity.
     */
    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Stop gets a short reason: "cancel", "data", "network", "download", "disconnected", "init",
     * or the manager's failure code as text. Start gets "success".
     */
    public interface CallBackPayWindow {
        void handleCallBackPayWindowFromStop(String value);

        void handleCallBackPayWindowFromStart(String value);
    }
}
