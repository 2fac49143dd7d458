/*
 * Decides whether any antibiotic date reaches a day threshold measured from the surgery end date.
 * internalExecute reads the arguments and filters the dates through getValidDays with a 3-day
 * limit. When inTables finds the principal procedure code in the listed procedure tables, it
 * filters again with a 2-day limit. It then returns true on the first remaining date whose
 * difference from handleSingleValidation is at least the received days, so the limits and the
 * threshold all compare the same day difference.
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

/**
 * Boolean method to find whether any antibiotic date lying within the allowed number of days of the surgery end date
 * is at least the received number of days away from it.
 * 
 * @arg 1 - A Date type question code returned as a List.
 * @arg 2 - A String type containing the principal procedure code, looked up in the procedure tables.
 * @arg 3 - A Date type variable for the other date.
 * @arg 4 - A Number type containing days.
 * @arg 5 - The format of the dates.
 * @example IsAntibioticDaysGreaterThanOrEqualTo(DTABX,SURGENDDT,MM-dd-yyyy)
 */
@Metainfo(name = "IsAntibioticDaysGreaterThanOrEqualTo", core = false, methodType = Metainfo.MethodType.ALL, result = Metainfo.Type.BOOLEAN, description = "creates blood culture collection days,use mode as grid.", arguments = {
        @Argument(type = Type.DATE, mask = "", description = "Enter a question code contained in a grid."),
        @Argument(type = Type.STRING, mask = "", description = "Enter the variable for the principal procedure code."),
        @Argument(type = Type.DATE, mask = "", description = "Enter other date question code."),
        @Argument(type = Type.NUMBER, mask = "", description = "Enter number of days difference"),
        @Argument(type = Type.STRING, mask = "", description = "A format of the dates.") }, usage = "IsAntibioticDaysGreaterThanOrEqualTo(DTABX,SURGENDDT,MM-dd-yyyy)")
public class IsAntibioticDaysGreaterThanOrEqualTo extends GridMethod {

    // Procedure table names searched by inTables; a match turns on the second, narrower filter.
    private List<String> tableNameList = Arrays.asList(new String[]{"5.03", "5.04", "5.05", "5.06", "5.07", "5.08" });

    @Override
    public Boolean internalExecute(Context ctx) throws MethodException {

        List dtabxList = (List) getArguments().get(0);
        List prinpxCodeList = (List) getArguments().get(1);
        // The procedure argument arrives nested, so the code is the first value of its first row.
        List tempPrinpx = (List) prinpxCodeList.get(0);
        String prinpxCode = (String) tempPrinpx.get(0);
        String surgEndDtStr = parseSingleValueArgument(2);
        String daysString = parseSingleValueArgument(3);
        // The format is cast directly to a String, unlike the two dates, which are read through
        // parseSingleValueArgument.
        String format = (String) getArguments().get(4);

        // first identify valid date values for the required days of the topic
	    List cleanDtList = null;
	    // This pass returns only Strings, so the second pass never takes the nested-List branch of
	    // getValidDays.
	    cleanDtList = getValidDays(dtabxList, surgEndDtStr, "3", format);
	    try {
	        // Example: a date 3 days away survives the first pass but is dropped here when the
	        // code is listed, because 3 is not at most 2.
	        if (inTables(ctx, prinpxCode)) {
	            cleanDtList = getValidDays(cleanDtList, surgEndDtStr, "2", format);
	        }
	    } catch (ExpressionEngineException eee) {
	        // Only the message is carried into the MethodException.
	        throw new MethodException(eee.getMessage());
	    }	
	
	    // An empty list, for example when every date was dropped, gives false. A non-numeric days
	    // value throws NumberFormatException here once the list has any entry.
	    for (int i = 0; i < cleanDtList.size(); i++) {
	        String dtStr = (String) cleanDtList.get(i);
	        if (this.handleSingleValidation(dtStr, surgEndDtStr, format)
	                .intValue() >= Integer.parseInt(daysString)) {
	            return true;
	    }
	    }
	
	    return false;
    }

    private Boolean inTables(Context ctx, String prinpxCode) throws ExpressionEngineException {

        // Trims the current topic's name and version before passing them to
        // MethodUtil.containsCode.
        return MethodUtil.containsCode(ctx, ((String) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_NAME")).trim(), ((String) ctx.lookup(Context.Type.CURRENT_TOPIC, "TOPIC_VERSION")).trim(), MethodUtil.TableTypes.procedures, tableNameList, prinpxCode);
    }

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
                // A blank or unparsable date, or an invalid surgery end date, raises an exception
                // that the catch below only prints. The entry is skipped and the call does not
                // fail. Only the exact string UTD passes here without being a valid date.
                if ((dtabxStr == null)
                        || (dtabxStr.trim().length() == 0)
                        || (surgEndDtStr == null)
                        || (surgEndDtStr.trim().length() == 0)
                        || (!DateUtils.isValidDate(dtabxStr, format)
                        && !dtabxStr.equals("UTD"))
                        || !DateUtils.isValidDate(surgEndDtStr,
                        format))
                    throw this.createMethodException(
                            "One of the date or time received are not valid "
                                    + dtabxStr + " , " + surgEndDtStr,
                            ExpressionEngineException.Severity.INFO);

                // UTD entries pass the check above but are never compared.
                if (dtabxStr.equals("UTD")) {
                    continue;
                }
                // Keeps differences of at most the limit, so with days "3" a difference of 3 is
                // kept and 4 is dropped.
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

    private Integer handleSingleValidation(String aDate, String bDate,
                                           String format) {

        // If DateUtils throws, the exception is printed and 0 is returned, so a failed difference
        // passes both limits.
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
        // Ignores pos and sets gridDataPos to one element, which Java fills with 0.
        this.gridDataPos = new int[1];

    }

}
