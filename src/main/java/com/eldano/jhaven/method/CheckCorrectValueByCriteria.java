/*
 * Returns false as soon as a grid row that meets the criteria has a checked answer different from
 * the expected value, and true otherwise. internalExecute walks the criteria rows by index and
 * asks containsRoute whether each row qualifies. Only then does it read the answer row at that
 * same index, so the two grids must line up row for row.
 */
package com.eldano.jhaven.method;

import java.util.Iterator;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.method.Method;

@Metainfo(name="CheckCorrectValueByCriteria",
methodType = Metainfo.MethodType.ALL,
core = false,
result = Metainfo.Type.BOOLEAN,
description = "Checks if the field is equal to the value passed only if criteria are met. Used with a mode of Grid.",
arguments = {
	 @Argument(
		description = "The variable whose value to check",
		 type = Metainfo.Type.STRING,
		 mask = "")
	 ,
	 @Argument(
		description = "The answer of the variable to match.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	 ,
	 @Argument(
		description = "A criteria question code.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	 ,
	 @Argument(
				description = "A criteria answer values.",
				 type = Metainfo.Type.LIST,
				 mask = "")
	}
,
usage = "CheckCorrectValueByCriteria(DTABX,UTD,ROUTEABX, [1,2])" +
		"Ignores a DTABX checks for corresponding ROUTEABX that are not 1 or 2. " +
		"Returns true if all of remainging DTABX are UTD")
public class CheckCorrectValueByCriteria extends Method {

	@Override
	protected Boolean internalExecute(Context context) {
		List<List> answersToCheck = (List<List>)getArguments().get(0);
		String critAnswer = parseSingleValueArgument(1);
		List<List> abxRoutesList = (List<List>)getArguments().get(2);
		List<String> routes  = (List<String>)getArguments().get(3);
		for (int i = 0; i < abxRoutesList.size(); i++) {
			
			if (containsRoute(abxRoutesList.get(i),routes)) {
				// Answer rows are read by the criteria row's index, so a non-empty answer grid
				// shorter than the criteria grid throws IndexOutOfBoundsException here.
				List<String> anAnswer = answersToCheck.isEmpty() ? null : answersToCheck.get(i);
				if ((answersToCheck != null) && (answersToCheck.size() == 0) && (critAnswer.trim().length() != 0)){
					return Boolean.FALSE;
				}
				else 
				
				if ((anAnswer != null) && (anAnswer.isEmpty() == false) && !anAnswer.get(0).trim().equals(critAnswer)) {
					return Boolean.FALSE;
				}
			}
		}		
		return Boolean.TRUE;
	}
	
	// True when any value in the row appears in the accepted list, as tested by List.contains; an
	// empty row never qualifies.
	private boolean containsRoute(List<String> abxRouteList, List<String> routes) {
		for (String aRoute : abxRouteList) {
			if (routes.contains(aRoute)) return true;
		}
		return false;
	}

	@Override
	public void handleParams() {
	}

}
