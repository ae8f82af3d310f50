// Stand-in for TakePhoto's TResult (not served): the outcome of one take.
package org.devio.takephoto.model;

public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    /** null when the take failed. */
    public TImage getImage() {
        return image;
    }
}
