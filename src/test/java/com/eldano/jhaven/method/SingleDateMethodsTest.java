/*
 * Checks the project's single-question date methods by building a record of code, answer pairs
 * with Records.record, running each method by name through Records.eval, and comparing the result
 * or the thrown MethodException with hand-worked values. Dates use the MM-dd-yyyy pattern in
 * FORMAT. One test changes the JVM's default time zone and restores it in a finally block.
 */
package com.eldano.jhaven.method;

import static com.eldano.jhaven.method.Records.FORMAT;
import static com.eldano.jhaven.method.Records.eval;
import static com.eldano.jhaven.method.Records.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.junit.jupiter.api.Test;

class SingleDateMethodsTest {

    @Test
    void getDaysCountsDaysFromTheSecondDate() throws Exception {
        Context ctx = record("ADMITDT", "07-02-2006", "ARRVLDATE", "07-05-2006");
        // ADMITDT minus ARRVLDATE: 07-02 less 07-05 gives -3, so a negative result means the first
        // date falls before the second.
        assertEquals(-3, eval(ctx, "GetDays", "ADMITDT", "ARRVLDATE", FORMAT));
    }

    @Test
    void getHoursDropsPartialHours() throws Exception {
        Context ctx = record("ANTITM", "03:10", "ANTIDT", "07-02-2006", "ARRVLTIME", "05:45", "ARRVLDATE", "07-01-2006");
        // Arguments come as time, date, time, date. From 07-01 05:45 to 07-02 03:10 is 21 h 25
        // min, and only the 21 whole hours are expected.
        assertEquals(21, eval(ctx, "GetHours", "ANTITM", "ANTIDT", "ARRVLTIME", "ARRVLDATE", FORMAT));
    }

    @Test
    void getYearsGivesWholeYearsWhateverTheOrder() throws Exception {
        Context ctx = record("BIRTHDATE", "03-15-1950", "ARRVLDATE", "03-14-2020");
        // 03-15-1950 to 03-14-2020 is one day short of 70 years, so 69 is expected.
        assertEquals(69, eval(ctx, "GetYears", "BIRTHDATE", "ARRVLDATE", FORMAT));
    }

    @Test
    void getPCIMinutesPairsEachDateWithItsTime() throws Exception {
        Context ctx = record("PCIDT", "07-01-2020", "PCITM", "10:30", "ARRVLDATE", "07-01-2020", "ARRVLTIME", "08:00");
        // Here each date comes before its time; on the same day, 10:30 less 08:00 gives 150
        // minutes.
        assertEquals(150, eval(ctx, "GetPCIMinutes", "PCIDT", "PCITM", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void getFibAdminMinutesCountsAcrossMidnight() throws Exception {
        Context ctx = record("FIBADMINDT", "07-02-2020", "FIBADMINTM", "00:15", "ARRVLDATE", "07-01-2020", "ARRVLTIME", "23:45");
        // 23:45 on 07-01 to 00:15 on 07-02 is 30 minutes only if the date change is counted; the
        // times alone would give -1410.
        assertEquals(30, eval(ctx, "GetFibAdminMinutes", "FIBADMINDT", "FIBADMINTM", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void anInvalidSingleDateOrTimeEndsInAMethodException() {
        Context ctx = record("ADMITDT", "UTD", "ARRVLDATE", "07-05-2006", "ARRVLTIME", "99:99", "PCIDT", "07-05-2006",
                "PCITM", "08:00");
        // UTD is not a date, and ARRVLTIME 99:99 is not a time, so each of these calls is expected
        // to throw MethodException rather than return a number.
        assertThrows(MethodException.class, () -> eval(ctx, "GetDays", "ADMITDT", "ARRVLDATE", FORMAT));
        assertThrows(MethodException.class,
                () -> eval(ctx, "GetHours", "PCITM", "PCIDT", "ARRVLTIME", "ARRVLDATE", FORMAT));
        assertThrows(MethodException.class,
                () -> eval(ctx, "MinutesDiff", "PCIDT", "PCITM", "ARRVLDATE", "ARRVLTIME", FORMAT));
    }

    @Test
    void isDateDiffAfterDaysNeedsMoreThanNDays() throws Exception {
        Context ctx = record("D1", "01-10-2020", "D2", "01-05-2020", "D3", "01-07-2020");
        // 01-10 less 01-05 is 5 days, which is past 3; 01-07 less 01-05 is 2, which is not.
        assertEquals(true, eval(ctx, "IsDateDiffAfterDays", "D1", "D2", "3"));
        assertEquals(false, eval(ctx, "IsDateDiffAfterDays", "D3", "D2", "3"));
    }

    @Test
    void isDateDiffBeforeDaysCountsFromD1ToD2() throws Exception {
        Context ctx = record("D1", "01-01-2020", "D2", "01-05-2020");
        // D2 lies 4 days after D1, so this order passes; swapped, the count is -4 and fails.
        assertEquals(true, eval(ctx, "IsDateDiffBeforeDays", "D1", "D2", "3"));
        assertEquals(false, eval(ctx, "IsDateDiffBeforeDays", "D2", "D1", "3"));
    }

    @Test
    void isDateDiffEqualtoDaysIgnoresTheOrder() throws Exception {
        Context ctx = record("D1", "01-04-2020", "D2", "01-01-2020");
        // The 3-day gap matches in both orders, while 2 does not match.
        assertEquals(true, eval(ctx, "IsDateDiffEqualtoDays", "D1", "D2", "3"));
        assertEquals(true, eval(ctx, "IsDateDiffEqualtoDays", "D2", "D1", "3"));
        assertEquals(false, eval(ctx, "IsDateDiffEqualtoDays", "D1", "D2", "2"));
    }

    @Test
    void aSpringDaylightSavingChangeDoesNotShortenTheDayCount() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In New York, daylight saving time began on 2020-03-08, inside the range below, so a
        // count from elapsed time would be 9 days less one hour. setDefault changes the zone for
        // the whole JVM, which is why the finally block restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context ctx = record("D1", "03-01-2020", "D2", "03-10-2020");
            // Exactly 9 days are expected, and 9 exceeds 8 in both directions below.
            assertEquals(true, eval(ctx, "IsDateDiffEqualtoDays", "D1", "D2", "9"));
            assertEquals(true, eval(ctx, "IsDateDiffAfterDays", "D2", "D1", "8"));
            assertEquals(true, eval(ctx, "IsDateDiffBeforeDays", "D1", "D2", "8"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void todayCountsFromTheStartOfTheDay() throws Exception {
        // TOMORROW is written with the same pattern the methods read. TODAY is not a question in
        // the record, so it reaches the method as plain text.
        Context ctx = record("TOMORROW", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern(FORMAT)));
        assertEquals(true, eval(ctx, "IsDateDiffAfterDays", "TOMORROW", "TODAY", "0"));
        // A gap of exactly 1 day means today is taken at its start, not at the current time of
        // day.
        assertEquals(true, eval(ctx, "IsDateDiffEqualtoDays", "TOMORROW", "TODAY", "1"));
    }

    @Test
    void aBlankOrUnenteredDateAnswersTrueInTheDateDiffMethods() throws Exception {
        // An input mask, underscores and bare dashes stand for a date that was never typed in.
        Context ctx = record("MASK", "  -  -    ", "UNDERSCORES", "__-__-____", "DASHES", "--", "D2", "01-05-2020");
        // With no answers given, this question holds an empty answers list.
        ctx.setAnswers("UNANSWERED");
        // Each blank date, whether it is the first or the second argument, is expected to give
        // true instead of an error.
        assertEquals(true, eval(ctx, "IsDateDiffAfterDays", "MASK", "D2", "3"));
        assertEquals(true, eval(ctx, "IsDateDiffBeforeDays", "D2", "UNDERSCORES", "3"));
        assertEquals(true, eval(ctx, "IsDateDiffEqualtoDays", "DASHES", "D2", "3"));
        assertEquals(true, eval(ctx, "IsDateDiffAfterDays", "UNANSWERED", "D2", "3"));
    }

    @Test
    void isFluSeasonRunsFromOctoberThroughFebruary() throws Exception {
        Context ctx = record("SEP", "09-30-2020", "OCT", "10-01-2020", "FEB", "02-29-2020", "MAR", "03-01-2020");
        // At the boundaries, September 30 and March 1 fall outside the season, while October 1 and
        // the leap day February 29 fall inside.
        assertEquals(false, eval(ctx, "IsFluSeason", "SEP", FORMAT));
        assertEquals(true, eval(ctx, "IsFluSeason", "OCT", FORMAT));
        assertEquals(true, eval(ctx, "IsFluSeason", "FEB", FORMAT));
        assertEquals(false, eval(ctx, "IsFluSeason", "MAR", FORMAT));
    }

    @Test
    void isVendorTrackingIdDateCheckFailsOnlyAnEarlierDateWithATrackingId() throws Exception {
        Context ctx = record("DSCHGDT", "06-30-2020", "FROMDT", "07-01-2020", "VENDORID", "ABC123");
        // A discharge date one day before FROMDT, with a vendor id present, gives false; equal
        // dates give true.
        assertEquals(false, eval(ctx, "IsVendorTrackingIdDateCheck", "DSCHGDT", "FROMDT", FORMAT, "VENDORID"));
        assertEquals(true, eval(ctx, "IsVendorTrackingIdDateCheck", "FROMDT", "FROMDT", FORMAT, "VENDORID"));
    }
}
