// Stand-in for the recorder library's RecordManager (not served): records from the microphone with
// Android's AudioRecord (16-bit mono PCM) into the record dir and hands the file to the result listener on stop.
// MP3 is asked for by name; there is no MP3 encoder here, so the file is a WAV file (which the platform player
// reads by its content) under a .mp3 name. The reader keeps pace with the clock, as a microphone does.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();
    private static final int RATE = 16000;

    private String recordDir;
    private RecordResultListener recordResultListener;

    private AudioRecord audioRecord;
    private Thread reader;
    private volatile boolean recording;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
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
        if (audioRecord != null) {
            return;
        }
        File dir = new File(recordDir);
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp3";
        recordingFile = new File(dir, name);
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (RuntimeException e) {
            Log.e(TAG, "start failed", e);
            recordingFile = null;
            return;
        }
        audioRecord = record;
        synchronized (pcm) {
            pcm.reset();
        }
        recording = true;
        final long started = System.nanoTime();
        reader = new Thread(() -> {
            byte[] buffer = new byte[size];
            while (recording) {
                long due = (System.nanoTime() - started) / 1000 * RATE * 2 / 1000000;
                if (pcm.size() >= due) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                int n = record.read(buffer, 0, (int) Math.min(buffer.length, due - pcm.size()) & ~1);
                if (n < 0) {
                    return;
                }
                synchronized (pcm) {
                    pcm.write(buffer, 0, n);
                }
            }
        }, "recorder");
        reader.start();
    }

    public void stop() {
        File result = null;
        if (audioRecord != null) {
            recording = false;
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            byte[] samples;
            synchronized (pcm) {
                samples = pcm.toByteArray();
            }
            try (FileOutputStream out = new FileOutputStream(recordingFile)) {
                out.write(wavHeader(samples.length));
                out.write(samples);
                result = recordingFile;
            } catch (IOException e) {
                Log.e(TAG, "stop failed", e);
                recordingFile.delete();
            }
        }
        recordingFile = null;
        if (recordResultListener != null) {
            recordResultListener.onResult(result);
        }
    }

    /** The 44-byte RIFF header of 16-bit mono PCM at RATE. */
    private static byte[] wavHeader(int dataLength) {
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataLength);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, RATE);
        putInt(h, 28, RATE * 2);
        h[32] = 2;
        h[34] = 16;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }
}
