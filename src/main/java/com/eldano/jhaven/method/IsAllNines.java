package com.eldano.jhaven.method;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.method.Method;

/**
 * IsAllNines - Checks whether the given data consists of all nines.
 */
@Metainfo(name = "IsAllNines",
        core = false,
        result = Type.BOOLEAN,
        methodType = MethodType.ALL,
        description = "Checks the Data Contains all Nines."+
                      "Returns true if data contains all nines"+
                      "Returns false if data is not all nines",
        arguments = {@Argument(type = Type.STRING,
                			    mask = "",
				                description = "Enter the data here.")
        			},
        usage = "Example: IsAllNines(BIRTHDATE)"+
                "BIRTDATE = 99-99-9999"+
                "Returns tue because BIRTHDATE contains all nines."
		)
public class IsAllNines extends Method {
	

    /**
     * Execute the method
     * 1. Takes the data that needs to be checked
     * 2. Returns false if no data was entered,
     *    otherwise checks whether the data is all nines.
     * @param ctx An instance of a context.
     */
	@Override
    public Boolean internalExecute(Context ctx) {
        int dataIndex = 0; // indexer for first data params
        // Only the first value of the argument is checked.
        String dataStr = this.parseSingleValueArgument(dataIndex);

        // Nothing entered gives false instead of an exception. Entered data goes to
        // ValidationUtils.isNines. The usage example expects 99-99-9999 to return true.
        if (isDataEntered(dataStr)) {
            return ValidationUtils.isNines(dataStr);
        }
        else {
            return false;
        }
    }

}
