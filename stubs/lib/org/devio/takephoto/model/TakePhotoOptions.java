// Stand-in for TakePhoto's TakePhotoOptions (not served). Pictures always come from the system
// gallery, and no rotation correction is done, as the callers ask.
package org.devio.takephoto.model;

public class TakePhotoOptions {

    private TakePhotoOptions() {
    }

    public static class Builder {

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
