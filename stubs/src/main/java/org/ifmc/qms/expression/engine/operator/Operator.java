// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.operator;

import org.ifmc.qms.expression.engine.data.Data;

/** An operator of the rule builder, applied to a left and a right side. */
public abstract class Operator {

    /** Gives a Boolean. */
    public abstract Object operate(Data left, Data right);

    static String text(Data data) {
        Object value = data == null ? null : data.getValue();
        return value == null ? null : value.toString();
    }

    /** Numbers when both sides are numbers, text otherwise. */
    static int compare(Data left, Data right) {
        String l = text(left);
        String r = text(right);
        try {
            return Double.compare(Double.parseDouble(l), Double.parseDouble(r));
        } catch (RuntimeException notNumbers) {
            return String.valueOf(l).compareTo(String.valueOf(r));
        }
    }
}
