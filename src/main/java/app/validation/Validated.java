/*
 * Kept at runtime, so reflection can read the class named in validatedBy.
 */
package app.validation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Validated {

    Class validatedBy();
}
