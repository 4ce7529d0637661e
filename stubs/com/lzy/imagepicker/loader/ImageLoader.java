// Stand-in for lzy ImagePicker's ImageLoader (com.lzy.imagepicker, not served by any registry): not
// the library itself. The app supplies the implementation (GlideImageLoader).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
