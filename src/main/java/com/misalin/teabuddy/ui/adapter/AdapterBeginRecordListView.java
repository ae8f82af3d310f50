/*
 * Backs the nine rows used to build a voice pack, each tied to the file Voice_Path + title +
 * ".mp3". A row's buttons do one of three things: pick a library voice and download it over that
 * file, record through a popup and rename the result onto that file, or play the file. voiceMap
 * and voiceDbchooseMap hold per-row state that changes only after a download or recording
 * succeeds. Downloads run on a three-thread pool and report back through runOnUiThread. All rows
 * share one MediaPlayer, so every new playback first releases the previous one together with its
 * progress dialog.
 */
package com.misalin.teabuddy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.RecordInfoObj;
import com.misalin.teabuddy.ui.activity.voice.CreateVoiceActivity;
import com.misalin.teabuddy.ui.customViews.FoxProgressbarInterface;
import com.misalin.teabuddy.ui.customViews.Record_Download_Popwindow;
import com.misalin.teabuddy.ui.customViews.Record_Popwindow;
import com.misalin.teabuddy.utils.MyUtils;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows of a new voice pack, one per entry of luyinArrays. Each row plays the file named after its
 * title in Voice_Path, records a new one, or replaces it with a voice from the library.
 * voiceMap records per entry ("voice3" to "voice11") whether the file came from the library ("1")
 * or was recorded ("2"); the screen uploads it with the files.
 */
public class AdapterBeginRecordListView extends BaseAdapter {
    /**
     * Folder of the nine voice files, with a trailing separator.
     */
    public static final String Voice_Path = Environment.getExternalStorageDirectory() + "/teabuddy/voice/";

    /**
     * Cast from the constructor's Activity; any activity other than CreateVoiceActivity throws
     * ClassCastException at construction.
     */
    private CreateVoiceActivity context;
    private LayoutInflater mInflater;
    /**
     * Row titles, which also serve as file names; getCount caps the rows at this array's length of
     * nine.
     */
    public String[] luyinArrays;
    /**
     * Only its size (in getCount) and getItem use this list; row text and file names come from
     * luyinArrays.
     */
    public List<RecordInfoObj> mPersonal;
    String unionid;
    /**
     * The single player shared by all rows, null when nothing is playing; stopPlay, the completion
     * listener, playVoice and the download preview all release or replace it.
     */
    private MediaPlayer mediaPlayer;
    public Map<String, String> voiceMap = new HashMap<>();
    /**
     * Row position to the index last picked in the library popup; handed to the popup when it
     * opens and changed only after that row's download succeeds.
     */
    public Map<Integer, Integer> voiceDbchooseMap = new HashMap<Integer, Integer>();
    /**
     * Dialog shown during the current playback; each playVoice replaces it.
     */
    FoxProgressbarInterface foxProgressbarInterface;
    /**
     * At most three library downloads run at once; further ones wait in the pool's queue.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    /**
     * Attached to every player this adapter creates.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
            // Clears the field only if it still points at the finished player, so a player started
            // in the meantime stays current.
            if (mediaPlayer == player) {
                mediaPlayer = null;
            }
            if (foxProgressbarInterface != null) {
                foxProgressbarInterface.stopProgressBar();
            }
        }
    };

    public AdapterBeginRecordListView(Activity context, List<RecordInfoObj> adapterList, String unionidStr) {
        this.unionid = unionidStr;
        this.context = (CreateVoiceActivity) context;
        this.luyinArrays = new String[]{
                context.getString(R.string.voice_title_1),
                context.getString(R.string.voice_title_2),
                context.getString(R.string.voice_title_3),
                context.getString(R.string.voice_title_4),
                context.getString(R.string.voice_title_5),
                context.getString(R.string.voice_title_6),
                context.getString(R.string.voice_title_7),
                context.getString(R.string.voice_title_8),
                context.getString(R.string.voice_title_9)
        };
        this.mPersonal = adapterList;
        // New packs start from the default voices, which count as library voices
        for (int i = 0; i < luyinArrays.length; i++) {
            voiceMap.put("voice" + (i + 3), "1");
            voiceDbchooseMap.put(i, 0);
        }
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recordings are written as MP3 into Voice_Path, the same folder the result is renamed
        // within, so the rename stays inside one directory.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordDir(Voice_Path);
    }

    @Override
    public int getCount() {
        // Rows are capped at nine because titles and keys exist only for nine, and a null list
        // gives no rows. E.g. a list of 12 gives 9 rows, a list of 5 gives 5.
        return mPersonal != null ? Math.min(mPersonal.size(), luyinArrays.length) : 0;
    }

    @Override
    public Object getItem(int position) {
        // getCount never exceeds the list size, so positions from the list view stay in range
        // here.
        return mPersonal.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The language is checked only when a row is first inflated, so a recycled row keeps
            // the layout it was built with; both layouts must contain the four ids read below.
            if (MyUtils.isChineseLanguage(context)) {
                view = mInflater.inflate(R.layout.cm_begin_record_item, null);
            } else {
                view = mInflater.inflate(R.layout.cm_begin_record_item_en, null);
            }
            view.setTag(holder);
            holder.record_item_name_id = (TextView) view.findViewById(R.id.record_item_name_id);
            holder.img_download_id = (ImageView) view.findViewById(R.id.img_download_id);
            holder.img_record_id = (ImageView) view.findViewById(R.id.img_record_id);
            holder.img_play_id = (ImageView) view.findViewById(R.id.img_play_id);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Row position maps to key "voice" + (position + 3): row 0 is voice3, row 8 is voice11.
        // The same offset is sent to the library popup below.
        final String key = "voice" + (position + 3);
        final String recordName = luyinArrays[position] + ".mp3";
        final String pathR = Voice_Path + recordName;
        holder.record_item_name_id.setText(luyinArrays[position]);
        // The icons are set from voiceMap on every bind, because a recycled view may still show
        // another row's source.
        showSource(holder, "1".equals(voiceMap.get(key)));

        // Listeners are set again on each bind so they capture this row's position, key and path,
        // not those of the row the view showed before.
        holder.img_download_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Record_Download_Popwindow downloadDg = new Record_Download_Popwindow();
                // The popup is anchored at the record icon and gets the row's last choice, the
                // user id and position + 3 as text.
                downloadDg.showPopwindow(context, holder.img_record_id, voiceDbchooseMap.get(position), unionid, "" + (position + 3),
                        new Record_Download_Popwindow.CallBackPayWindow() {
                            @Override
                            public void handleCallBackDbSelect(String dbUrl, final int choose) {
                                // The onSuccess runnable runs on the UI thread only after the
                                // whole file is written, so a failed download leaves voiceMap and
                                // the choice unchanged.
                                downloadMp3(dbUrl, pathR, holder, new Runnable() {
                                    @Override
                                    public void run() {
                                        voiceDbchooseMap.put(position, choose);
                                        voiceMap.put(key, "1");
                                    }
                                });
                            }
                        });
            }
        });
        holder.img_record_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry may be longer than the others
                int second = 6;
                if (position == 0) {
                    second = 10;
                }
                Record_Popwindow recordDg = new Record_Popwindow();
                recordDg.showPopwindow(context, holder.img_record_id, new Record_Popwindow.CallBackPayWindow() {
                    @Override
                    public void handleCallBackPayWindowFromStop(String url) {
                        RecordManager.getInstance().stop();
                    }

                    @Override
                    public void handleCallBackPayWindowFromStart(String url) {
                        // Without every permission it asks for them and returns, so nothing is
                        // recorded on this press.
                        if (!context.isAllPermissionGrant()) {
                            context.checkPermission();
                            return;
                        }
                        final App myApplication = (App) context.getApplication();
                        // Wakeup is stopped for the recording and started again in the result
                        // listener.
                        if (myApplication.alphaTea != null) {
                            myApplication.alphaTea.stopWakeup();
                        }
                        // The listener is set on RecordManager at each start, so only the latest
                        // row's listener gets results; it captures this row's key and file name.
                        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
                            @Override
                            public void onResult(File result) {
                                if (result != null) {
                                    LogUtils.e(" 录音结果 ：" + result.getAbsolutePath());
                                    // 重命名为条目对应的文件名
                                    File saveFile = new File(Voice_Path, recordName);
                                    // Deletes the row's current file so the recording can take its
                                    // name.
                                    saveFile.delete();
                                    result.renameTo(saveFile);
                                    voiceMap.put(key, "2");
                                    // The icon change goes through runOnUiThread, which works from
                                    // whatever thread delivers the result.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSource(holder, false);
                                        }
                                    });
                                }
                                // Wakeup is restarted even when the result is null.
                                if (myApplication.alphaTea != null) {
                                    myApplication.alphaTea.startWakeup();
                                }
                            }
                        });
                        RecordManager.getInstance().start();
                    }
                }, second);
            }
        });
        holder.img_play_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing file makes playVoice show the "downloading, please wait" toast instead
                // of playing.
                playVoice(pathR, position);
            }
        });
        return view;
    }

    /**
     * Library voices light the download icon, recorded ones the record icon.
     */
    private void showSource(ViewHolder holder, boolean fromLibrary) {
        if (fromLibrary) {
            holder.img_record_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_record));
            holder.img_download_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_db_c));
        } else {
            holder.img_record_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_record_c));
            holder.img_download_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_db));
        }
    }

    /**
     * Stops any current playback first, so at most one player and one dialog exist at a time. The
     * dialog text is the row title plus "...", so position must be 0 to 8. If prepare or start
     * throws, the player is released again and the dialog is stopped.
     */
    public void playVoice(String pathR, int position) {
        File saveFile = new File(pathR);
        if (saveFile.exists()) {
            stopPlay();
            foxProgressbarInterface = new FoxProgressbarInterface();
            foxProgressbarInterface.startProgressBar(context, luyinArrays[position] + "...");
            // prepare is synchronous, so the file is opened on the calling thread before start.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
            try {
                mediaPlayer.setDataSource(pathR);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                stopPlay();
            }
        } else {
            context.showDialogToast(false, context.getString(R.string.downloading_wait));
        }
    }

    /**
     * Safe to call when nothing is playing; it stops the last dialog even when the player is
     * already null.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (foxProgressbarInterface != null) {
            foxProgressbarInterface.stopProgressBar();
        }
    }

    /**
     * Downloads the chosen library voice over the entry's file on a worker thread, then plays it.
     */
    public void downloadMp3(final String urlStr, final String filePath, final ViewHolder viewHolder) {
        // Same as the private overload with no success action, so voiceMap and voiceDbchooseMap
        // stay unchanged.
        downloadMp3(urlStr, filePath, viewHolder, null);
    }

    /**
     * The network read and file write run on the pool, and success or failure is always reported
     * on the UI thread. On success the row is updated, the icons change and the new file plays as
     * a preview.
     */
    private void downloadMp3(final String urlStr, final String filePath, final ViewHolder viewHolder, final Runnable onSuccess) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream fos = null;
                boolean success = false;
                try {
                    // getInputStream throws an IOException for HTTP error responses, so those
                    // count as a failed download.
                    conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    in = conn.getInputStream();
                    File file = new File(filePath);
                    // Creates Voice_Path if needed; opening the FileOutputStream truncates the
                    // row's existing file before any bytes arrive.
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file);
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    // Set only after the whole body is written; any IOException on the way leaves
                    // it false.
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed after success or failure, and the connection is
                    // disconnected last.
                    try {
                        if (fos != null) fos.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
                // Copied to a final local so the UI runnable can read it.
                final boolean finalSuccess = success;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!finalSuccess) {
                            context.showDialogToast(false, context.getString(R.string.ui_download_failed));
                            return;
                        }
                        context.showDialogToast(true, context.getString(R.string.change_success));
                        // The row's state is updated before the icons change, so the next bind of
                        // this row shows the library source.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                        showSource(viewHolder, true);
                        stopPlay();
                        // Plays the downloaded file as a preview without a progress dialog,
                        // reusing the shared completion listener.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(completionListener);
                        try {
                            mediaPlayer.setDataSource(filePath);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                            e.printStackTrace();
                            stopPlay();
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches the row views, stored as the row tag.
     */
    static class ViewHolder {
        TextView record_item_name_id;
        ImageView img_download_id, img_record_id, img_play_id;
    }
}
