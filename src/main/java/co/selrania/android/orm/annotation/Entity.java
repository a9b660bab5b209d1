package co.selrania.android.orm.annotation;

import co.selrania.android.orm.base.BaseRepository;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a persisted class. The table is named after {@link #name()}, or after the class's simple
 * name when that is empty; {@link #repositoryClass()} is built through its (BaseDatabaseManager)
 * constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    String name() default "";

    Class<? extends BaseRepository> repositoryClass();
}
