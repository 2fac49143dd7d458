/*
 * Returns true unless some row with a valid, non-UTD date has none of its route answers among the
 * allowed values. The date and route grids are paired by row index. containsRoute checks whether
 * any route answer of a row appears in the allowed list.
 */
package com.eldano.jhaven.method;

import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(
        name = "IsValidDateAndRouteEqualTo",
        core = false,
        result = org.ifmc.qms.expression.engine.annotation.Metainfo.Type.BOOLEAN,
        methodType = MethodType.ALL,
        description = "Checks that a criteria variable is equal to given" +
                " parameter for all valid dates. ",
        arguments = {
                @Argument( type = Type.STRING,
                        mask = "",
                        description = "The variable whose dates to check"),
                @Argument( type = Type.STRING,
                        mask = "",
                        description = "A criteria question code."),
                @Argument( type = Type.LIST,
                        mask = "",
                        description = "A criteria answer values.")
        },
        usage = "IsValidDateAndRouteEqualTo(DTABX,ROUTEABX,[1,2])" +
                "Would check that all corresponding ROUTEABX for valid DTABX are either 1 or 2."
)
public class IsValidDateAndRouteEqualTo extends Method
{
    @Override
    protected Boolean internalExecute(Context context)
    {
        // The arguments are used in the raw form in which they reach this method, since
        // handleParams is overridden to do nothing.
        List<List> datesToCheck = (List)getArguments().get(0);
        List<List> abxRoutesList = (List)getArguments().get(1);
        List<String> routes = (List)getArguments().get(2);

        for(int i=0; i < datesToCheck.size(); i++)
        {
            List dateList = datesToCheck.get(i);
            String dateStr = (String)dateList.get(0);

            // Validity is checked without a format, and a date of "UTD" in any letter case after
            // trimming is skipped.
            if(DateUtils.isValidDate(dateStr) && !dateStr.trim().equalsIgnoreCase("UTD"))
            {
                // The route grid must have a row at every index where a valid date occurs.
                List<String> abxRouteList = abxRoutesList.get(i);
                if(!containsRoute(abxRouteList, routes))
                    return Boolean.FALSE;
            }
        }
        // An empty date grid, or one with no valid dates, returns true.
        return Boolean.TRUE;
    }

    private boolean containsRoute(List<String> abxRouteList, List<String> routes)
    {
        // One matching answer is enough for a row to pass, while an empty route row fails. For
        // example, with allowed routes [1,2], a row [1,3] passes and a row [3] makes the method
        // return false.
        for( String aRoute : abxRouteList )
        {
            if(routes.contains(aRoute))
                return true;
        }

        return false;
    }

    // Overriding with an empty body keeps the base class's parameter handling from running for
    // this method.
    @Override
    public void handleParams()
    {
        // arguments are used as passed
    }
}
