package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * GetMinutesWithGrid - Given two sets of date and time question codes (one in a grid, the other not), it calculates the difference in minutes between each grid date/time and the other date/time.
 */
@Metainfo(name = "GetMinutesWithGrid",
            core = false,
            result = Type.LIST,
            methodType = MethodType.ALL,
            description = "Calculates the difference in minutes between date1 combined"+
                          "with time1 and date2 combined with time2 where date2/time2"+
                          " are in a grid, Returns a list of negative and/or positive"+
                          " integers.",
            arguments = {@Argument(type = Type.DATE,
                                   mask = "",
                                   description = "Enter other date question code."),
                         @Argument(type = Type.STRING,
                                   mask = "",
                                   description = "Enter time question code."),
                         @Argument(type = Type.DATE,
                                   mask = "",
                                   description = "Enter other date question code contained in a grid."),
                         @Argument(type = Type.STRING,
                                   mask = "",
                                   description = "Enter other time question code contained in a grid."),
                         @Argument(type = Type.STRING,
                                   mask = "",
                                   description = "A format of the dates.")},
            usage = "GetMinutesWithGrid(ARRVLDATE,ARRVLTIME,DTABX,TMABX,MM-dd-yyyy)")


public class GetMinutesWithGrid extends GridMethod {	

    /**
     * internal execute, implements the logic
     */
    @Override
    @SuppressWarnings("unchecked")
	public List internalExecute(Context ctx) throws MethodException, ExpressionEngineException {

        // Arguments 0-1 are the single date/time and 2-3 are the grid. The helper takes the grid
        // lists first.
        List firstDateAnswers = (List) this.getArguments().get(0);
        List firstTimeAnswers = (List) this.getArguments().get(1);
        List dateGridAnswers = (List) this.getArguments().get(2);
        List timeGridAnswers = (List) this.getArguments().get(3);
        String format = (String) this.getArguments().get(4);


        return getDateTimeDiffList(dateGridAnswers, timeGridAnswers, firstDateAnswers, firstTimeAnswers, format);        
    }

    /**
     * Sets the position to get the grid data  
     */
    protected void setGridDataPositions(int[] pos){
        // The pos argument is ignored; positions 0 and 1 are always set.
        this.gridDataPos = new int[]{0,1};
    }
    
    
    /**
     * Gets a List of Difference In Minutes between two Date/Time Combinations
     * @param dateGridAnswers List
     * @param timeGridAnswers List
     * @param firstDateAnswers List
     * @param firstTimeAnswers List
     * @param format String
     */
	@SuppressWarnings("unchecked")
    public List getDateTimeDiffList(List dateGridAnswers, List timeGridAnswers, List firstDateAnswers, 
			List firstTimeAnswers, String format) 
   	throws MethodException, ExpressionEngineException{
    	
    	// Holds one entry per grid row, in row order. An entry can be null when its difference
    	// could not be computed.
    	List<Integer> returnList = new ArrayList<Integer>();
    	List rowAnswers;
    	Date firstDate = null; // The first date determined from the 1st date/time combination
    	String firstDateString = null; // The first date determined from the 1st date/time combination as string
    	String firstTimeString = null; // The first time determined from the 1st date/time combination as string
    	String gridDateString = null; // The date from the Grid as String
    	String gridTimeString = null; // The time from the Grid as String    	
    	Date gridDate = null;   
    	Integer minutes = null;
    	
    	
    	// Only the first answer of the non-grid date and time is used. An empty list throws
    	// IndexOutOfBoundsException.
    	firstDateString = (String) firstDateAnswers.get(0);
    	firstTimeString = (String) firstTimeAnswers.get(0);
    	
    	// The single date/time must pass validation with the given format. UTD is not accepted
    	// here, although it is accepted for grid values.
    	if(DateUtils.isValidDate(firstDateString,format) && DateUtils.isValidTime(firstTimeString)) {
	    	// Parse the first date
            try {
                firstDate = DateUtils.getDate(firstDateString,format);
	        }catch (Exception e) {
	        	// Could not parse, fail
	        	throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method",e);
	        }
            // Set the first time
	        firstDate = DateUtils.setHrMin(firstDate, firstTimeString);
	        // Check the input grid
	        if(dateGridAnswers == null || dateGridAnswers.isEmpty()
	        		|| timeGridAnswers == null || timeGridAnswers.isEmpty()) {
	        	// Return an empty list
	        	return returnList;
	        }
	        // For each row in the date grid compare with the first date
	        for(int i = 0; i < dateGridAnswers.size(); i++) {
	        	// Each grid row is itself a list whose value sits at index 0. The time grid needs
	        	// at least as many rows as the date grid, or the lookup below throws.
	        	rowAnswers = (List)dateGridAnswers.get(i);
	        	// Get the grid date and time at specified row and column position
	            gridDateString = null;
	            // Reset on every row so no value from the previous row carries over.
	            gridTimeString = null;
	            gridDate = null;
	            minutes = null;
	            
                gridDateString = (String)rowAnswers.get(0);
                rowAnswers = (List)timeGridAnswers.get(i);
                gridTimeString = (String)rowAnswers.get(0);

	            // Valid date/time exist
                if((!DateUtils.isValidDate(gridDateString) 
	            		&& !gridDateString.equalsIgnoreCase("UTD"))
	            		|| (!DateUtils.isValidTime(gridTimeString) 
		                		&& !gridTimeString.equalsIgnoreCase("UTD"))) {
	            	// One bad grid value fails the whole call, not just that row.
	            	throw this.createMethodException("One of the date or time received are not valid "+gridDateString+" , "+gridTimeString,
	                        ExpressionEngineException.Severity.INFO);
	            }
	            else {


		            try{
	                    // A UTD date leaves gridDate null when setHrMin is called.
	                    if(!gridDateString.equalsIgnoreCase("UTD")) {
	                        gridDate = DateUtils.getDate(gridDateString, format);
	                    }
	                }catch(Exception e) {
	                    // Could not parse the date, fail
	                	throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method",e);
	                }           	
	                // Set hour and minute and get the minutes difference
	                gridDate = DateUtils.setHrMin(gridDate, gridTimeString);
	                // Finally -- the date is valid
	                // so do get difference in minutes
                    try {
                        minutes = new Integer(DateUtils.fieldDifference(firstDate, gridDate, Calendar.MINUTE));
                    }catch(Exception e) {
                        // On failure, minutes stays null and null is still added, which keeps list
                        // positions aligned with grid rows.
                        e.printStackTrace();
                    }
                    
	                // Add the return object to the list
	                returnList.add(minutes);	
                }
	        		      
	        }
	        return returnList;
    	}
    	else {
    		// Raised with INFO severity when the single date or time is invalid, before any grid
    		// row is read.
    		throw this.createMethodException("One of the date or time received are not valid "+firstDateString+" , "+firstTimeString,
                    ExpressionEngineException.Severity.INFO);
    	}
    }


}
