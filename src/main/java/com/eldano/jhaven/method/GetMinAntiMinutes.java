/*
 * Returns the smallest minute difference between each grid row's date/time (arguments 0 and 1) and
 * one other date/time (element 0 of arguments 2 and 3), using the format at argument 4.
 * ValidationUtils.getDateTimeDiffList builds the list of differences with no criteria. getValues
 * turns each entry into a double, and NumberUtils.min picks the least. The result is null when no
 * differences come back or any entry cannot be converted.
 */
package com.eldano.jhaven.method;

import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;

/**
 * GetMinAntiMinutes - Returns the smallest difference in minutes between the grid
 * date/time values and the other date/time.
 */
@Metainfo(name = "GetMinAntiMinutes",
            core = false,
            result = Type.NUMBER,
            methodType = MethodType.MEASURES,
            description = "",
            arguments = {@Argument(type = Type.DATE,
                    mask = "",
                    description = "Enter a date question code contained in a grid."),
              @Argument(type = Type.STRING,
                    mask = "",
                    description = "Enter a time question code contained in a grid."),
                @Argument(type = Type.DATE,
                        	mask = "",
                        	description = "Enter other date question code."),
                  @Argument(type = Type.STRING,
                            mask = "",
                            description = "Enter other time question code."),
                     @Argument(type = Type.STRING,
                               mask = "",
                               description = "A format of the dates."),
              },
			 usage = "GetMinAntiMinutes(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)")

public class GetMinAntiMinutes extends GridMethod{
	
	/**
	 * Internal Execution
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Integer internalExecute(Context ctx) throws MethodException, ExpressionEngineException {
		// Stays null when there are no differences or conversion fails, so callers get null rather
		// than zero.
		Integer retVal = null;
		
		List dateGridAnswers = (List)this.getArguments().get(0);
		List timeGridAnswers = (List)this.getArguments().get(1);
		
		List secondDateAnswers = (List)this.getArguments().get(2);
		List secondTimeAnswers = (List)this.getArguments().get(3);
		
		String format = (String)this.getArguments().get(4);
		
		String secondDateString = (String)secondDateAnswers.get(0);
		String secondTimeString = (String)secondTimeAnswers.get(0);
		
		
		// Both criteria arguments are null here, unlike GetGridMinutesByCriteria, which passes its
		// criteria lists.
		List antiminutes = ValidationUtils.getDateTimeDiffList(dateGridAnswers,timeGridAnswers,secondDateString,secondTimeString,format,
				null, null);

		// Example: differences [-15, 30, -120] give -120. The double minimum is cast to int, which
		// truncates toward zero.
		if(antiminutes != null && !(antiminutes.isEmpty())) {
			// now compute the min
			try{
				double[] values = getValues(antiminutes);
				retVal = new Integer((int) NumberUtils.min(values));
			}catch(Exception e) {
				e.printStackTrace();
			}		

		}
		
		return retVal;
	}	
	
	// Each entry goes through toString and then Double.parseDouble, so Integer and String entries
	// both work. The array keeps the list's order and length.
	private double[] getValues(List antiminutes) throws Exception{
		double[] retVal = new double[antiminutes.size()];
		
		for(int i = 0; i < antiminutes.size();i++) {
			String value = antiminutes.get(i).toString();
			retVal[i] = Double.parseDouble(value);
		}
		
		
		
		return retVal;
	}
	
	  // Ignores pos and always fixes grid data at argument positions 0 and 1.
	  protected void setGridDataPositions(int[] pos){
	    this.gridDataPos = new int[]{0,1};
	  }
}
