// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.data;

import java.util.ArrayList;
import java.util.List;

/** A list of data; its value is the list of the items' values. */
public class DataList implements Data {

    private final List<Data> items = new ArrayList<Data>();

    public void addData(Data data) {
        items.add(data);
    }

    public Object getValue() {
        List<Object> values = new ArrayList<Object>();
        for (Data item : items) {
            values.add(item.getValue());
        }
        return values;
    }
}
