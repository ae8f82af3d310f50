/*
 * Plays short raw sound resources through one SoundPool of at most three streams. playMusic loads
 * a resource on its first request and marks the sample pending. The load listener plays pending
 * samples, and later requests play the stored sample at once.
 */
package com.misalin.teabuddy.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 播放短提示音（raw 资源）。每个资源第一次播放时加载，加载完成后播放，以后直接播放。
 */
public class SoundPoolUtils {
    private final Context context;
    private final SoundPool soundPool;
    /** raw resource id -> SoundPool sample id */
    private final SparseIntArray loadedSounds = new SparseIntArray();
    /** sample ids still loading that should play once ready */
    private final SparseIntArray pendingPlays = new SparseIntArray();

    public SoundPoolUtils(Context context) {
        // The application context is kept so the pool does not hold an activity.
        this.context = context.getApplicationContext();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(attributes).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // 0 is the lookup default, so a load that finishes with no pending request is
                // ignored. Status 0 is a successful load.
                if (pendingPlays.get(sampleId, 0) != 0) {
                    pendingPlays.delete(sampleId);
                    if (status == 0) {
                        // Full volume on both channels, priority 1, no loop, normal rate.
                        pool.play(sampleId, 1, 1, 1, 0, 1);
                    }
                }
            }
        });
    }

    public void playMusic(int rawResId) {
        int sampleId = loadedSounds.get(rawResId, 0);
        if (sampleId != 0) {
            // While a sample is still loading, further requests are dropped rather than queued, so
            // it plays once after loading however often it was asked for.
            if (pendingPlays.get(sampleId, 0) == 0) {
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
            return;
        }
        sampleId = soundPool.load(context, rawResId, 1);
        loadedSounds.put(rawResId, sampleId);
        pendingPlays.put(sampleId, 1);
    }
}
