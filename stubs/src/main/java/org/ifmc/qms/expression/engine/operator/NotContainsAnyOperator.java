// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.operator;

import java.util.List;

import org.ifmc.qms.expression.engine.data.Data;

/** The left value is none of the right list's values. */
public class NotContainsAnyOperator extends Operator {

    public Object operate(Data left, Data right) {
        return !((List<?>) right.getValue()).contains(text(left));
    }
}
