/*
 * Computes the minutes between the earliest usable date and time in a grid of paired date and time
 * rows and one other date and time. internalExecute validates and builds the second moment, then
 * getMinutes finds the earliest grid date. It gathers the times recorded on that date, picks the
 * earliest of them and asks DateUtils for the minute difference. Every exception raised inside
 * internalExecute's try, including the MethodExceptions for invalid input, is printed and
 * swallowed, and the result is then null.
 */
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

@Metainfo(name="GetAntibioticOrBloodCultureTiming",
methodType = Metainfo.MethodType.ALL,
core = false,
result = Metainfo.Type.NUMBER,
description = "creates antiobiotic timing or blood culture timing according to the parameters passed,use mode as grid.",
arguments = {
	 @Argument(
		description = "Enter a date question code contained in a grid.",
		 type = Metainfo.Type.DATE,
		 mask = "")
	 ,
	 @Argument(
		description = "Enter a time question code contained in a grid.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	 ,
	 @Argument(
		description = "Enter other date question code.",
		 type = Metainfo.Type.DATE,
		 mask = "")
	 ,
	 @Argument(
		description = "Enter other time question code.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	 ,
	 @Argument(
		description = "A format of the dates.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	}
,
usage = "GetAntibioticOrBloodCultureTiming(DTABX,TMABX,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)")
public class GetAntibioticOrBloodCultureTiming extends GridMethod {
	
	@Override
	public Integer internalExecute(Context ctx) throws MethodException {
		List dateGridAnswers = (List) getArguments().get(0);  
		List timeGridAnswers = (List) getArguments().get(1);  
		List secondDateAnswers = (List) getArguments().get(2);  		
		List secondTimeAnswers = (List) getArguments().get(3);  	
		String format = (String) getArguments().get(4);  
		Integer minutes = null;
		
		try{
			// Only the first value of each non-grid answer list is used.
			String secondDateString = (String) secondDateAnswers.get(0);
			String secondTime = (String) secondTimeAnswers.get(0);
				     
			// Validity is checked here without the format, while the parsing below uses it.
			if (!DateUtils.isValidDate(secondDateString) || !DateUtils.isValidTime(secondTime)){
				throw createMethodException("One of the date or time received are not valid " + secondDateString+" , "+ secondTime, ExpressionEngineException.Severity.INFO);
			}
		
		    Date secondDate = DateUtils.getDate(secondDateString, format);
		    secondDate = DateUtils.setHrMin(secondDate, secondTime);		
			minutes =  new Integer(getMinutes(dateGridAnswers, timeGridAnswers, format, secondDate));	
		
        } catch (Exception e) { 
            e.printStackTrace();          
        }
        return minutes;
	}

	private int getMinutes(List dateGridAnswers, List timeGridAnswers, String format, Date secondDate) throws MethodException {
		Date earlyDt = null; 
		List earlyTimeList = new ArrayList();
		Date antibioticDate = null;		
		Date earliestDateTime = null;  		
		int minutes = 0;

		if (dateGridAnswers != null && !dateGridAnswers.isEmpty()){
			
			// Date and time rows are paired by index, so the time grid needs at least as many rows
			// as the date grid.
			for(int i=0; i < dateGridAnswers.size(); i++){
			    List rowAnswers = (List) dateGridAnswers.get(i);
				String currentDate = (String)rowAnswers.get(0);
				List timeDateAnswers = (List) timeGridAnswers.get(i);
				String currentTime = (String)timeDateAnswers.get(0);
				
				if ( !DateUtils.isValidDate(currentDate) && !currentDate.trim().equalsIgnoreCase("UTD")){
					throw createMethodException("One of the date or time received are not valid " + currentDate+" , "+ currentTime, ExpressionEngineException.Severity.INFO);
				}
				
				// A row whose time is UTD or 99:99 is dropped entirely, so its date cannot become
				// the earliest even when it is valid.
				if ( "UTD".equals(currentTime.trim()) || currentTime.trim().equals("99:99") ){
				    continue;
				}
		        try {	      
		          if(!currentDate.equalsIgnoreCase("UTD")){
		            antibioticDate = DateUtils.getDate(currentDate, format);
		          }
		          else
		            antibioticDate = null;
		        } catch (Exception e) { 
		            e.printStackTrace();          
		        }				
				// While no date is kept, the row's date is taken even when UTD made it null, so a
				// UTD row leaves the slot empty for the next row.
				if (earlyDt == null){
					earlyDt = antibioticDate;
					if (earlyDt != null){
					  earlyTimeList.add(currentTime);						
					}
				    antibioticDate = null;
				}
				else if (antibioticDate != null && antibioticDate.before(earlyDt)){
				    earlyDt = antibioticDate;
					earlyTimeList.clear();
					earlyTimeList.add(currentTime);
				    antibioticDate = null;				  				
				}
				else if (antibioticDate != null && antibioticDate.equals(earlyDt)){
					earlyTimeList.add(currentTime);
				}
			}			
			
			earliestDateTime = null; 		
			for(int i=0; i < earlyTimeList.size(); i++){
				String currentTimeStr = (String)earlyTimeList.get(i);
				Date compareDateTime = null;
				if (!currentTimeStr.trim().equals("99:99") && !currentTimeStr.trim().equalsIgnoreCase("UTD")
				    && !DateUtils.isValidTime(currentTimeStr)){
					throw createMethodException("One of the times received are not valid " + currentTimeStr, ExpressionEngineException.Severity.INFO);
				}
				else if (currentTimeStr.trim().equals("99:99") || currentTimeStr.trim().equalsIgnoreCase("UTD"))
				    continue;
				else {
					// setHrMin puts the row's hour and minute on the kept earliest date to form a
					// full moment for comparison.
					compareDateTime = DateUtils.setHrMin(earlyDt, currentTimeStr);
					if (earliestDateTime == null)
						earliestDateTime = compareDateTime;
					else if (compareDateTime.before(earliestDateTime)){
						earliestDateTime = compareDateTime;
					}
				}				
			}
		}
		// earliestDateTime stays null for an empty grid or when every row was skipped; if
		// fieldDifference throws, the trace is printed and 0 is returned.
		try{ 
		    minutes = DateUtils.fieldDifference(earliestDateTime, secondDate, Calendar.MINUTE);
		}
        catch (Exception e) 
        { 
          e.printStackTrace();          
        } 		
		return minutes;
	}
	
	// True when every entry, after trimming, is 99:99 or UTD, and also true for an empty list.
	private Boolean areAllTimes9s(List timeList) {
		for(int i=0; i < timeList.size(); i++){
			String currentTimeStr = (String)timeList.get(i);
			if (!currentTimeStr.trim().equals("99:99") && !currentTimeStr.trim().equalsIgnoreCase("UTD"))
				return false;
		}
		return true;
	}

	@Override
	protected void setGridDataPositions(int[] pos) {
		// Arguments 0 and 1, the date and time columns, are marked as grid data; the passed
		// positions are not read.
		gridDataPos = new int[2];
		gridDataPos[1]=1;
		
	}

}
