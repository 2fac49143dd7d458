// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.operator;

import java.util.Objects;

import org.ifmc.qms.expression.engine.data.Data;

/** The two values are not the same text. */
public class NotEqualOperator extends Operator {

    public Object operate(Data left, Data right) {
        return !Objects.equals(text(left), text(right));
    }
}
