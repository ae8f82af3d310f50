/*
 * Shows a centered popup that fetches one voice pack's voice files from the server and plays
 * whichever grid cell the user taps. showPopwindow builds the UI and window first and only then
 * sends the request; the reply fills records on the UI thread and refreshes the grid. play and
 * stopPlay together own a single MediaPlayer and playingPosition, which the adapter reads to mark
 * the playing cell. Every close path goes through closePopupWindow, which stops audio and restores
 * the activity's full opacity.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.UpdateNineRecordsJson;
import com.misalin.teabuddy.object.UpdateRecordInfoObj;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Centered player for one voice pack: it loads the pack's nine voice files and plays the one the
 * user taps (streamed from its URL). Closing the popup stops and releases the player.
 */
public class Record_Play_Popwindow {
    /**
     * Optional listener told the URL of each voice the user starts; null is allowed.
     */
    CallBackPayWindow callBackPayWindow;
    private Activity context;
    PopupWindow window;
    GridView gridview;
    TextView tv_play_title;
    PlayAdapter playAdapter;
    /**
     * Rows from the last successful reply; each success replaces the whole list rather than
     * appending to it.
     */
    List<UpdateRecordInfoObj> records = new ArrayList<>();
    /**
     * Nine cell titles read from string resources; the adapter indexes them by grid position.
     */
    String[] luyinArrays;
    /**
     * The one active player, or null when idle; created only in play and released only in
     * stopPlay.
     */
    MediaPlayer mediaPlayer;
    /**
     * Grid position of the cell being played, or -1 when none; compared against taps and read by
     * the adapter.
     */
    int playingPosition = -1;

    public void showPopwindow(Activity context, View v, String voicefileIndex, String privateDBRecord, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        luyinArrays = new String[]{context.getString(R.string.voice_title_1), context.getString(R.string.voice_title_2),
                context.getString(R.string.voice_title_3), context.getString(R.string.voice_title_4),
                context.getString(R.string.voice_title_5), context.getString(R.string.voice_title_6),
                context.getString(R.string.voice_title_7), context.getString(R.string.voice_title_8),
                context.getString(R.string.voice_title_9)};
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_record_play, null);
        initUi(context, view, v);
        // Runs after initUi on purpose: the reply handler drops its result whenever window is
        // null.
        getVoiceRecords(voicefileIndex);
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        tv_play_title = popupWindow.findViewById(R.id.tv_play_title);
        gridview = popupWindow.findViewById(R.id.gridview_play);
        playAdapter = new PlayAdapter();
        gridview.setAdapter(playAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that MyUtils.isFastClick rejects are ignored.
                if (MyUtils.isFastClick()) {
                    return;
                }
                // Tapping the playing cell again works as a stop toggle, e.g. tapping cell 3 twice
                // first plays it and then stops it.
                if (position == playingPosition) {
                    stopPlay();
                    return;
                }
                String url = records.get(position).voicefile_url;
                play(url, position);
                // The listener is told right after playback is requested, before the stream is
                // prepared, so it hears the URL even if the stream later fails.
                if (callBackPayWindow != null) {
                    callBackPayWindow.handleCallBackDbSelect(url);
                }
            }
        });
        popupWindow.findViewById(R.id.play_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow(context);
            }
        });

        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Dims the whole activity to half opacity while the popup is up; closePopupWindow sets it
        // back to 1.
        backgroundAlpha(0.5f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Outside taps and back dismiss the window directly, so this listener runs the
                // full close to stop audio and undo the dimming.
                closePopupWindow(context);
            }
        });
    }

    /**
     * 获取语音组的九条语音
     */
    private void getVoiceRecords(String voicefileIndex) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        params.put("step", "detail");
        params.put("voicefile_index", voicefileIndex);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                // Views are touched only inside this posted Runnable.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty replies are ignored, and so are replies that arrive after the
                        // popup was closed.
                        if (resp == null || resp.equals("") || window == null) {
                            return;
                        }
                        UpdateNineRecordsJson json = new Gson().fromJson(resp, UpdateNineRecordsJson.class);
                        // Only rcode 1 counts as success; any other code leaves the grid as it
                        // was.
                        if (json.rcode != null && Integer.valueOf(json.rcode) == 1) {
                            if (json.head != null) {
                                // A Chinese UI, or a pack without an English title, shows
                                // voicefile_title; otherwise voicefile_title_en is shown.
                                String title = MyUtils.isChineseLanguage(context) || json.head.voicefile_title_en == null
                                        ? json.head.voicefile_title : json.head.voicefile_title_en;
                                tv_play_title.setText(MyUtils.decodeUnicode(title));
                            }
                            // A success with no rows leaves an empty grid.
                            records.clear();
                            if (json.rows != null) {
                                records.addAll(json.rows);
                            }
                            playAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                showLoadFailed();
            }

            @Override
            public void noNetwork() {
                showLoadFailed();
            }
        });
    }

    private void showLoadFailed() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the user already closed the popup, so no toast appears after
                // closing.
                if (window == null) {
                    return;
                }
                closePopupWindow(context);
                Toast.makeText(context, context.getString(R.string.reading_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Switches playback to the cell at position: releases any current player, marks the new cell
     * at once, then streams the URL asynchronously; the listeners below return to idle when it
     * ends or fails.
     */
    private void play(String url, int position) {
        // Must come before playingPosition is set, because stopPlay resets it to -1.
        stopPlay();
        playingPosition = position;
        playAdapter.notifyDataSetChanged();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync prepares in the background; sound starts only here, once the player
                // is ready.
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // A bad URL or player state unmarks the cell straight away.
            stopPlay();
        }
    }

    /**
     * Can be called with no player; it always leaves mediaPlayer null and playingPosition -1.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not prepared yet
            }
            // Runs even when stop threw, ending any pending prepare and freeing the player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPosition = -1;
        // playAdapter is null if this runs before initUi has built it.
        if (playAdapter != null) {
            playAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        stopPlay();
        backgroundAlpha(1f, context);
        if (window != null) {
            // window is cleared before dismiss so the onDismiss listener, which calls back into
            // this method, finds null and does not dismiss again.
            PopupWindow w = window;
            window = null;
            w.dismiss();
        }
    }

    /**
     * Sets the alpha of the activity's own window, 0.5 while shown and 1 to restore.
     */
    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    public interface CallBackPayWindow {
        void handleCallBackDbSelect(String value);
    }

    /**
     * One cell per voice file, titled after the entry it plays; the playing cell is marked.
     */
    class PlayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Bounded by both lists so luyinArrays[position] stays in range: 12 rows show 9 cells,
            // 5 rows show 5.
            return Math.min(records.size(), luyinArrays.length);
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_record_play, parent, false);
            }
            TextView tv_name = convertView.findViewById(R.id.tv_play_name);
            TextView tv_state = convertView.findViewById(R.id.tv_play_state);
            tv_name.setText(luyinArrays[position]);
            // Recycled cells are reset on every call, so only the cell at playingPosition shows
            // ui_playing and the selected state.
            tv_state.setText(context.getString(position == playingPosition ? R.string.ui_playing : R.string.ui_play));
            tv_state.setSelected(position == playingPosition);
            return convertView;
        }
    }
}
