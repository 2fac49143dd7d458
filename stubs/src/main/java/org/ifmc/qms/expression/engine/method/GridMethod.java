// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.method;

/** A method whose arguments may hold grid answers, one answers list per row. */
public abstract class GridMethod extends Method {

    protected int[] gridDataPos;

    protected abstract void setGridDataPositions(int[] pos);
}
