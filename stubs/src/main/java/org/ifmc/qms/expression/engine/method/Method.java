// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * A method that the engine creates by name. The engine adds one input node and one argument value
 * for each parameter of the call, then runs execute.
 */
public abstract class Method {

    private static final Pattern NINES = Pattern.compile("9+([^0-9]9+)*");

    protected List<Object> arguments = new ArrayList<Object>();

    private final List<EObject> input = new ArrayList<EObject>();

    public List<Object> getArguments() {
        return arguments;
    }

    public void addArgument(Object argument) {
        arguments.add(argument);
    }

    public List<EObject> getInput() {
        return input;
    }

    public void addInput(EObject node) {
        input.add(node);
    }

    public Object execute(Context ctx) throws ExpressionEngineException {
        handleParams();
        return internalExecute(ctx);
    }

    public void handleParams() {
    }

    protected abstract Object internalExecute(Context ctx) throws ExpressionEngineException;

    /** The first value of argument i, looking inside nested lists; null when missing or empty. */
    protected String parseSingleValueArgument(int i) {
        Object value = i < arguments.size() ? arguments.get(i) : null;
        while (value instanceof List) {
            List<?> list = (List<?>) value;
            value = list.isEmpty() ? null : list.get(0);
        }
        return value == null ? null : value.toString();
    }

    protected boolean isDataEntered(String s) {
        return s != null && !s.trim().isEmpty();
    }

    protected boolean validateRegExPattern(String value, String pattern) {
        return value != null && Pattern.matches(pattern, value);
    }

    protected MethodException createMethodException(String message,
            ExpressionEngineException.Severity severity) {
        MethodException exception = new MethodException(message);
        exception.setSeverity(severity);
        return exception;
    }

    public static boolean isUTD(String s) {
        return s != null && s.trim().equalsIgnoreCase("UTD");
    }

    /** UTD, or nines with separators only, such as 99:99 or 99-99-9999. */
    public static boolean isIndeterminate(String s) {
        return isUTD(s) || (s != null && NINES.matcher(s.trim()).matches());
    }

    /** The parsed date, or null when it isn't a valid date in the format; an override may throw instead. */
    public Date getDate(String s, String format) throws MethodException {
        try {
            return DateUtils.getDate(s, format);
        } catch (Exception e) {
            return null;
        }
    }
}
