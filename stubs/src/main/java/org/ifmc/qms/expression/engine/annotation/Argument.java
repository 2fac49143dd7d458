// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Describes one argument of a method. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Argument {

    Metainfo.Type type();

    String mask();

    String description();
}
