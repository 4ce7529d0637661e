// Stand-in for skin-support-design's SkinMaterialViewInflater (skin.support, not served by any
// registry): not the library itself; see skin.support.app.SkinLayoutInflater.
package skin.support.design.app;

import skin.support.app.SkinLayoutInflater;

public class SkinMaterialViewInflater implements SkinLayoutInflater {
}
