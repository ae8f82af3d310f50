// Stand-in for the speech service behind the voice assistant (not served): wake word, recognition,
// understanding and synthesis. The user's words come in as text through hear(); nothing is recorded
// or played. Answers follow the semantic result form the app reads (see Understanding). Every callback comes
// on the main thread, since the assistant builds and updates its dialog in them.
package standin.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Random;

public class SpeechStandIn {

    public interface WakeListener {
        void onWakeup(String words);
    }

    public interface Listener {
        //连上服务，uid 为本机的用户id
        void onConnected(String uid);

        //录音结束
        void onRecordEnd();

        //识别出的文字
        void onRecognized(String text);

        //语义结果
        void onResult(JSONObject semantic);

        //后处理结果
        void onAfterResult(JSONObject after);
    }

    public interface SpeakListener {
        void onSpeakBegin();

        void onSpeakProgress(int percent);

        void onSpeakCompleted();
    }

    private static final String WAKE_WORD = "小密";
    //录音后等待说话的时长
    private static final long LISTEN_TIMEOUT_MS = 5000;
    //合成播报每个字的时长
    private static final long SPEAK_MS_PER_CHAR = 60;

    private static SpeechStandIn instance;

    public static synchronized SpeechStandIn get() {
        if (instance == null) {
            instance = new SpeechStandIn();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String uid = "d" + Math.abs(new Random().nextLong() % 10000000000L);

    private WakeListener wakeListener;
    private Listener listener;
    private boolean listening;
    private String pendingWords;
    private final Runnable listenTimeout = this::stopListening;
    private int speakId;

    /**
     * The user says something. A wake word wakes up while wake listening is on; words said while
     * recording are the request; words said while nothing listens wait for the next recording.
     */
    public synchronized void hear(String words) {
        if (words == null) {
            return;
        }
        if (wakeListener != null && words.contains(WAKE_WORD)) {
            WakeListener l = wakeListener;
            handler.post(() -> l.onWakeup(words));
        } else if (listening) {
            finishListening(words);
        } else {
            pendingWords = words;
        }
    }

    public synchronized void startWakeListening(WakeListener wakeListener) {
        this.wakeListener = wakeListener;
    }

    public synchronized void stopWakeListening() {
        wakeListener = null;
    }

    public synchronized void connect(String params, Listener listener) {
        this.listener = listener;
        handler.post(() -> listener.onConnected(uid));
    }

    public synchronized void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        if (pendingWords != null) {
            String words = pendingWords;
            pendingWords = null;
            finishListening(words);
        } else {
            handler.postDelayed(listenTimeout, LISTEN_TIMEOUT_MS);
        }
    }

    /**
     * Ends the recording; false when none was going on.
     */
    public synchronized boolean stopListening() {
        if (!listening) {
            return false;
        }
        finishListening(null);
        return true;
    }

    private void finishListening(String words) {
        listening = false;
        handler.removeCallbacks(listenTimeout);
        Listener l = listener;
        if (l == null) {
            return;
        }
        handler.post(() -> {
            l.onRecordEnd();
            if (words == null || words.trim().isEmpty()) {
                return;
            }
            l.onRecognized(words);
            Understanding understanding = Understanding.of(words);
            l.onResult(understanding.semantic);
            if (understanding.after != null) {
                l.onAfterResult(understanding.after);
            }
        });
    }

    /**
     * Speaks the text: begin, progress and completed, taking SPEAK_MS_PER_CHAR per character. A new
     * text or stopSpeaking() ends the one before without completion.
     */
    public synchronized void speak(String text, SpeakListener speakListener) {
        final int id = ++speakId;
        final int steps = 4;
        long step = Math.max(1, SPEAK_MS_PER_CHAR * (text == null ? 0 : text.length()) / steps);
        handler.post(() -> {
            if (isSpeaking(id)) {
                speakListener.onSpeakBegin();
            }
        });
        for (int i = 1; i <= steps; i++) {
            final int percent = i * 100 / steps;
            handler.postDelayed(() -> {
                if (!isSpeaking(id)) {
                    return;
                }
                speakListener.onSpeakProgress(percent);
                if (percent == 100) {
                    speakListener.onSpeakCompleted();
                }
            }, step * i);
        }
    }

    public synchronized void stopSpeaking() {
        speakId++;
    }

    private synchronized boolean isSpeaking(int id) {
        return id == speakId;
    }
}
