/*
 * Tests for the grid date methods, which return per-row lists of day, hour or minute differences,
 * or a single smallest or earliest-based value. Each test answers reference dates on a context and
 * adds antibiotic rows with abx, then compares the eval result to the expected numbers. Rows with
 * UTD or 99 dates or times are expected to drop out of the lists, except where a method keeps a
 * null or empty entry in their place. The sign of a difference follows the argument order: first
 * date less second.
 */
package com.eldano.jhaven.method;

import static com.eldano.jhaven.method.Records.FORMAT;
import static com.eldano.jhaven.method.Records.abx;
import static com.eldano.jhaven.method.Records.eval;
import static com.eldano.jhaven.method.Records.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.expression.Mode;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.junit.jupiter.api.Test;

class GridDateMethodsTest {

    private static final List<String> ROUTES = List.of("1", "2");

    /** Arrival on 07-01-2020 at 08:00. */
    private static Context arrival() {
        return record("ARRVLDATE", "07-01-2020", "ARRVLTIME", "08:00");
    }

    @Test
    void getGridDaysGivesEachGridDateLessTheOtherDate() throws Exception {
        // The grid dates are 3 days before and 3 days after 07-05-2006, giving -3 and 3.
        Context ctx = record("ARRVLDATE", "07-05-2006");
        abx(ctx, "07-02-2006", "10:00", "1", "Cefazolin");
        abx(ctx, "07-08-2006", "10:00", "1", "Cefazolin");
        assertEquals(List.of(-3, 3), eval(ctx, "GetGridDays", "DTABX", "ARRVLDATE", FORMAT));
    }

    @Test
    void theSignFollowsTheArgumentOrderWhenTheGridComesSecond() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "06-28-2020", "23:00", "1", "Cefazolin");
        // Arrival less each grid date: 07-01 less 07-01 is 0 and 07-01 less 06-28 is 3.
        assertEquals(List.of(0, 3), eval(ctx, "GetGridDays", "ARRVLDATE", "DTABX", FORMAT));
        // 08:00 less 10:00 is -120. 07-01 08:00 less 06-28 23:00 is 2 days and 9 hours, 2880 + 540
        // = 3420.
        assertEquals(List.of(-120, 3420),
                eval(ctx, "GetGridMinutes", "ARRVLDATE", "ARRVLTIME", "DTABX", "TMABX", FORMAT));
    }

    @Test
    void getGridDaysByCriteriaCountsOnlyRowsWithAnAcceptedRoute() throws Exception {
        Context ctx = record("ARRVLDATE", "07-05-2006");
        abx(ctx, "07-02-2006", "10:00", "1", "Cefazolin");
        abx(ctx, "07-04-2006", "10:00", "3", "Cefazolin");
        abx(ctx, "07-08-2006", "10:00", "2", "Cefazolin");
        // The 07-04 route-3 row is left out, so only -3 and 3 remain.
        assertEquals(List.of(-3, 3),
                eval(ctx, "GetGridDaysByCriteria", "DTABX", "ARRVLDATE", FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void getGridDaysByCriteriaWithValidTimeAlsoNeedsAValidTime() throws Exception {
        Context ctx = record("ARRVLDATE", "07-05-2006");
        abx(ctx, "07-02-2006", "10:00", "1", "Cefazolin");
        abx(ctx, "07-03-2006", "UTD", "1", "Cefazolin");
        abx(ctx, "07-04-2006", "10:00", "3", "Cefazolin");
        abx(ctx, "07-08-2006", "08:00", "2", "Cefazolin");
        // The UTD-time row and the route-3 row are left out. The 07-08 row counts as 3 days
        // whatever its time.
        assertEquals(List.of(-3, 3), eval(ctx, "GetGridDaysByCriteriaWithValidTime", "DTABX", "ARRVLDATE", "TMABX",
                FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void aRowMatchesTheRouteCriteriaOnAnyOfItsRouteAnswers() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-02-2020", "09:00", "4", "Cefazolin");
        ctx.addGridRow("ABXDETAILS", Map.of("DTABX", List.of("07-03-2020"), "TMABX", List.of("10:00"),
                "ROUTEABX", List.of("3", "2")));
        ctx.addGridRow("ABXDETAILS", Map.of("DTABX", List.of("07-04-2020"), "TMABX", List.of("11:00"),
                "ROUTEABX", List.of()));
        // Row 1 matches on its second route answer; row 2 has no route answer.
        assertEquals(List.of(2),
                eval(ctx, "GetGridDaysByCriteria", "DTABX", "ARRVLDATE", FORMAT, "ROUTEABX", ROUTES));
        // Arrival 07-01 08:00 less 07-03 10:00 is -(2880 + 120) = -3000.
        assertEquals(List.of(-3000), eval(ctx, "GetGridMinutesByCriteria", "ARRVLDATE", "ARRVLTIME", "DTABX", "TMABX",
                FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void getGridHoursDropsPartialHours() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-02-2020", "07:30", "1", "Cefazolin");
        abx(ctx, "99-99-9999", "10:00", "1", "Cefazolin");
        // 10:00 less 08:00 is 2 hours. 07-02 07:30 less 07-01 08:00 is 23.5 hours, cut to 23. The
        // 99-99-9999 row is omitted.
        assertEquals(List.of(2, 23), eval(ctx, "GetGridHours", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void aSecondDateThatTheFormatCannotReadIsAnError() {
        Context ctx = record("ARRVLDATE", "07-25-2006");
        abx(ctx, "07-02-2006", "10:00", "1", "Cefazolin");
        // 07-25-2006 read as dd-MM-yyyy has month 25, so both methods must raise rather than skip.
        assertThrows(MethodException.class, () -> eval(ctx, "GetGridDays", "DTABX", "ARRVLDATE", "dd-MM-yyyy"));
        assertThrows(MethodException.class,
                () -> eval(ctx, "GetGridDaysByCriteria", "DTABX", "ARRVLDATE", "dd-MM-yyyy", "ROUTEABX", ROUTES));
    }

    @Test
    void getGridMinutesGivesEachGridDateTimeLessTheOther() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "06-30-2020", "23:00", "1", "Cefazolin");
        // 10:00 less 08:00 is 120. 06-30 23:00 less 07-01 08:00 is -540.
        assertEquals(List.of(120, -540),
                eval(ctx, "GetGridMinutes", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void utdAndNinesRowsAreLeftOutOfTheGridLists() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "UTD", "11:00", "1", "Cefazolin");
        abx(ctx, "07-02-2020", "99:99", "1", "Cefazolin");
        abx(ctx, "07-03-2020", "UTD", "1", "Cefazolin");
        // Days need only a date, so the 99:99 and UTD-time rows still give 1 and 2. Only the UTD
        // date is dropped.
        assertEquals(List.of(0, 1, 2), eval(ctx, "GetGridDays", "DTABX", "ARRVLDATE", FORMAT));
        // Hours and minutes need both a date and a time, leaving just the 10:00 row.
        assertEquals(List.of(2), eval(ctx, "GetGridHours", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
        assertEquals(List.of(120), eval(ctx, "GetGridMinutes", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void getGridMinutesByCriteriaCountsOnlyRowsWithAnAcceptedRoute() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "09:00", "3", "Cefazolin");
        // The 09:00 route-3 row is left out, so only 10:00 less 08:00 = 120 remains.
        assertEquals(List.of(120), eval(ctx, "GetGridMinutesByCriteria", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME",
                FORMAT, "ROUTEABX", ROUTES));
    }

    @Test
    void getMinutesWithGridKeepsAPlaceForAUtdDateRow() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "UTD", "09:00", "1", "Cefazolin");
        // Arrays.asList is used because List.of does not accept a null element. The UTD row keeps
        // its place as null after the -120 of 08:00 less 10:00.
        assertEquals(Arrays.asList(-120, null),
                eval(ctx, "GetMinutesWithGrid", "ARRVLDATE", "ARRVLTIME", "DTABX", "TMABX", FORMAT));
    }

    @Test
    void getMinAntiMinutesGivesTheSmallestDifference() throws Exception {
        Context ctx = arrival();
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "07:30", "1", "Cefazolin");
        abx(ctx, "06-01-2020", "99:99", "1", "Cefazolin");
        // The differences are 120 and -30, with the 99:99 row omitted. The smallest, signed, is
        // -30.
        assertEquals(-30, eval(ctx, "GetMinAntiMinutes", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void getBloodCultureDaysStartsAtTheEarliestGridDate() throws Exception {
        Context ctx = record("INITBLOODCDT", "07-05-2006");
        abx(ctx, "07-03-2006", "10:00", "1", "Cefazolin");
        abx(ctx, "UTD", "10:00", "1", "Cefazolin");
        abx(ctx, "07-02-2006", "10:00", "1", "Cefazolin");
        // The earliest readable grid date is 07-02, and 07-02 less 07-05 is -3. The UTD row is
        // passed over.
        assertEquals(-3, eval(ctx, "GetBloodCultureDays", "DTABX", "INITBLOODCDT", FORMAT));
    }

    @Test
    void getAntibioticOrBloodCultureTimingStartsAtTheEarliestKnownTimeOfTheEarliestDate() throws Exception {
        Context ctx = record("ARRVLDATE", "07-02-2006", "ARRVLTIME", "08:00");
        abx(ctx, "07-03-2006", "10:00", "1", "Cefazolin");
        abx(ctx, "07-02-2006", "23:00", "1", "Cefazolin");
        abx(ctx, "07-02-2006", "08:15", "1", "Cefazolin");
        abx(ctx, "07-01-2006", "99:99", "1", "Cefazolin");
        // The 07-01 row has no known time and is passed over. Of the 07-02 rows, 08:15 beats
        // 23:00, although it is listed later, giving 08:15 less 08:00 = 15.
        assertEquals(15, eval(ctx, "GetAntibioticOrBloodCultureTiming", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME",
                FORMAT));
    }

    @Test
    void minutesDiffGivesAnIntegerForSingleDatesAndAListForAGrid() throws Exception {
        Context ctx = record("PCIDT", "07-01-2020", "PCITM", "09:30", "ARRVLDATE", "07-01-2020", "ARRVLTIME", "08:00");
        // Outside grid mode the single answers give 09:30 less 08:00 = 90 as one number.
        assertEquals(90, eval(ctx, "MinutesDiff", "PCIDT", "PCITM", "ARRVLDATE", "ARRVLTIME", FORMAT));

        // Grid mode is what makes MinutesDiff return a list for the grid questions.
        ctx.setCurrentStatementMode(Mode.GRID);
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "99:99", "1", "Cefazolin");
        abx(ctx, "UTD", "09:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "9:15", "1", "Cefazolin");
        // Only the 10:00 row yields a value. The test expects no entry for the 99:99 time, the UTD
        // date or the one-digit hour of 9:15.
        assertEquals(List.of(120), eval(ctx, "MinutesDiff", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void minutesDiffWithEmptyTimeMarksAUtdGridTimeWithAnEmptyEntry() throws Exception {
        Context ctx = record("PCIDT", "07-02-2020", "PCITM", "07:00", "ARRVLDATE", "07-01-2020", "ARRVLTIME", "08:00");
        // 07-02 07:00 less 07-01 08:00 is 1440 - 60 = 1380.
        assertEquals(1380, eval(ctx, "MinutesDiffWithEmptyTime", "PCIDT", "PCITM", "ARRVLDATE", "ARRVLTIME", FORMAT));

        ctx.setCurrentStatementMode(Mode.GRID);
        abx(ctx, "07-01-2020", "10:00", "1", "Cefazolin");
        abx(ctx, "07-01-2020", "UTD", "1", "Cefazolin");
        abx(ctx, "UTD", "09:00", "1", "Cefazolin");
        // The UTD time keeps an empty-string entry in its place, while the UTD-date row gives no
        // entry at all.
        assertEquals(List.of(120, ""),
                eval(ctx, "MinutesDiffWithEmptyTime", "DTABX", "TMABX", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void aUtdDateLeavesItsRowOutWhenBothDatesAreInTheGrid() throws Exception {
        // No answers outside the grid, so both dates and times come from the same rows.
        Context ctx = record();
        ctx.setCurrentStatementMode(Mode.GRID);
        Records.row(ctx, "ABXDETAILS", "DTABX", "07-01-2020", "TMABX", "10:00", "STOPDT", "07-02-2020", "STOPTM", "10:00");
        Records.row(ctx, "ABXDETAILS", "DTABX", "UTD", "TMABX", "10:00", "STOPDT", "07-02-2020", "STOPTM", "10:00");
        for (String method : List.of("MinutesDiff", "MinutesDiffWithEmptyTime")) {
            // Row 0 gives 07-01 10:00 less 07-02 10:00 = -1440. Both methods drop the UTD-date row
            // instead of marking it.
            assertEquals(List.of(-1440), eval(ctx, method, "DTABX", "TMABX", "STOPDT", "STOPTM", FORMAT), method);
        }
    }
}
