// Stand-in for skin-support's SkinCompatBackgroundHelper (skin.support, not served by any registry):
// not the library itself. Redraws its view's background when the skin changes, from the background
// resource that the view's attributes name where they were loaded.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public class SkinCompatBackgroundHelper {
    private final View view;
    private int backgroundResId;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
        backgroundResId = a.getResourceId(0, 0);
        a.recycle();
    }

    public void applySkin() {
        if (backgroundResId != 0) {
            view.setBackgroundResource(backgroundResId);
        } else if (view.getBackground() != null) {
            view.getBackground().invalidateSelf();
        }
        view.invalidate();
    }
}
