/*
 * Decides whether any antibiotic grid row with an allowed route was timed inside a minute window
 * relative to a reference time, and names an antibiotic from the lookup tables. internalExecute
 * reads the arguments, picks the reference date and time from the context, and turns them into a
 * Date through getDate. It then walks the grid rows of the parent question, checking route, date
 * and time values, the gap from getDifference, and finally the name. A bad grid date or time stops
 * evaluation with a MethodException.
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
		name = "IsAntibioticTimingIIWithinRangeAndInTable",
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
		usage = "IsAntibioticTimingIIWithinRangeAndInTable(NAMEABX,[LOOKUP_TABLE],[LOOKUP_TABLE],3)")
public class IsAntibioticTimingIIWithinRangeAndInTable extends GridMethod {
	// Date pattern used both for the reference date in getDate and for each grid date, so both are
	// read alike.
	String format = "MM-dd-yyyy";

	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
    	
		Collection lookupCodes = (Collection) getArguments().get(1);
		Collection lookupNames = ValidationUtils.mergeLookupLists(lookupCodes);
		List routeValues = (List) getArguments().get(2);
		String lowEndofRange = parseSingleValueArgument(3);
		String highEndofRange = parseSingleValueArgument(4);
		
		// Stays null unless the first input is a Variable; its value is the key that selects this
		// question's grid rows below.
		String parentQuestionCode = null;
		List inputs = getInput();
		EObject eOb = (EObject) inputs.get(0);
		if (eOb instanceof Variable){
			Variable variable = (Variable) eOb;
			parentQuestionCode = variable.getValue();
		}
		

		// Every exception below ends in the catch at the end, and the result is then false. This
		// covers a non-numeric bound; the MethodExceptions thrown for bad values are passed on.
		try {
			int lowMinutes = Integer.parseInt(lowEndofRange);
			int highMinutes = Integer.parseInt(highEndofRange);
			List arrvlDateList = (List) ctx.getVariableValueByVariableName("ARRVLDATE", Mode.SINGLE);
			List arrvlTimeList = (List) ctx.getVariableValueByVariableName("ARRVLTIME", Mode.SINGLE);
			String arrvlDate = null; 
			String arrvlTime = null;

			// Both arrival lists must be present and non-empty; otherwise the surgery end date and
			// time are used, and if those are absent too, reading their first element fails.
			if (arrvlDateList != null && ! arrvlDateList.isEmpty() && arrvlTimeList != null && ! arrvlTimeList.isEmpty()) {
				arrvlDate = (String) arrvlDateList.get(0);
				arrvlTime = (String) arrvlTimeList.get(0);
			} else {
				arrvlDateList = (List) ctx.getVariableValueByVariableName("SURGENDDT", Mode.SINGLE);
				arrvlTimeList = (List) ctx.getVariableValueByVariableName("SURGENDTM", Mode.SINGLE);
				arrvlDate = (String) arrvlDateList.get(0);
				arrvlTime = (String) arrvlTimeList.get(0);
			}
			Map allGridDataByParentQMap = ctx.lookup(Context.Type.GRIDINPUT);
			Date arrDate = getDate(arrvlDate, arrvlTime);
			Map rowMap = (Map) allGridDataByParentQMap.get(parentQuestionCode);
			
			// Rows are fetched with Integer keys 0 to size-1, so the row map must be keyed that
			// way; each answer is a list whose first element is a list holding the string value.
			for (int i = 0; i < rowMap.size(); i++) {
				MultiHashMap questionMap = (MultiHashMap) rowMap.get(i);
				List dtABXList = (List) questionMap.get("DTABX");
				List nameABXList = (List) questionMap.get("NAMEABX");
				List routeABXList = (List) questionMap.get("ROUTEABX");
				List tmABXList = (List) questionMap.get("TMABX");
				List routeAnsList = (List) routeABXList.get(0);
				String routeAns = (String) routeAnsList.get(0);
				// Rows whose route is not among the argument-2 values are skipped without any
				// check of their date or time.
				if (routeValues.contains(routeAns)) {
					List gridDateList = (List) dtABXList.get(0);
					String gridDateStr = (String) gridDateList.get(0);
					List gridTimeList = (List) tmABXList.get(0);
					String gridTimeStr = (String) gridTimeList.get(0);
		              
		               // A date that is neither valid nor UTD stops the whole evaluation rather
		               // than just this row.
		               if (!DateUtils.isValidDate(gridDateStr) && !gridDateStr.trim().equals("UTD")) {
		      				throw createMethodException("One of the dates received are not valid "+gridDateStr+" , "+ gridTimeStr, ExpressionEngineException.Severity.INFO);
		               }
		               if (!gridTimeStr.trim().equals("99:99") && !gridTimeStr.trim().equals("UTD")){
		            	   if (!DateUtils.isValidTime(gridTimeStr)) {
			      				throw createMethodException("One of the times received are not valid "+gridDateStr+" , "+ gridTimeStr, ExpressionEngineException.Severity.INFO);
		            	   }
		               }
					// A row with a UTD date, or a UTD or 99:99 time, passes validation but is left
					// out of the timing check, so it can never make the result true.
					if (!gridTimeStr.trim().equals("UTD") && !gridDateStr.trim().equals("UTD") && !gridTimeStr.trim().equals("99:99")) {
						Date gridDate = DateUtils.getDate(gridDateStr, format);
						gridDate = DateUtils.setHrMin(gridDate, gridTimeStr);
						// A failure inside getDifference yields 0, which lies in the window only
						// when low < 0 <= high.
						int diff = getDifference(gridDate, arrDate, gridTimeStr);
						// The low end is exclusive and the high end inclusive: with bounds 0 and
						// 60, a difference of 0 fails, 1 and 60 pass, and 61 fails.
						if (diff > lowMinutes && diff <= highMinutes) {
							List nameAnsList = (List) nameABXList.get(0);
							String nameAns = (String) nameAnsList.get(0);
							// The first row meeting route, timing and name returns true; a row
							// with an unlisted name is passed over and the search goes on.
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



	// Builds the reference Date from the date string in the shared format plus the hour and
	// minute. An invalid time or date raises a MethodException for the caller; any other failure
	// is printed and null is returned.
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

	// Minute difference with the antibiotic time as the first argument and the reference time as
	// the second; any exception is printed and becomes 0.
	public int getDifference(Date gridDate, Date arrDate, String gridTimeStr) {

		try {
			return DateUtils.fieldDifference(gridDate,  arrDate, Calendar.MINUTE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	
	// Ignores the positions passed in and sets gridDataPos to the two-entry array {0, 1}, the
	// first entry keeping its default zero.
	@Override
	protected void setGridDataPositions(int[] pos) {
		int[] dataPos = new int[2];
		dataPos[1] = 1;
		gridDataPos = dataPos;		
	}
	

}
