/*
 * Tests for the methods that check or flag grid rows one by one: route and value criteria, known
 * times on the earliest date, name tables, VTE timeliness, row counts, and day comparisons for
 * rows with a UTD time. Each test builds its rows with the Records helpers and asserts the eval
 * result. It often adds one row and checks that the result flips. The last tests chain
 * ExecuteOperator with SupplementIgnoreRowsForFurtherProcessing. Inactivated rows drop out of
 * later results, so result lists shrink and their positions map only onto the rows still active.
 */
package com.eldano.jhaven.method;

import static com.eldano.jhaven.method.Records.FORMAT;
import static com.eldano.jhaven.method.Records.abx;
import static com.eldano.jhaven.method.Records.eval;
import static com.eldano.jhaven.method.Records.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.junit.jupiter.api.Test;

class GridRowMethodsTest {

    /**
     * Accepted routes; rows on route 3 or 4 fall outside the criteria.
     */
    private static final List<String> ROUTES = List.of("1", "2");

    /** Antibiotics whose days from arrival are 2, 4, 4 and UTD; the first two have UTD times. */
    private static Context daysFromArrival() {
        Context ctx = record("ARRVLDATE", "07-01-2020");
        abx(ctx, "07-03-2020", "UTD", "1", "Cefazolin");
        abx(ctx, "07-05-2020", "UTD", "1", "Cefazolin");
        // Same date as the row before, but with a known time. This is what keeps it from being
        // flagged below.
        abx(ctx, "07-05-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "UTD", "UTD", "1", "Cefazolin");
        return ctx;
    }

    /** Antibiotics given by routes 1, 3 and 2. */
    private static Context routes() {
        Context ctx = record();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "10:00", "3", "Cefazolin");
        abx(ctx, "07-01-2020", "10:00", "2", "Cefazolin");
        return ctx;
    }

    @Test
    void checkCorrectValueByCriteriaChecksOnlyRowsWithAnAcceptedRoute() throws Exception {
        Context ctx = record();
        abx(ctx, "UTD", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "10:00", "3", "Cefazolin");
        // The UTD row is on route 1 and holds UTD. The route-3 row is not checked, so the result
        // is true.
        assertEquals(true, eval(ctx, "CheckCorrectValueByCriteria", "DTABX", "UTD", "ROUTEABX", ROUTES));
        abx(ctx, "07-02-2020", "10:00", "2", "Cefazolin");
        // An accepted route-2 row with a real date breaks the "every row is UTD" rule.
        assertEquals(false, eval(ctx, "CheckCorrectValueByCriteria", "DTABX", "UTD", "ROUTEABX", ROUTES));
    }

    @Test
    void isValidDateAndRouteEqualToNeedsAnAcceptedRouteForEveryValidDate() throws Exception {
        Context ctx = record();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "UTD", "10:00", "4", "Cefazolin");
        // The UTD-date row on route 4 is not checked, since only valid dates need an accepted
        // route.
        assertEquals(true, eval(ctx, "IsValidDateAndRouteEqualTo", "DTABX", "ROUTEABX", ROUTES));
        abx(ctx, "07-02-2020", "10:00", "4", "Cefazolin");
        assertEquals(false, eval(ctx, "IsValidDateAndRouteEqualTo", "DTABX", "ROUTEABX", ROUTES));
    }

    @Test
    void isAtleastOneValidDateAndTimeByCriteriaNeedsOneKnownTimeOnAnAcceptedRoute() throws Exception {
        Context ctx = record();
        abx(ctx, "07-01-2020", "99:99", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "10:00", "3", "Cefazolin");
        // One row has no known time, and the other with a known time is on route 3.
        assertEquals(false, eval(ctx, "IsAtleastOneValidDateAndTimeByCriteria", "DTABX", "TMABX", FORMAT, "ROUTEABX", ROUTES));
        abx(ctx, "07-02-2020", "10:00", "2", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAtleastOneValidDateAndTimeByCriteria", "DTABX", "TMABX", FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void isValidAntibioticTimeNeedsOneKnownTimeOnTheEarliestDate() throws Exception {
        Context ctx = record();
        abx(ctx, "07-02-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "99:99", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "UTD", "1", "Cefazolin");
        // The earliest date, 07-01, has only 99:99 and UTD times. The known 10:00 on 07-02 does
        // not help.
        assertEquals(false, eval(ctx, "IsValidAntibioticTime", "DTABX", "TMABX", FORMAT));
        abx(ctx, "07-01-2020", "08:00", "1", "Cefazolin");
        assertEquals(true, eval(ctx, "IsValidAntibioticTime", "DTABX", "TMABX", FORMAT));
    }

    @Test
    void isAntibioticInTableByCriteriaNeedsAValidDateAnAcceptedRouteAndATableName() throws Exception {
        Context ctx = record();
        abx(ctx, "UTD", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "10:00", "3", "Cefazolin");
        abx(ctx, "07-01-2020", "10:00", "1", "Penicillin");
        List<List<String>> lookup = List.of(List.of("Cefazolin"));
        // The rows fail, in turn, on the date, the route and the name.
        assertEquals(false, eval(ctx, "IsAntibioticInTableByCriteria", "NAMEABX", "ROUTEABX", ROUTES, lookup, "DTABX"));
        abx(ctx, "07-02-2020", "10:00", "2", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticInTableByCriteria", "NAMEABX", "ROUTEABX", ROUTES, lookup, "DTABX"));
    }

    @Test
    void isValidVTIMELYNeedsAnAcceptedProphylaxisGivenOnTime() throws Exception {
        Context ctx = record();
        Records.row(ctx, "VTEDETAILS", "VTEPROPH", "C", "VTETIMELY", "Y");
        Records.row(ctx, "VTEDETAILS", "VTEPROPH", "A", "VTETIMELY", "N");
        // C is not in the accepted list, and A was not given on time.
        assertEquals(false, eval(ctx, "IsValidVTIMELY", "VTEDETAILS", List.of("A", "B")));
        Records.row(ctx, "VTEDETAILS", "VTEPROPH", "B", "VTETIMELY", "Y");
        // B is accepted and timely, so one such row suffices.
        assertEquals(true, eval(ctx, "IsValidVTIMELY", "VTEDETAILS", List.of("A", "B")));
    }

    @Test
    void getGridRowsCountsTheRowsOfAGridQuestion() throws Exception {
        assertEquals(3, eval(routes(), "GetGridRows", "DTABX"));
    }

    @Test
    void isGridDateDiffAfterDaysIfTimeIsUTDFlagsMatchingRowsWithAUtdTime() throws Exception {
        // Only row 1 has both a UTD time and more than 3 days. Row 2 is also 4 days but has a
        // time, and row 3 has no date.
        assertEquals(List.of(false, true, false, false),
                eval(daysFromArrival(), "IsGridDateDiffAfterDaysIfTimeIsUTD", "DTABX", "ARRVLDATE", FORMAT, ">", "3"));
        Context ctx = daysFromArrival();
        // Month 41 with a UTD time must raise, not be flagged false.
        abx(ctx, "07-41-2020", "UTD", "1", "Cefazolin");
        assertThrows(MethodException.class,
                () -> eval(ctx, "IsGridDateDiffAfterDaysIfTimeIsUTD", "DTABX", "ARRVLDATE", FORMAT, ">", "3"));
    }

    @Test
    void isGridDateDiffAfterDaysIfTimeIsUTDMatchesAtMostAndAtLeast() throws Exception {
        // At least 4 flags row 1 alone, since row 2 has a known time.
        assertEquals(List.of(false, true, false, false),
                eval(daysFromArrival(), "IsGridDateDiffAfterDaysIfTimeIsUTD", "DTABX", "ARRVLDATE", FORMAT, ">=", "4"));
        // "=<" is the at-most form the method takes. Only row 0, at 2 days with a UTD time,
        // matches.
        assertEquals(List.of(true, false, false, false),
                eval(daysFromArrival(), "IsGridDateDiffAfterDaysIfTimeIsUTD", "DTABX", "ARRVLDATE", FORMAT, "=<", "2"));
    }

    @Test
    void executeOperatorResultsInactivateTheActiveRowsInOrder() throws Exception {
        Context ctx = routes();
        // Routes are now 1, 3, 2 and 4 for rows 0 to 3.
        abx(ctx, "07-01-2020", "10:00", "4", "Cefazolin");
        Object results = eval(ctx, "ExecuteOperator", "ROUTEABX", "Equal", "3");
        assertEquals(List.of(false, true, false, false), results);
        // Returns true and inactivates the row whose result is true, here row 1.
        assertEquals(true, eval(ctx, "SupplementIgnoreRowsForFurtherProcessing", results, "ABXDETAILS"));
        // Row 1 is inactive now, so the next results are for rows 0, 2 and 3.
        results = eval(ctx, "ExecuteOperator", "ROUTEABX", "Equal", "4");
        // The true in third place maps to row 3 among the active rows 0, 2 and 3.
        assertEquals(List.of(false, false, true), results);
        eval(ctx, "SupplementIgnoreRowsForFurtherProcessing", results, "ABXDETAILS");
        assertEquals(List.of(false, true, false, true), List.of(ctx.isGridRowInactivated("ABXDETAILS", 0),
                ctx.isGridRowInactivated("ABXDETAILS", 1), ctx.isGridRowInactivated("ABXDETAILS", 2),
                ctx.isGridRowInactivated("ABXDETAILS", 3)));
        // Only rows 0 and 2 remain active, with routes 1 and 2.
        assertEquals(List.of(false, true), eval(ctx, "ExecuteOperator", "ROUTEABX", "Equal", "2"));
    }

    @Test
    void executeOperatorBuildsTheRightSideForEachOperator() throws Exception {
        Context ctx = routes();
        // The comma-separated right side means neither 1 nor 2, which only the route-3 row
        // satisfies.
        assertEquals(List.of(false, true, false), eval(ctx, "ExecuteOperator", "ROUTEABX", "NotContainsAny", "1,2"));
        assertEquals(List.of(true, false, false), eval(ctx, "ExecuteOperator", "ROUTEABX", "Contains", "1"));
        // Routes 3 and 2 are greater than 1.
        assertEquals(List.of(false, true, true), eval(ctx, "ExecuteOperator", "ROUTEABX", "GreaterThan", "1"));
        // Between given one value is expected to raise an ExpressionEngineException rather than a
        // MethodException.
        assertThrows(ExpressionEngineException.class, () -> eval(ctx, "ExecuteOperator", "ROUTEABX", "Between", "1"));
    }
}
