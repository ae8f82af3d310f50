// Stand-in for TakePhoto's TImage (not served): the taken picture's files.
package org.devio.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** The compressed copy, next to the original. */
    public String getCompressPath() {
        return compressPath;
    }
}
