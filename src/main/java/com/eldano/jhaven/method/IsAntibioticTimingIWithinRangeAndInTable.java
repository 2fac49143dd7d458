/*
 * Decides whether any antibiotic grid row with an allowed route was timed inside a minute window
 * relative to a reference time, and names an antibiotic from the lookup tables. The reference is
 * the arrival date and time, or else the surgery start date and incision time, with a missing time
 * read as 00:00. It is turned into a Date by getDate. Each grid row for the parent question is
 * then checked for route, valid date and time, the gap from getDifference, and the name. An empty
 * lookup collection drops the name test.
 */
package com.eldano.jhaven.method;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Mode;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(
		name = "IsAntibioticTimingIWithinRangeAndInTable",
		core = false,
		result = Metainfo.Type.BOOLEAN,
		methodType = Metainfo.MethodType.ALL,
		description = "Checks whether antibiotic name is in a given table, and check corresponding route and timing within a range. Returns true or false.",
		arguments = { @Argument(
				type = Metainfo.Type.STRING,
				mask = "",
				description = "The parent question code."), 
				@Argument(
						type = Metainfo.Type.LOOKUP,
						mask = "",
						description = "The lookup table to be used."), 
				@Argument(
								type = Metainfo.Type.LIST,
								mask = "",
								description = "The value(s) that are to be compared with 2nd parameter."), 
				@Argument(
										type = Metainfo.Type.NUMBER,
										mask = "",
										description = "The low end of the range in minutes"),
				@Argument(
												type = Metainfo.Type.NUMBER,
												mask = "",
												description = "The high end of the range in minutes") },
		usage = "IsAntibioticInTableAndTimingWithinRange(NAMEABX,[LOOKUP_TABLE],[LOOKUP_TABLE],3)")
public class IsAntibioticTimingIWithinRangeAndInTable extends GridMethod {
	// Date pattern shared by getDate and the grid date parsing, so reference and grid dates are
	// read alike.
	String format = "MM-dd-yyyy";

	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
    	
		Collection lookupCodes = (Collection) getArguments().get(1);
		Collection lookupNames = ValidationUtils.mergeLookupLists(lookupCodes);
		List routeValues = (List) getArguments().get(2);
		String lowEndofRange = parseSingleValueArgument(3);
		String highEndofRange = parseSingleValueArgument(4);
		
		// Stays null unless the first input is a Variable; its value keys the grid rows read
		// below.
		String parentQuestionCode = null;
		List inputs = getInput();
		EObject eOb = (EObject) inputs.get(0);
		if (eOb instanceof Variable){
			Variable variable = (Variable) eOb;
			parentQuestionCode = variable.getValue();
		}
		


		// Every exception below ends in the catch at the end, so the result is then false. This
		// includes a non-numeric bound; the MethodExceptions thrown for bad values are passed on.
		try {
			int lowMinutes = Integer.parseInt(lowEndofRange);
			int highMinutes = Integer.parseInt(highEndofRange);
			List arrvlDateList = (List) ctx.getVariableValueByVariableName("ARRVLDATE", Mode.SINGLE);
			List arrvlTimeList = (List) ctx.getVariableValueByVariableName("ARRVLTIME", Mode.SINGLE);
			String arrvlDate = null; 
			String arrvlTime = null;

			if (arrvlDateList != null && ! arrvlDateList.isEmpty() && arrvlTimeList != null && ! arrvlTimeList.isEmpty()) {
				arrvlDate = (String) arrvlDateList.get(0);
				// In this branch the list is already known to be non-empty, so only a first value
				// that is not a String reaches this catch and becomes midnight.
				try {
					arrvlTime = (String) arrvlTimeList.get(0);
				} catch (Exception e) {
					arrvlTime = "00:00";
				}
			} else {
				arrvlDateList = (List) ctx.getVariableValueByVariableName("SURGSTARTDT", Mode.SINGLE);
				arrvlTimeList = (List) ctx.getVariableValueByVariableName("SURGINCISTM", Mode.SINGLE);
				arrvlDate = (String) arrvlDateList.get(0);
				// A null or empty incision time list, or a non-String value, falls back to 00:00,
				// while a missing surgery start date list still fails on the line above.
				try {
					arrvlTime = (String) arrvlTimeList.get(0);
				} catch (Exception e) {
					arrvlTime = "00:00";
				}
			}
			Map allGridDataByParentQMap = ctx.lookup(Context.Type.GRIDINPUT);
			Date arrDate = getDate(arrvlDate, arrvlTime);
			Map rowMap = (Map) allGridDataByParentQMap.get(parentQuestionCode);
			
			// Rows are fetched with Integer keys 0 to size-1; each answer is a list whose first
			// element is a list holding the string value.
			for (int i = 0; i < rowMap.size(); i++) {
				MultiHashMap questionMap = (MultiHashMap) rowMap.get(i);
				List dtABXList = (List) questionMap.get("DTABX");
				List nameABXList = (List) questionMap.get("NAMEABX");
				List routeABXList = (List) questionMap.get("ROUTEABX");
				List tmABXList = (List) questionMap.get("TMABX");
				List routeAnsList = (List) routeABXList.get(0);
				String routeAns = (String) routeAnsList.get(0);
				// Rows whose route is not in the argument-2 list are skipped before their date or
				// time is examined.
				if (routeValues.contains(routeAns)) {
					List gridDateList = (List) dtABXList.get(0);
					String gridDateStr = (String) gridDateList.get(0);
					List gridTimeList = (List) tmABXList.get(0);
					String gridTimeStr = (String) gridTimeList.get(0);
		              
		               // A date that is neither valid nor UTD ends the whole evaluation with a
		               // MethodException rather than skipping the row.
		               if (!DateUtils.isValidDate(gridDateStr) && !gridDateStr.trim().equals("UTD")) {
		      				throw createMethodException("One of the dates received are not valid "+gridDateStr+" , "+ gridTimeStr, ExpressionEngineException.Severity.INFO);
		               }
		               if (!gridTimeStr.trim().equals("99:99") && !gridTimeStr.trim().equals("UTD")){
		            	   if (!DateUtils.isValidTime(gridTimeStr)) {
			      				throw createMethodException("One of the times received are not valid "+gridDateStr+" , "+ gridTimeStr, ExpressionEngineException.Severity.INFO);
		            	   }
		               }
					// A UTD date, or a UTD or 99:99 time, passes validation but keeps the row out
					// of the timing check.
					if (!gridTimeStr.trim().equals("UTD") && !gridDateStr.trim().equals("UTD") && !gridTimeStr.trim().equals("99:99")) {
						Date gridDate = DateUtils.getDate(gridDateStr, format);
						gridDate = DateUtils.setHrMin(gridDate, gridTimeStr);
						// If getDifference fails it yields 0, which counts as in range only when
						// low < 0 <= high.
						int diff = getDifference(gridDate, arrDate, gridTimeStr);
						// The low bound is exclusive and the high bound inclusive: with 0 and 60,
						// a difference of 0 fails, 1 and 60 pass, and 61 fails.
						if (diff > lowMinutes && diff <= highMinutes) {
							// A null or empty lookup collection disables the name test, so the
							// first row with an allowed route and an in-range time returns true.
							if (lookupNames == null || lookupNames.isEmpty())
							{
								return true;
							}
							List nameAnsList = (List) nameABXList.get(0);
							String nameAns = (String) nameAnsList.get(0);
							if (lookupNames.contains(nameAns)) {
								return true;
							}
						}
					}
				}

			}
		} catch (MethodException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}



	// Joins the reference date, parsed with the shared format, and its hour and minute into one
	// Date. An invalid time or date raises a MethodException for the caller; other failures are
	// printed and leave null.
	public Date getDate(String arrvlDate, String arrvlTime) throws MethodException {
		Date arrDate = null;
		try {

			
	        if (!DateUtils.isValidTime(arrvlTime) || arrvlTime == null) {
				throw createMethodException("One of the date or time received are not valid "+arrvlDate+" , "+ arrvlTime, ExpressionEngineException.Severity.INFO);
	        }
	        if (!DateUtils.isValidDate(arrvlDate, format)) {
				throw createMethodException("One of the date or time received are not valid "+arrvlDate+" , "+ arrvlTime, ExpressionEngineException.Severity.INFO);
			}
			arrDate = DateUtils.getDate(arrvlDate, format);
			arrDate = DateUtils.setHrMin(arrDate, arrvlTime);
		} catch (MethodException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrDate;
	}

	// Minute difference; any exception is printed and becomes 0.
	public int getDifference(Date gridDate, Date arrDate, String gridTimeStr) {

		try {
			// Unlike the timing II method, the reference time is the first argument here and the
			// antibiotic time the second.
			return DateUtils.fieldDifference(arrDate, gridDate, Calendar.MINUTE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	
	// Ignores pos and sets gridDataPos to {0, 1}, the first entry keeping its default zero.
	@Override
	protected void setGridDataPositions(int[] pos) {
		int[] dataPos = new int[2];
		dataPos[1] = 1;
		gridDataPos = dataPos;		
	}
	

}
