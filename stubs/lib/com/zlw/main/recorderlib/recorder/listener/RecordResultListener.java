// Stand-in for the recorder library's RecordResultListener (not served): the finished recording.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    /** Called on stop with the recorded file, or null when nothing was recorded. */
    void onResult(File result);
}
