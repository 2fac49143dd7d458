package com.eldano.jhaven.method;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.method.Method;

/**
 * IsBlankDate - Checks whether a date holds nothing but the separators of its format, spaces or
 * underscores, as an unfilled date mask does.
 */
@Metainfo(name = "IsBlankDate",
        core = false,
        result = Metainfo.Type.BOOLEAN,
        methodType = Metainfo.MethodType.ALL,
        description = "Checks whether the date is blank. Returns true if the date holds nothing but "
                + "the separators of its format, spaces or underscores. Returns false otherwise.",
        arguments = {
                @Argument(type = Metainfo.Type.STRING, mask = "MM-dd-yyyy", description = "Enter the date."),
                @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the format of the date (MM-dd-yyyy).")
        },
        usage = "Example: IsBlankDate(DSCHGDT, MM-dd-yyyy)DSCHGDT = __-__-____result = true")
public class IsBlankDate extends Method {

    @Override
    public Boolean internalExecute(Context ctx) {
        String dateStr = parseSingleValueArgument(0);
        String format = parseSingleValueArgument(1);
        if (dateStr == null) {
            return true;
        }
        // The separators are what the format holds besides its pattern letters.
        String blanks = " _" + (format == null ? "" : format.replaceAll("[A-Za-z]", ""));
        for (char c : dateStr.toCharArray()) {
            if (blanks.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }
}
