/*
 * Uploads the byte strings in a list to a BLE device one file at a time, writing each as
 * fixed-size hex packets through MyDevice. start sends the file at index position, and EventBus
 * callbacks on the main thread then either move to the next file, restart the timeout or end the
 * upload with a failure code. The constructor registers for events and switches the device to
 * upload timing, and stop reverses both. A 60-second Runnable on the handler fails the upload when
 * no event arrives in time.
 */
package com.misalin.teabuddy.ui.activity.voice;

import android.os.Handler;
import android.util.Log;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;
import com.misalin.teabuddy.message_event.DownloadedMusicResponseEvent;
import com.misalin.teabuddy.message_event.MusicBlockSentEvent;
import com.misalin.teabuddy.utils.DataUtils;
import com.misalin.teabuddy.utils.MyUtils;
import com.vise.log.ViseLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadMusicManager{
    private MyDevice myDevice;
    /**
     * A no-argument Handler uses the Looper of the thread that builds this manager, so the timeout
     * fires on that thread.
     */
    Handler handler = new Handler();

    /**
     * Timeout in milliseconds, used both for the local timer and as the device's operation
     * timeout.
     */
    private int OVER_TIME = 60000;
    /**
     * 下载一个MP3的超时
     */
    Runnable overTimeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.e("------语音设置过程中超时--------");
            if (listener != null && starting)
                listener.onFailed(3);
            stop();
        }
    };

    /**
     * Set by start and cleared by stop, so a failure reported after stop does not reach the
     * listener a second time.
     */
    boolean starting;

    /**
     * Index into codeList of the file being sent; it is not reset by start or stop.
     */
    int position = 0;
    private List<String> codeList;
    private DownloadListener listener;

    public interface DownloadListener {
        void onFailed(int code);

        void onComplete();

        void onProgress(int progress);
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }


    public DownloadMusicManager(MyDevice myDevice) {
        this.myDevice = myDevice;
        this.myDevice.setInMusicDownloadSendInterval();
        this.myDevice.setOperationOverTime(OVER_TIME);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Puts the device back to the default send interval and a 3000 ms operation timeout, and drops
     * any queued writes.
     */
    public void stop() {
        starting = false;
        handler.removeCallbacks(overTimeRunnable);
        myDevice.clearOperations();
        myDevice.setDefaultSendInterval();
        myDevice.setOperationOverTime(3000);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangedEvent(final DeviceStateChangedEvent event) {
        ViseLog.e("------DeviceStateChangedEvent-------");
        if (myDevice.getDeviceState() != 2) {
            // The listener is called before stop because stop clears starting, which would
            // otherwise block the callback.
            if (listener != null && starting)
                listener.onFailed(1);
            stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicBlockSentEvent(final MusicBlockSentEvent event) {
        ViseLog.e("------MusicBlockSentEvent-------");
        // Each successful block restarts the timer, so the timeout measures silence between events
        // rather than a whole file.
        if (event.getIsSuccess()) {
            handler.removeCallbacks(overTimeRunnable);
            handler.postDelayed(overTimeRunnable, OVER_TIME);
        } else {
            if (listener != null && starting)
                listener.onFailed(2);
            stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadedMusicResponseEvent(final DownloadedMusicResponseEvent event) {
        ViseLog.e("------DownloadedMusicResponseEvent-------");
        // Unlike the failure paths, onComplete is not gated by starting.
        if (event.getComplete()) {
            stop();
            if (listener != null)
                listener.onComplete();
        } else {
            // When the file at index 8 has been acknowledged, EB0D is sent and the timer keeps
            // running until a complete response arrives.
            if (position >= 8) {
                handler.removeCallbacks(overTimeRunnable);
                handler.postDelayed(overTimeRunnable, OVER_TIME);
                Log.e("MP3", "MP3发送接收完成");
                Log.e("MP3", "MP3开始设置当前语音组");
                myDevice.writeValue("EB0D");
            } else {
                handler.removeCallbacks(overTimeRunnable);
                position = position + 1;
                start(codeList);
            }
        }
    }

    /**
     * position must be a valid index into codeList.
     */
    public void start(final List<String> codeList) {
        starting = true;
        this.codeList = codeList;
        byte[] bytes = MyUtils.getBytes(codeList.get(position));
        // Packet count is the length divided by 64, rounded up; for example 300 bytes gives 4
        // remainder 44, so 5 packets, which becomes 8 packets and 512 bytes.
        int packetCount = bytes.length / 64;
        if (bytes.length % 64 != 0)
            packetCount = packetCount + 1;
        int size;
        if (packetCount % 4 != 0) {
            // round the packet count up to a multiple of 4
            packetCount = packetCount - packetCount % 4 + 4;
            size = packetCount * 64;
        } else {
            // Here the count is already a multiple of 4; 200 bytes gives 4 packets, and size
            // rounds up from 200 to 256.
            size = bytes.length;
            Log.e("lenth", size + "");
            if (bytes.length % 64 != 0) {
                size = bytes.length - bytes.length % 64 + 64;
                Log.e("lenth2", size + "");
            }
        }
        byte[] paddedBytes = new byte[size];
        // Bytes past the data stay zero, which pads the last packets.
        for (int i1 = 0; i1 < bytes.length; i1++) {
            paddedBytes[i1] = bytes[i1];
        }
        StringBuilder builder;
        int fileSerial;
        // Files are numbered from 3, so index 0 is file 3.
        fileSerial = position + 0x03;
        builder = new StringBuilder();
        builder.append("EB0C0000")
                .append(DataUtils.unsignedIntToHexString(packetCount / 256))
                .append(DataUtils.unsignedIntToHexString(packetCount % 256))
                .append(DataUtils.unsignedIntToHexString(64))
                .append(DataUtils.unsignedIntToHexString(fileSerial));

        myDevice.writeValue(builder.toString());
        // size is reused as the 0-based packet index; packet numbers sent to the device start at
        // 1.
        size = 0;
        while (size < packetCount) {
            myDevice.writeValue("EB0C"
                    + DataUtils.unsignedIntToHexString((size + 1) / 0x100)
                    + DataUtils.unsignedIntToHexString((size + 1) % 0x100)
                    + "40"
                    + DataUtils.unsignedBytesToHexString(paddedBytes, size * 64, 64));
            size = size + 1;
        }
        myDevice.writeValue("EB0CFFFF"
                + DataUtils.unsignedIntToHexString(fileSerial));


        // Each file adds 11, so index 0 reports 11 and index 8 reports 99.
        if (listener != null)
            listener.onProgress((position + 1) * 11);


        handler.removeCallbacks(overTimeRunnable);
        handler.postDelayed(overTimeRunnable, OVER_TIME);
    }
}
