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
 * This method checks whether an antibiotic is in a given table and if the timing of an answer in
 * a grid against a variable containing a date and time is within a specific range e.g., 120 minutes < AntibioticDate minus (ARRVLDATE + ARRVLTIME) <= 240 minutes
 * <p/>
 * Logic:
 * <p/>
 * 1. get 3 parameters: lookup table name, number of minutes to compare low end, and the number of minutes to compare at high end.
 * 2. if ARRVLDATE and ARRVLTIME exist, combine them, convert to Date,
 * else use SURGSTARTDT and SURGINCISTM.
 * 3. for each grid answer, combine DTABX and TMABX, convert to Date instance and compare with that Date.
 */
@Metainfo(name = "IsAntibioticInTableAndTimingWithinRange", core = false, result = Metainfo.Type.BOOLEAN, methodType = Metainfo.MethodType.ALL,
		description = "Checks whether antibiotic name is in a given table, and check corresponding route. Returns true or false.",
		arguments =
				{@Argument(type = Metainfo.Type.STRING, mask = "", description = "The parent question code."),
						@Argument(type = Metainfo.Type.LOOKUP, mask = "", description = "The lookup table to be used."),
						@Argument(type = Metainfo.Type.NUMBER, mask = "", description = "The low end of the range in minutes"),
						@Argument(type = Metainfo.Type.NUMBER, mask = "", description = "The high end of the range in minutes")},
		usage = "IsAntibioticInTableAndTimingWithinRange(NAMEABX,[LOOKUP_TABLE],[LOOKUP_TABLE],3)")
public class IsAntibioticInTableAndTimingWithinRange extends GridMethod {

	String format = "MM-dd-yyyy";

	/*********************************************************************************************
	 * {@inheritDoc}
	 *********************************************************************************************/
	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
		Collection<String> lookupCodes = (Collection<String>) this.getArguments().get(1);
		Collection<String> lookupNames = ValidationUtils.mergeLookupLists(lookupCodes);
		// The range is exclusive at the low end and inclusive at the high end; see the check on
		// each row.
		String lowEndofRange = parseSingleValueArgument(2);
		String highEndofRange = parseSingleValueArgument(3);

		String parentQuestionCode = null;

		List<EObject> inputs = getInput();
		EObject input = inputs.get(0);
		if (input instanceof Variable) {
			Variable variable = (Variable) input;
			parentQuestionCode = variable.getValue();
		}
		try {
			// Non-numeric bounds throw here and the outer catch returns false.
			int lowMinutes = Integer.parseInt(lowEndofRange);
			int highMinutes = Integer.parseInt(highEndofRange);

			List arrvlDateList = (List<String>) ctx.getVariableValueByVariableName("ARRVLDATE", Mode.SINGLE);
			List arrvlTimeList = (List<String>) ctx.getVariableValueByVariableName("ARRVLTIME", Mode.SINGLE);
			String arrvlDate = null;
			String arrvlTime = null;

			// The arrival pair is used only when both lists are non-null and non-empty; otherwise
			// both values come from SURGSTARTDT and SURGINCISTM.
			if (arrvlDateList != null && !arrvlDateList.isEmpty() && arrvlTimeList != null && !arrvlTimeList.isEmpty()) {
				arrvlDate = (String) arrvlDateList.get(0);
				arrvlTime = (String) arrvlTimeList.get(0);
			} else {
				//fall back to the surgery start date and incision time if arrvlDate or arrvlTime is missing
				arrvlDateList = (List<String>) ctx.getVariableValueByVariableName("SURGSTARTDT", Mode.SINGLE);
				arrvlTimeList = (List<String>) ctx.getVariableValueByVariableName("SURGINCISTM", Mode.SINGLE);

				// The fallback lists are read without checks, so if they are missing the outer
				// catch returns false.
				arrvlDate = (String) arrvlDateList.get(0);
				arrvlTime = (String) arrvlTimeList.get(0);
			}

			Map allGridDataByParentQMap = ctx.lookup(Context.Type.GRIDINPUT);

			//get Date instance for arrivaldate and arrivaltime.
			Date arrDate = getDate(arrvlDate, arrvlTime);

			Map rowMap = (Map) allGridDataByParentQMap.get(parentQuestionCode);

			for (int i = 0; i < rowMap.size(); i++) {

				// Rows are looked up by Integer keys 0 to size-1, so the row keys must be
				// contiguous from zero.
				MultiHashMap questionMap = (MultiHashMap) rowMap.get(Integer.valueOf(i));

				List dtABXList = (List) questionMap.get("DTABX");
				List nameABXList = (List) questionMap.get("NAMEABX");
				List tmABXList = (List) questionMap.get("TMABX");

				List gridDateList = (List) dtABXList.get(0);
				String gridDateStr = (String) gridDateList.get(0);
				List gridTimeList = (List) tmABXList.get(0);
				String gridTimeStr = (String) gridTimeList.get(0);

				//date must be a valid date like "06-01-2010"
				if (DateUtils.isValidDate(gridDateStr)) {

				} else {
					throw createMethodException("One of the dates received are not valid " + gridDateStr + " , " + gridTimeStr, ExpressionEngineException.Severity.INFO);
				}

				//time can be on the format "23:40", "99:99", "UTD".
				if (gridTimeStr.trim().equals("UTD") || gridTimeStr.trim().equals("99:99") ||DateUtils.isValidTime(gridTimeStr)) {

				} else {
					throw createMethodException("One of the times received are not valid " + gridDateStr + " , " + gridTimeStr, ExpressionEngineException.Severity.INFO);
				}

				// Rows with "99:99" or "UTD" have no time to compare and are skipped.
				if (!gridTimeStr.trim().equals("99:99") && !gridTimeStr.trim().equals("UTD")) {
					Date gridDate = DateUtils.getDate(gridDateStr, format);
					gridDate = DateUtils.setHrMin(gridDate, gridTimeStr);

					int diff = getDifference(gridDate, arrDate, gridTimeStr);
					// Example with low 120 and high 240: a difference of 120 fails, 121 and 240
					// pass, and 241 fails.
					if (diff > lowMinutes && diff <= highMinutes) {
						List nameAnsList = (List) nameABXList.get(0);
						String nameAns = (String) nameAnsList.get(0);
						if (lookupNames.contains(nameAns)) {
							return true;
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
	 * Get Date with minutes from the given date and time.
	 * Throws a MethodException if either the date or the time is not valid.
	 */
	public Date getDate(String arrvlDate, String arrvlTime) throws MethodException {
		Date arrDate = null;
		try {
			if (DateUtils.isValidTime(arrvlTime) && arrvlTime != null) {
				if (!DateUtils.isValidDate(arrvlDate, format)) {
					throw createMethodException("One of the date or time received are not valid " + arrvlDate + " , " + arrvlTime, ExpressionEngineException.Severity.INFO);
				} else {
					arrDate = DateUtils.getDate(arrvlDate, format);
					arrDate = DateUtils.setHrMin(arrDate, arrvlTime);
				}
			} else {
				throw createMethodException("One of the date or time received are not valid " + arrvlDate + " , " + arrvlTime, ExpressionEngineException.Severity.INFO);
			}
		} catch (MethodException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrDate;
	}

	public int getDifference(Date gridDate, Date arrDate, String gridTimeStr) {

		try {
			// The order is arrDate then gridDate, the reverse of the route methods; the range
			// check relies on the sign this order gives.
			return DateUtils.fieldDifference(arrDate, gridDate, Calendar.MINUTE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure yields 0, which passes the range check only when lowMinutes is negative.
		return 0;
	}

	@Override
	protected void setGridDataPositions(int[] pos) {
		// The pos argument is ignored; positions are always {0, 1}.
		int[] gridPositions = new int[2];
		gridPositions[1] = 1;
		gridDataPos = gridPositions;
	}
}
