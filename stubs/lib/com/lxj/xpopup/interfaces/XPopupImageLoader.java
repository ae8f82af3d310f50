// Stand-in for XPopup's XPopupImageLoader (not served): the app's loader that fills the image viewer's pages.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    /**
     * The local file of an image, for saving it.
     */
    File getImageFile(Context context, Object uri);
}
