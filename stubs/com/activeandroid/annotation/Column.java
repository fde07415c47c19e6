// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a model field as a stored column. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /** Column name; empty means the field name. */
    String name() default "";

    /** Creates an index on the column. */
    boolean index() default false;

    boolean unique() default false;

    /** Conflict clause of the UNIQUE constraint (used only when unique is true). */
    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    /** Actions of the REFERENCES clause (used only when the field type is a model). */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    enum ConflictAction {
        ABORT, REPLACE
    }

    enum ForeignKeyAction {
        NO_ACTION, CASCADE, SET_NULL;

        /** SQL spelling, e.g. "SET NULL". */
        public String toSql() {
            return name().replace('_', ' ');
        }
    }
}
