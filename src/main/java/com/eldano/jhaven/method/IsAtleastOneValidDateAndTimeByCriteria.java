/*
 * Scans grid rows by index, pairing each row's date, time and route answers taken from arguments
 * 0, 1 and 3. It stops at the first row whose route passes the filter and whose date and time are
 * usable. The date format comes from argument 2. A null route list in argument 4 lets every row
 * through the filter.
 */
package com.eldano.jhaven.method;

import java.util.Iterator;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

/**
 * Returns true if, at least, one row has a valid antibiotic date and time
 * with a matching antibiotic route by passed in criteria. 
 *
 */
@Metainfo(
		name = "IsAtleastOneValidDateAndTimeByCriteria",
		core = false,
		result = Metainfo.Type.BOOLEAN,
		methodType = Metainfo.MethodType.ALL,
		description = "Returns true if, at least, one row has a valid antibiotic date and time with  "
		+ "a matching antibiotic route by passed in criteria.",
		arguments = { @Argument (
				type = Metainfo.Type.DATE,
				mask = "",
				description = "Enter a date question code."), 
				@Argument (
						type = Metainfo.Type.STRING,
						mask = "",
						description = "Enter a time question code."), 
				@Argument(
								type = Metainfo.Type.STRING,
								mask = "",
								description = "A format of the dates."),
				@Argument (
				    type = Metainfo.Type.STRING,
				    mask = "",
				    description = "A Criteria Question Code"),
			    @Argument(
			    		type = Metainfo.Type.LIST,
			    		mask = "",
			    		description = "A list of criteria answer values for the question.")
		},
		usage = "IsAtleastOneValidDateAndTimeByCriteria(DTABX, TMABX, MM-dd-yyyy, ABXROUTE, [1,2])")
public class IsAtleastOneValidDateAndTimeByCriteria  extends GridMethod {

	@Override
	public Boolean internalExecute(Context ctx) throws MethodException,
			ExpressionEngineException {
		
		List dateGridAnswers = (List) getArguments().get(0);
		List timeGridAnswers = (List) getArguments().get(1);
		String format = (String) getArguments().get(2);
		List<List> abxRoutesList = (List) getArguments().get(3);
		List<String> routes = (List) getArguments().get(4);
		
		// The date list sets the row count; the time and route lists need at least as many
		// entries, or the get calls below fail and the exception leaves the method.
		for (int i =0; i <dateGridAnswers.size(); i++)
		{
			if (routes == null || (routes != null && containsRoute(abxRoutesList.get(i), routes)))
			{
				String gridDateString = (String) ((List) dateGridAnswers.get(i)).get(0);
				String gridTimeString = (String) ((List) timeGridAnswers.get(i)).get(0);
				// Only the first answer of each row is examined, and a 99:99 time is refused here
				// even if isValidTime would accept it.
				if (DateUtils.isValidDate(gridDateString, format) && DateUtils.isValidTime(gridTimeString) && !gridTimeString.trim().equals("99:99")) {
	                return true;
				}
			}
		}
		return false;
	}

	// True when any route answered in the row appears in the allowed list; a row with no route
	// answers never matches.
	private static boolean containsRoute(List<String> abxRouteList, List<String> routes) {
		for (Iterator iterator = abxRouteList.iterator(); iterator.hasNext();) {
			String aRoute = (String) iterator.next();
			if (routes.contains(aRoute))
			{
				return true;
			}
		}
		
		return false;
	}

	// Disregards pos and sets gridDataPos to {0, 1}, the first entry keeping its default zero.
	@Override
	protected void setGridDataPositions(int[] pos) {
		int[] dataPos = new int[2];
		dataPos[1] = 1;
		gridDataPos = dataPos;		
	}
	
}
