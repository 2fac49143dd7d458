package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * Class for implementing a method GetGridDays that calculates difference in days between 2 sets of dates, or 
 * two dates. At least one of the arguments has to be a grid date. 
 */
public class GetGridDays extends GridMethod {
	/**
	 * Only the first input decides which argument is the grid. If it is a Variable naming a grid
	 * question, argument 0 is the grid and argument 1 the other date. Otherwise the two swap.
	 * Argument 2 is always the date format.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List internalExecute(Context ctx) throws MethodException {
		
		String format = (String)getArguments().get(2);
		boolean isGrid = false;
		//get input from the method. Its the dtabx question code which indicates its a grid question or not
		List inputs=getInput();
		List retval=null;
		EObject fitem = (EObject)inputs.get(0);
		//if it a grid, retrive each of the dates in the grid and calculate the date diff.
		if (fitem instanceof Variable){
			Variable v=(Variable)fitem;
			String questionCd=v.getValue();
			isGrid= ctx.isAGridQuestion(questionCd);
		}
		
		if(isGrid){ 
			List gridAnswers =(List)getArguments().get(0);
			List secondList =(List)getArguments().get(1);
			
			retval = getDateDiffList(gridAnswers, secondList, format, isGrid);
		}
		
		else{
			List secondList = (List)getArguments().get(0);
			List gridAnswers = (List)getArguments().get(1);
			retval = getDateDiffList(gridAnswers, secondList, format, isGrid);
		}
		return retval;	
	}
	
	/**
	 * Inner method for performing the work.
	 * 
	 * @param gridAnswers
	 *            List of dates in grid
	 * @param secondList 
	 * 			  List with a date
	 * @param format the format of the dates
	 * @param isGrid It is used to differentiate whether which date is the first date and
	 * 				 which is second date.
	 * @return List of calculated integers
	 * @throws MethodException
	 */

	private List getDateDiffList(List gridAnswers, List secondList,
			String format, boolean isGrid) throws MethodException{

			Integer days=null;
			List<Integer> returnList = new ArrayList<Integer>();
			// Process the other date
			String secondDateString = (String)secondList.get(0);
			Date secondDate = null;
			
			// Determine if second date provided is valid 
			if (!DateUtils.isValidDate(secondDateString)) {
				// The second date is checked before the empty-grid test, so a bad second date
				// fails the call even when the grid is empty. Only the first answer of secondList
				// is read, so it must not be empty.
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
			Iterator itr = gridAnswers.iterator();
			while (itr.hasNext()) {
				List rowAnswers = (List)itr.next();
				// Get the first date from the grid
				String firstDateString = (String)rowAnswers.get(0);
				Date firstDate = null;
				
				try {
					// Determine if first date provided in the grid is valid 
					if (!DateUtils.isValidDate(firstDateString) && !firstDateString.equalsIgnoreCase("UTD")){ 
						// This exception is caught by the catch below, so an invalid grid date
						// drops only its own row and the call goes on.
						throw createMethodException("Date received is not valid " + firstDateString, ExpressionEngineException.Severity.INFO);
					}
					// A "UTD" row, in any case, adds nothing. The result can be shorter than the
					// grid, and its positions need not match grid rows.
					if (!firstDateString.equalsIgnoreCase("UTD")){
						// Get the first date in the grid
						firstDate = DateUtils.getDate(firstDateString, format);
						//If the date of tabx is the first argument to the method,it means always calculate
						//the diff of dates as date1 - date2 instead of date2-date1 for all values of
						//tabx which is after the second date.
						//When calculating the diff of the dates we only care about days and not hrs or mins.
						if(isGrid){
							// In both branches the date from argument 0 is passed first and the
							// date from argument 1 second, so the sign follows the order the
							// caller wrote the arguments.
							days = new Integer(DateUtils.fieldDifference(firstDate, secondDate, Calendar.DAY_OF_YEAR));
						}
						else{
							days = new Integer(DateUtils.fieldDifference(secondDate, firstDate, Calendar.DAY_OF_YEAR));
						}
					
						returnList.add(days);
					}
				}
								
				catch (Exception e) {
				        e.printStackTrace();
			    }//end-catch-try
			
			} // end of while - loop
			
			return returnList;
	}

		
	//Sets the gridDataPos field for the method GetGridDays.
	protected void setGridDataPositions(int[] pos) {
		// pos is ignored. A new int[1] is zero-filled, so gridDataPos is always {0}.
		gridDataPos = new int[1];
	}
}
