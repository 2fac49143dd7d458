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

/**
 * Boolean method to find whether any antibiotic date given by one of the received routes and lying within the allowed
 * number of days of the surgery end date is at least the received number of days away from it.
 * 
 * @arg 1 - A Date type question code returned as a List.
 * @arg 2 - A String type containing the principal procedure code, looked up in the procedure tables.
 * @arg 3 - A Date type variable for the other date.
 * @arg 4 - A Number type containing days.
 * @arg 5 - The format of the dates.
 * @arg 6 - A criteria question code holding the routes of each row.
 * @arg 7 - A list of criteria answer values for the question.
 * @example IsAntibioticDaysGreaterThanOrEqualTo(DTABX,SURGENDDT,MM-dd-yyyy)
 */
@Metainfo(name = "IsAntibioticDaysGreaterThanOrEqualToByCriteria", core = false, methodType = Metainfo.MethodType.ALL, result = Metainfo.Type.BOOLEAN, description = "creates blood culture collection days,use mode as grid.", arguments = {
        @Argument(type = Type.DATE, mask = "", description = "Enter a question code contained in a grid."),
        @Argument(type = Type.STRING, mask = "", description = "Enter the variable for the principal procedure code."),
        @Argument(type = Type.DATE, mask = "", description = "Enter other date question code."),
        @Argument(type = Type.NUMBER, mask = "", description = "Enter number of days difference"),
        @Argument(type = Type.STRING, mask = "", description = "A format of the dates."),
        @Argument(type = Type.STRING, mask = "", description = "A Criteria Question Code"),
        @Argument(type = Type.LIST, mask = "", description = "A list of criteria answer values for the question.") }, usage = "IsAntibioticDaysGreaterThanOrEqualTo(DTABX,SURGENDDT,MM-dd-yyyy)")
public class IsAntibioticDaysGreaterThanOrEqualToByCriteria extends GridMethod {

    private List<String> tableNameList = Arrays.asList("5.03", "5.04", "5.05", "5.06", "5.07", "5.08");

    @Override
    public Boolean internalExecute(Context ctx) throws MethodException {
        // A failing procedure table lookup is rethrown as a MethodException carrying the same
        // message.
        try {
            List dtabxList = (List) getArguments().get(0);
            List prinpxCodeList = (List) getArguments().get(1);
            List tempPrinpx = (List) prinpxCodeList.get(0);
            // Only the first value of the first row of the procedure code argument is used.
            String prinpxCode = (String) tempPrinpx.get(0);
            String surgEndDtStr = parseSingleValueArgument(2);
            String daysString = parseSingleValueArgument(3);
            String format = (String) getArguments().get(4);
            // One list of routes per grid row, matched to the date rows by index.
            List<List> abxRoutesList = (List<List>) getArguments().get(5);
            // Accepted route values. A row is kept when any of its routes appears here.
            List<String> routes = (List<String>) getArguments().get(6);

            // make a route specific list of dates.
            List cleanDtList = this.filterByRoute(abxRoutesList, dtabxList, routes);
	        // first identify valid date values for the required days of the topic
	        cleanDtList = getValidDays(cleanDtList, surgEndDtStr, "3", format);
	        // Route filtering runs before both day windows, so dates of other routes are never
	        // measured. The 2-day window applies only to codes in the procedure tables and only
	        // narrows the 3-day result.
	        if (inTables(ctx, prinpxCode)) {
		        cleanDtList = getValidDays(cleanDtList, surgEndDtStr, "2", format);
	    }
	
	        // Returns true on the first kept date at least the received days away. For example,
	        // with days 2 a date 3 days away inside the 3-day window is enough. No kept dates
	        // gives false.
	        for (int i = 0; i < cleanDtList.size(); i++) {
		        String dtStr = (String) cleanDtList.get(i);
		        if (this.handleSingleValidation(dtStr, surgEndDtStr, format)
		                .intValue() >= Integer.parseInt(daysString)) {
		            return true;
	        }
	    }
        }catch (ExpressionEngineException eee) {
            throw new MethodException(eee.getMessage());
        }

        return false;
    }
    

    // Walks the date rows, so the route list needs at least as many rows. A row with an empty
    // route list is dropped. The result holds plain strings.
    private List filterByRoute(List<List> abxRoutesList, List dtabxList, List<String> routes) {
        List retList = new ArrayList();
        for (int i = 0; i < dtabxList.size(); i++) {
            // process the route info into strings and only verify date when the route is correct
            if (IsAntibioticDaysGreaterThanOrEqualToByCriteria.containsRoute(abxRoutesList.get(i), routes)) {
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
        return MethodUtil.containsCode(ctx, ((String) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_NAME")).trim(), ((String) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_VERSION")).trim(), MethodUtil.TableTypes.procedures, tableNameList, prinpxCode);
    }

    // "UTD" is accepted in any case for either date. A "UTD" surgery end date therefore drops
    // every entry, and the method returns false. Other invalid entries, or a non-numeric days
    // value, throw inside the try and are only printed, so the entry is dropped.
    @SuppressWarnings("unchecked")
    private List getValidDays(List dtabxList, String surgEndDtStr, String days, String format) {

        List cleanDtList = new ArrayList();

        for (int i = 0; i < dtabxList.size(); i++) {

            String dtabxStr = null;
            if (dtabxList.get(i) instanceof List) {
                dtabxStr = ((List) dtabxList.get(i)).get(0).toString();
            } else {
                dtabxStr = dtabxList.get(i).toString();
            }
            try {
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

                // Measured only when both dates are real. Negative differences also pass the
                // window check below.
                if (dtabxStr.equalsIgnoreCase("UTD") || surgEndDtStr.equalsIgnoreCase("UTD")) {
                    continue;
                }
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
        // Stops at the first matching route. A route absent from the accepted list never matches.
        for (String aRoute : abxRouteList) {
            if (routes.contains(aRoute)) {
                return true;
            }
        }
        return false;
    }
    
    

    // Day difference from DateUtils.fieldDifference. If either date fails to parse, the error is
    // printed and 0 is returned.
    private Integer handleSingleValidation(String aDate, String bDate,
                                           String format) {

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

    // The received positions are ignored, and the grid data positions are always a single 0 entry.
    protected void setGridDataPositions(int[] pos) {
        this.gridDataPos = new int[1];

    }

}
