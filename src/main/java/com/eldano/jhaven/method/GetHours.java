package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Date;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * GetHours - Given two sets of date and time question codes (that are NOT in a grid),
 * it calculates the difference in hours between the two dates
 */
@Metainfo(name = "GetHours",
        core = true,
        result = Type.NUMBER,
        methodType = MethodType.ALL,
        description = "Calculates the difference in hours between date1/time1 and "+
                      "date2/time2, where neither date/time is in a grid. Returns "+
                      "the number of hours. Returns a negative number if "+
                      "date1/time1 is before date2/time2. Returns a positive number "+
                      "if date1/time1 is after date2/time2. Removes from"+
                      " consideration dates that are 99-99-9999 or UTD, or times that"+
                      " are 99:99 or UTD.",
        arguments = {@Argument(mask = "hh:mm", description = "Enter a time question code", type = Type.STRING),
                     @Argument(mask = "hh:mm", description = "Enter a date question code", type = Type.DATE),
                     @Argument(mask = "", description = "Enter the other time question code", type = Type.STRING),
                     @Argument(mask = "", description = "Enter the other date question code", type = Type.DATE),
                     @Argument(mask = "", description = "Enter the format of the dates (MM-dd-yyyy)", type = Type.STRING)},
        usage = "Example: TMABX= 03:10, DTABX = 07/01/2006"+
                "ARRVLTIME = 05:45 ARRVLDATE = 07/01/2006"+
                "result = -2")
public class GetHours extends Method {

    /**
     * Execute the method
     * 1. Parses the input arguments
     * 2. Tests that both dates and both times are valid
     *    and gets the difference in hours.
     * 3. returns the result
     * @param ctx An instance of a context.
     * @exception MethodException if one of the dates or times is not valid
     */
	@Override
	@SuppressWarnings("unchecked")
    public Integer internalExecute(Context ctx) throws MethodException {
        // Time comes before date here, the opposite of GetPCIMinutes. These indexes must match the
        // order of the Metainfo arguments.
        int _timeIndex1 = 0; // indexer for first time params
        int _dateIndex1 = 1; // indexer for first date params
        int _timeIndex2 = 2; // indexer for second time params
        int _dateIndex2 = 3; // indexer for second date params
        int _dateFormatIndex = 4; //indexer for format date

        // get the parameter string values from their positions
        String timeStr1 = this.parseSingleValueArgument(_timeIndex1);
        String dateStr1 = this.parseSingleValueArgument(_dateIndex1);
        String timeStr2 = this.parseSingleValueArgument(_timeIndex2);
        String dateStr2 = this.parseSingleValueArgument(_dateIndex2);
        String dateFormat = this.parseSingleValueArgument(_dateFormatIndex);
        // All four values are checked before any parsing, so handleDatesWithHours only receives
        // values that passed validation.
        if (!DateUtils.isValidDate(dateStr1,dateFormat) || !DateUtils.isValidDate(dateStr2,dateFormat) 
                || !DateUtils.isValidTime(timeStr1) || !DateUtils.isValidTime(timeStr2)
                ) {
           throw createMethodException("One of the dates or times received are not valid " +
                        dateStr1 + " , " + dateStr2 + " , " + timeStr1 + " , " + timeStr2,
                    ExpressionEngineException.Severity.INFO);
        }
        else {
            return handleDatesWithHours(timeStr1, dateStr1, timeStr2, dateStr2,dateFormat);
        }
    }
    
    /**
     * Returns the difference in hours for two valid times and dates
     * @param timeStr1 String
     * @param dateStr1 String
     * @param timeStr2 String
     * @param dateStr2 String
     * @param dateFormat String
     * @return integer value
     */
    private int handleDatesWithHours(String timeStr1, String dateStr1,
            String timeStr2, String dateStr2, String dateFormat) {
        Date date1, date2;
        int diff = 0;
        // Any exception is printed and swallowed, and 0 is returned. That result looks the same as
        // a real zero-hour difference.
        try{
            date1 = DateUtils.getDate(dateStr1,dateFormat);
            date2 = DateUtils.getDate(dateStr2,dateFormat);
            date1 = DateUtils.setHrMin(date1, timeStr1);
            date2 = DateUtils.setHrMin(date2, timeStr2);
            // Partial hours are dropped and the sign follows the argument order. In the usage
            // example, 03:10 against 05:45 on the same day is 2h35m earlier, giving -2.
            diff = DateUtils.fieldDifference(date1, date2, Calendar.HOUR);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return new Integer(diff);
    }
}
