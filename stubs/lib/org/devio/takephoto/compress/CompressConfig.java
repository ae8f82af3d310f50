// Stand-in for TakePhoto's CompressConfig (not served): the size cap of the compressed copy, which is always
// written next to the kept original (the callers' enableReserveRaw(true)).
package org.devio.takephoto.compress;

public class CompressConfig {
    private int maxSize = 100 * 1024;

    private CompressConfig() {
    }

    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig();
    }

    /** Largest size of the compressed file, in bytes. */
    public CompressConfig setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public CompressConfig enableReserveRaw(boolean enableReserveRaw) {
        return this;
    }
}
