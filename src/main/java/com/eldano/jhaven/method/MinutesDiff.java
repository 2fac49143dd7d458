/*
 * Expression method that computes the difference in minutes between two date-plus-time pairs, read
 * either from plain questions or from grid rows. Each row goes through the same steps: fetch the
 * four values for that row, validate the dates and times according to whether each comes from a
 * grid, parse the dates that are not UTD, and then either append an Integer to the result list or
 * return a single Integer at once. setDiffType must run before any difference is computed, because
 * getDiffType supplies the Calendar field used for every result.
 */
package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ifmc.qms.expression.Mode;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.DateTimeDiff;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "MinutesDiff", core = false, result = Metainfo.Type.LIST , methodType = Metainfo.MethodType.ALL,
    description = "Calculates the difference in minutes between date1 combined"
            +  "with time1 and date2 combined with time2, Returns either an "
            + "integer representing minutes or a list of such integers. Returns "
            + "an integer for the SINGLE mode and a list for the GRID mode.",
    arguments = { @Argument( type = Metainfo.Type.DATE, mask = "", description = "Enter a date question code." ), 
        @Argument( type = Metainfo.Type.STRING, mask = "", description = "Enter a time question code." ), 
        @Argument( type = Metainfo.Type.DATE, mask = "", description = "Enter other date question code."), 
        @Argument( type = Metainfo.Type.STRING, mask = "", description = "Enter other time question code."), 
        @Argument( type = Metainfo.Type.STRING, mask = "", description = "A format of the dates."), },
    usage = "GetGridMinutes(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)"
            + "or GetGridMinutes(ARRVLDATE, ARRVLTIME, DTABX, TMABX)" )
public class MinutesDiff extends DateTimeDiff
{
    // Two digits, a colon, then two digits; "09:30" fits this pattern, but "9:30" does not.
    private static String timePattern = "[0-9][0-9]:[0-9][0-9]";

    protected void setDiffType()
    {
        // Read back through getDiffType in getDateTimeDiff, so every result is counted in minutes.
        diffType = Calendar.MINUTE;
    }

    protected void setGridDataPositions( int[] pos )
    {
        // The pos argument is ignored, and a one-element array is stored.
        gridDataPos = new int[1];// just using an integer array to just have some
                                 // integer value. This is not used anywhere in
        // the method.
    }

    public Object internalExecute( Context ctx )
        throws ExpressionEngineException
    {
        // Must run before executeDateTimeDiff, because the difference unit is read while rows are
        // computed.
        setDiffType();
        return executeDateTimeDiff( ctx );
    }

    private Object executeDateTimeDiff( Context ctx )
        throws ExpressionEngineException
    {
        List<Integer> returnList = new ArrayList<Integer>();
        final int DATE1_INDEX = 0;
        final int TIME1_INDEX = 1;
        final int DATE2_INDEX = 2;
        final int TIME2_INDEX = 3;
        final int FORMAT_INDEX = 4;
        // Each parameter may span a different number of grid rows, so the loop runs to the largest
        // count and retrieveDataByMode supplies row i for every argument.
        int size = getMaxDataSize( ctx );// used to get the max number of grid
                                         // rows across all the parameters of this
                                         // method.
        for ( int i = 0; i < size; i++ )
        {
            try
            {
                String date1Str = (String) retrieveDataByMode( DATE1_INDEX, i, ctx );
                boolean date1Grid = isAGridQuestion( DATE1_INDEX, ctx );
                Date date1 = null;
                // dates
                applyDateValidationPolicy( date1Str, ctx, date1Grid );
                // A UTD date stays null and is never parsed; the row condition below keeps it out
                // of the computation.
                if ( !Method.isUTD( date1Str ) )
                    date1 = DateUtils.getDate( date1Str, (String) getArguments()
                            .get( FORMAT_INDEX ) );

                // times
                String time1Str = (String) retrieveDataByMode( TIME1_INDEX, i, ctx );
                boolean time1Grid = isAGridQuestion( TIME1_INDEX, ctx );
                applyTimeValidationPolicy( time1Str, ctx, time1Grid );

                // Second date
                String date2Str = (String) retrieveDataByMode( DATE2_INDEX, i, ctx );
                boolean date2Grid = isAGridQuestion( DATE2_INDEX, ctx );
                Date date2 = null;
                // dates
                applyDateValidationPolicy( date2Str, ctx, date2Grid );
                if ( !Method.isUTD( date2Str ) )
                    date2 = DateUtils.getDate( date2Str, (String) getArguments()
                            .get( FORMAT_INDEX ) );

                // times
                String time2Str = (String) retrieveDataByMode( TIME2_INDEX, i, ctx );
                boolean time2Grid = isAGridQuestion( TIME2_INDEX, ctx );
                applyTimeValidationPolicy( time2Str, ctx, time2Grid );

                // In GRID, SINGLE and ANY modes, rows are filtered and collected. In any other
                // mode, the else branch returns the first row's difference as a single Integer.
                if ( Mode.GRID.equals( ctx.getCurrentStatementMode() )
                        || Mode.SINGLE.equals( ctx.getCurrentStatementMode() )
                        || Mode.ANY.equals( ctx.getCurrentStatementMode() ) )
                {
                    // Check the TIME format for Grid Row Inactivation.
                    // It will cover both SINGLE Mode(Within Grid Only) and GRID Mode
                    // If they are not blank
                    if ( ( time1Grid && !isValidTimeFormat( time1Str ) )
                            || ( time2Grid && !isValidTimeFormat( time2Str ) ) )
                    {
                        // Invalid TIME Format - Exclude Current Row.
                        continue;
                    }
                    // A row is computed only when a grid date's time is not indeterminate and
                    // neither date is UTD; other rows add no list entry.
                    if ( ( ( date1Grid && !Method
                            .isIndeterminate( time1Str ) )
                            || ( date2Grid && !Method
                                    .isIndeterminate( time2Str ) ) )
                            && !Method.isUTD( date1Str ) && !Method.isUTD( date2Str ) )
                    {
                        // Both dates empty still produces an entry. When only one date is empty,
                        // neither branch matches, and the row adds nothing to the list.
                        if ( date1Str != null && "".equals( date1Str ) && date2Str != null
                                && "".equals( date2Str ) )
                        {
                            returnList.add( getDateTimeDiff( date1, time1Str, date2, time2Str ) );
                        }
                        else if ( date1Str != null && !"".equals( date1Str ) && date2Str != null
                                && !"".equals( date2Str ) )
                        {
                            // Example: in GRID mode, a grid of three rows where row 1 has a time
                            // that fails the format check gives a list of two Integers, for rows 0
                            // and 2, so list positions need not match row numbers.
                            returnList.add( getDateTimeDiff( date1, time1Str, date2, time2Str ) );
                        }
                    }
                    else if ( ( Mode.SINGLE.equals( ctx.getCurrentStatementMode() ) || Mode.ANY
                            .equals( ctx.getCurrentStatementMode() ) )
                            && !date1Grid && !date2Grid )
                    {
                        // When neither date comes from a grid, SINGLE and ANY modes return a
                        // single Integer on the first pass instead of a list.
                        return getDateTimeDiff( date1, time1Str, date2, time2Str );
                    }
                }
                else
                    return getDateTimeDiff( date1, time1Str, date2, time2Str );
            } // try
            catch ( MethodException me )
            {
                // Rethrown unchanged so the INFO severity set by the validation policies is kept.
                throw me;
            }
            catch ( Exception e )
            {
                // Any other failure, such as a parse error, is rewrapped, and only its message
                // carries over.
                throw new ExpressionEngineException( e.getMessage() );
            }
        }// for
        // An empty list results when no row meets the conditions, or when the maximum data size is
        // zero.
        return returnList;
    }

    private boolean isValidTimeFormat( String tStr )
    {
        // Values for which isDataEntered is false, and a lone ":", count as valid, so only entered
        // times must match timePattern.
        if ( isDataEntered( tStr ) && !tStr.equals( ":" ) )
        {
            if ( !validateRegExPattern( tStr, timePattern ) )
                return false;
        }
        return true;
    }// isValidTimeFormat

    private Integer getDateTimeDiff( Date date1, String time1, Date date2, String time2 )
        throws Exception
    {
        // The time strings supply the hour and minute set onto each date before the two are
        // compared.
        date1 = DateUtils.setHrMin( date1, time1 );
        date2 = DateUtils.setHrMin( date2, time2 );
        // fieldDifference measures in the unit returned by getDiffType, which is Calendar.MINUTE
        // here.
        return new Integer( DateUtils.fieldDifference( date1, date2, getDiffType() ) );
    }

    protected void applyDateValidationPolicy( String dateval, Context ctx, boolean isGrid )
        throws MethodException
    {
        // A non-grid date must always pass isValidDate; there is no UTD exception outside grids.
        if ( !isGrid )
        {
            if ( !DateUtils.isValidDate( dateval ) )
                throw this.createMethodException( "Date received is not valid " + dateval,
                                                  ExpressionEngineException.Severity.INFO );
        }
        else
        // grid
        {
            // Inside a grid, a null date passes. A non-null date that fails isValidDate passes
            // only when it equals UTD, ignoring case.
            if ( dateval != null && !DateUtils.isValidDate( dateval )
                    && !dateval.equalsIgnoreCase( "UTD" ) )
            {
                throw this.createMethodException( "Date received is not valid " + dateval,
                                                  ExpressionEngineException.Severity.INFO );
            }
            else if ( dateval != null && !DateUtils.isValidDate( dateval )
                    && ! Mode.GRID.equals( ctx.getCurrentStatementMode() ) )
            {
                // This branch is reached only for a UTD value, which is accepted only while the
                // statement runs in GRID mode.
                throw this.createMethodException( "Date received is not valid " + dateval,
                                                  ExpressionEngineException.Severity.INFO );
            }
        }
    }

    protected void applyTimeValidationPolicy( String time, Context ctx, boolean isGrid )
        throws MethodException
    {
        // A non-grid time must pass isValidTime.
        if ( !isGrid )
        {
            if ( !DateUtils.isValidTime( time ) )
                throw this.createMethodException( "Time received is not valid " + time,
                                                  ExpressionEngineException.Severity.INFO );
            else if (  ctx.getCurrentStatementMode().equals(Mode.SINGLE ) )
            {
                // In SINGLE mode, a non-grid time must also match the two-digit pattern unless it
                // is not entered or is ":".
                if ( !isValidTimeFormat( time ) )
                {
                    throw this.createMethodException( "Time received is not valid " + time,
                                                      ExpressionEngineException.Severity.INFO );
                }
            }
        }
        else
        // grid
        {
            // A grid time may fail isValidTime only when Method.isIndeterminate accepts it.
            if ( !DateUtils.isValidTime( time ) && !Method.isIndeterminate( time ) )
                throw this.createMethodException( "Time received is not valid " + time,
                                                  ExpressionEngineException.Severity.INFO );
        }

    }
}
