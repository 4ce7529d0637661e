// Stand-in for skin-support's SkinCompatSupportable (skin.support, not served by any registry): not
// the library itself. A view that redraws itself for the current skin.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
