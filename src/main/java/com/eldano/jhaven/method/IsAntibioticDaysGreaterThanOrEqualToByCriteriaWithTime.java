/*
 * Decides whether any antibiotic date reaches a day threshold measured from the surgery end date,
 * counting only grid rows whose route is accepted and whose time is usable. The date, route and
 * time arguments are parallel lists matched by row index. filterByRouteAndTime keeps a row's date
 * when any of its routes is in the accepted list and its time is not UTD and is a valid time. The
 * kept dates then go through getValidDays with a 3-day limit and, when inTables finds the
 * principal procedure code in the listed tables, again with a 2-day limit. The method returns true
 * on the first remaining date whose handleSingleValidation difference is at least the received
 * days.
 */
package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(name = "IsAntibioticDaysGreaterThanOrEqualToByCriteriaWithTime", core = false, methodType = Metainfo.MethodType.ALL, result = Metainfo.Type.BOOLEAN, description = "creates blood culture collection days,use mode as grid.", arguments = {
        @Argument(type = Type.DATE, mask = "", description = "Enter a question code contained in a grid."),
        @Argument(type = Type.STRING, mask = "", description = "Enter the variable for the principal procedure code."),
        @Argument(type = Type.DATE, mask = "", description = "Enter other date question code."),
        @Argument(type = Type.NUMBER, mask = "", description = "Enter number of days difference"),
        @Argument(type = Type.STRING, mask = "", description = "A format of the dates."),
        @Argument(type = Type.STRING, mask = "", description = "A Criteria Question Code"),
        @Argument(type = Type.LIST, mask = "", description = "A list of criteria answer values for the question."),
   @Argument(type = Type.STRING, mask = "", description = "Enter a time question code contained in a grid.") }, usage = "IsAntibioticDaysGreaterThanOrEqualToByCriteriaWithTime(DTABX,SURGENDDT,MM-dd-yyyy)")
public class IsAntibioticDaysGreaterThanOrEqualToByCriteriaWithTime extends GridMethod {

    // Procedure table names searched by inTables; a match turns on the 2-day filter.
    private List<String> tableNameList = Arrays.asList(new String[]{"5.03", "5.04", "5.05", "5.06", "5.07", "5.08" });

    @Override
    public Boolean internalExecute(Context ctx) throws MethodException {
        try {
        List dtabxList = (List) getArguments().get(0);
        List prinpxCodeList = (List) getArguments().get(1);
        // The procedure argument is nested, so the code is the first value of its first row.
        List tempPrinpx = (List) prinpxCodeList.get(0);
        String prinpxCode = (String) tempPrinpx.get(0);
        // The time rows come from the last argument, index 7, and must line up with the date rows
        // by index.
        List timeList = (List) getArguments().get(7);
        String surgEndDtStr = parseSingleValueArgument(2);
        String daysString = parseSingleValueArgument(3);
        String format = (String) getArguments().get(4);
        // Each route row is a list, because one grid row may hold several routes.
        List<List> abxRoutesList = (List) getArguments().get(5);
        List<String> routes = (List) getArguments().get(6);
        
        // Route and time filtering run first, so rows with a rejected route or an unusable time
        // never reach the date checks.
        List cleanDtList = this.filterByRouteAndTime(abxRoutesList, dtabxList, timeList, routes);
        
        // first identify valid date values for the required days of the topic
    	cleanDtList = getValidDays(cleanDtList, surgEndDtStr, "3", format);
        // Only the message of an ExpressionEngineException from this lookup is carried into the
        // MethodException thrown below.
        if (inTables(ctx, prinpxCode)) {
        	cleanDtList = getValidDays(cleanDtList, surgEndDtStr, "2", format);
    }

        // A non-numeric days value throws NumberFormatException here once any date remains.
        for (int i = 0; i < cleanDtList.size(); i++) {
            String dtStr = (String) cleanDtList.get(i);
            if (this.handleSingleValidation(dtStr, surgEndDtStr, format)
                    .intValue() >= Integer.parseInt(daysString)) {
                return true;
        }
        }
        }catch(ExpressionEngineException eee) { throw new MethodException(eee.getMessage());}
        // Reached when no date meets the threshold, including when filtering left no dates.
        return false;
    }
    

    private List filterByRouteAndTime(List<List> abxRoutesList, List dtabxList, List<List> timeList, List<String> routes) {
        List retList = new ArrayList();
        // The loop runs over the date rows and reads the route and time lists at the same index. A
        // shorter route or time list throws IndexOutOfBoundsException.
        for (int i = 0; i < dtabxList.size(); i++) {
            // process the route info into strings and only verify date when the route is correct
            if (IsAntibioticDaysGreaterThanOrEqualToByCriteriaWithTime.containsRoute(abxRoutesList.get(i), routes)){
            	
             String timeStr = null;
                // A nested time row contributes only its first value. The date row below is
                // unwrapped the same way.
                if (timeList.get(i) instanceof List) {
                    timeStr = ((List) timeList.get(i)).get(0).toString();
                } else {
                    timeStr = timeList.get(i).toString();
                }
                
                // The date itself is not validated here; getValidDays checks it later.
                if (!isUTD(timeStr) && DateUtils.isValidTime(timeStr)) {

                    String dtabxStr = null;
                    if (dtabxList.get(i) instanceof List) {
                        dtabxStr = ((List) dtabxList.get(i)).get(0).toString();
                    } else {
                        dtabxStr = dtabxList.get(i).toString();
                    }
                    retList.add(dtabxStr);
                }
            }
        }
        return  retList;
        
    }
 
    
    private List filterByTime(List<List> timeList, List dtabxList) {
        List retList = new ArrayList();
        for (int i = 0; i < dtabxList.size(); i++) {
            // process the time info into strings and only verify date when time is valid
            String timeStr = null;
            if (timeList.get(i) instanceof List) {
                timeStr = ((List) timeList.get(i)).get(0).toString();
            } else {
                timeStr = timeList.get(i).toString();
            }
            
        
            if (!isUTD(timeStr) && DateUtils.isValidTime(timeStr)) {
       
                String dtabxStr = null;
                if (dtabxList.get(i) instanceof List) {
                    dtabxStr = ((List) dtabxList.get(i)).get(0).toString();
                } else {
                    dtabxStr = dtabxList.get(i).toString();
                }
                retList.add(dtabxStr);
            }
        }
        return  retList;
        
    }


	private Boolean inTables(Context ctx, String prinpxCode) throws ExpressionEngineException {

		    // Trims the current topic's name and version before passing them to
		    // MethodUtil.containsCode.
		    return MethodUtil.containsCode(ctx, ((String) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_NAME")).trim(), ((String) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_VERSION")).trim(), MethodUtil.TableTypes.procedures, tableNameList, prinpxCode);
		}

    @SuppressWarnings("unchecked")
    private List getValidDays(List dtabxList, String surgEndDtStr, String days, String format) {

        // Builds a new list and leaves the input unchanged.
        List cleanDtList = new ArrayList();

        for (int i = 0; i < dtabxList.size(); i++) {

            String dtabxStr = null;
            if (dtabxList.get(i) instanceof List) {
                dtabxStr = ((List) dtabxList.get(i)).get(0).toString();
            } else {
                dtabxStr = dtabxList.get(i).toString();
            }
            try {
                // UTD is accepted in any letter case, both as an antibiotic date and as the
                // surgery end date. Any other invalid or blank value raises an exception that the
                // catch only prints, so the entry is skipped.
                if ((dtabxStr == null)
                        || (dtabxStr.trim().length() == 0)
                        || (surgEndDtStr == null)
                        || (surgEndDtStr.trim().length() == 0)
                        || (!DateUtils.isValidDate(dtabxStr, format)
                        && !dtabxStr.equalsIgnoreCase("UTD"))
                        || (!DateUtils.isValidDate(surgEndDtStr, format)
                        && !surgEndDtStr.equalsIgnoreCase("UTD")))
                    throw this.createMethodException(
                            "One of the date or time received are not valid "
                                    + dtabxStr + " , " + surgEndDtStr,
                            ExpressionEngineException.Severity.INFO);

                // Example: a surgery end date of "utd" sends every entry here, so the result is
                // empty and internalExecute returns false.
                if (dtabxStr.equalsIgnoreCase("UTD") || surgEndDtStr.equalsIgnoreCase("UTD")) {
                    continue;
                }
                // With days "3", differences of 0 to 3 are kept and 4 is dropped.
                if (this.handleSingleValidation(dtabxStr, surgEndDtStr, format)
                        .intValue() <= Integer.parseInt(days)) {
                    cleanDtList.add(dtabxStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (cleanDtList);
    }

    /**
     * Returns whether any route of the row is one of the accepted routes.
     */
    private static boolean containsRoute(List<String> abxRouteList, List<String> routes) {
        // An empty route row gives false. Matching uses List.contains, so it is exact and
        // case-sensitive.
        for (String aRoute : abxRouteList) {
            if (routes.contains(aRoute)) {
                return true;
            }
        }
        return false;
    }
    
    

    private Integer handleSingleValidation(String aDate, String bDate,
                                           String format) {

        // If parsing or the difference throws, the exception is printed and 0 is returned, so a
        // failed date passes both limits.
        int diff = 0;
        try {
            diff = DateUtils.fieldDifference(DateUtils.getDate(aDate,
                    format), DateUtils.getDate(bDate, format),
                    Calendar.DAY_OF_YEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Integer(diff);

    }

    protected void setGridDataPositions(int[] pos) {
        // Ignores pos and always sets gridDataPos to one element, which Java fills with 0.
        this.gridDataPos = new int[1];

    }

}
