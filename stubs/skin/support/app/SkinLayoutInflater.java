// Stand-in for skin-support's SkinLayoutInflater type (skin.support, not served by any registry):
// not the library itself. The library swaps inflated views for skin-aware ones through these; the
// stand-in keeps the platform's views and re-skins the app's own SkinCompatSupportable views, so
// the inflaters it is given are only registered.
package skin.support.app;

public interface SkinLayoutInflater {
}
