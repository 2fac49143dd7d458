// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a method to the rule builder: its name, result, arguments and usage. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Metainfo {

    enum Type {
        BOOLEAN, DATE, LIST, LOOKUP, NUMBER, STRING
    }

    enum MethodType {
        ALL, EDIT, MEASURES, SKIP
    }

    String name();

    boolean core();

    Type result();

    MethodType methodType();

    String description();

    Argument[] arguments();

    String usage();
}
