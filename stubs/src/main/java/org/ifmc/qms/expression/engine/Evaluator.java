// Stand-in for the expression engine's evaluation of one method call: no registry serves the engine.
package org.ifmc.qms.expression.engine;

import org.ifmc.qms.expression.Mode;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;

/**
 * Runs one method call as an expression writes it, such as GetDays(DTABX, ARRVLDATE, MM-dd-yyyy).
 * A parameter that names a question or a grid parent of the record becomes a Variable input whose
 * argument is the question's answers (one answers list per row for a grid question) or the grid
 * parent's name. Any other parameter, a text or a list, is handed on as it is.
 */
public final class Evaluator {

    private Evaluator() {
    }

    public static Object evaluate(Context ctx, String methodName, Object... parameters)
            throws ExpressionEngineException {
        Method method = ctx.getConfiguration().getRegisteredMethodFactory().createMethod(methodName);
        for (Object parameter : parameters) {
            String code = parameter instanceof String ? (String) parameter : null;
            if (code != null && ctx.isAGridQuestion(code)) {
                method.addInput(new Variable(code));
                method.addArgument(ctx.getVariableValueByVariableName(code, Mode.GRID));
            } else if (code != null && ctx.lookup(Context.Type.GRIDINPUT).containsKey(code)) {
                method.addInput(new Variable(code));
                method.addArgument(code);
            } else if (code != null && ctx.isSingleQuestion(code)) {
                method.addInput(new Variable(code));
                method.addArgument(ctx.getVariableValueByVariableName(code, Mode.SINGLE));
            } else {
                method.addInput(null);
                method.addArgument(parameter);
            }
        }
        return method.execute(ctx);
    }
}
