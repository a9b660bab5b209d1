package co.selrania.android.navigation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a boolean method of a destination as the handler of one or more url patterns, such as
 * "pet/{id}". The method returns true when it handled the request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Route {

    String[] url();

    String name() default "";
}
