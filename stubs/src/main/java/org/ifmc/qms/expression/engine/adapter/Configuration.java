// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;

/** The engine's configuration: its lookup tables and the factory of a plug-in's methods. */
public class Configuration {

    private final TableDataSource tableDataSource = new TableDataSource();
    private final MethodFactory methodFactory;

    /** @param pluginPackage the package that holds the plug-in's method classes */
    public Configuration(String pluginPackage) {
        this.methodFactory = new MethodFactory(pluginPackage);
    }

    public TableDataSource getRegisteredTableDataSource() {
        return tableDataSource;
    }

    public MethodFactory getRegisteredMethodFactory() {
        return methodFactory;
    }

    /** The codes filed under a topic, a topic version, a table type and a table name. */
    public static class TableDataSource {

        private final Map<List<String>, List<String>> codes = new HashMap<List<String>, List<String>>();

        public void addCodes(String topic, String version, String tableType, String tableName,
                String... tableCodes) {
            codes.put(Arrays.asList(topic, version, tableType, tableName),
                    new ArrayList<String>(Arrays.asList(tableCodes)));
        }

        public List<String> getCodes(String topic, String version, String tableType, String tableName) {
            List<String> found = codes.get(Arrays.asList(topic, version, tableType, tableName));
            return found == null ? new ArrayList<String>() : found;
        }
    }

    /** Creates a new instance of a method class, by its name, from the plug-in package. */
    public static class MethodFactory {

        private final String pluginPackage;

        MethodFactory(String pluginPackage) {
            this.pluginPackage = pluginPackage;
        }

        public Method createMethod(String name) throws ExpressionEngineException {
            try {
                return (Method) Class.forName(pluginPackage + "." + name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new ExpressionEngineException("No method named " + name, e);
            }
        }
    }
}
