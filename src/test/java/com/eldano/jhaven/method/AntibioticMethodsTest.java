/*
 * Tests for the antibiotic methods, run by name through eval against contexts built with the
 * Records helpers. Each test answers a reference date and time (arrival, or surgery end) and adds
 * antibiotic rows with abx, given as date, time, route and name. It then asserts the boolean
 * result or a MethodException. The fixtures share one scheme: ROUTES is the accepted route list,
 * LOOKUP the name table, and `timing` hides the differing argument lists of the three range
 * methods. The worked minutes in each test come from the arrival or surgery end at 08:00.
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
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.junit.jupiter.api.Test;

class AntibioticMethodsTest {

    /**
     * Accepted route codes. Rows given route 3 or 4 in these tests are meant to fail the route
     * criteria.
     */
    private static final List<String> ROUTES = List.of("1", "2");
    /**
     * A name lookup as a list of code lists. A single empty inner list, as in the last test, is
     * the no-codes case.
     */
    private static final List<List<String>> LOOKUP = List.of(List.of("Cefazolin"));
    /**
     * The order matters: theMinuteRangeIsExclusiveAtItsLowEndAndInclusiveAtItsHighEnd pairs each
     * entry by index with its row of edge times.
     */
    private static final String[] TIMING_METHODS = {"IsAntibioticInTableAndTimingWithinRange",
        "IsAntibioticTimingIWithinRangeAndInTable", "IsAntibioticTimingIIWithinRangeAndInTable"};

    /** Arrival on 07-01-2020 at 08:00. */
    private static Context arrival() {
        return record("ARRVLDATE", "07-01-2020", "ARRVLTIME", "08:00");
    }

    /** A surgery that ended on 07-04-2020, with its principal procedure code in a grid of one row. */
    private static Context surgeryDays(String prinpx) {
        Context ctx = record("SURGENDDT", "07-04-2020");
        Records.row(ctx, "PROCEDURES", "PRINPX", prinpx);
        // Registers 5.05 and 81.54 as SURGERY table codes. A principal procedure of "00.00" stays
        // outside this set, while "81.54" falls inside it and switches the methods to the narrower
        // window tested below.
        ctx.getConfiguration().getRegisteredTableDataSource().addCodes("SURGERY", "1.0", "procedures", "5.05", "81.54");
        return ctx;
    }

    /** A surgery that ended on 07-01-2020 at 08:00, with antibiotics 3000 and 4380 minutes later. */
    private static Context surgeryMinutes(String prinpx) {
        Context ctx = surgeryDays(prinpx);
        // Moves the surgery end two days back from surgeryDays and adds a time, so the minutes
        // below are measured from 07-01-2020 08:00.
        ctx.setAnswers("SURGENDDT", "07-01-2020");
        ctx.setAnswers("SURGENDTM", "08:00");
        // 07-03 10:00 less 07-01 08:00 is 2 days and 2 hours, 2880 + 120 = 3000 minutes.
        abx(ctx, "07-03-2020", "10:00", "1", "Cefazolin");
        // 07-04 09:00 is 3 days and 1 hour later, 4320 + 60 = 4380 minutes.
        abx(ctx, "07-04-2020", "09:00", "1", "Cefazolin");
        // An unknown time, so this row has no minute value.
        abx(ctx, "07-01-2020", "99:99", "1", "Cefazolin");
        return ctx;
    }

    /** The call of a timing method over ABXDETAILS with a range of minutes. */
    private static Object timing(Context ctx, String method, List<?> lookup, String low, String high) throws Exception {
        // Only this method takes no route list. The other two take ROUTES between the lookup and
        // the range.
        if (method.equals("IsAntibioticInTableAndTimingWithinRange")) {
            return eval(ctx, method, "ABXDETAILS", lookup, low, high);
        }
        return eval(ctx, method, "ABXDETAILS", lookup, ROUTES, low, high);
    }

    @Test
    void isAntibioticDaysGreaterThanOrEqualToLooksWithinThreeDaysOfTheSurgeryEnd() throws Exception {
        // The day differences from the 07-04 surgery end are -3, 3, 4 and unknown. The expected
        // false at 4 means the 4-day row lies outside the window, so the true at 2 comes from the
        // 3-day row.
        Context ctx = surgeryDays("00.00");
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-07-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-08-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "UTD", "10:00", "1", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticDaysGreaterThanOrEqualTo", "DTABX", "PRINPX", "SURGENDDT", "2", FORMAT));
        assertEquals(false, eval(ctx, "IsAntibioticDaysGreaterThanOrEqualTo", "DTABX", "PRINPX", "SURGENDDT", "4", FORMAT));
    }

    @Test
    void isAntibioticDaysGreaterThanOrEqualToByCriteriaMeasuresOnlyAcceptedRoutes() throws Exception {
        // Days from the surgery end are -3 (route 1), 3 (route 3) and 2 (route 2). False at 3
        // shows that the route-3 row is not measured.
        Context ctx = surgeryDays("00.00");
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-07-2020", "10:00", "3", "Cefazolin");
        abx(ctx, "07-06-2020", "10:00", "2", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticDaysGreaterThanOrEqualToByCriteria", "DTABX", "PRINPX", "SURGENDDT",
                "2", FORMAT, "ROUTEABX", ROUTES));
        assertEquals(false, eval(ctx, "IsAntibioticDaysGreaterThanOrEqualToByCriteria", "DTABX", "PRINPX", "SURGENDDT",
                "3", FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void isAntibioticDaysGreaterThanOrEqualToByCriteriaWithTimeAlsoNeedsAValidTime() throws Exception {
        // The 3-day rows carry a UTD time and a route of 3, so only the 2-day row counts. That
        // gives true at 2 and false at 3.
        Context ctx = surgeryDays("00.00");
        abx(ctx, "07-06-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-07-2020", "UTD", "1", "Cefazolin");
        abx(ctx, "07-07-2020", "10:00", "3", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticDaysGreaterThanOrEqualToByCriteriaWithTime", "DTABX", "PRINPX",
                "SURGENDDT", "2", FORMAT, "ROUTEABX", ROUTES, "TMABX"));
        assertEquals(false, eval(ctx, "IsAntibioticDaysGreaterThanOrEqualToByCriteriaWithTime", "DTABX", "PRINPX",
                "SURGENDDT", "3", FORMAT, "ROUTEABX", ROUTES, "TMABX"));
    }

    @Test
    void isAntibioticMinutesGreaterThanDropsTimesPastTheCap() throws Exception {
        // Rows sit at 3000 and 4380 minutes. True at 1440 but false at 3000 means the 4380-minute
        // row is not counted, and 3000 is not greater than 3000.
        Context ctx = surgeryMinutes("00.00");
        assertEquals(true, eval(ctx, "IsAntibioticMinutesGreaterThan", "DTABX", "TMABX", "PRINPX", "SURGENDDT",
                "SURGENDTM", "1440", FORMAT));
        assertEquals(false, eval(ctx, "IsAntibioticMinutesGreaterThan", "DTABX", "TMABX", "PRINPX", "SURGENDDT",
                "SURGENDTM", "3000", FORMAT));
    }

    @Test
    void isAntibioticMinutesGreaterThanByCriteriaMeasuresOnlyAcceptedRoutes() throws Exception {
        // From 07-01 08:00, the route-3 row is 3000 minutes out and the route-1 row 1500. With the
        // route-3 row ignored, 1500 passes 1440 but not 1500.
        Context ctx = surgeryDays("00.00");
        ctx.setAnswers("SURGENDDT", "07-01-2020");
        ctx.setAnswers("SURGENDTM", "08:00");
        abx(ctx, "07-03-2020", "10:00", "3", "Cefazolin");
        abx(ctx, "07-02-2020", "09:00", "1", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticMinutesGreaterThanByCriteria", "DTABX", "TMABX", "PRINPX",
                "SURGENDDT", "SURGENDTM", "1440", FORMAT, "ROUTEABX", ROUTES));
        assertEquals(false, eval(ctx, "IsAntibioticMinutesGreaterThanByCriteria", "DTABX", "TMABX", "PRINPX",
                "SURGENDDT", "SURGENDTM", "1500", FORMAT, "ROUTEABX", ROUTES));
        // The same context with an unreadable reference time must raise, not return false.
        ctx.setAnswers("SURGENDTM", "25:00");
        assertThrows(MethodException.class, () -> eval(ctx, "IsAntibioticMinutesGreaterThanByCriteria", "DTABX",
                "TMABX", "PRINPX", "SURGENDDT", "SURGENDTM", "1440", FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void aPrincipalProcedureInTheProcedureTablesNarrowsTheWindow() throws Exception {
        // The rows at -3 and 3 days gave true at 2 with procedure 00.00. Here they give false, as
        // does the 3000-minute row against 1440.
        Context days = surgeryDays("81.54");
        abx(days, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(days, "07-07-2020", "10:00", "1", "Cefazolin");
        assertEquals(false, eval(days, "IsAntibioticDaysGreaterThanOrEqualTo", "DTABX", "PRINPX", "SURGENDDT", "2", FORMAT));
        assertEquals(false, eval(surgeryMinutes("81.54"), "IsAntibioticMinutesGreaterThan", "DTABX", "TMABX", "PRINPX",
                "SURGENDDT", "SURGENDTM", "1440", FORMAT));
    }

    @Test
    void isAntibioticInTableAndRouteEqualToNeedsRouteNameAndTiming() throws Exception {
        // From arrival at 08:00, the rows fail, in order, on timing (90 minutes after), route 3,
        // the name outside LOOKUP, and timing (180 minutes before).
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "09:30", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "08:45", "3", "Cefazolin");
        abx(ctx, "07-01-2020", "08:30", "1", "Penicillin");
        abx(ctx, "07-01-2020", "05:00", "1", "Cefazolin");
        assertEquals(false, eval(ctx, "IsAntibioticInTableAndRouteEqualTo", "ABXDETAILS", LOOKUP, ROUTES, "60"));
        // 30 minutes after arrival on an accepted route with a listed name, which turns the result
        // to true.
        abx(ctx, "07-01-2020", "08:30", "2", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticInTableAndRouteEqualTo", "ABXDETAILS", LOOKUP, ROUTES, "60"));
    }

    @Test
    void isAntibioticInTableAndRouteSCIPNeedsRouteNameAndTiming() throws Exception {
        // The rows fail on being 90 minutes after, on the name, and on being 180 minutes before,
        // until the route-2 row at 08:30 is added.
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "09:30", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "07:00", "1", "Penicillin");
        abx(ctx, "07-01-2020", "05:00", "1", "Cefazolin");
        assertEquals(false, eval(ctx, "IsAntibioticInTableAndRouteSCIP", "ABXDETAILS", LOOKUP, ROUTES, "60"));
        abx(ctx, "07-01-2020", "08:30", "2", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticInTableAndRouteSCIP", "ABXDETAILS", LOOKUP, ROUTES, "60"));
    }

    @Test
    void isAntibioticInTableAndTimingWithinRangeTimesFromTheAntibioticToArrival() throws Exception {
        // Arrival less antibiotic time is -60 for 09:00 and 45 for the Cefazolin row at 07:15.
        // Only 45 is in the range 0 to 60; the Penicillin row and the 99:99 row do not qualify.
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "09:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "07:30", "1", "Penicillin");
        abx(ctx, "07-01-2020", "99:99", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "07:15", "1", "Cefazolin");
        assertEquals(true, eval(ctx, "IsAntibioticInTableAndTimingWithinRange", "ABXDETAILS", LOOKUP, "0", "60"));
    }

    @Test
    void isAntibioticTimingIWithinRangeAndInTableNeedsRouteNameAndRange() throws Exception {
        // The 07:30 row is on route 3 and one 07:15 row is Penicillin, so only the route-2
        // Cefazolin row, 45 minutes before arrival, can match.
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "07:30", "3", "Cefazolin");
        abx(ctx, "07-01-2020", "07:15", "1", "Penicillin");
        abx(ctx, "07-01-2020", "07:15", "2", "Cefazolin");
        assertEquals(true, timing(ctx, "IsAntibioticTimingIWithinRangeAndInTable", LOOKUP, "0", "60"));
    }

    @Test
    void isAntibioticTimingIIWithinRangeAndInTableTimesFromArrivalToTheAntibiotic() throws Exception {
        // Here the antibiotic time less arrival is taken: 90 for 09:30 and 45 for the route-2 row
        // at 08:45.
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "09:30", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "08:45", "2", "Cefazolin");
        assertEquals(true, timing(ctx, "IsAntibioticTimingIIWithinRangeAndInTable", LOOKUP, "0", "60"));
    }

    @Test
    void theMinuteRangeIsExclusiveAtItsLowEndAndInclusiveAtItsHighEnd() throws Exception {
        // For each method, the first time gives a difference of 0 and the second a difference of
        // 60. The first two methods take arrival less antibiotic, so 07:00 gives 60; the third
        // takes the reverse, so 09:00 gives 60.
        String[][] edges = {{"08:00", "07:00"}, {"08:00", "07:00"}, {"08:00", "09:00"}};
        for (int i = 0; i < TIMING_METHODS.length; i++) {
            Context low = arrival();
            abx(low, "07-01-2020", edges[i][0], "1", "Cefazolin");
            assertEquals(false, timing(low, TIMING_METHODS[i], LOOKUP, "0", "60"), TIMING_METHODS[i]);
            Context high = arrival();
            abx(high, "07-01-2020", edges[i][1], "1", "Cefazolin");
            assertEquals(true, timing(high, TIMING_METHODS[i], LOOKUP, "0", "60"), TIMING_METHODS[i]);
        }
    }

    @Test
    void anInvalidRowOrReferenceIsAnErrorInTheTimingMethods() {
        for (String method : TIMING_METHODS) {
            Context row = arrival();
            // Month 41 cannot be read. The valid row after it does not spare the error, so a bad
            // row is not just skipped.
            abx(row, "07-41-2020", "08:30", "1", "Cefazolin");
            abx(row, "07-01-2020", "08:30", "1", "Cefazolin");
            assertThrows(MethodException.class, () -> timing(row, method, LOOKUP, "0", "60"), method);
            // A valid row but an unreadable arrival time.
            Context reference = record("ARRVLDATE", "07-01-2020", "ARRVLTIME", "25:00");
            abx(reference, "07-01-2020", "08:30", "1", "Cefazolin");
            assertThrows(MethodException.class, () -> timing(reference, method, LOOKUP, "-60", "60"), method);
        }
    }

    @Test
    void arrivalIsUsedWhenAnsweredElseTheSurgeryDateAndTime() throws Exception {
        // No arrival is answered. Both surgery times are 08:00, so the result does not depend on
        // which one the methods read; the antibiotic is 30 minutes after.
        Context surgery = record("SURGENDDT", "07-01-2020", "SURGENDTM", "08:00", "SURGSTARTDT", "07-01-2020",
                "SURGINCISTM", "08:00");
        abx(surgery, "07-01-2020", "08:30", "1", "Cefazolin");
        // Arrival two days earlier is answered alongside the same surgery answers. The expected
        // false shows arrival wins, since 08:30 is about 2910 minutes from it.
        Context arrived = record("SURGENDDT", "07-01-2020", "SURGENDTM", "08:00", "SURGSTARTDT", "07-01-2020",
                "SURGINCISTM", "08:00", "ARRVLDATE", "06-29-2020", "ARRVLTIME", "08:00");
        abx(arrived, "07-01-2020", "08:30", "1", "Cefazolin");
        for (String method : List.of("IsAntibioticInTableAndRouteEqualTo", "IsAntibioticInTableAndRouteSCIP")) {
            assertEquals(true, eval(surgery, method, "ABXDETAILS", LOOKUP, ROUTES, "60"), method);
            assertEquals(false, eval(arrived, method, "ABXDETAILS", LOOKUP, ROUTES, "60"), method);
        }
        for (String method : TIMING_METHODS) {
            assertEquals(true, timing(surgery, method, LOOKUP, "-60", "60"), method);
            assertEquals(false, timing(arrived, method, LOOKUP, "-60", "60"), method);
        }
    }

    @Test
    void anUnknownRowTimeComparesTheDayOrLeavesTheRowOut() throws Exception {
        Context ctx = arrival();
        // A 99:99 time on the arrival day.
        abx(ctx, "07-01-2020", "99:99", "1", "Cefazolin");
        // This method still accepts the row, comparing only its day, while SCIP and TimingII leave
        // the row out even with a range of a full day before arrival.
        assertEquals(true, eval(ctx, "IsAntibioticInTableAndRouteEqualTo", "ABXDETAILS", LOOKUP, ROUTES, "60"));
        assertEquals(false, eval(ctx, "IsAntibioticInTableAndRouteSCIP", "ABXDETAILS", LOOKUP, ROUTES, "60"));
        assertEquals(false, timing(ctx, "IsAntibioticTimingIIWithinRangeAndInTable", LOOKUP, "-1440", "0"));
        Context utd = arrival();
        abx(utd, "07-01-2020", "UTD", "1", "Cefazolin");
        // A UTD time fails even with a 900-minute range.
        assertEquals(false, timing(utd, "IsAntibioticInTableAndTimingWithinRange", LOOKUP, "0", "900"));
    }

    @Test
    void aLookupWithNoCodesLetsAnyNamePassInTimingI() throws Exception {
        Context ctx = arrival();
        // 30 minutes before arrival on route 1, so only the name decides the two results.
        abx(ctx, "07-01-2020", "07:30", "1", "Unlisted");
        assertEquals(true, timing(ctx, "IsAntibioticTimingIWithinRangeAndInTable", List.of(List.of()), "0", "60"));
        assertEquals(false, timing(ctx, "IsAntibioticTimingIWithinRangeAndInTable", LOOKUP, "0", "60"));
    }
}
