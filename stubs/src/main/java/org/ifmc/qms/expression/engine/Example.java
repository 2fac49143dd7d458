// Example for the stand-in engine: plays the engine's part for one sample record.
package org.ifmc.qms.expression.engine;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.expression.Mode;
import org.ifmc.qms.expression.engine.adapter.Configuration;
import org.ifmc.qms.expression.engine.adapter.Context;

/** Evaluates three of the project's methods over one sample record and prints each result. */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Context ctx = new Context(new Configuration("com.eldano.jhaven.method"));
        ctx.setAnswers("ARRVLDATE", "07-05-2006");
        ctx.setAnswers("ARRVLTIME", "08:00");
        ctx.addGridRow("ABXDETAILS", row("07-02-2006", "10:30", "1", "Cefazolin"));
        ctx.addGridRow("ABXDETAILS", row("07-05-2006", "09:15", "2", "Vancomycin"));
        ctx.setCurrentStatementMode(Mode.GRID);

        System.out.println("GetDays(ARRVLDATE, 07-02-2006, MM-dd-yyyy) = "
                + Evaluator.evaluate(ctx, "GetDays", "ARRVLDATE", "07-02-2006", "MM-dd-yyyy"));
        System.out.println("GetGridMinutes(DTABX, TMABX, ARRVLDATE, ARRVLTIME, MM-dd-yyyy) = "
                + Evaluator.evaluate(ctx, "GetGridMinutes", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", "MM-dd-yyyy"));
        System.out.println("IsAntibioticInTableByCriteria(NAMEABX, ROUTEABX, [1], [[Cefazolin]], DTABX) = "
                + Evaluator.evaluate(ctx, "IsAntibioticInTableByCriteria", "NAMEABX", "ROUTEABX",
                        Arrays.asList("1"), Arrays.asList(Arrays.asList("Cefazolin")), "DTABX"));
    }

    private static Map<String, List<String>> row(String date, String time, String route, String name) {
        Map<String, List<String>> answers = new LinkedHashMap<String, List<String>>();
        answers.put("DTABX", Arrays.asList(date));
        answers.put("TMABX", Arrays.asList(time));
        answers.put("ROUTEABX", Arrays.asList(route));
        answers.put("NAMEABX", Arrays.asList(name));
        return answers;
    }
}
