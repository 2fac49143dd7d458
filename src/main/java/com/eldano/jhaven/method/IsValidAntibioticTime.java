/*
 * Decides whether the earliest antibiotic date in a grid has at least one usable time. It returns
 * false only when every time recorded for the earliest valid date is "99:99" or "UTD"; otherwise
 * it returns true. The date and time grids are walked in parallel by row index. checkFilteredList
 * tracks the earliest date and collects the times of all rows tied with it, and areAllTimesInvalid
 * then judges that list.
 */
package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException.Severity;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "IsValidAntibioticTime",
		core = false, 
		result = Type.BOOLEAN, 
		methodType = MethodType.ALL,
description  = "Confirms that the earliest antibiotic time is valid. "
		+ "according to the parameters passed,use mode as grid."
		+ "Example: IsValidAntibioticTime(DTABX,TMABX,MM-dd-yyyy)",
arguments = {
		@Argument(type = Type.DATE,
				mask = "",
				description = "Enter a date question code contained in a grid."),
		@Argument(type = Type.STRING,
				mask = "",
				description = "Enter a time question code contained in a grid."),
		@Argument(type = Type.STRING,
						mask = "",
						description = "A format of the dates.")
},
usage = "IsValidAntibioticTime(DTABX,TMABX,MM-dd-yyyy)")
public class IsValidAntibioticTime extends GridMethod {

	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
		// Each grid argument is a list of rows, and each row is a list whose first element is the
		// answer.
		List dateGridAnswers 	= (List)getArguments().get(0);
		List timeGridAnswers	= (List)getArguments().get(1);
		String format			= (String)getArguments().get(2);

		return checkFilteredList(dateGridAnswers, timeGridAnswers, format);
	}
	
	private Boolean checkFilteredList(List dateGridAnswers, List timeGridAnswers, String format)
	throws MethodException {
		Date earlyDt		= null;
		List earlyTimeList 	= new ArrayList();
		Date antibioticDate = null;
		
		if (dateGridAnswers != null && !dateGridAnswers.isEmpty()) {
			for (int i=0; i < dateGridAnswers.size(); i++) {
				List rowAnswers 	= (List)dateGridAnswers.get(i);
				String currentDate 	= (String)rowAnswers.get(0);
				// The time grid is read by the same index i, so it must have at least as many rows
				// as the date grid.
				rowAnswers 			= (List)timeGridAnswers.get(i);
				String currentTime 	= (String)rowAnswers.get(0);
				
				// Dates of UTD (trimmed, any letter case) are skipped without affecting the
				// earliest date, while other invalid text throws an INFO-severity exception.
				if (!DateUtils.isValidDate(currentDate) && !(currentDate.trim()).equalsIgnoreCase("UTD")) {
	                throw createMethodException( "One of the date or time received are not valid "
	                		+ currentDate + " , " + currentTime, 
	                		Severity.INFO );
				}
				try {
					if (!currentDate.trim().equalsIgnoreCase("UTD")) {
						antibioticDate = DateUtils.getDate(currentDate, format);
					} else {
						antibioticDate = null;
						continue;
					}
				} catch (Exception e) {
					throw createMethodException( "One of the date or time received are not valid "
	                		+ currentDate + " , " + currentTime, Severity.INFO );
				} 
				// The first parsed date seeds the earliest date and its time.
				if (earlyDt == null) {
					earlyDt = antibioticDate;
					if (earlyDt != null) {
						earlyTimeList.add(currentTime);
					}
					antibioticDate = null;
					continue;
				}
				// A strictly earlier date replaces the collected times with this row's time, and
				// an equal date adds to them. For example, rows (01-02, 99:99), (01-01, UTD) and
				// (01-01, 10:00) leave [UTD, 10:00], so the result is true.
				if (antibioticDate != null && antibioticDate.before(earlyDt)) {
					earlyDt = antibioticDate;
					earlyTimeList.clear();
					earlyTimeList.add(currentTime);
					antibioticDate = null;
					continue;
				}
				if (antibioticDate != null && antibioticDate.equals(earlyDt)) {
					earlyTimeList.add(currentTime);
				}
			}
			//(1) If all times are 99:99, or UTD, then return FALSE.
			if (this.areAllTimesInvalid(earlyTimeList)) {
				// This branch is also reached when every date was UTD, because an empty time list
				// counts as all invalid.
				return false;
			}
		}
		// A null or empty date grid returns true.
		return true;
	}
	
	// Returns true as soon as no time escapes the check, which includes an empty list. "99:99"
	// must match exactly after trimming, while "UTD" matches in any letter case.
	private Boolean areAllTimesInvalid(List timeList) {
		for (int i=0; i < timeList.size(); i++) {			
			String currentTimeStr = (String)timeList.get(i);
			if (!currentTimeStr.trim().equals("99:99") 
					&& !currentTimeStr.trim().equalsIgnoreCase("UTD")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the gridDataPos array. The first dimension (index 0) in the array should be the array
	 * location of the primary grid (independent variable).
	 */
	protected void setGridDataPositions( final int[] pos )
	{
		// Ignores pos and yields [0, 1]: the date grid at argument 0 and the time grid at argument
		// 1.
		int[] positions = new int[2];
		positions[1] = 1;
		gridDataPos = positions;
	}
}
