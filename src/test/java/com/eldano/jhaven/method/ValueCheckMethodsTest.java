/*
 * Checks IsAllNines, IsValidOTPTIDENT and ValidatePatientHIC on records built with Records.record.
 * Two of the tests add a question that has no answers.
 */
package com.eldano.jhaven.method;

import static com.eldano.jhaven.method.Records.eval;
import static com.eldano.jhaven.method.Records.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.junit.jupiter.api.Test;

class ValueCheckMethodsTest {

    @Test
    void isAllNinesAcceptsNinesAndNineDates() throws Exception {
        Context ctx = record("BIRTHDATE", "99-99-9999", "SLASHED", "99/99/9999", "ADMITDT", "07-02-2006");
        ctx.setAnswers("UNANSWERED");
        // Nines with dash or slash separators count as all nines; a real date and an empty answer
        // do not.
        assertEquals(true, eval(ctx, "IsAllNines", "BIRTHDATE"));
        assertEquals(true, eval(ctx, "IsAllNines", "SLASHED"));
        assertEquals(false, eval(ctx, "IsAllNines", "ADMITDT"));
        assertEquals(false, eval(ctx, "IsAllNines", "UNANSWERED"));
    }

    @Test
    void isValidOTPTIDENTAllowsLettersDigitsUnderscoresHyphensAndSpacesUpTo40() throws Exception {
        // GOOD mixes letters, digits, an underscore, a hyphen and a space. SIGN adds a #. LONG is
        // 41 characters.
        Context ctx = record("GOOD", "A12345_5-x 9", "SIGN", "A12345_5#", "LONG", "A".repeat(41));
        ctx.setAnswers("UNANSWERED");
        assertEquals(true, eval(ctx, "IsValidOTPTIDENT", "GOOD"));
        assertEquals(false, eval(ctx, "IsValidOTPTIDENT", "SIGN"));
        assertEquals(false, eval(ctx, "IsValidOTPTIDENT", "LONG"));
        // An unanswered identifier passes.
        assertEquals(true, eval(ctx, "IsValidOTPTIDENT", "UNANSWERED"));
    }

    @Test
    void validatePatientHICAcceptsTheShapesOfEachLength() throws Exception {
        // With seven characters, a capital letter then six digits passes, but A999999 and a
        // lowercase letter are refused. With ten, nine digits and one letter at either end pass.
        // With eleven, two letters then nine digits pass, as do nine digits then a letter and one
        // more character, while ten digits then a letter fail.
        String[][] cases = {
                {"A123456", "true"}, {"AAB4322", "false"}, {"A999999", "false"}, {"1234567", "false"},
                {"a123456", "false"}, {"A12345", "false"},
                {"A123456789", "true"}, {"123456789A", "true"}, {"12345A6789", "false"},
                {"AB123456789", "true"}, {"123456789A1", "true"}, {"123456789AB", "true"}, {"1234567890A", "false"}};
        for (String[] hic : cases) {
            Context ctx = record("PTHIC", hic[0]);
            // Each case gets a fresh record, and passing the case itself as the failure message
            // names the value that failed.
            assertEquals(Boolean.valueOf(hic[1]), eval(ctx, "ValidatePatientHIC", "PTHIC"), hic[0]);
        }
    }
}
