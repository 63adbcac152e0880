/*
 * A field annotation with two flags, both true unless set, kept at runtime so reflection can read
 * it.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldRule
{
  boolean enabled() default true;
  
  boolean required() default true;
}
