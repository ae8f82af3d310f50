// Stand-in for the recorder library's RecordManager (not served): records from the microphone with
// Android's MediaRecorder into the record dir and hands the file to the result listener on stop.
// MP3 is asked for by name; MediaRecorder has no MP3 encoder, so the file is AAC audio (which the platform
// player reads by its content) under a .mp3 name.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.MediaRecorder;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();

    private String recordDir;
    private RecordResultListener recordResultListener;

    private MediaRecorder mediaRecorder;
    private File recordingFile;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: the app passes showLog false, and the record dir is set before each start. */
    public void init(Application application, boolean showLog) {
    }

    /** MP3 is the only format there is. */
    public void changeFormat(RecordConfig.RecordFormat format) {
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.recordResultListener = listener;
    }

    public void start() {
        if (mediaRecorder != null) {
            return;
        }
        File dir = new File(recordDir);
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp3";
        recordingFile = new File(dir, name);
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            mediaRecorder = recorder;
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            recorder.release();
            recordingFile = null;
        }
    }

    public void stop() {
        File result = null;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                result = recordingFile;
            } catch (RuntimeException e) {
                // stop right after start throws and leaves no usable file
                Log.e(TAG, "stop failed", e);
                recordingFile.delete();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recordingFile = null;
        if (recordResultListener != null) {
            recordResultListener.onResult(result);
        }
    }
}
