/*
 * Backs a list of voice-prompt rows for EditVoiceActivity, where each row can be recorded,
 * downloaded from a URL, or played back as an MP3 named after the row's title. getView binds each
 * row's title and icons and attaches three click handlers. The record handler drives the shared
 * RecordManager through Record_Popwindow, the download handler gets a URL from
 * Record_Download_Popwindow and hands it to downloadMp3, and the play handler calls playVoice.
 * voiceMap records which kind of voice each row holds, and voiceDbchooseMap holds each row's
 * download choice. playVoice and downloadMp3 share one MediaPlayer field; each play builds a new
 * player, and completionListener releases it.
 */
package com.misalin.teabuddy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.UpdateRecordInfoObj;
import com.misalin.teabuddy.ui.activity.voice.EditVoiceActivity;
import com.misalin.teabuddy.ui.customViews.FoxProgressbarInterface;
import com.misalin.teabuddy.ui.customViews.Record_Download_Popwindow;
import com.misalin.teabuddy.ui.customViews.Record_Popwindow;
import com.misalin.teabuddy.utils.ImageLoaderUtil;
import com.misalin.teabuddy.utils.MyUtils;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterUpdateBeginRecordListView extends BaseAdapter {
    private EditVoiceActivity context;
    private LayoutInflater mInflater;
    /**
     * Nine titles, one per row. getView indexes this array by position, so the list may hold at
     * most nine items. A title plus ".mp3" is also the row's file name.
     */
    public String[] luyinArrays;
    public List<UpdateRecordInfoObj> mPersonal; //内容列表
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    String unionid = null;
    private MediaPlayer mediaPlayer;
    /**
     * Keyed "voice" + (position + 3), so row 0 is "voice3" and row 8 is "voice11". The value is
     * "1" or "2", and it is set on bind, on record and after a download that worked.
     */
    public Map<String, String> voiceMap = new HashMap<>();
    /**
     * Per-row index of the option last picked in the download popup. getView puts 0 on every bind,
     * so a choice lasts only until the row is bound again.
     */
    public Map<Integer, Integer> voiceDbchooseMap = new HashMap<Integer, Integer>();
    /**
     * Progress bar from the latest playVoice call; the completion listener closes whichever one is
     * stored here.
     */
    FoxProgressbarInterface foxProgressbarInterface;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Releases the finished player, and clears the field if it still holds it, so the next
            // play always builds a new player, then closes the progress bar.
            player.release();
            // When a newer player has already replaced this one, the field is left alone so the
            // newer playback is not dropped.
            if (mediaPlayer == player) {
                mediaPlayer = null;
            }
            if (foxProgressbarInterface != null) {
                foxProgressbarInterface.stopProgressBar();
            }
        }
    };

    public AdapterUpdateBeginRecordListView(Activity context, List<UpdateRecordInfoObj> adapterList, String unionidStr) {
        unionid = unionidStr;
        // The cast throws ClassCastException unless the activity is an EditVoiceActivity, whose
        // permission and toast methods the handlers call.
        this.context = (EditVoiceActivity) context;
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
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtil.getAvatarOptionsInstance();
        // These calls change the shared RecordManager instance, so later recordings are MP3 files
        // in that directory until it is changed again.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordDir(AdapterBeginRecordListView.Voice_Path);


    }

    /**
     * When the current list has items, the new items are appended into it, which changes the list
     * object passed in earlier. When it is null or empty, the new list replaces it. No
     * notifyDataSetChanged is called here.
     */
    public void addList(List<UpdateRecordInfoObj> adapterList) {
        if (mPersonal != null && mPersonal.size() != 0) {
            mPersonal.addAll(adapterList);
        } else {
            mPersonal = adapterList;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return mPersonal != null ? mPersonal.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mPersonal.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are simply positions.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UpdateRecordInfoObj meOrderObj = mPersonal.get(position);
        View view = null;
        final ViewHolder holder;
        // A new row is inflated from the Chinese or English layout, chosen by the current
        // language, and its views are cached in a ViewHolder tag. A recycled row reuses the cached
        // views.
        if (convertView == null) {
            holder = new ViewHolder();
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

        final ImageView img = holder.img_record_id;
        holder.record_item_name_id.setText(luyinArrays[position]);
        voiceDbchooseMap.put(position, 0);
        String voiceUrl = meOrderObj.voicefile_url;
        final String recordName = luyinArrays[position] + ".mp3";
        // With "1", the record button gets cm_bg_record and the download button gets cm_bg_db_c.
        // Any other value, including null or empty, swaps the _c variant onto the record button.
        if (!TextUtils.isEmpty(meOrderObj.voicefile_property) && "1".equals(meOrderObj.voicefile_property)) {
            holder.img_record_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_record));
            holder.img_download_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_db_c));
            voiceMap.put("voice" + (position + 3), "1");
        } else {
            holder.img_record_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_record_c));
            holder.img_download_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_db));
            voiceMap.put("voice" + (position + 3), "2");
        }
        // Playback path for the row. For example, title T gives <external
        // storage>/teabuddy/voice/T.mp3, the folder downloadMp3 writes to.
        String saveDir = Environment.getExternalStorageDirectory() + "/teabuddy/voice";
        final String pathR = saveDir + "/" + recordName;
        // Final copies are captured by the click handlers, which run long after getView returns.
        final ViewHolder viewholder = holder;
        holder.img_download_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("download", "download");
                Record_Download_Popwindow downloadDg = new Record_Download_Popwindow();
                // The popup gets the row's last choice, the user id and the voice number position
                // + 3 as a string. Its callback stores the new choice and starts the download for
                // this row's file name.
                downloadDg.showPopwindow(context, img, voiceDbchooseMap.get(position), unionid, "" + (position + 3),
                        new Record_Download_Popwindow.CallBackPayWindow() {
                            @Override
                            public void handleCallBackDbSelect(String dbUrl, int choose) {
                                voiceDbchooseMap.put(position, choose);
                                downloadMp3(dbUrl, recordName, pathR, position, viewholder);
                            }
                        });
            }
        });
        holder.img_record_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("record", "record position:" + position);
                // The row is marked as recorded and its icons are switched before any recording
                // has started or finished.
                voiceMap.put("voice" + (position + 3), "2");
                viewholder.img_record_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_record_c));
                viewholder.img_download_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_db));
                // Passed as the last argument of Record_Popwindow.showPopwindow: 10 for the first
                // row and 6 for every other row.
                int second = 6;
                if (position == 0) {
                    second = 10;
                }
                Record_Popwindow recordDg = new Record_Popwindow();
                recordDg.showPopwindow(context, img, new Record_Popwindow.CallBackPayWindow() {
                    @Override
                    public void handleCallBackPayWindowFromStop(String url) {
                        RecordManager.getInstance().stop();
                    }

                    @Override
                    public void handleCallBackPayWindowFromStart(String url) {
                        // Without all permissions, the activity is asked to request them and no
                        // recording starts; the user has to press start again.
                        if (!context.isAllPermissionGrant()) {
                            context.checkPermission();
                            return;
                        }
                        final App myApplication = (App) context.getApplication();
                        // Wake-up listening on alphaTea is stopped while recording and restarted
                        // in onResult, whether or not a file came back.
                        if (myApplication.alphaTea != null) {
                            myApplication.alphaTea.stopWakeup();
                        }
                        // The listener is registered before start so that the result it receives
                        // is renamed to this row's file.
                        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
                            @Override
                            public void onResult(File result) {
                                if (result != null) {
                                    LogUtils.e(" 录音结果 ：" + result.getAbsolutePath());
                                    // 重命名为条目对应的文件名
                                    File saveFile = new File(AdapterBeginRecordListView.Voice_Path, recordName);
                                    // Any earlier file with the row's name is deleted first, so
                                    // the new recording takes its place.
                                    saveFile.delete();
                                    result.renameTo(saveFile);
                                }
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
                playVoice(pathR, position);
            }
        });
        return view;
    }

    /**
     * Plays the row's file if it exists. It opens a progress bar titled with the row name plus
     * "...", releases any current player and makes a new one wired to completionListener. A
     * missing file only shows a wait toast.
     */
    public void playVoice(String pathR, int position) {
        Log.d("play", "play");
        File saveFile = new File(pathR);
        if (saveFile.exists()) {
            foxProgressbarInterface = new FoxProgressbarInterface();
            foxProgressbarInterface.startProgressBar(context, luyinArrays[position] + "...");
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
            songplay(pathR);
        } else {
            context.showDialogToast(false, context.getString(R.string.downloading_wait));
        }

    }

    /**
     * reset returns the player to its idle state so setDataSource is accepted whatever state it
     * was in. Any exception is printed, and the player is released and the progress bar closed.
     */
    private void songplay(String path) {
        // prepare is synchronous, so this blocks the calling thread until the file is ready;
        // downloadMp3 calls it from a pool thread.
        try {

            // 重播的时候将流置为初始状态
            mediaPlayer.reset();
            // 设置需要播放的歌曲
            mediaPlayer.setDataSource(path);
            // 准备
            mediaPlayer.prepare();
            // 开始播放
            mediaPlayer.start();


        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            completionListener.onCompletion(mediaPlayer);
        }
    }


    /**
     * At most three downloads run at once; any further ones wait in the pool's queue.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    /**
     * Downloads urlStr on a pool thread into <external storage>/teabuddy/voice/fileName,
     * overwriting any file there. On success it plays the file and updates the row's icons; a
     * failure at any step shows a failure toast on the UI thread.
     */
    public void downloadMp3(final String urlStr, final String fileName, final String saveDir, final int position, final ViewHolder viewHolder) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpConnection = null;
                InputStream in = null;
                FileOutputStream fos = null;
                boolean downloaded = false;
                try {
                    URL url = new URL(urlStr);
                    httpConnection = (HttpURLConnection) url
                            .openConnection();

                    String storagePath = Environment.getExternalStorageDirectory() + "";
                    String filePathR = storagePath + "/teabuddy/voice/" + fileName;

                    File voiceFile = new File(filePathR);
                    in = httpConnection.getInputStream();
                    if (voiceFile.exists()) {
                        System.out.println("exits");
                    } else {
                        String voiceDirPath = storagePath + "/teabuddy/voice";
                        File voiceDir = new File(voiceDirPath);
                        voiceDir.mkdirs();
                        voiceFile.createNewFile();

                    }
                    fos = new FileOutputStream(voiceFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1 KB chunks until read returns -1, flushing after each write.
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    // The row is marked "1" (a library voice) only once the download has worked.
                    voiceMap.put("voice" + (position + 3), "1");
                    downloaded = true;
                    System.out.println("success");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // downloaded is true only after every byte was written, so every exception
                    // path reaches this toast.
                    if (!downloaded) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.showDialogToast(false, context.getString(R.string.ui_download_failed));
                            }
                        });
                    }
                    // With no output stream opened there is nothing to close or play, so the task
                    // ends here.
                    if (fos == null) {
                        return;
                    }
                    try {
                        fos.close();
                        // A partial download is closed but is neither played nor shown as changed.
                        if (!downloaded) {
                            return;
                        }
                        System.out.println("success");
                        // Any current player is stopped and released before a new one plays the
                        // downloaded file. Playback runs on this pool thread, while the toast and
                        // icon changes are posted to the UI thread.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        String storagePath = Environment.getExternalStorageDirectory() + "";
                        String filePathR = storagePath + "/teabuddy/voice/" + fileName;
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(completionListener);
                        songplay(filePathR);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.showDialogToast(true, context.getString(R.string.change_success));
                                // viewHolder is the holder captured when the download was clicked;
                                // its views get the downloaded-state icons.
                                viewHolder.img_record_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_record));
                                viewHolder.img_download_id.setImageDrawable(context.getResources().getDrawable(R.drawable.cm_bg_db_c));
                            }
                        });

                    } catch (IOException e) {
                        System.out.println("fail");
                        e.printStackTrace();
                    }
                }


            }
        });


    }

    /**
     * Caches the row's title and three buttons so that a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView record_item_name_id;
        ImageView img_download_id, img_record_id, img_play_id;
    }
}
