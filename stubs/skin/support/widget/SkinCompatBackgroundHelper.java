// Stand-in for skin-support's SkinCompatBackgroundHelper (skin.support, not served by any registry):
// not the library itself. Redraws its view's background when the skin changes.
package skin.support.widget;

import android.view.View;

public class SkinCompatBackgroundHelper {
    private final View view;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    public void applySkin() {
        if (view.getBackground() != null) {
            view.getBackground().invalidateSelf();
        }
        view.invalidate();
    }
}
