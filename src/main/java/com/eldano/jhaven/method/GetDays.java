/*
 * Returns the day difference between two single, non-grid dates parsed with a format the caller
 * gives. internalExecute rejects missing, blank or invalid dates with a MethodException.
 * handleSingleValidation then parses both and asks DateUtils.fieldDifference for the DAY_OF_YEAR
 * difference, first date against second.
 */
package com.eldano.jhaven.method;

import java.util.Calendar;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(name="GetDays",
	methodType = Metainfo.MethodType.ALL,
	core = true,
	result = Metainfo.Type.NUMBER,
	description = "Calculates the difference in days between date1 and date2, where neither date is in a grid. Returns the number of days. Returns a negative number if date1 is before date2. Returns a positive number if date1 is after date2. Removes from consideration dates that are 99-99-9999 or UTD.",
	arguments = {
		@Argument(
			mask = "MM-dd-yyyy",
			description = "Enter a date question code",
			type = Metainfo.Type.DATE),
		@Argument(
			mask = "MM-dd-yyyy",
			description = "Enter another date question code",
			type = Metainfo.Type.DATE),
		@Argument(
			mask = "",
			description = "Enter the format of the dates (MM-dd-yyyy)",
			type = Metainfo.Type.STRING)
		},
	usage = "Example: GetDays(DTABX, ARRVLDATE)" +
			"DTABX = 07-02-2006" +
			"ARRVLDATE = 07-05-2006" +
			"result = -3")
public class GetDays extends Method {
	
	@Override
	public Integer internalExecute(Context ctx) throws ExpressionEngineException {
		int aDateIndex = 0;
		int bDateIndex = 1;
		int formatIndex = 2;		
		
		String aDateStr = parseSingleValueArgument(aDateIndex);
		String bDateStr = parseSingleValueArgument(bDateIndex);
		String format = parseSingleValueArgument(formatIndex);  
		
		
		// Null and blank values are tested first, so isValidDate never receives them; any value it
		// rejects under the format raises the exception with severity INFO instead of yielding a
		// number.
		if ((aDateStr == null) || (aDateStr.trim().length() == 0) || (bDateStr == null) || (bDateStr.trim().length() == 0)  
			 || !DateUtils.isValidDate(aDateStr, format) || !DateUtils.isValidDate(bDateStr, format) ){
				throw createMethodException("One of the dates received are not valid " + aDateStr+" , "+ bDateStr, ExpressionEngineException.Severity.INFO);
	
	    }
		return handleSingleValidation(aDateStr, bDateStr, format);
	}
	
	private Integer handleSingleValidation(String aDate, String bDate, String format) {
        // A parse or difference failure is printed and yields 0, the same result as two equal
        // dates.
        int diff = 0;
        try{ 
           diff = DateUtils.fieldDifference(DateUtils.getDate(aDate, format), DateUtils.getDate(bDate, format), Calendar.DAY_OF_YEAR);
        }
        catch (Exception e) 
        { 
          e.printStackTrace();          
        }
		return new Integer(diff);
	}		
}
