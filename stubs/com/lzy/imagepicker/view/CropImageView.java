// Stand-in for lzy ImagePicker's CropImageView (com.lzy.imagepicker, not served by any registry):
// not the library itself. The app only names its crop shapes.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** The shape of the crop frame. */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context) {
        super(context);
    }
}
