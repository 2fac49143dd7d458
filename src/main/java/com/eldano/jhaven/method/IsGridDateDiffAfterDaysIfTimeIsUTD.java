/*
 * For each row of a grid date question, computes the day difference to a single non-grid date. It
 * returns one Boolean per row, true only where that difference satisfies the operator against the
 * given number and the same row of the TMABX grid is "UTD". Argument order is detected by whether
 * the first input is a grid question. getDateDiffList yields one string per grid row, either a day
 * count or "UTD". internalExecute maps these to Booleans by row index, aligned with TMABX rows.
 */
package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Mode;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException.Severity;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(
        name = "IsGridDateDiffAfterDaysIfTimeIsUTD",
        core = true,
        result = Type.LIST,
        methodType = MethodType.ALL,
        description  = "Checks for a specified period between the two dates in terms of days. " +
        		"For example,You can check if Date D1 is at least after D2 by n days. Where D1 and D2 are " +
        		"dates and N is the number of days of difference between them. " +
        		"Ignores row that has  TMABX answered as UTD. The Dates should not be UTDs.",
        arguments = {
        		@Argument(
        				type = Type.DATE,
                        mask = "",
                        description = "Enter a question code contained in a grid (e.g., DTABX)"
        				),
                @Argument(
                        type = Type.DATE,
                        mask = "",
                        description = "Enter other date question code (e.g., ARRVLDATE)"
                ),
                @Argument(
                		type = Type.STRING,
                		mask = "",
                		description = "Enter the format of the dates (MM-dd-yyyy)"
                		),
                @Argument(
                		type = Type.STRING,
                		mask = "",
                		description = "Enter the value of the operator. Valid values are =, <, >, =< , >= "
                		),
                @Argument(
                        type = Type.NUMBER,
                        mask = "",
                		description = "Enter the difference between the two dates in terms of days."
                )
        },
                usage = "Example: IsGridDateDiffAfterDaysIfTimeIsUTD(DTABX, ARRVLDATE,MM-dd-yyyy,1)" +
                		"or IsGridDateDiffAfterDays(ARRVLDATE, DTABX, MM-dd-yyyy,1)"
)
public class IsGridDateDiffAfterDaysIfTimeIsUTD extends GridMethod{
    @Override
    public List internalExecute(Context ctx) throws MethodException {

    	String format = (String)getArguments().get(2);
    	String oper = (String)getArguments().get(3);
        String diff = (String)getArguments().get(4);
        // A difference argument that is not an integer makes the Integer constructor throw
        // NumberFormatException before any rows are read.
        Integer diffNum = new Integer (diff);

        // TMABX rows are read by the same index as the date rows below, so this list needs at
        // least as many rows. Only the first element of each row is compared, and the comparison
        // with "UTD" is case-sensitive.
        List<List<String>> tmabxs = 
			(List<List<String>>)ctx.getVariableValueByVariableName("TMABX", Mode.GRID);
        
        // gridFirst stays false when the first input is not a Variable, so the arguments are then
        // read as (other date, grid).
        boolean gridFirst = false;

        List inputs = this.getInput();
        List<String> retval = null;
        EObject eOb = (EObject) inputs.get(0);
        if(eOb instanceof Variable){
        	Variable variable = (Variable)eOb;
        	String questionCd = variable.getValue();
        	gridFirst = ctx.isAGridQuestion(questionCd);
        }
        
        if(gridFirst){
        	List gridAnswers = (List)getArguments().get(0);
        	List secondList = (List)getArguments().get(1);
        	// gridFirst is passed on so fieldDifference receives the dates in the order they were
        	// written in the expression.
        	retval = getDateDiffList(gridAnswers, secondList, format, gridFirst);
        }else{
        	List secondList = (List)getArguments().get(0);
        	List gridAnswers = (List)getArguments().get(1);
        	retval = getDateDiffList(gridAnswers, secondList, format, gridFirst);
        }
        
        List<Boolean> temp = new ArrayList<Boolean>();
        // Only "=", "<", ">", "=<" and ">=" are matched. Any other operator string leaves every row
        // false.
        for(int i = 0, max = retval.size(); i < max ; i++){
        String val = retval.get(i);
        // "UTD" here only comes from getDateDiffList, which writes it for a grid date of UTD in
        // any letter case; such rows are always false.
        if (val.equals("UTD")) {
        	temp.add(false);
        } else {
        	// the date difference matches the operator and diff AND the TMABX is UTD
        	if(((oper.equals("=") && new Integer(val).compareTo(diffNum) == 0 ) 
        			|| (oper.equals("<") && new Integer(val).compareTo(diffNum) < 0 )
        			|| (oper.equals(">") && new Integer(val).compareTo(diffNum) > 0 )
        			|| (oper.equals("=<") && new Integer(val).compareTo(diffNum) <= 0 )
        			|| (oper.equals(">=") && new Integer(val).compareTo(diffNum) >= 0 )) 
        			&& tmabxs.get(i).get(0).equals("UTD")){
        		// set row to inactive
        		temp.add(true);
        		// Reports the inactivated row index on standard output. For example, with oper
        		// ">=", a difference of 1 and val "2", a TMABX row of "UTD" gives true, while a
        		// row of "10:30" gives false.
        		System.out.println("Inactivating grid row " + i + " Parent: ABXDETAILS");
        		} else {
        			// leave the row as is
        			temp.add(false);
        	}
        }
        }
        return temp;
    }
    
    private List<String> getDateDiffList(List gridAnswers, List secondList, String format, boolean gridFirst) throws MethodException{
        String days = null;
        List<String> returnList = new ArrayList<String>();
    	// Only the first element of the non-grid argument is used as the comparison date.
    	String secondDateString = (String)secondList.get(0);
    	Date secondDate = null;

        // Validation uses no format while parsing uses one, and either failure raises the same
        // INFO-severity exception.
        if (!DateUtils.isValidDate(secondDateString))
        {
            throw createMethodException( "Date received is not valid " + secondDateString, Severity.INFO );
        }

        try
        {
            secondDate = DateUtils.getDate((String)secondList.get(0), format);
        }
        catch (Exception e1)
        {
            throw createMethodException( "Date received is not valid " + secondDateString, Severity.INFO );
        }
    	// The other date is validated before this emptiness check, so an invalid other date throws
    	// even when the grid has no rows.
    	if (gridAnswers == null || gridAnswers.isEmpty()) {
    		return returnList;
    	} else {
    		Iterator itr = gridAnswers.iterator();
    		while (itr.hasNext()) {
    			List rowAnswers = (List)itr.next();
    			String firstDateString = (String)rowAnswers.get(0);
    			Date firstDate = null;
    	        try
    	        {
    		        // A grid date of "UTD" in any letter case is allowed through; any other
    		        // invalid text throws.
    		        if (!DateUtils.isValidDate( firstDateString )  && !firstDateString.equalsIgnoreCase("UTD") )
    		            {
    		                throw createMethodException( "Date received is not valid " + firstDateString, Severity.INFO );
    		            }

    		        if (!firstDateString.equalsIgnoreCase("UTD") ) {
	    		        firstDate = DateUtils.getDate( firstDateString , format );
	    		        // check for which date is first
    	    		    if (gridFirst) {
    	    		    	days = Integer.toString(DateUtils.fieldDifference(firstDate, secondDate, Calendar.DAY_OF_YEAR)); 
    	    		    }
    	    		    else {
    	    		    	days = Integer.toString(DateUtils.fieldDifference(secondDate, firstDate, Calendar.DAY_OF_YEAR)); 
    	    		    }
		     	        returnList.add(days);	    		        
    	            }
		     	    else {
	    		    	returnList.add("UTD");			     	    			     	
		     	       }
    	        } 
    	        catch (Exception e) {
    	            // Every exception inside a row is rethrown as a new MethodException with the
    	            // same message, including the one raised just above.
    	            throw createMethodException( "Date received is not valid " + firstDateString, Severity.INFO );
    	        }
    		}
    		return returnList;
    	}
    }

    @Override
    protected void setGridDataPositions(int[] pos) {
        // Ignores pos and marks argument position 0 as the grid data.
        gridDataPos = new int[] {
                0 };
    }
}
