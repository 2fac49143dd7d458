// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.operator;

import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;

/** Creates an operator from the name shown in the builder's operator list. */
public final class OperatorFactory {

    private OperatorFactory() {
    }

    public static Operator createOperator(String name) throws ExpressionEngineException {
        if ("Equal".equals(name)) {
            return new EqualOperator();
        } else if ("NotEqual".equals(name)) {
            return new NotEqualOperator();
        } else if ("GreaterThan".equals(name)) {
            return new GreaterThanOperator();
        } else if ("LessThan".equals(name)) {
            return new LessThanOperator();
        } else if ("Contains".equals(name)) {
            return new ContainsOperator();
        } else if ("NotContainsAny".equals(name)) {
            return new NotContainsAnyOperator();
        }
        throw new ExpressionEngineException("Unknown operator " + name);
    }
}
