// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.method;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;

/** Base of the date and time difference methods, read row by row across grid arguments. */
public abstract class DateTimeDiff extends GridMethod {

    protected int diffType;

    public int getDiffType() {
        return diffType;
    }

    /** True when input i is a Variable naming a grid question. */
    protected boolean isAGridQuestion(int i, Context ctx) {
        EObject node = i < getInput().size() ? getInput().get(i) : null;
        return node instanceof Variable && ctx.isAGridQuestion(((Variable) node).getValue());
    }

    /** For a grid argument the first answer of the row, else the argument's first value. */
    protected Object retrieveDataByMode(int i, int row, Context ctx) {
        if (!isAGridQuestion(i, ctx)) {
            return parseSingleValueArgument(i);
        }
        List<?> rows = (List<?>) getArguments().get(i);
        if (row >= rows.size()) {
            return null;
        }
        List<?> answers = (List<?>) rows.get(row);
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** The most rows among the grid arguments; 1 when none is a grid. */
    protected int getMaxDataSize(Context ctx) {
        int max = -1;
        for (int i = 0; i < getArguments().size(); i++) {
            if (isAGridQuestion(i, ctx)) {
                max = Math.max(max, ((List<?>) getArguments().get(i)).size());
            }
        }
        return max < 0 ? 1 : max;
    }
}
