/*
 * Computes a list of minute differences between each row of a grid date/time pair and a single
 * date/time pair, with the result passed through a criteria question and its answer values. The
 * first input decides argument order. If it is a variable naming a grid question, arguments 0 and
 * 1 are the grid lists and 2 and 3 the single pair. Otherwise the roles swap, and a different
 * overload of ValidationUtils.getDateTimeDiffList gets the single values first. Arguments 4 to 6
 * keep the same positions in both layouts.
 */
package com.eldano.jhaven.method;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;

/**
 * GetGridMinutesByCriteria - Given two sets of date and time question codes (one in a grid, the other not), it calculates the difference in minutes between each grid date/time and the other date/time.
 */
@Metainfo(name = "GetGridMinutesByCriteria",
            core = false,
            result = Type.LIST,
            methodType = MethodType.ALL,
            description = "Calculates the difference in minutes between date1 combined"+
                          "with time1 and date2 combined with time2, Returns a list."+
                          "GetGridMinutes(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)"+
            				"or GetGridMinutesByCriteria(ARRVLDATE, ARRVLTIME, DTABX, TMABX)",
            arguments = {@Argument(type = Type.DATE,
                    mask = "",
                    description = "Enter a date question code."),
              @Argument(type = Type.STRING,
                    	  mask = "",
                    	  description = "Enter a time question code."),
                @Argument(type = Type.DATE,
                        	mask = "",
                        	description = "Enter other date question code."),
                  @Argument(type = Type.STRING,
                            mask = "",
                            description = "Enter other time question code."),
                     @Argument(type = Type.STRING,
                               mask = "",
                               description = "A format of the dates."),
                     @Argument(type = Type.STRING,
                    	         mask = "",
                    	         description = "A Criteria Question Code"),
					 @Argument(type = Type.LIST,
			                   mask = "",
			                   description = "A list of criteria answer values for the question."),	               	                   
			          },
			 usage = "GetGridMinutesByCriteria(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy, ABXROUTE, [1,2])"+
						"or GetGridMinutesByCriteria(ARRVLDATE, ARRVLTIME, DTABX, TMABX, ABXROUTE,[1,2])")

public class GetGridMinutesByCriteria extends GridMethod {
	
	
	/**
	 * internal execute
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List internalExecute(Context ctx) throws MethodException, ExpressionEngineException {
		
		// These start as null and only one branch below fills them.
		List dateGridAnswers = null;
		List timeGridAnswers = null;
		List secondDateAnswers = null;
		List secondTimeAnswers =null ;
		String secondDateString = null;
		String secondTimeString = null;
		List inputs = this.getInput(); 
		List retval = null;
		
		// The date format sits at index 4 in both layouts and is handed unchanged to
		// ValidationUtils.
		String format = (String)this.getArguments().get(4);
		
		// Index 5 is read as a list of lists (the criteria answers) and index 6 as the accepted
		// values. They reach getDateTimeDiffList in reverse order of reading: routes first, then
		// abxRoutesList.
		List<List> abxRoutesList = (List)this.getArguments().get(5);
		
		List<String> routes = (List)this.getArguments().get(6);
		
		
		// isGrid stays false unless input 0 is a Variable whose value the context reports as a
		// grid question; any other input kind takes the else branch.
		boolean isGrid = false;
		EObject eOb = (EObject)inputs.get(0);
		if(eOb instanceof Variable) {
			Variable variable = (Variable)eOb;
			String questionCd = variable.getValue();
			isGrid = ctx.isAGridQuestion(questionCd);
		}
		
		// Grid-first layout: arguments 0 and 1 are per-row lists. From arguments 2 and 3 only
		// element 0 is used, so an empty answer list there throws IndexOutOfBoundsException.
		if(isGrid) {
			dateGridAnswers = (List)this.getArguments().get(0);
			timeGridAnswers = (List)this.getArguments().get(1);
			
			secondDateAnswers = (List)this.getArguments().get(2);
			secondTimeAnswers = (List)this.getArguments().get(3);
			secondDateString = (String)secondDateAnswers.get(0);
			secondTimeString = (String)secondTimeAnswers.get(0);
			retval = ValidationUtils.getDateTimeDiffList(
					dateGridAnswers,timeGridAnswers,secondDateString,secondTimeString,format,
					routes, abxRoutesList);
		}
		else {
			// Swapped layout: the single date/time comes from arguments 0 and 1 and the grid lists
			// from 2 and 3. The single strings go first in the call, so the order of the
			// difference follows the order the caller gave.
			secondDateAnswers = (List)this.getArguments().get(0);
			secondTimeAnswers = (List)this.getArguments().get(1);
			dateGridAnswers = (List)this.getArguments().get(2);
			timeGridAnswers = (List)this.getArguments().get(3);
			secondDateString = (String)secondDateAnswers.get(0);
			secondTimeString = (String)secondTimeAnswers.get(0);
			retval = ValidationUtils.getDateTimeDiffList(
					secondDateString,secondTimeString,dateGridAnswers,timeGridAnswers,format,
					routes, abxRoutesList);
			
		}
		
		return retval;

	}
	
	// Ignores pos and always marks argument positions 0 and 1 as the grid data.
	protected void setGridDataPositions(int[] pos){
		this.gridDataPos = new int[]{0,1};
	}
	


}
