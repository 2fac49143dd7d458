/*
 * Answers whether any grid row passes three tests: its route answers share a value with the given
 * route values, its related date is valid and not flagged by isUTD, and its name answer appears in
 * the merged lookup tables. internalExecute walks the rows by index and uses containsRoute for the
 * route test. It returns true at the first row that passes all three tests and false otherwise.
 */
package com.eldano.jhaven.method;

import java.util.Collection;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(
	name = "IsAntibioticInTableByCriteria",
	core = false,
	result = Metainfo.Type.BOOLEAN,
	methodType = Metainfo.MethodType.ALL,
	description = "Checks whether antibiotic name is in a given table, and check corresponding criteria. Returns true or false",
	arguments = {
		@Argument( type = Metainfo.Type.STRING, mask = "", description = "A question code." ),
		@Argument( type = Metainfo.Type.STRING, mask = "", description = "The criteria question code" ),
		@Argument( type = Metainfo.Type.LIST, mask = "", description = "The value(s) that are to be compared with criteria question code." ),
		@Argument( type = Metainfo.Type.LOOKUP, mask = "", description = "The lookup table to be used." ),
		@Argument( type = Metainfo.Type.STRING, mask = "", description = "A related date question code." )
	},
	usage="IsAntibioticInTableByCriteria(NAMEABX,[LOOKUP_TABLE],ROUTEABX,(1,2))")
public class IsAntibioticInTableByCriteria extends GridMethod {


	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
	
		List<List> answersToCheck = (List<List>) getArguments().get(0);
		Collection lookupCodes = (Collection) getArguments().get(3);
		// mergeLookupLists folds the lookup argument into one collection of names, so each row's
		// name answer needs only one contains call.
		Collection<String> lookupNames = ValidationUtils.mergeLookupLists(lookupCodes);
		List<List> abxRoutesList = (List)getArguments().get(1);
		List routeValues = (List)getArguments().get(2);
		List dtabxList = (List)getArguments().get(4);
		
		try {	
			// The route, date and name lists are matched by row index, so each must have at least
			// as many rows as abxRoutesList. A shorter list throws inside the try, and the method
			// then answers false.
			for (int i=0; i<abxRoutesList.size();i++) {
				if (containsRoute(abxRoutesList.get(i),routeValues)) {
					String dtabxStr = null;
					// A date row may be a list of answers, of which only the first is read, or a
					// single value that is turned into a string.
					if(dtabxList.get(i) instanceof List) {
						dtabxStr = ((List) dtabxList.get(i)).get(0).toString();
					} else {	
						dtabxStr = dtabxList.get(i).toString();
					}
					// The row goes on only when the date is valid and not flagged by isUTD. The
					// name is checked only after the route and date tests pass.
					if (!(isUTD(dtabxStr) || !DateUtils.isValidDate(dtabxStr))) {	
						
					 	List nameAnsList = answersToCheck.get(i);
					 	String nameAns = (String)nameAnsList.get(0);
					 	if (lookupNames.contains(nameAns))
					 		return true;
				 	}	
				 }					
			 } 	
		} catch(Exception e2) {
			e2.printStackTrace(); 
		}
		return false;
	}
	
	// Returns true as soon as one of the row's routes appears in routes, so an empty row list
	// gives false.
	private boolean containsRoute(List<String> abxRouteList, List<String> routes) {
		
		for(String aRoute : abxRouteList) {	
			if(routes.contains(aRoute)){ return true;}	
		}
		return false;	
	}
	
  /**
    * Sets which grid answer positions this evaluation will return.
    * @param pos The input grid positions.
    */
	protected void setGridDataPositions(int[] pos) {
		// The pos argument is not read, and grid answer positions 0 and 1 are always set.
		gridDataPos = new int[]{0,1};
	}

}
