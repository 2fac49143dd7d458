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

/**
 * Checks whether an antibiotic answered in a grid is in a given lookup table, its route is one of
 * the given values, and the timing of the answer is within a given number of minutes of a variable
 * containing a date and time.
 * <p/>
 * Logic:
 * <p/>
 * 1. get the lookup table, the route values and the number of minutes to compare.
 * 2. if ARRVLDATE and ARRVLTIME exist use them, else use SURGENDDT and SURGENDTM.
 * If the time is valid, combine date and time, convert to Date, set isMinutes = true,
 * else convert the date only to Date, set isMinutes = false.
 * 3. for each grid answer with a matching ROUTEABX, combine DTABX and TMABX, and compare with that Date.
 */
@Metainfo(name = "IsAntibioticInTableAndRouteEqualTo", core = false, result = Metainfo.Type.BOOLEAN, methodType = Metainfo.MethodType.ALL,
		description = "Checks whether antibiotic name is in a given table, and check corresponding route. Returns true or false",
		arguments =
				{@Argument(type = Metainfo.Type.STRING, mask = "", description = "The parent question code."),
						@Argument(type = Metainfo.Type.LOOKUP, mask = "", description = "The lookup table to be used."),
						@Argument(type = Metainfo.Type.LIST, mask = "", description = "The value(s) that are to be compared with 2nd parameter."),
						@Argument(type = Metainfo.Type.NUMBER, mask = "", description = "The value in minutes to be compared against.")},
		usage = "IsAntibioticInTableAndRouteEqualTo(NAMEABX,ROUTEABX,[LOOKUP_TABLE],3)")
public class IsAntibioticInTableAndRouteEqualTo extends GridMethod {

	// Instance state written by getDate and read by the loop and isValidDifference, so getDate
	// must run before any row is checked.
	Boolean isMinutes = true;

	String format = "MM-dd-yyyy";

	/*********************************************************************************************
	 * {@inheritDoc}
	 *********************************************************************************************/
	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
		// The lookup argument holds codes; they are merged into the names that the NAMEABX answer
		// is matched against.
		Collection<String> lookupCodes = (Collection<String>) this.getArguments().get(1);
		Collection<String> lookupNames = ValidationUtils.mergeLookupLists(lookupCodes);

		List<String> routeValues = (List<String>) this.getArguments().get(2);
		// Read as text and turned into an int inside the try, so a non-numeric value ends in the
		// catch and the method returns false.
		String minutes = parseSingleValueArgument(3);

		Boolean validGridMinutes = false;
		String parentQuestionCode = null;

		List<EObject> inputs = getInput();
		EObject input = inputs.get(0);
		if (input instanceof Variable) {
			Variable variable = (Variable) input;
			parentQuestionCode = variable.getValue();
		}
		try {
			int paramMinutes = Integer.parseInt(minutes);
			List arrvlDateList = (List<String>) ctx.getVariableValueByVariableName("ARRVLDATE", Mode.SINGLE);
			List arrvlTimeList = (List<String>) ctx.getVariableValueByVariableName("ARRVLTIME", Mode.SINGLE);
			String arrvlDate = null;
			String arrvlTime = null;

			// The arrival pair is used only when both lists are non-null and non-empty; otherwise
			// both values come from the surgery end variables.
			if (arrvlDateList != null && !arrvlDateList.isEmpty() && arrvlTimeList != null && !arrvlTimeList.isEmpty()) {
				arrvlDate = (String) arrvlDateList.get(0);
				arrvlTime = (String) arrvlTimeList.get(0);
			} else {
				//fall back to the surgery end date and time if arrvlDate or arrvlTime is missing
				arrvlDateList = (List<String>) ctx.getVariableValueByVariableName("SURGENDDT", Mode.SINGLE);
				arrvlTimeList = (List<String>) ctx.getVariableValueByVariableName("SURGENDTM", Mode.SINGLE);

				// SURGENDDT is read without a null or empty check, so if it is missing the outer
				// catch returns false.
				arrvlDate = (String) arrvlDateList.get(0);
				if (arrvlTimeList != null && !arrvlTimeList.isEmpty()) {
					arrvlTime = (String) arrvlTimeList.get(0);
				} else {
					arrvlTime = null;
				}
			}

			Map allGridDataByParentQMap = ctx.lookup(Context.Type.GRIDINPUT);

			//get Date instance for arrivaldate and arrivaltime.
			//if arrivaltime exists: isminute = true;, else isminute = false
			Date arrDate = getDate(arrvlDate, arrvlTime);

			// Rows are looked up by Integer keys 0 to size-1, so the row keys must be contiguous
			// from zero.
			Map rowMap = (Map) allGridDataByParentQMap.get(parentQuestionCode);

			for (int i = 0; i < rowMap.size(); i++) {
				// Reset for every row so that an unknown time in one row does not carry over to
				// the next.
				validGridMinutes = true;

				MultiHashMap questionMap = (MultiHashMap) rowMap.get(Integer.valueOf(i));

				List dtABXList = (List) questionMap.get("DTABX");
				List nameABXList = (List) questionMap.get("NAMEABX");
				List routeABXList = (List) questionMap.get("ROUTEABX");
				List tmABXList = (List) questionMap.get("TMABX");

				List routeAnsList = (List) routeABXList.get(0);
				String routeAns = (String) routeAnsList.get(0);

				// Rows with any other route are passed over before their date and time are
				// validated.
				if (routeValues.contains(routeAns)) {

					List gridDateList = (List) dtABXList.get(0);
					String gridDateStr = (String) gridDateList.get(0);
					List gridTimeList = (List) tmABXList.get(0);
					String gridTimeStr = (String) gridTimeList.get(0);

					//date can be format like "06-01-2010" or "UTD"
					if (DateUtils.isValidDate(gridDateStr) || gridDateStr.trim().equalsIgnoreCase("UTD")) {

					} else {
						// Passed on by the outer catch, so one invalid date fails the whole call.
						throw createMethodException("One of the dates received are not valid " + gridDateStr + " , " + gridTimeStr, ExpressionEngineException.Severity.INFO);
					}

					//time can be on the format "23:40", "99:99", "UTD".
					if (!gridTimeStr.trim().equals("99:99") && !gridTimeStr.trim().equalsIgnoreCase("UTD")) {
						if (DateUtils.isValidTime(gridTimeStr)) {
						} else {
							throw createMethodException("One of the times received are not valid " + gridDateStr + " , " + gridTimeStr, ExpressionEngineException.Severity.INFO);
						}
					}

					// An unknown time ("99:99" or "UTD") switches this row to a same-day
					// comparison.
					if (gridTimeStr.trim().equals("99:99") || gridTimeStr.trim().equalsIgnoreCase("UTD")) {
						validGridMinutes = false;
					}

					//rows whose date is UTD are skipped
					if (!gridDateStr.equalsIgnoreCase("UTD")) {
						Date gridDate = DateUtils.getDate(gridDateStr, format);

						// The time is applied only when both the arrival time and the grid time
						// are known; otherwise gridDate stays at the start of the day.
						if (isMinutes && validGridMinutes) {
							gridDate = DateUtils.setHrMin(gridDate, gridTimeStr);
						}

						if (!validGridMinutes) {
							// Both strings are parsed again without times, so the day match does
							// not depend on arrDate.
							if (DateUtils.getDate(gridDateStr, format).equals(DateUtils.getDate(arrvlDate, format))) {
								List nameAnsList = (List) nameABXList.get(0);
								String nameAns = (String) nameAnsList.get(0);
								if (lookupNames.contains(nameAns)) {
									return true;
								}
							}
						} else //check minutes
						{
							if (isValidDifference(gridDate, arrDate, gridTimeStr, paramMinutes)) {
								List nameAnsList = (List) nameABXList.get(0);
								String nameAns = (String) nameAnsList.get(0);
								if (lookupNames.contains(nameAns)) {
									return true;
								}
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

	/**
	 * Get Date with minutes if both the date and a valid time exist.
	 * Otherwise only the date is converted and isMinutes is set to false.
	 */
	public Date getDate(String arrvlDate, String arrvlTime) {
		Date arrDate = null;
		try {
			// If the date is invalid, the exception is caught below, null is returned and
			// isMinutes keeps its previous value.
			if (DateUtils.isValidTime(arrvlTime) && arrvlTime != null) {
				if (!DateUtils.isValidDate(arrvlDate, format)) {
					throw createMethodException("One of the date or time received are not valid " + arrvlDate + " , " + arrvlTime, ExpressionEngineException.Severity.INFO);
				} else {
					arrDate = DateUtils.getDate(arrvlDate, format);
					arrDate = DateUtils.setHrMin(arrDate, arrvlTime);
					isMinutes = true;
				}
			}

			//if arrvlTime is null or not a valid time
			else {
				// Set before parsing, so date-only mode holds even if parsing fails.
				isMinutes = false;
				arrDate = DateUtils.getDate(arrvlDate, format);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrDate;
	}

	public Boolean isValidDifference(Date gridDate, Date arrDate, String gridTimeStr, int paramMinutes) {
		try {
			if (isMinutes) {
				//check minute
				int minutesDiff = DateUtils.fieldDifference(gridDate, arrDate, Calendar.MINUTE);
				// The difference may go either way. For example, with paramMinutes 3, a difference
				// of 3 or -3 passes and 4 or -4 fails.
				if (Math.abs(minutesDiff) <= paramMinutes) {
					return true;
				}
			} else {
				//check day
				int daysDiff = DateUtils.fieldDifference(gridDate, arrDate, Calendar.DAY_OF_YEAR);
				// Only a difference of exactly zero days counts as a match.
				if (daysDiff == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void setGridDataPositions(int[] pos) {
		// The pos argument is ignored; positions are always {0, 1}.
		int[] gridPositions = new int[2];
		gridPositions[1] = 1;
		gridDataPos = gridPositions;
	}
}
