/*
 * Decides whether any antibiotic grid row whose criteria answers share a value with the given list
 * lies more than a given number of minutes from a reference date and time. getDateTimeDiffList
 * checks each row's date, time and criteria, using containsRoute for the criteria, and collects
 * minute differences from the reference. filterValidList drops values above 4320, and also above
 * 2880 when inTables finds the principal procedure code in the listed procedure tables.
 * internalExecute returns true at the first kept value larger than the minutes argument.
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
    name = "IsAntibioticMinutesGreaterThanByCriteria",
    core = false,
    result = Metainfo.Type.BOOLEAN,
    methodType = Metainfo.MethodType.ALL,
    description = "Checks that principle procedure code is valid and " +
		          "antibiotic timing is greater than passed in parameters.",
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
            description = "A format of the dates."),
        @Argument(type = Metainfo.Type.STRING, mask = "",
    		description = "A Criteria Question Code"),
        @Argument(type = Metainfo.Type.LIST, mask = "",
        	description = "A list of criteria answer values for the question.")
    },
    usage = "IsAntibioticMinutesGreaterThanByCriteria(DTABX,TMABX,PRINPX,SURGENDDT,SURGENDTM,MM-dd-yyyy,1440,ROUTEABX,[1,2])")

public class IsAntibioticMinutesGreaterThanByCriteria extends GridMethod {
    // These procedure table names are handed to MethodUtil.containsCode. A match lowers the cap on
    // kept differences from 4320 to 2880 minutes.
    private List<String> tableNameList = Arrays.asList(new String[] 
            { "5.03", "5.04", "5.05", "5.06", "5.07", "5.08" });
   
    
    
    @Override
    public Boolean internalExecute(Context ctx) throws MethodException {
        
        List dtabxList = (List) getArguments().get(0);
        List tmabxList = (List) getArguments().get(1);
        List prinpxCodeList = (List) getArguments().get(2);
        List tempPrinpx = (List) prinpxCodeList.get(0);
        // The principal procedure code is the first answer of the first row, and this line throws
        // if that argument is empty.
        String prinpxCode = (String) tempPrinpx.get(0);
        List surgEndDtList = (List) getArguments().get(3);
        List surgEndTmList = (List) getArguments().get(4);
        
        String minutesStr = parseSingleValueArgument(5);
        String format = (String) getArguments().get(6);
        
        // Holds the criteria answers for each grid row, matched by index to the date grid. routes
        // holds the accepted values, such as [1,2] in the usage string.
        List<List> abxRoutesList = (List)getArguments().get(7);
        List<String> routes = (List)getArguments().get(8);
        
        List cleanMinutesList = null;
        try {
            // An ExpressionEngineException from building the list is rethrown with its message,
            // like the engine exceptions from the table lookup below.
            cleanMinutesList = getDateTimeDiffList(dtabxList, tmabxList, 
                    surgEndDtList, surgEndTmList, format,routes, abxRoutesList);
        } catch (ExpressionEngineException e) {
            throw new MethodException(e.getMessage());
        }
        // Example: differences [-10, 100, 3000, 4500] become [-10, 100, 3000]. With the code in
        // the tables the next step leaves [-10, 100], so a threshold of 60 returns true through
        // 100.
        cleanMinutesList = filterValidList(cleanMinutesList, "4320");
        
        try {
            if (inTables(ctx, prinpxCode)) {
                cleanMinutesList = filterValidList(cleanMinutesList, "2880");
            }
        } catch (ExpressionEngineException eee) {
            throw new MethodException(eee.getMessage());
        }
            
        for (int i=0; i<cleanMinutesList.size(); i++) {
            // The comparison is strict, so a difference equal to the threshold is not enough.
            // Integer.parseInt reads the threshold again on each pass.
            if ((Integer)cleanMinutesList.get(i) > Integer.parseInt(minutesStr)) {
                return true;
            }
        }
        return false;
    }
    
    private Boolean inTables(Context ctx, String prinpxCode) throws ExpressionEngineException {
        // The current topic's name and version are read from the context and trimmed before the
        // code is searched among the procedure tables.
        return MethodUtil.containsCode(ctx, ((String)ctx.lookup(Context.Type.CURRENT_TOPIC,"TOPIC_NAME")).trim(), 
                ((String)ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_VERSION")).trim(),
                MethodUtil.TableTypes.procedures, tableNameList, prinpxCode); 
    }

    // Produces, in row order, one minute difference for each row that has a valid date and time
    // not flagged by isUTD, a time other than 99:99, and a criteria answer in routes.
    public List getDateTimeDiffList(List dateGridAnswers, List timeGridAnswers, 
            List firstDateAnswers, List firstTimeAnswers, String format, 
            List<String> routes, List<List> abxRoutes) throws MethodException, 
            ExpressionEngineException{
        
        List<Integer> returnList = new ArrayList<Integer>();
       
        Date firstDate = null;
        String firstDateString = (String) firstDateAnswers.get(0);
        String firstTimeString = (String) firstTimeAnswers.get(0);
        // The reference date is validated with the given format before any row is read. A failure
        // ends evaluation through an INFO-severity exception.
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
        
        // setHrMin applies the time answer to the parsed reference date, and every row difference
        // is measured against that instant.
        firstDate = DateUtils.setHrMin(firstDate, firstTimeString);
        
        // A null or empty date or time grid returns an empty list, so internalExecute answers
        // false.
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

            // isUTD is tested on both the date and the time, in addition to the validity checks
            // and the explicit 99:99 exclusion.
            if (DateUtils.isValidDate(gridDateString) && !isUTD(gridDateString) && 
                    DateUtils.isValidTime(gridTimeString) && !isUTD(gridTimeString) && 
                    !gridTimeString.trim().equals("99:99")) {
            	
            	// The criteria list is read only for rows that passed the date and time checks. It
            	// uses the same row index, so it must be at least as long as the date grid.
            	if(containsRoute(abxRoutes.get(i),routes)){
                    try {
                        gridDate = DateUtils.getDate(gridDateString, format);
                    } catch (Exception e) {
                        throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", e);
                    }
                    gridDate = DateUtils.setHrMin(gridDate, gridTimeString);
                    try {
                        // DateUtils.fieldDifference gives the difference from the reference in
                        // minutes. The sign is not checked, so negative values survive the caps.
                        minutes = new Integer(DateUtils.fieldDifference(gridDate, firstDate, Calendar.MINUTE));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    returnList.add(minutes);
            	}	
            }   
        }
        return returnList;
    }
    
    // Uses only its arguments. It returns true at the first row answer found in routes, and false
    // for an empty row list.
    private static boolean containsRoute(List<String> abxRouteList, List<String> routes){
    	
    	boolean result = false;
    	
    	for(String aRoute : abxRouteList){
    		if(routes.contains(aRoute)){
    			return true;
    		}	
    	}
   	
    	return result;
    }
    
    // Copies, in order, the entries at or below the limit, which is given as a string. The limit
    // is parsed again for each entry.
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
