/*
 * Checks whether the whole-day distance between two MM-dd-yyyy dates equals a given count and
 * returns the answer as a Boolean. Arguments are read by position: D1, then D2 (or the literal
 * TODAY), then the day count. Both dates must pass isDataEntered and then the registered
 * IsBlankDate method before they are parsed. Parsed dates go to getDateDifference, whose result is
 * compared with the count.
 */
package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;

@Metainfo(
        name = "IsDateDiffEqualtoDays",
        core = false,
        result = Type.BOOLEAN,
        methodType = MethodType.ALL,
        description  = "Checks for a specified period between the two dates in terms of days. " +
        		"For example,You can check if Date D1 is equal to D2 by n days. Where D1 and D2 are dates and N is the number of days of difference between them",
        arguments = {
                @Argument(
                        type = Type.STRING,
                        mask="MM-dd-yyyy",
                        description = "Enter first date, D1 here."
                ),
                @Argument(
                        type=Type.STRING,
                        mask="MM-dd-yyyy",
                        description = "Enter the second date, D2 here."
                ),
                @Argument(
                        type = Type.NUMBER,
                        mask = "",
                        description = "Enter the difference between the two dates in terms of days."
                )
        },
                usage = "this is a test usage."
)
public class IsDateDiffEqualtoDays extends Method{
	
	@Override
    public Boolean internalExecute(Context ctx) throws ExpressionEngineException {

        final int _D1Index = 0;
        final int _D2Index = 1;
        final int _daysIndex = 2;
        // Missing, blank or unparseable dates all make the method return true rather than false,
        // so an unanswered date never fails the check.
        final Boolean RETURN_NO_DATA = Boolean.TRUE;

        String _D1AsStr = parseSingleValueArgument(_D1Index);
        String _D2AsStr = parseSingleValueArgument(_D2Index);
        String daysAsStr = parseSingleValueArgument(_daysIndex);
        
        if(!isDataEntered(_D1AsStr)
                || !isDataEntered(_D2AsStr)) return RETURN_NO_DATA;

        if(isBlankDate(ctx, _D1AsStr, "MM-dd-yyyy")
                || isBlankDate(ctx, _D2AsStr, "MM-dd-yyyy")) return RETURN_NO_DATA;

        Date _D1 = getDate(_D1AsStr, "MM-dd-yyyy");
        // Truncating to midnight makes TODAY compare as a calendar day, so the time of day at
        // which the check runs does not shift the count.
        Date _D2 = DateUtils.truncate(new Date(), Calendar.DATE);
        // Only the exact, case-sensitive literal "TODAY" keeps D2 as the start of the current day.
        if( !"TODAY".equals(_D2AsStr) )
            _D2 = getDate(_D2AsStr, "MM-dd-yyyy");


        if( _D1 == null || _D2 == null) return RETURN_NO_DATA;

        // The difference is unsigned, so D1 lying n days before or n days after D2 both match the
        // same count.
        int dateDiff = getDateDifference(_D1, _D2);

        // A count that is not a plain integer makes Integer.parseInt throw NumberFormatException.
        if(dateDiff == Integer.parseInt(daysAsStr))
            return true;
        else
            return false;

    }
		
	// -----------------------------------------------------------------------------------------

    private boolean isBlankDate(Context ctx , final String dateStr, final String format) throws ExpressionEngineException
    {
        // Each call builds a fresh IsBlankDate method from the context's factory and adds the date
        // and then the format as its arguments, so their order must match what IsBlankDate
        // expects.
        Method blankCheck = (Method) ctx.getConfiguration().
                getRegisteredMethodFactory().createMethod("IsBlankDate");
        blankCheck.addArgument(dateStr);
        blankCheck.addArgument(format);
        return ((Boolean)blankCheck.execute(ctx)).booleanValue();
    }

    // Each instant is shifted by its zone and daylight-saving offset so the gap is measured on
    // local wall-clock time. The absolute gap is then truncated to whole 24-hour days. For
    // example, 01-01 00:00 and 01-03 12:00 are 60 hours apart, which gives 2 in either order.
    public static int getDateDifference(Date date1, Date date2) {
        int retVal = 0;
        // create 2 calendar objects
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        // get the time in milliseconds
        long time1 = cal1.getTime().getTime() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET);
        long time2 = cal2.getTime().getTime() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET);
        //determine the time difference as a long value 
        long d = Math.abs(time1 - time2);
        /* Conver the number of milliseconds in a day (1000 ms in a second * 60 seconds 
         * in a minute * 60 minutes in an hour * 24 hours in a day. Divide the difference
         * by that number to get the number of days in the time difference
         */
        long diff = (((d / 1000) / 60) / 60) / 24;		
        // convert to int for the return
        retVal = Math.toIntExact(diff);		
        return retVal;
    }

}
