// Stand-in for skin-support's @Skinable (skin.support, not served by any registry): not the library
// itself. Marks an Activity whose views are re-skinned when the skin changes.
package skin.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Skinable {
}
