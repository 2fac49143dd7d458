// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MultiHashMap;
import org.ifmc.qms.expression.Mode;

/**
 * One record's answers as the engine hands them to the methods: single questions, grids of rows
 * keyed 0..n-1 (each row a MultiHashMap from question code to that row's answers list), the
 * current topic, the statement mode and the configuration.
 */
public class Context {

    public enum Type {
        GRIDINPUT, CURRENT_TOPIC
    }

    private final Map<String, List<String>> singles = new HashMap<String, List<String>>();
    private final Map<String, Map<Integer, MultiHashMap>> grids = new LinkedHashMap<String, Map<Integer, MultiHashMap>>();
    private final Map<String, String> topic = new HashMap<String, String>();
    private final Map<String, Set<Integer>> inactiveRows = new HashMap<String, Set<Integer>>();
    private final Configuration configuration;
    private Mode mode = Mode.SINGLE;

    public Context(Configuration configuration) {
        this.configuration = configuration;
    }

    // ---- filled by the engine ----

    public void setAnswers(String code, String... answers) {
        singles.put(code, new ArrayList<String>(Arrays.asList(answers)));
    }

    /** Adds the next row of a grid, from question code to that row's answers. */
    public void addGridRow(String parent, Map<String, List<String>> answers) {
        Map<Integer, MultiHashMap> rows = grids.get(parent);
        if (rows == null) {
            rows = new HashMap<Integer, MultiHashMap>();
            grids.put(parent, rows);
        }
        MultiHashMap row = new MultiHashMap();
        for (Map.Entry<String, List<String>> answer : answers.entrySet()) {
            row.put(answer.getKey(), answer.getValue());
        }
        rows.put(Integer.valueOf(rows.size()), row);
    }

    public void setTopic(String name, String version) {
        topic.put("TOPIC_NAME", name);
        topic.put("TOPIC_VERSION", version);
    }

    public void setCurrentStatementMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isSingleQuestion(String code) {
        return singles.containsKey(code);
    }

    // ---- read by the methods ----

    /** SINGLE: a single question's answers; GRID: a grid question's answers list per active row. */
    public Object getVariableValueByVariableName(String code, Mode mode) {
        String parent = parentOf(code);
        if (mode != Mode.GRID || parent == null) {
            return singles.get(code);
        }
        Map<Integer, MultiHashMap> rows = grids.get(parent);
        List<List<String>> values = new ArrayList<List<String>>();
        for (int i = 0; i < rows.size(); i++) {
            if (isGridRowInactivated(parent, i)) {
                continue;
            }
            Collection<?> answers = (Collection<?>) rows.get(Integer.valueOf(i)).get(code);
            values.add(answers == null ? new ArrayList<String>() : (List<String>) answers.iterator().next());
        }
        return values;
    }

    public boolean isAGridQuestion(String code) {
        return parentOf(code) != null;
    }

    public Map lookup(Type type) {
        return type == Type.GRIDINPUT ? grids : topic;
    }

    public Object lookup(Type type, String key) {
        return lookup(type).get(key);
    }

    public int getEnteredGridRows(String parent) {
        Map<Integer, MultiHashMap> rows = grids.get(parent);
        return rows == null ? 0 : rows.size();
    }

    public boolean isGridRowInactivated(String parent, int row) {
        Set<Integer> rows = inactiveRows.get(parent);
        return rows != null && rows.contains(Integer.valueOf(row));
    }

    public void inactivateRowForFurtherProcessing(String parent, int row) {
        Set<Integer> rows = inactiveRows.get(parent);
        if (rows == null) {
            rows = new HashSet<Integer>();
            inactiveRows.put(parent, rows);
        }
        rows.add(Integer.valueOf(row));
    }

    public Mode getCurrentStatementMode() {
        return mode;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    private String parentOf(String code) {
        for (Map.Entry<String, Map<Integer, MultiHashMap>> grid : grids.entrySet()) {
            for (MultiHashMap row : grid.getValue().values()) {
                if (row.containsKey(code)) {
                    return grid.getKey();
                }
            }
        }
        return null;
    }
}
