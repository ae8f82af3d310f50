// Stand-in for the recorder library's RecordConfig (not served): the output format choice.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        MP3
    }
}
