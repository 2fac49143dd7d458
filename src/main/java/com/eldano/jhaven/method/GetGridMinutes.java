package com.eldano.jhaven.method;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;

/**
 * Class for implementing a Core method GetGridMinutes that calculates difference in minutes between 2 sets of
 * date-times, where at least one is a grid date-time. 
 */
@Metainfo(name="GetGridMinutes",core= true,
		result=Metainfo.Type.LIST,
		methodType=Metainfo.MethodType.ALL,
		description="Calculates the difference in minutes between date1 combined" +
				" with time1 and date2 combined with time2. " +
				"Returns the number minutes for each grid date/time. " +
				"Returns a negative number if date1/time1 is before date2/time2. " +
				"Returns a positive number if date1/time1 is after date2/time2. " +
				"Use mode of Grid. " +
				"Removes from consideration dates that are 99-99-9999 or UTD, or times that are 99:99 or UTD.",

		arguments={@Argument(type=Metainfo.Type.DATE,mask="",description="Enter a date question code (e.g., DTABX)"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter a time question code (e.g., TMABX)"),
				   @Argument(type=Metainfo.Type.DATE,mask="",description="Enter other date question code (e.g., ARRVLDATE)"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter other time question code (e.g., ARRVLTIME)"),
				   @Argument(type=Metainfo.Type.STRING,mask="",description="Enter the format of the dates (MM-dd-yyyy)")},
				   usage="GetGridMinutes(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)" +
				   "or GetGridMinutes(ARRVLDATE, ARRVLTIME, DTABX, TMABX)"
				   )
public class GetGridMinutes extends GridMethod {
	// Only the first input decides the layout. If it is a Variable naming a grid question,
	// arguments 0 and 1 are the grid date and time. Otherwise arguments 2 and 3 are. Argument 4 is
	// the format in both cases.
	@Override
	@SuppressWarnings("rawtypes")
	public List internalExecute(Context ctx) throws MethodException, ExpressionEngineException {
		// Get argument list.
		List dateGridAnswers = null;
		List timeGridAnswers = null;
		List secondDateAnswers = null;
		List secondTimeAnswers = null;
		String secondDateString = null;
		String secondTimeString = null;
		List inputs=getInput();
		List retval=null;
		String format = (String)getArguments().get(4);
		boolean isGrid = false;
		//get input from the method. Its the dtabx question code which indicates its a grid question or not
		
		EObject fitem = (EObject)inputs.get(0);
		//if it a grid, retrive each of the dates in the grid and calculate the date diff.
		if (fitem instanceof Variable){
			Variable v=(Variable)fitem;
			String questionCd=v.getValue();
			isGrid= ctx.isAGridQuestion(questionCd);
		}
		
		if(isGrid){ //when first two arguments (DTABX,TMABX) is first
			dateGridAnswers = (List)getArguments().get(0);
			timeGridAnswers = (List)getArguments().get(1);
			secondDateAnswers =(List) getArguments().get(2);
			secondTimeAnswers =(List)getArguments().get(3);
			secondDateString = (String)secondDateAnswers.get(0);
			secondTimeString = (String)secondTimeAnswers.get(0);
			// Only the first answer of each non-grid list is read. The values reach
			// ValidationUtils in the caller's own order: grid lists first here, the single date
			// and time first in the else branch. These parameter types pick the overload.
			retval = ValidationUtils.getDateTimeDiffList(dateGridAnswers, timeGridAnswers,
					secondDateString, secondTimeString, format, null, null);
		}
		
		else{//when first two arguments are not grid
			secondDateAnswers = (List)getArguments().get(0);
			secondTimeAnswers =(List)getArguments().get(1);
			dateGridAnswers =(List)getArguments().get(2);
			timeGridAnswers =(List)getArguments().get(3);
			
			secondDateString = (String)secondDateAnswers.get(0);
			secondTimeString = (String)secondTimeAnswers.get(0);
			retval = ValidationUtils.getDateTimeDiffList(secondDateString, secondTimeString,
					dateGridAnswers, timeGridAnswers, format, null, null);
		}
		return retval;	
	}

	//Sets the gridDataPos field for the method GetGridMinutes.
	protected void setGridDataPositions(int[] pos) {
		// Set grid data positions to [0,1] 
		int[] positions = new int[2];
		// pos is ignored, so gridDataPos is always {0, 1}.
		positions[1] = 1;
		gridDataPos = positions;
	}
}
