// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.data;

public final class DataTypes {

    public enum Type {
        String
    }

    private DataTypes() {
    }
}
