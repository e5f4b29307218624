/*
 * Walks an object's declared fields reflectively, finds annotations whose own type carries
 * Validated, and instantiates the class named by that marker's validatedBy.
 */
package app.validation2;

import app.exception.ValidationException;
import app.validation.Validated;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class FieldValidator {
    public static void validateFields(Object object) {
        // A null object returns without any checks.
        if (object == null) return;
        // getDeclaredFields returns only fields of the object's own class, not inherited ones.
        Field[] fields = object.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                // Made accessible so private fields can be read.
                field.setAccessible(true);
                field.get(object);
                for (Annotation annotation : field.getDeclaredAnnotations()) {
                    if (annotation.annotationType().getAnnotation(Validated.class) != null) {
                        annotation.annotationType().getAnnotation(Validated.class).validatedBy().newInstance();
                        // A field carrying a validated annotation always ends here with a NullPointerException
                        throw null;
                    }
                }
            }
        } catch (IllegalAccessException | InstantiationException e) {
            // Reflection failures are wrapped in a ValidationException with the original message.
            throw new ValidationException("KfsValidator check with exception: "
                    + e.getMessage());
        }
    }
}
