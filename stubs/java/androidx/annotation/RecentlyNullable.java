// Stand-in for androidx.annotation.RecentlyNullable, which ships only inside the Android SDK's android.jar
// (not in androidx.annotation on Maven Central, nor in Robolectric's android-all). Used by
// ads/extras/NetworkExtrasBundle.java. A marker with no behaviour, like the original.
package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface RecentlyNullable {
}
