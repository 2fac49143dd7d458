package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

public class ValidationUtils {

	/**
	 * True for a string of nines only, or for a date-like form such as "99/99/9999", where each
	 * separator may be '-' or '/'.
	 */
	public static boolean isNines(String value) {
		return ((Pattern.matches("^[9]*$", value)) || (Pattern.matches("^[9][9][-/][9][9][-/][9]*$", value)));
	}

	/*
	* Returns, for each grid row, the difference in minutes from the row's date and time
	* to the given date and time. Row i of the date grid corresponds to row i of the time grid.
	*/
	public static List getDateTimeDiffList(List dtg, List tmg, String secDate, String secTime, String dateFormat,
			List<String> requiredRoute, List<List> allRoutes) throws MethodException, ExpressionEngineException {
		// Only rows that pass the route filter and hold a usable date and time add an entry. The
		// result can therefore be shorter than dtg, and entry i need not belong to grid row i.
		// An entry is null when the minute difference could not be computed.
		Date refDate;
		Date compareDate;
		String rowDate;
		String rowTime;
		Integer minutesFromDate;
		List<Integer> returnList = new ArrayList<Integer>();

		/*
		* Validate and parse the var date that we anchor off of
		*/
		if ((!DateUtils.isValidDate(secDate, dateFormat)) || (!DateUtils.isValidTime(secTime))) {
			// The reference is checked before the grids, so an invalid reference throws even when
			// both grids are empty.
			throw createMethodException("One of the date or time received are not valid " + secDate + " , " + secTime, ExpressionEngineException.Severity.INFO);
		}
		try {
			refDate = DateUtils.getDate(secDate, dateFormat);
		} catch (Exception exp) {
			throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", exp);
		}
		refDate = DateUtils.setHrMin(refDate, secTime);

		/*
		* Validate our incoming date and time collections
		*/
		if ((dtg == null || dtg.isEmpty()) || (tmg == null || tmg.isEmpty())) {
			return returnList;
		}

		/*
		* Loop through the datetime entries in the gridCell list
		*/
		for (int dateIndex = 0; dateIndex < dtg.size(); dateIndex++) {
			List dtArray = (List) dtg.get(dateIndex);
			rowDate = null;
			rowTime = null;
			compareDate = null;
			minutesFromDate = null;

			/* if required routes do not correspond to the applicable ones
			* associated with this datetime grid entry we will skip processing it */
			if (requiredRoute != null) {
				boolean validRoute = false;
				if (requiredRoute != null) {
					List<String> abxRouteFamily;
					// allRoutes is read with the same index as dtg, so it needs an entry for
					// every date row whenever requiredRoute is given.
					abxRouteFamily = allRoutes.get(dateIndex);
					validRoute = containsRoute(abxRouteFamily, requiredRoute);
				}
				if (validRoute == false) {
					System.out.println("Skipping row with date, time " + rowDate + "," + rowTime);
					continue;
				}
			}

			/* retrieve and evaluate the corresponding entries from the respective list */
			try {
				rowDate = (String) dtArray.get(0);
				List tmArray = (List) tmg.get(dateIndex);
				rowTime = (String) tmArray.get(0);
			} catch (IndexOutOfBoundsException exp) {
				throw createMethodException("One of the date or time received are not valid " + rowDate + " , " + rowTime, ExpressionEngineException.Severity.INFO);
			}
			// A row date must be UTD or valid, and a row time must be "99:99", UTD or valid.
			// Anything else aborts the whole call instead of skipping the row.
			if ((!Method.isUTD(rowDate) && !DateUtils.isValidDate(rowDate)) || (!rowTime.trim().equals("99:99") && !rowTime.trim().equalsIgnoreCase("UTD")
					&& !DateUtils.isValidTime(rowTime))) {
				throw createMethodException("One of the date or time received are not valid " + rowDate + " , " + rowTime, ExpressionEngineException.Severity.INFO);
			}

			/* parse the evaluation date */
			if (!DateUtils.isValidDate(rowDate) || !DateUtils.isValidTime(rowTime) || rowTime.trim().equals("99:99") || rowTime.trim().equalsIgnoreCase("UTD")) {
				continue;
			}
			try {
				compareDate = DateUtils.getDate(rowDate, dateFormat);
			} catch (Exception exp) {
				throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", exp);
			}
			compareDate = DateUtils.setHrMin(compareDate, rowTime);

			// Get difference in minutes and append this value to the return list
			try {
				// The row date is the first argument and the reference the second; the other
				// overload passes them the other way round.
				minutesFromDate = new Integer(DateUtils.fieldDifference(compareDate, refDate, Calendar.MINUTE));
			} catch (Exception excpt) {
				excpt.printStackTrace();
			}
			returnList.add(minutesFromDate);
		}
		return returnList;
	}

	/*
	* Returns, for each grid row, the difference in minutes from the given date and time
	* to the row's date and time. Row i of the date grid corresponds to row i of the time grid.
	*/
	public static List getDateTimeDiffList(String secDate, String secTime, List dtg, List tmg, String dateFormat, List<String> requiredRoute, List<List> allRoutes) throws MethodException,
			ExpressionEngineException {
		// Same row, route and skip rules as the overload above, but the reference comes from
		// secDate and secTime and is the first argument to fieldDifference.
		Date endDate;
		Date firstDate;
		String rowDate;
		String rowTime;
		Integer dateDiff;
		List<Integer> returnList = new ArrayList<Integer>();

		/* validate that the starting date and time received are valid */
		if ((!DateUtils.isValidDate(secDate, dateFormat)) || (!DateUtils.isValidTime(secTime))) {
			throw createMethodException("One of the date or time received are not valid " + secDate + " , " + secTime, ExpressionEngineException.Severity.INFO);
		}

		// Parse the reference starting date time
		try {
			endDate = DateUtils.getDate(secDate, dateFormat);
		} catch (Exception excpt) {
			throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", excpt);
		}
		endDate = DateUtils.setHrMin(endDate, secTime);

		/* return empty list if the compare lists received are null */
		if ((dtg == null || dtg.isEmpty()) || (tmg == null || tmg.isEmpty())) {
			return returnList;
		}

		// Loop through the datetime entries in the gridcell list
		for (int i = 0; i < dtg.size(); i++) {
			List dtArray = (List) dtg.get(i);
			rowDate = null;
			rowTime = null;
			firstDate = null;
			dateDiff = null;

			/* if a list of routes were provided, validate that the line contains one of
             * these in addition to the date and time */
			if (requiredRoute != null) {
				boolean validRoute = false;
				if (requiredRoute != null) {
					List<String> abxRouteFamily;
					abxRouteFamily = allRoutes.get(i);
					validRoute = containsRoute(abxRouteFamily, requiredRoute);
				}
				if (validRoute == false) {
					System.out.println("Skipping row with DTABX = ," + rowDate + " TMABX =" + rowTime);
					continue;
				}
			}

			/* retrieve and evaluate the corresponding entries from the respective list */
			try {
				rowDate = (String) dtArray.get(0);
				List tmArray = (List) tmg.get(i);
				rowTime = (String) tmArray.get(0);
			} catch (IndexOutOfBoundsException exp) {
				throw createMethodException("One of the date or time received are not valid " + secDate + " , " + secTime, ExpressionEngineException.Severity.INFO);
			}
			// Unlike the overload above, a time that Method.isUTD accepts also passes this check.
			// Unless it is also a valid time, the next check still leaves it out.
			if ((!Method.isUTD(rowDate) && !DateUtils.isValidDate(rowDate)) || (!rowTime.trim().equals("99:99") && !rowTime.trim().equalsIgnoreCase("UTD") && !DateUtils.isValidTime(rowTime)
					&& !Method.isUTD(rowTime))) {
				throw createMethodException("One of the date or time received are not valid " + rowDate + " , " + rowTime, ExpressionEngineException.Severity.INFO);
			}

			/* parse the evaluation date */
			if (!DateUtils.isValidDate(rowDate) || !DateUtils.isValidTime(rowTime) || rowTime.trim().equals("99:99") || rowTime.trim().equalsIgnoreCase("UTD")) {
				continue;
			}
			try {
				firstDate = DateUtils.getDate(rowDate, dateFormat);
			} catch (Exception excpt) {
				throw new ExpressionEngineException("Exception Occurred in getDateTimeDiffList method", excpt);
			}
			firstDate = DateUtils.setHrMin(firstDate, rowTime);

			// Get difference in minutes and append this value to the return list
			try {
				dateDiff = new Integer(DateUtils.fieldDifference(endDate, firstDate, Calendar.MINUTE));
			} catch (Exception excpt) {
				excpt.printStackTrace();
			}
			returnList.add(dateDiff);
		}
		return returnList;
	}

	/*
	* Helper func - Returns true if at least one route from the
     * first list is found in the list of required routes
	*/
	private static boolean containsRoute(List<String> abxRouteList, List<String> requiredRoute) {

		// abxRouteList must not be null; an empty list yields false.
		for (String aRoute : abxRouteList) {
			if (requiredRoute.contains(aRoute)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first date is date1 at time1, and the second is date2 at time2. Any parse or
	 * time-setting failure is wrapped in an ExpressionEngineException.
	 */
	public static Integer handleDateDiffWithMinutes(String time1, String date1, String time2, String date2, String dateFormat) throws ExpressionEngineException {
		Date firstDate;
		Date secondDate;
		int minutes = 0;

		try {
			firstDate = DateUtils.getDate(date1, dateFormat);
			secondDate = DateUtils.getDate(date2, dateFormat);
			firstDate = DateUtils.setHrMin(firstDate, time1);
			secondDate = DateUtils.setHrMin(secondDate, time2);

			minutes = DateUtils.fieldDifference(firstDate, secondDate, Calendar.MINUTE);
		} catch (Exception excpt) {
			throw new ExpressionEngineException("Exception Occurred in handleDatesWithMinutes method", excpt);
		}

		return new Integer(minutes);
	}

	/*
     * Flattens a collection of collections into a single list; returns the
     * collection unchanged if its first element is not a collection
     */
	public static Collection<String> mergeLookupLists(Collection lookupList) {
		// Only the first element is inspected. An empty collection throws
		// ArrayIndexOutOfBoundsException here. If the first element is a collection, every other
		// element must be one too, or the cast below throws ClassCastException.
		Object element1 = lookupList.toArray()[0];
		if (element1 instanceof Collection) {
			Iterator it = lookupList.iterator();
			Collection<String> newLookupList = new ArrayList<String>();
			while (it.hasNext()) {
				Collection tempList = (Collection) it.next();
				newLookupList.addAll(tempList);
			}
			lookupList = newLookupList;
		}
		return lookupList;
	}

	/**
	 * Every caller in this class passes INFO severity.
	 */
	private static MethodException createMethodException(String string, ExpressionEngineException.Severity severity) {
		MethodException excpt = new MethodException(string);
		excpt.setSeverity(severity);
		return excpt;
	}
}
