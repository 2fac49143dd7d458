// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression;

/** The mode a statement is evaluated in. */
public enum Mode {
    SINGLE, GRID, ANY
}
