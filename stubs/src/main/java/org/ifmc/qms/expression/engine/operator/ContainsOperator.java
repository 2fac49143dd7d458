// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.operator;

import java.util.List;

import org.ifmc.qms.expression.engine.data.Data;

/** The left value, a row list or a text, contains the right value. */
public class ContainsOperator extends Operator {

    public Object operate(Data left, Data right) {
        String wanted = text(right);
        if (wanted == null || left == null || left.getValue() == null) {
            return Boolean.FALSE;
        }
        if (left.getValue() instanceof List) {
            return ((List<?>) left.getValue()).contains(wanted);
        }
        return text(left).contains(wanted);
    }
}
