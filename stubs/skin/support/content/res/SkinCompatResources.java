// Stand-in for skin-support's SkinCompatResources (skin.support, not served by any registry): not
// the library itself. Answers which skin is in use.
package skin.support.content.res;

import android.text.TextUtils;

import skin.support.SkinCompatManager;

public class SkinCompatResources {
    private static final SkinCompatResources INSTANCE = new SkinCompatResources();

    private SkinCompatResources() {
    }

    public static SkinCompatResources getInstance() {
        return INSTANCE;
    }

    /** True while no skin is loaded (the app's day look); false under a skin such as "night". */
    public boolean isDefaultSkin() {
        return TextUtils.isEmpty(SkinCompatManager.getInstance().getCurSkinName());
    }
}
