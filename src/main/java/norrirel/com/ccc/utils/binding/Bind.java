/*
 * A field annotation kept at runtime, so reflection can read the int view id it holds.
 */
package norrirel.com.ccc.utils.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to bind view with id.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
    /**
     * Has no default, so every use must supply an id.
     */
    int value();
}
