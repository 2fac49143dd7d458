package com.eldano.jhaven.method;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * GetPCIMinutes - Given two sets of date and time question codes (that are NOT in a grid),
 * it calculates the difference in minutes between the two dates
 */
@Metainfo(name = "GetPCIMinutes",
            core = false,
            result = Type.NUMBER,
            methodType = MethodType.MEASURES,
            description = "",
            arguments = {@Argument(type = Type.DATE,
                                   mask = "",
                                   description = "Enter first date question code."),
                         @Argument(type = Type.STRING,
                                   mask = "",
                                   description = "Enter first time question code."),
                         @Argument(type = Type.DATE,
                                   mask = "",
                                   description = "Enter second date question code."),
                         @Argument(type = Type.STRING,
                                   mask = "",
                                   description = "Enter second time question code."),
                         @Argument(type = Type.STRING,
                                   mask = "",
                                   description = "A format of the dates.")},
            usage = "GetPCIMinutes(PCIDT,PCITM,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)")


public class GetPCIMinutes extends Method {
	
    /**
     * Execute the method
     * @param ctx An instance of a context.
     * @exception ExpressionEngineException if one of the dates or times is not valid
     */
    @Override
    protected Integer internalExecute(Context ctx) throws ExpressionEngineException {
        // Date comes before time here, the opposite of GetHours. These indexes must match the
        // order of the Metainfo arguments.
        int _dateIndex1 = 0; // indexer for first date params
        int _timeIndex1 = 1; // indexer for first time params
        int _dateIndex2 = 2; // indexer for second date params
        int _timeIndex2 = 3; // indexer for second time params
        int _dateFormatIndex = 4; //indexer for format date


        // get the parameter string values from their positions
        String dateStr1 = this.parseSingleValueArgument(_dateIndex1);
        String timeStr1 = this.parseSingleValueArgument(_timeIndex1);
        String dateStr2 = this.parseSingleValueArgument(_dateIndex2);
        String timeStr2 = this.parseSingleValueArgument(_timeIndex2);
        String dateFormat = this.parseSingleValueArgument(_dateFormatIndex);

        
        // check condition for all parameters valid
        if (DateUtils.isValidDate(dateStr1,dateFormat) && DateUtils.isValidDate(dateStr2,dateFormat) 
                && DateUtils.isValidTime(timeStr1) && DateUtils.isValidTime(timeStr2)
                ) {
    
            // The helper takes time before date for each pair, which differs from this method's
            // own argument order. Swapping them mixes up the values.
            return ValidationUtils
                    .handleDateDiffWithMinutes(timeStr1, dateStr1, timeStr2, dateStr2, dateFormat);
        }
        else {
            // Raised with INFO severity. The message lists both dates first, then both times.
            throw createMethodException("One of the dates or times received are not valid " +
                        dateStr1 + " , " + dateStr2 + " , " + timeStr1 + " , " + timeStr2,
                    ExpressionEngineException.Severity.INFO);
        }        
    }
}
