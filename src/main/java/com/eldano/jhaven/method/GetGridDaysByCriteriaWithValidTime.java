package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * Class for implementing a method GetGridDaysByCriteriaWithValidTime that calculates difference in days between a
 * grid of dates and another date, counting only the grid rows whose criteria answers match one of the given values
 * and whose time answer is valid.
 */
@Metainfo(name="GetGridDaysByCriteriaWithValidTime",core= false,
		result=Metainfo.Type.LIST,
		methodType=Metainfo.MethodType.ALL,
		description="Calculates the difference in days between date1 and date2"+
		"Returns a list of negative and/or positive integers Example: GetGridDays(DTABX, ARRVLDATE,MM-dd-yyyy)" +
		"or GetGridDays(ARRVLDATE, DTABX, MM-dd-yyyy)",
		arguments={@Argument(type=Metainfo.Type.DATE,mask="",description="Enter a question code contained in a grid."),
				   @Argument(type=Metainfo.Type.DATE,mask="",description="Enter other date question code."),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter time question code"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="A format of the dates."),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="A Criteria Question Code"),
				   @Argument(type=Metainfo.Type.LIST,mask="",description="A list of criteria answer values for the question.")
				 },
		usage="Example: GetGridDaysByCriteria(DTABX, ARRVLDATE,MM-dd-yyyy, ROUTEABX, [1,2])" +
		"or GetGridDaysByCriteria(ARRVLDATE, DTABX, MM-dd-yyyy, ROUTEABX, [1,2])")
public class GetGridDaysByCriteriaWithValidTime extends GridMethod {
	// The layout follows GetGridDaysByCriteria, shifted by the time argument. Argument 2 is the
	// time grid, 3 the format, 4 the criteria answers per row and 5 the accepted values. Only
	// arguments 0 and 1 swap when the first input is not a grid question.
	@Override
	@SuppressWarnings("rawtypes")
	public List internalExecute(Context ctx) throws MethodException {
		
		String format = (String)getArguments().get(3);
		boolean isGrid = false;
		//get input from the method. Its the dtabx question code which indicates its a grid question or not
		List inputs=getInput();
		List retval=null;
		EObject fitem = (EObject)inputs.get(0);
		List<List> abxRouteList = (List) getArguments().get(4);
		List<String> routes = (List) getArguments().get(5);
		//if it a grid, retrive each of the dates in the grid and calculate the date diff.
		if (fitem instanceof Variable){
			Variable v=(Variable)fitem;
			String questionCd=v.getValue();
			isGrid= ctx.isAGridQuestion(questionCd);
		}
		
		if(isGrid){ 
			List gridAnswers =(List)getArguments().get(0);
			List secondList =(List)getArguments().get(1);
			
			retval = getDateDiffList(ctx,gridAnswers, secondList, format, isGrid,routes,abxRouteList);
		}
		
		else{
			List secondList = (List)getArguments().get(0);
			List gridAnswers = (List)getArguments().get(1);
			retval = getDateDiffList(ctx,gridAnswers, secondList, format, isGrid, routes, abxRouteList);
		}
		return retval;	
	}
	
	/**
	 * Inner method for performing the work.
	 * 
	 * @param ctx the evaluation context
	 * @param gridAnswers
	 *            List of dates in grid
	 * @param secondList 
	 * 			  List with a date
	 * @param format the format of the dates
	 * @param isGrid It is used to differentiate whether which date is the first date and
	 * 				 which is second date.
	 * @param routes the criteria answer values a row has to match
	 * @param abxRouteList the criteria answers of each grid row
	 * @return List of calculated integers
	 * @throws MethodException
	 */

	private List getDateDiffList(Context ctx,List gridAnswers, List secondList,
			String format, boolean isGrid, List<String> routes, List<List> abxRouteList) throws MethodException{

			Integer days=null;
			List<Integer> returnList = new ArrayList<Integer>();
			// Process the other date
			String secondDateString = (String)secondList.get(0);
			Date secondDate = null;
			
			// Determine if second date provided is valid 
			if (!DateUtils.isValidDate(secondDateString)) {
				// This check comes before the empty-grid test, so a bad second date fails the call
				// even with an empty grid.
				throw createMethodException("Date received is not valid " + secondDateString, ExpressionEngineException.Severity.INFO);
			} 
			
			try {
				// Get the second date
				secondDate = DateUtils.getDate((String)secondList.get(0), format);
			} 
			catch (Exception e1) {
				throw createMethodException("Date received is not valid " + secondDateString, ExpressionEngineException.Severity.INFO);
			}
 			
            // Check for a null grid.
			if (gridAnswers == null || gridAnswers.isEmpty()) {
				return returnList;
			} 
			
			// Loop through the answers to the grid.
			for (int i=0; i< gridAnswers.size(); i++){
				// There is no null or empty row check here. These reads sit outside the try, so a
				// missing date row, time row or time answer ends the call with an exception.
				List rowAnswers = (List)gridAnswers.get(i);
				// Get the first date from the grid
				String firstDateString = (String)rowAnswers.get(0);
				// The time grid stays at argument 2 in both orders. It is indexed by the same i as
				// the date grid and must have at least as many rows.
				@SuppressWarnings("unchecked")
				List<List> timeList = (List<List>) getArguments().get(2);
				List timeAnswers = timeList.get(i);
				String timeAnswer = (String)timeAnswers.get(0);
				Date firstDate = null;
				
				// The time answer only filters rows and never enters the day difference. A row
				// counts only if its date and time are valid and not UTD, and one of its criteria
				// answers is accepted.
				try {
					// Skip rows whose date or time is UTD or invalid, or whose criteria answers do not match
					if (isUTD(firstDateString) || !DateUtils.isValidDate(firstDateString)
							|| !containsRoute(abxRouteList.get(i), routes) ||isUTD(timeAnswer) || !DateUtils.isValidTime(timeAnswer)){
						System.out.println("Skipping row no "+ i + " with DTABX = "+ firstDateString); 
					}
					else{
						// Get the first date in the grid
						firstDate = DateUtils.getDate(firstDateString, format);
						//If the date of tabx is the first argument to the method,it means always calculate
						//the diff of dates as date1 - date2 instead of date2-date1 for all values of
						//tabx which is after the second date.
						//When calculating the diff of the dates we only care about days and not hrs or mins.
						if(isGrid){
							// Argument 0's date is always passed first and argument 1's second, so
							// the sign follows the caller's order.
							days = new Integer(DateUtils.fieldDifference(firstDate, secondDate, Calendar.DAY_OF_YEAR));
						}
						else{
							days = new Integer(DateUtils.fieldDifference(secondDate, firstDate, Calendar.DAY_OF_YEAR));
						}
					
						// Skipped rows add nothing, so the result can be shorter than the grid.
						returnList.add(days);
					}
				}
								
				catch (Exception e) {
				        e.printStackTrace();
			    }//end-catch-try
			
			} // end of for - loop
			
			return returnList;
	}

		
	// The row matches if any of its criteria answers is accepted. An empty answer list never
	// matches.
	private boolean containsRoute(List<String> abxRouteList, List<String> routes) {
		for(String aRoute: abxRouteList){
			if(routes.contains(aRoute)) return true;
		}
		return false;
	}

	//Sets the gridDataPos field for the method GetGridDaysByCriteriaWithValidTime.
	protected void setGridDataPositions(int[] pos) {
		// pos is ignored, so gridDataPos is always {0}.
		gridDataPos = new int[1];
	}
}
