package com.eldano.jhaven.method;

import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.annotation.Metainfo.MethodType;
import org.ifmc.qms.expression.engine.annotation.Metainfo.Type;
import org.ifmc.qms.expression.engine.method.Method;

/**
 * GetGridRows This method returns the number of rows in a grid.
 */
@Metainfo(name = "GetGridRows",
        core = false,
        result = Type.NUMBER,
        methodType = MethodType.ALL,
        description = "Determines the number of rows in a grid.",
        arguments = @Argument(type = Type.STRING,
                mask = "",
                description = "Enter a question code contained in a grid."),
        usage = "GetGridRows(CHILD_QUESTION_CODE)")
public class GetGridRows extends Method {

    /**
   * Execute method
   * 1. Checks is there are arguments
   * 2. Fetches List, if List is null size is 0, 
   *    else size of retrieved List.
   */
    @Override
    public Integer internalExecute(Context ctx) {
        List args = this.getArguments();
        // With no arguments the row count is 0 rather than an error.
        if (args == null || args.isEmpty()) {
            return 0;
        }
        // Argument 0 holds the grid's answers, one entry per row, so its size is the row count. A
        // null list counts as zero rows.
        List answers = (List) this.arguments.get(0);
        if(answers == null){
            return 0;
        }
        return answers.size();
    }

    /**
     * Does no parameter handling for this method.
     */
    public void handleParams() {
    }

}
