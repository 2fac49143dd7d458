// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.data;

/** A value handed to an operator. */
public interface Data {

    Object getValue();
}
