/*
 * Returns true when a date, parsed with the format given as the second argument, falls in October
 * through February. Text that fails DateUtils.isValidDate raises an INFO-severity MethodException
 * before any parsing. An exception during parsing is printed and leaves the result false.
 */
package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Date;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException.Severity;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(
        name = "IsFluSeason",
        core = false,
        result = Type.BOOLEAN,
        methodType = MethodType.SKIP,
        description = "Checks whether the specified date is during Flu Season (October - Feb.)",
        arguments = {
                @Argument(
                        mask = "MM-dd-yyyy",
                        description = "date1: A date to validate against.",
                        type = Type.DATE
                     ),
                @Argument(
                        type = Type.STRING,
                        mask = "",
                        description = "A format of the dates."
                     )
        },
        usage = "Example: IsFluSeason(DSCHGDT, MM-dd-yyyy)DSCHGDT = 07-02-2006result = true"
)
public class IsFluSeason extends Method {

    @Override
    public Boolean internalExecute( Context ctx ) throws MethodException {

        int _dateIndex = 0;
        int _formatIndex = 1;

        Boolean retValue = Boolean.FALSE;

        String dateStr = parseSingleValueArgument( _dateIndex );
        String format = parseSingleValueArgument( _formatIndex );

        //make sure the data is valid date
        if ( !DateUtils.isValidDate(dateStr, format) )
        {
            // The same format string is used both to validate and to parse, so a date accepted
            // here is read the same way below.
            throw createMethodException( "Date received is not valid " + dateStr, Severity.INFO );
        }

        try
        {
            Date date = DateUtils.getDate( dateStr, format );
            Calendar cal = Calendar.getInstance();
            cal.setTime( date );
            // Calendar.MONTH is zero-based, so month > 8 covers 9 to 11 and month <= 1 covers 0
            // and 1. For example, 07-02-2006 gives month 6, so the result is false.
            int month = cal.get( Calendar.MONTH );

            // October through December, or January through February
            if ( date != null && ( month >8 || month <= 1 ) )
            {
                retValue = Boolean.TRUE;
            }
            else
            {
                retValue = Boolean.FALSE;
            }
        }
        catch ( Exception e )
        {
            // Parsing errors are printed rather than rethrown, so the caller sees FALSE, not an
            // exception.
            e.printStackTrace();
        }

        return retValue;
    }

}
