// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.operator;

import org.ifmc.qms.expression.engine.data.Data;

/** The left value is less than the right value. */
public class LessThanOperator extends Operator {

    public Object operate(Data left, Data right) {
        return compare(left, right) < 0;
    }
}
