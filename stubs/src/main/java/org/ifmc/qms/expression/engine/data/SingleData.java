// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.data;

/** One value; the engine's type tag is taken and not needed here. */
public class SingleData implements Data {

    private final Object value;

    public SingleData(Object value, DataTypes.Type type) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
