/*
 * Checks VerifyUtil's real-name and ID-number validators directly: each returns null for valid
 * input or a Chinese message otherwise. Empty or blank input gives the cannot-be-empty message,
 * and every other failure gives the format message.
 */
package com.peltetra.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VerifyUtilTest {
    private static final String EMPTY_ID = "身份证号码不能为空";
    private static final String BAD_ID = "身份证号码格式不正确";

    @Test
    public void realNameIsTwoToFiveChineseCharacters() {
        assertEquals("姓名不能为空", VerifyUtil.verifyRealName(null));
        assertEquals("姓名不能为空", VerifyUtil.verifyRealName("  "));
        assertNull(VerifyUtil.verifyRealName("张三"));
        assertNull(VerifyUtil.verifyRealName("欧阳娜娜娜"));
        // Rejected: one character, six characters, an inner space, a leading space (not trimmed,
        // unlike all-blank input) and Latin letters.
        for (String name : new String[]{"张", "欧阳娜娜娜娜", "张 三", " 张三", "Tom"}) {
            assertEquals(name, "姓名格式不正确", VerifyUtil.verifyRealName(name));
        }
    }

    @Test
    public void lengthAndCharactersOfTheIdNumber() {
        assertEquals(EMPTY_ID, VerifyUtil.verifyIdentification(null));
        assertEquals(EMPTY_ID, VerifyUtil.verifyIdentification(" "));
        // Fails for lengths 17 and 19, a letter other than a final X, a letter inside the date,
        // and a 15-digit number ending in X.
        for (String id : new String[]{"11010119900307123", "1101011990030712331", "11010119900307123A",
                "1101011990A3071233", "11010190030712X"}) {
            assertEquals(id, BAD_ID, VerifyUtil.verifyIdentification(id));
        }
    }

    @Test
    public void checkDigitIsTheWeightedSumModuloEleven() {
        // With the weights 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2, the first 17 digits sum to 174,
        // and 174 mod 11 is 9, which maps to check digit 3; changing the seventeenth digit to 5
        // gives 178 mod 11 = 2, which maps to X, in either case.
        assertNull(VerifyUtil.verifyIdentification("110101199003071233"));
        assertNull(VerifyUtil.verifyIdentification("11010119900307125X"));
        assertNull(VerifyUtil.verifyIdentification("11010119900307125x"));
        assertEquals(BAD_ID, VerifyUtil.verifyIdentification("110101199003071232"));
        assertEquals(BAD_ID, VerifyUtil.verifyIdentification("11010119900307123X"));
    }

    @Test
    public void areaCodeIsElevenToSixtyFive() {
        assertNull(VerifyUtil.verifyIdentification("650101199003071239"));
        // Each number carries its correct check digit, so only the leading two digits decide: 65
        // passes, while 10 and 66 fail.
        assertEquals(BAD_ID, VerifyUtil.verifyIdentification("100101199003071231"));
        assertEquals(BAD_ID, VerifyUtil.verifyIdentification("660101199003071230"));
    }

    @Test
    public void birthDateIsARealDayAfter1900AndNotInTheFuture() {
        // Each number carries its right check digit, so only the date decides.
        assertNull(VerifyUtil.verifyIdentification("11010120000229123X"));
        // 2000 and 1996 are leap years, so 29 February passes in both.
        assertNull(VerifyUtil.verifyIdentification("110101199602291238"));
        // Rejected dates, in order: 29 February 2001, 31 April, month 13, month 00, year 1900, and
        // year 2999, which lies in the future.
        for (String id : new String[]{"110101200102291237", "110101199004311235", "110101199013011234",
                "110101199000011235", "110101190001011236", "110101299901011230"}) {
            assertEquals(id, BAD_ID, VerifyUtil.verifyIdentification(id));
        }
    }

    @Test
    public void fifteenDigitNumberHasNoCheckDigit() {
        // A 15-digit number has a two-digit year and no check digit: 900307 passes, while 901232
        // fails on day 32 of month 12.
        assertNull(VerifyUtil.verifyIdentification("110101900307123"));
        assertEquals(BAD_ID, VerifyUtil.verifyIdentification("110101901232123"));
    }
}
