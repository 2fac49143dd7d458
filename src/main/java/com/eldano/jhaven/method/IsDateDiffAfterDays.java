package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;

/**
 * Checks whether a date (D1) is N days after the current date or another date (D2)
 * 
 *
 */
@Metainfo (name = "IsDateDiffAfterDays", core = false, result = Metainfo.Type.BOOLEAN,
methodType = Metainfo.MethodType.ALL, description = "Checks for a specified period between the two dates in terms of days. "
		+ "For example,You can check if Date D1 is after D2 by n days. "
		+ "Where D1 and D2 are dates and N is the number of days of difference between them", 
arguments = { 	@Argument (
				type = Metainfo.Type.STRING,
				mask = "MM-dd-yyyy",
				description = "Enter first date, D1 here."),
				@Argument (
								type = Metainfo.Type.STRING,
								mask = "MM-dd-yyyy",
								description = "Enter the second date, D2 here."),
				@Argument (
										type = Metainfo.Type.NUMBER,
										mask = "",
										description = "Enter the difference between the two dates in terms of days.")
		},
usage = "this is a test usage.")
public class IsDateDiffAfterDays extends Method {

	// Only a computed difference can give false. An unanswered or blank date, or a null from
	// getDate, returns true.
	@Override
	public Boolean internalExecute(Context ctx) throws ExpressionEngineException {
		int _D1Index = 0;
		int _D2Index = 1;
		int _daysIndex = 2;
		Boolean RETURN_NO_DATA = Boolean.TRUE;

		String _D1AsStr = parseSingleValueArgument(_D1Index);
		String _D2AsStr = parseSingleValueArgument(_D2Index);
		String daysAsStr = parseSingleValueArgument(_daysIndex);

		//if either one of the input is not answered return true
		if(!(isDataEntered(_D1AsStr) && isDataEntered(_D2AsStr))) {
			return RETURN_NO_DATA;
		}

		// The blank check runs the registered IsBlankDate method with the fixed MM-dd-yyyy format.
		if(isBlankDate(ctx, _D1AsStr, "MM-dd-yyyy") || isBlankDate(ctx, _D2AsStr, "MM-dd-yyyy")) {
			return RETURN_NO_DATA;
		}

		Date _D1 = getDate(_D1AsStr, "MM-dd-yyyy");
		Date _D2 = DateUtils.truncate(new Date(), Calendar.DATE);
		// "TODAY" is the start of the current day, so it counts whole days like a parsed date.
		if(!"TODAY".equals(_D2AsStr))
			_D2 = getDate(_D2AsStr, "MM-dd-yyyy");
		if(_D1 == null || _D2 == null) {
			return RETURN_NO_DATA;
		}

		int dateDiff = getDateDifference(_D1, _D2);
		// The comparison is strictly greater: with N = 3, a difference of 3 days is false and 4 is
		// true. A non-numeric N throws NumberFormatException out of this method.
		if (dateDiff > Integer.parseInt(daysAsStr))
		{
			return true;
		}
		
		return false;
	}

	// Builds a new IsBlankDate instance on every call, with the date and format as its arguments.
	private boolean isBlankDate(Context ctx, String dateStr, String format) throws ExpressionEngineException {
		Method blankCheck = (Method) ctx.getConfiguration().getRegisteredMethodFactory().
		createMethod("IsBlankDate");
		blankCheck.addArgument(dateStr);
		blankCheck.addArgument(format);

		return (Boolean) blankCheck.execute(ctx);
	}
	
	// Returns D1 minus D2 in whole days, truncated toward zero: +36 hours is 1 and -36 hours is
	// -1. The milliseconds are taken on the local clock, so a 23-hour day across a daylight-saving
	// change counts as 1.
	public static int  getDateDifference (Date date1,Date date2) {
		int retVal = 0; // return value variable
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);	
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		long time1 =cal1.getTime().getTime() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET);
		long time2 =cal2.getTime().getTime() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET);
		long millis = time1-time2;
		long diff = 	((((millis/1000)/60)/60)/24);		
		retVal = Math.toIntExact(diff);
		return retVal;
	}

}
