package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Date;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;

/**
 * Registered as IsDateDiffBeforeDays. The result is true when the whole days from D1 to D2 exceed
 * N, and also true whenever either date is missing.
 */
@Metainfo(
        name = "IsDateDiffBeforeDays",
        core = false,
        result = Type.BOOLEAN,
        methodType = MethodType.ALL,
        description  = "Checks for a specified period between the two dates in terms of days. " +
                "For example,You can check if Date D1 is before D2 by n days. Where D1 and D2 are dates and N is the number of days of difference between them",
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
public class IsDateDiffBeforeDays extends Method{

    @Override
    public Boolean internalExecute(Context ctx) throws ExpressionEngineException {

        final int _D1Index = 0;
        final int _D2Index = 1;
        final int _daysIndex = 2;
        // A missing, blank or unparseable date makes the check pass, so an unanswered date never
        // fails this rule.
        final Boolean RETURN_NO_DATA = Boolean.TRUE;

        String _D1AsStr = parseSingleValueArgument(_D1Index);
        String _D2AsStr = parseSingleValueArgument(_D2Index);
        String daysAsStr = parseSingleValueArgument(_daysIndex);


        // The entered-data test runs before the blank-date test, so the nested IsBlankDate method
        // only ever sees entered values.
        if(!isDataEntered(_D1AsStr)
                || !isDataEntered(_D2AsStr)) return RETURN_NO_DATA;

        if(isBlankDate(ctx, _D1AsStr, "MM-dd-yyyy")
                || isBlankDate(ctx, _D2AsStr, "MM-dd-yyyy")) return RETURN_NO_DATA;

        Date _D1 = getDate(_D1AsStr, "MM-dd-yyyy");
        // D2 defaults to the current instant. Only the exact, case-sensitive literal "TODAY" skips
        // parsing.
        Date _D2 = new Date();
        if( !"TODAY".equals(_D2AsStr) )
            _D2 = getDate(_D2AsStr, "MM-dd-yyyy");


        // A null from getDate is treated like no data and returns true.
        if( _D1 == null || _D2 == null) return RETURN_NO_DATA;

        // The difference is D2 minus D1, so a D1 later than D2 gives a negative count, which never
        // exceeds a non-negative N.
        int dateDiff = getDateDifference(_D1, _D2);

        // The comparison is strict. For example, 01-01-2020 to 01-05-2020 gives 4, which passes
        // for N=3 but not for N=4. N is not checked for entry, and Integer.parseInt throws
        // NumberFormatException on an empty or non-integer string.
        if(dateDiff > Integer.parseInt(daysAsStr))
            return true;
        else
            return false;

    }

    // -----------------------------------------------------------------------------------------

    private boolean isBlankDate(Context ctx , final String dateStr, final String format) throws ExpressionEngineException
    {
        // A fresh IsBlankDate instance is created from the engine registry on each call, with
        // arguments in the order date, then format.
        Method blankCheck = (Method) ctx.getConfiguration().
                getRegisteredMethodFactory().createMethod("IsBlankDate");
        blankCheck.addArgument(dateStr);
        blankCheck.addArgument(format);
        return ((Boolean)blankCheck.execute(ctx)).booleanValue();
    }

    // Returns the signed number of elapsed 24-hour blocks from date1 to date2 on the local clock,
    // truncated toward zero. For example, +36h gives 1 and -36h gives -1. A 23-hour span between
    // two midnights across a daylight-saving change counts as 1.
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
        long d = time2 - time1;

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
