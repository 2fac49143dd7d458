package com.eldano.jhaven.method;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.expression.engine.Evaluator;
import org.ifmc.qms.expression.engine.adapter.Configuration;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;

/** Builds the records that the tests hand to the stand-in engine, and runs calls through it. */
final class Records {

    static final String FORMAT = "MM-dd-yyyy";

    private Records() {
    }

    /** A record in topic SURGERY 1.0 whose single questions are given as code, answer pairs. */
    static Context record(String... codesAndAnswers) {
        Context ctx = new Context(new Configuration("com.eldano.jhaven.method"));
        ctx.setTopic("SURGERY", "1.0");
        for (int i = 0; i < codesAndAnswers.length; i += 2) {
            ctx.setAnswers(codesAndAnswers[i], codesAndAnswers[i + 1]);
        }
        return ctx;
    }

    /** Adds the next row of a grid, given as code, answer pairs. */
    static void row(Context ctx, String parent, String... codesAndAnswers) {
        Map<String, List<String>> answers = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i < codesAndAnswers.length; i += 2) {
            answers.put(codesAndAnswers[i], List.of(codesAndAnswers[i + 1]));
        }
        ctx.addGridRow(parent, answers);
    }

    /** Adds the next ABXDETAILS row. */
    static void abx(Context ctx, String date, String time, String route, String name) {
        row(ctx, "ABXDETAILS", "DTABX", date, "TMABX", time, "ROUTEABX", route, "NAMEABX", name);
    }

    static Object eval(Context ctx, String method, Object... parameters) throws ExpressionEngineException {
        return Evaluator.evaluate(ctx, method, parameters);
    }
}
