/*
 * Declares a runtime-visible annotation for fields and types that carries one class reference,
 * defaulting to void.class; on a class, subclasses inherit it.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.TYPE})
public @interface ClassAnnotation {

    Class<?> value() default void.class;
}
