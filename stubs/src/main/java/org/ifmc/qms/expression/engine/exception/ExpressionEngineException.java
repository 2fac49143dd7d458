// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.exception;

public class ExpressionEngineException extends Exception {

    public enum Severity {
        INFO
    }

    public ExpressionEngineException(String message) {
        super(message);
    }

    public ExpressionEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
