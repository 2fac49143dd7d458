/*
 * Returns the number of days between the earliest date in a grid column and one other date, both
 * parsed with a given format. internalExecute first asks getEarliestDate for the grid's earliest
 * date, then validates the second date and takes a DAY_OF_YEAR difference. Invalid dates raise
 * MethodException to the caller. A failure in parsing or in the difference is only printed and
 * yields null.
 */
package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(name="GetBloodCultureDays",
methodType = Metainfo.MethodType.ALL,
core = false,
result = Metainfo.Type.NUMBER,
description = "creates blood culture collection days,use mode as grid.",
arguments = {
	 @Argument(
		description = "Enter a question code contained in a grid.",
		 type = Metainfo.Type.DATE,
		 mask = "")
	 ,
	 @Argument(
		description = "Enter other question code.",
		 type = Metainfo.Type.DATE,
		 mask = "")
	 ,
	 @Argument(
		description = "A format of the dates.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	}
,
usage = "GetBloodCultureDays(DTABX,INITBLOODCDT,MM-dd-yyyy)")
public class GetBloodCultureDays extends GridMethod {
	
	@Override
	public Integer internalExecute(Context ctx) throws MethodException {
		List gridAnswers = (List) getArguments().get(0);  
		List secondList = (List) getArguments().get(1);  		
		String format = (String) getArguments().get(2);  
		// Runs before the second date is checked, so an invalid grid date is reported first.
		Date firstDate = getEarliestDate(gridAnswers, format);
		Integer days = null;
		  
		String secondDateString = (String) secondList.get(0);
		if ( !DateUtils.isValidDate(secondDateString)){
			throw createMethodException("Date received is not valid " + secondDateString, ExpressionEngineException.Severity.INFO);
		}
		
		try 			
        {				
	        Date secondDate = DateUtils.getDate(secondDateString, format);		
		    // firstDate is null when the grid is empty or every row is UTD; any exception thrown
		    // here is printed and leaves days null.
		    days =  new Integer(DateUtils.fieldDifference(firstDate, secondDate, Calendar.DAY_OF_YEAR));
		
        } catch (Exception e) 
        { 
            e.printStackTrace();          
        }
        return days;
	}

	private Date getEarliestDate(List gridAnswers, String format) throws MethodException {
		Date earlyDt = null;  
		if (gridAnswers != null && !gridAnswers.isEmpty()){
			Iterator itr = gridAnswers.iterator();
			
			while (itr.hasNext()) {			
			    List rowAnswers = (List) itr.next();
				// Only the first value of each row is read, and UTD matches in any letter case but
				// is not trimmed before the test.
				String antibioticDateString = (String)rowAnswers.get(0);
				Date antibioticDate = null;
				
				if ( !DateUtils.isValidDate(antibioticDateString) && !antibioticDateString.equalsIgnoreCase("UTD")){
					throw createMethodException("Date received is not valid " + antibioticDateString, ExpressionEngineException.Severity.INFO);
				}
				
		        try {	      
		          if(!antibioticDateString.equalsIgnoreCase("UTD")){
		            antibioticDate = DateUtils.getDate(antibioticDateString, format);
		          }
		          else
		            antibioticDate = null;
		        } catch (Exception e) { 
		            e.printStackTrace();          
		        }				
				// An empty kept date is replaced by the row's date, even a null one from UTD, so
				// UTD rows never block a later real date. Example: rows day 5, UTD, day 1 keep day
				// 5 and end with day 1.
				if (earlyDt == null){
					earlyDt = antibioticDate;
				    antibioticDate = null;
				}
				else if (antibioticDate != null && antibioticDate.before(earlyDt)){
				    earlyDt = antibioticDate;
				    antibioticDate = null;				  				
				}
			}					
		}
		return earlyDt;
	}

	@Override
	protected void setGridDataPositions(int[] pos) {
		// Only argument 0 is marked as grid data.
		gridDataPos = new int[1];
		
	}

}
