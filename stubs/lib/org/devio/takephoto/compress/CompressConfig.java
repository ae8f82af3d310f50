// Stand-in for TakePhoto's CompressConfig (not served): the size cap of the compressed copy.
package org.devio.takephoto.compress;

public class CompressConfig {
    private int maxSize = 100 * 1024;
    private boolean enableReserveRaw = true;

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

    /** true keeps the uncompressed file and writes the compressed copy next to it. */
    public CompressConfig enableReserveRaw(boolean enableReserveRaw) {
        this.enableReserveRaw = enableReserveRaw;
        return this;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }
}
