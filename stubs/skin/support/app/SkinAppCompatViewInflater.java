// Stand-in for skin-support's SkinAppCompatViewInflater (skin.support, not served by any registry):
// not the library itself; see SkinLayoutInflater.
package skin.support.app;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
}
