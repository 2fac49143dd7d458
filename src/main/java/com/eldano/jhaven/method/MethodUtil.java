/*
 * Static helper that checks whether a code appears in any of the named medication, diagnosis or
 * procedure tables, reading each table's codes through the context's registered table data source
 * for a given topic and version.
 */
package com.eldano.jhaven.method;

import java.util.Iterator;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;

public class MethodUtil {
    
    /**
     * Each constant's name() is passed as the table type string, so renaming a constant changes
     * which tables are queried.
     */
    public enum TableTypes {
        medications,
        diagnosis,
        procedures
    }
    
    /** 
     * Check if the code is present in the list of tables
     */
    public static boolean containsCode( Context ctx, String topic, String ver,
                                        TableTypes tblType, List<String> tblNames, String code )
        throws ExpressionEngineException
    {
        // Tables are searched in list order, and the first match returns true. An empty name list
        // returns false without any lookup.
        for ( String aTableName : tblNames )
        {
            List<String> codes = 
                ctx.getConfiguration().getRegisteredTableDataSource().getCodes( topic, ver,
                                                                                tblType.name(),
                                                                                aTableName );
            if ( codes.contains( code ))
                return true;
        }
        return false;
    }

}
