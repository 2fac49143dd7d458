// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/** An input node that names a question code or a grid parent. */
public class Variable extends MinimalEObjectImpl.Container {

    private final String value;

    public Variable(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
