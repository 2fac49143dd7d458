/*
 * Accepts a single answer when it is empty, or when it is at most 40 characters after trimming and
 * matches a pattern of letters, digits, underscore, hyphen and space.
 */
package com.eldano.jhaven.method;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.method.Method;

@Metainfo(
        name="IsValidOTPTIDENT",
        core = false,
        result = Type.BOOLEAN,
        methodType = MethodType.ALL,
        description = "Validates if the data is valid OTPTIDENT",
        arguments = {
                @Argument(
                        type=Type.STRING,
                        mask="",
                        description="Enter the data which represents SSN."
                )
        },
                usage = "usage: IsValidOTPTIDENT(SOCSECNO)" +
                        "example: OTPTIDENT = A12345_5#" +
                        "Returns false because OTPTIDENT is not a valid format."
)
public class IsValidOTPTIDENT extends Method
{
    @Override
    protected Boolean internalExecute(Context ctx)
    {
        // The pattern allows any number of ASCII letters, digits, underscores, hyphens and spaces.
        String pattern = "[0-9A-Za-z\\_\\-\\ ]*$";
        String value = parseSingleValueArgument(0);

        // No answer counts as valid.
        if(!isDataEntered(value)) return true;

        // Length is measured after trimming, so surrounding spaces do not count. For example, 41
        // allowed characters give false.
        if(value.trim().length() > 40) return false;

        return validateRegExPattern(value, pattern);
    }
}
