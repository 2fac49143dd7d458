/*
 * Decides whether any antibiotic grid row lies more than a given number of minutes from a
 * reference date and time. getDateTimeDiffList turns each row with a usable date and time into a
 * minute difference from the reference. filterValidList then drops differences above 4320, and
 * also above 2880 when inTables finds the principal procedure code in the listed procedure tables.
 * internalExecute returns true at the first remaining value larger than the minutes argument.
 */
package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(
    name = "IsAntibioticMinutesGreaterThan",
    core = false,
    result = Metainfo.Type.BOOLEAN,
    methodType = Metainfo.MethodType.ALL,
    description = "Checks that principle procedure code is valid and antibiotic timing is greater than passed in parameters.",
    arguments = {
        @Argument(type = Metainfo.Type.DATE, mask = "",
            description = "Enter a question code contained in a grid."),
        @Argument(type = Metainfo.Type.STRING, mask = "",
            description = "Enter antibiotic time question code in a grid."),
        @Argument(type = Metainfo.Type.STRING, mask = "",
            description = "Enter the variable for the principal procedure code."),
        @Argument(type = Metainfo.Type.DATE, mask = "",
            description = "Enter other date question code."),
        @Argument(type = Metainfo.Type.STRING, mask = "",
            description = "Enter other time question code."),
        @Argument(type = Metainfo.Type.NUMBER, mask = "",
            description = "Enter number of minutes difference"),
        @Argument(type = Metainfo.Type.STRING, mask = "",
            description = "A format of the dates.")
    },
    usage = "IsAntibioticMinutesGreaterThan(DTABX,SURGENDDT,MM-dd-yyyy)")

public class IsAntibioticMinutesGreaterThan extends GridMethod {
    // These procedure table names are passed to MethodUtil.containsCode. A principal procedure
    // found in any of them lowers the cap on kept differences from 4320 to 2880 minutes.
    private List<String> tableNameList = Arrays.asList(new String[] 
            { "5.03", "5.04", "5.05", "5.06", "5.07", "5.08" });
   
    
    
    @Override
    public Boolean internalExecute(Context ctx) throws MethodException {
        
        List dtabxList = (List) getArguments().get(0);
        List tmabxList = (List) getArguments().get(1);
        List prinpxCodeList = (List) getArguments().get(2);
        // The principal procedure code is the first answer of the first row. An empty argument
        // list throws here, outside the try.
        List tempPrinpx = (List) prinpxCodeList.get(0);
        String prinpxCode = (String) tempPrinpx.get(0);
        List surgEndDtList = (List) getArguments().get(3);
        List surgEndTmList = (List) getArguments().get(4);
        
        // The threshold stays a string and is parsed with Integer.parseInt at each comparison
        // below.
        String minutesStr = parseSingleValueArgument(5);
        String format = (String) getArguments().get(6);
        
        List cleanMinutesList = null;
        try {
            cleanMinutesList = getDateTimeDiffList(dtabxList, tmabxList, 
                    surgEndDtList, surgEndTmList, format);
            // Example: differences [30, 3000, 5000] become [30, 3000]. If the procedure is in the
            // tables, the next filter leaves [30], and with a threshold of 60 the method returns
            // false.
            cleanMinutesList = filterValidList(cleanMinutesList, "4320");
            if (inTables(ctx, prinpxCode)) {
                cleanMinutesList = filterValidList(cleanMinutesList, "2880");
            }
            for (int i=0; i<cleanMinutesList.size(); i++) {
                // The comparison is strict, so a difference equal to the threshold does not count.
                if ((Integer)cleanMinutesList.get(i) > Integer.parseInt(minutesStr)) {
                    return true;
                }
            }
        } catch (ExpressionEngineException eee) {
            // Engine exceptions from building the list or from the table lookup are rethrown as a
            // MethodException that carries only the message.
            throw new MethodException(eee.getMessage());
        }
        
        return false;
    }
    
    private Boolean inTables(Context ctx, String prinpxCode) throws ExpressionEngineException {
        // The topic name and version of the current topic are read from the context and trimmed.
        // MethodUtil.containsCode then checks the code against tableNameList among the procedure
        // tables.
        return MethodUtil.containsCode(ctx, ((String)ctx.lookup(Context.Type.CURRENT_TOPIC,"TOPIC_NAME")).trim(), 
                ((String)ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_VERSION")).trim(),
                MethodUtil.TableTypes.procedures, tableNameList, 
                prinpxCode); 
    }

    // Builds one minute difference, in row order, for each grid row whose date and time are
    // usable. Rows that fail the checks are skipped, so positions in the result need not line up
    // with grid rows.
    public List getDateTimeDiffList(List dateGridAnswers, List timeGridAnswers, 
            List firstDateAnswers, List firstTimeAnswers, String format) 
                throws MethodException, ExpressionEngineException{
        
        List<Integer> returnList = new ArrayList<Integer>();
       
        Date firstDate = null;
        String firstDateString = (String) firstDateAnswers.get(0);
        String firstTimeString = (String) firstTimeAnswers.get(0);
        // The reference date and time are checked first, so an invalid reference ends evaluation
        // with an INFO-severity exception even when the grid is empty.
        if (!DateUtils.isValidDate(firstDateString,format) || 
                !DateUtils.isValidTime(firstTimeString)) {
            String message = "One of the date or time received are not valid " 
                + firstDateString + " , " + firstTimeString;
            throw createMethodException(message, ExpressionEngineException.Severity.INFO);
        }
        
        try {
            firstDate = DateUtils.getDate(firstDateString, format);
        } catch (Exception e1) {
            throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", e1);
        }
        
        // setHrMin applies the time answer to the parsed date, which gives the reference instant
        // that every row is measured from.
        firstDate = DateUtils.setHrMin(firstDate, firstTimeString);
        
        // A null or empty date or time grid yields an empty list, which makes internalExecute
        // return false.
        if ((dateGridAnswers == null) || dateGridAnswers.isEmpty()) {
            return returnList;
        } else if ((timeGridAnswers == null) || timeGridAnswers.isEmpty()) {
            return returnList;
        }
            

        for (int i = 0; i < dateGridAnswers.size(); i++) {
            List rowAnswers = (List) dateGridAnswers.get(i);
            String gridDateString = null;
            String gridTimeString = null;
            Date gridDate = null;
            Integer minutes = null;

             gridDateString = (String) rowAnswers.get(0);
             // The time grid is read with the date grid's row index, so it needs at least as many
             // rows.
             gridTimeString = (String) ((List) timeGridAnswers.get(i)).get(0);

            // A time of 99:99 is excluded explicitly, on top of the isValidTime check.
            if (DateUtils.isValidDate(gridDateString) && 
                    DateUtils.isValidTime(gridTimeString) && !gridTimeString.trim().equals("99:99")) {
                try {
                    gridDate = DateUtils.getDate(gridDateString, format);
                } catch (Exception e) {
                    throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", e);
                }
                gridDate = DateUtils.setHrMin(gridDate, gridTimeString);
                try {
                    // The difference between the row instant and the reference comes from
                    // DateUtils.fieldDifference in minutes. No sign check is made here, so values
                    // below zero pass both caps later.
                    minutes = new Integer(DateUtils.fieldDifference(gridDate, firstDate, Calendar.MINUTE));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                returnList.add(minutes);
            }   
        }
        return returnList;
    }
    
    // Keeps, in order, the entries that are not above the limit, which is given as a string. A
    // value equal to the limit stays.
    private List filterValidList(List minuteList, String minutes) {
        List cleanList = new ArrayList<Integer>();
        int localMinutes = 0;
        for (int i=0; i<minuteList.size(); i++) {
            localMinutes = (Integer)minuteList.get(i);
            if (localMinutes <= Integer.parseInt(minutes)) {
                cleanList.add((Integer)minuteList.get(i));
            }
        }
        return cleanList;
    }
    
	protected void setGridDataPositions(int[] gridPos) {
		// The argument is not read, and gridDataPos becomes a one-element array holding position
		// 0.
		gridDataPos = new int[1];
	}
}
