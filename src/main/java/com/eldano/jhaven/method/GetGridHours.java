package com.eldano.jhaven.method;

import java.util.ArrayList;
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

/**
 * Class for implementing a Core method GetGridHours that calculates difference in hours between 2 sets of date-times, 
 * where at least one argument is a grid date-time. 
 */
@Metainfo(name="GetGridHours",core= true,
		result=Metainfo.Type.LIST,
		methodType=Metainfo.MethodType.ALL,
		description="Calculates the difference in hours between date1 combined"+
		"with time1 and date2 combined with time2, when at least one of the dates/times is in a grid. " +
		"Returns the number of hours for each grid date/time. " +
		"Returns a negative number if date1/time1 is before date2/time2. " +
		"Returns a positive number if date1/time1 is after date2/time2. " +
		"Use mode of Grid. " +
		"Removes from consideration dates that are 99-99-9999 or UTD, or times that are 99:99 or UTD.",
		arguments={@Argument(type=Metainfo.Type.DATE,mask="",description="Enter a date question code contained in a grid"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter a time question code contained in a grid"),
				   @Argument(type=Metainfo.Type.DATE,mask="",description="Enter other date question code"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter other time question code"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter the format of the dates (MM-dd-yyyy)")},
				   usage="GetGridHours(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)"
				   )
public class GetGridHours extends GridMethod {
	// Nothing swaps here. Arguments 0 and 1 are always the grid date and time, 2 and 3 the other
	// date and time, and 4 the format.
	@Override
	@SuppressWarnings("rawtypes")
	public List internalExecute(Context ctx) throws MethodException {
		List dateGridAnswers = (List)getArguments().get(0);
		List timeGridAnswers = (List)getArguments().get(1);
		List secondDateAnswers = (List)getArguments().get(2);
		List secondTimeAnswers =(List)getArguments().get(3);
		String format = (String)getArguments().get(4);
		List retval = getDateTimeDiffList(dateGridAnswers, timeGridAnswers, secondDateAnswers, secondTimeAnswers, format);
			
		return retval;	
	}
	
	/**
	 * Inner method for performing the work.
	 * 
	 * @param dateGridAnswers List of dates in grid
	 * @param timeGridAnswers List of times in grid
	 * @param secondDateAnswers List of date
	 * @param secondTimeAnswers List of time
	 * @param format String containing the date format
	 * @return List of the hour differences for each grid date/time
	 * @throws MethodException
	 */

	@SuppressWarnings("rawtypes")
	private List getDateTimeDiffList(List dateGridAnswers, List timeGridAnswers, List secondDateAnswers,
			List secondTimeAnswers, String format) throws MethodException {
		List<Integer> returnList = new ArrayList<Integer>();
		Date secondDate = null;
		String secondDateString = null;
		String secondTimeString = null;
		
		// Get the second date passed in.
		secondDateString = (String)secondDateAnswers.get(0);
		
		// Get the second time passed in.
		secondTimeString = (String)secondTimeAnswers.get(0);
		
		// Make sure the second date and time provided are valid.
		if (!DateUtils.isValidDate(secondDateString) || !DateUtils.isValidTime(secondTimeString)){
			// Both second values are checked before the empty-grid test, so a bad one fails the
			// call even with empty grids. Only the first answer of each list is read.
			throw createMethodException("One of the date or time received are not valid " + 
					secondDateString + " , " + secondTimeString, ExpressionEngineException.Severity.INFO);
		} 
		
		// Get the date corresponding to the second date
		try {
			secondDate = DateUtils.getDate(secondDateString, format);
		} 
		catch (Exception e1) {
			throw createMethodException("One of the date or time received are not valid " + 
					secondDateString + " , " + secondTimeString, ExpressionEngineException.Severity.INFO);
		}
		
		// Set the time corresponding to the second time.
		secondDate = DateUtils.setHrMin(secondDate, secondTimeString); 
		
		// Check for null grids.
		if ((dateGridAnswers == null || dateGridAnswers.isEmpty()) || 
			(timeGridAnswers == null || timeGridAnswers.isEmpty())) {
			return returnList;
		} 
		
		// The date grid's size drives the loop. The time grid is read by the same index and must
		// have at least as many rows.
		for (int i=0; i< dateGridAnswers.size(); i++){
			
			List rowAnswers = (List)dateGridAnswers.get(i);

			
			String firstDateString = null;
			String firstTimeString = null;
			Date firstDate = null;
			Integer hours = null;
			// Get grid date String
			firstDateString = (String)rowAnswers.get(0);
			
			// Get grid time string 
			rowAnswers = (List)timeGridAnswers.get(i);
			firstTimeString = (String)rowAnswers.get(0);

			// Reject rows whose date or time is neither valid nor a UTD/99-99-9999/99:99 placeholder.
			if (!DateUtils.isValidDate(firstDateString, format) && !firstDateString.trim().equalsIgnoreCase("UTD") && !firstDateString.trim().equals("99-99-9999") || 
				!firstTimeString.trim().equals("99:99") && !firstTimeString.trim().equalsIgnoreCase("UTD") && !DateUtils.isValidTime(firstTimeString)) {
				// This reads as (date invalid, not UTD and not 99-99-9999) or (time not 99:99, not
				// UTD and invalid), because && binds tighter than ||. This throw is outside any try, so
				// one bad row fails the whole call.
				throw createMethodException("One of the date or time received are not valid " + 
						firstDateString + " , " + firstTimeString, ExpressionEngineException.Severity.INFO);
			} 
			
			// Rows with a UTD or 99-99-9999 date, or a 99:99 or UTD time, are left out, so the result
			// can be shorter than the grid.
			if (firstTimeString.trim().equals("99:99") || firstTimeString.trim().equalsIgnoreCase("UTD") || firstDateString.trim().equalsIgnoreCase("UTD") || firstDateString.trim().equals("99-99-9999")) {
				continue;
			}
			
			// Get the grid date
			try {
				if (!firstDateString.equalsIgnoreCase("UTD"))
					firstDate = DateUtils.getDate(firstDateString, format);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			//Set the grid time.
			firstDate = DateUtils.setHrMin(firstDate, firstTimeString);
			
			// Calculate the date difference and add it to the return list.
			try {
				// The grid date-time is always passed first, and the value is the HOUR_OF_DAY
				// field difference. If this call throws, the whole call fails.
				hours = new Integer( DateUtils.fieldDifference(firstDate, secondDate, Calendar.HOUR_OF_DAY));
			} 
			catch (Exception e) {
				throw createMethodException("One of the date or time received are not valid " + 
						firstDateString + " , " + firstTimeString, ExpressionEngineException.Severity.INFO);
			}
			
			returnList.add(hours);
			
		} // end of for - loop
		
		return returnList;
	}

	//Sets the gridDataPos field for the method GetGridHours.
	protected void setGridDataPositions(int[] pos) {
		// Set grid data positions to [0,1] 
		int[] positions = new int[2];
		// pos is ignored. positions[0] is already 0 from zero-filling, so gridDataPos is {0, 1}.
		positions[1] = 1;
		gridDataPos = positions;
	}
}
