// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.exception;

/** A failure of a method's own rules, with the severity the method gives it. */
public class MethodException extends ExpressionEngineException {

    private Severity severity;

    public MethodException(String message) {
        super(message);
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }
}
