// Stand-in for the recorder library's RecordConfig (not served): the output format choice.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    /**
     * MP3 is asked for by name; Android's MediaRecorder has no MP3 encoder, so the file is AAC audio
     * (which the platform player reads by its content) under the .mp3 name.
     */
    public enum RecordFormat {
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
