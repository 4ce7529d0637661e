// Stand-in for lzy ImagePicker's ImageItem (com.lzy.imagepicker, not served by any registry): not
// the library itself. One chosen image, as the picker returns it.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    /** Absolute path of the image file. */
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    /** When the image was taken or chosen, in milliseconds. */
    public long addTime;

    /** Two items are the same image when they have the same path. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
