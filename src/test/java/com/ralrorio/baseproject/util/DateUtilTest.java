/*
 * Plain JUnit tests of DateUtil, which turns a JSON object of date parts into a SimpleDateFormat
 * pattern and formats epoch milliseconds with it. In these cases the parts come out in the order
 * year-month-day, hour:minute:second, weekday, whatever their order in the JSON. Each separator
 * follows its part, so a trailing dash, colon or space can remain.
 */
package com.ralrorio.baseproject.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.TimeZone;

public class DateUtilTest {

    private static String pattern(String settings) throws Exception {
        return DateUtil.generateSimpleDateFormatPattern(new JSONObject(settings));
    }

    @Test
    public void patternsFollowTheFixedOrderWithTheirSeparators() throws Exception {
        // day 2-digit gives dd, month short gives MMM and year numeric gives yyyy. On the next
        // line, year 2-digit gives yy, month narrow gives MMMMM and day numeric gives d.
        assertEquals("yyyy-MMM-dd ", pattern("{\"day\":\"2-digit\",\"month\":\"short\",\"year\":\"numeric\"}"));
        assertEquals("yy-MMMMM-d ", pattern("{\"year\":\"2-digit\",\"month\":\"narrow\",\"day\":\"numeric\"}"));
        assertEquals("h:m:s EEEE", pattern("{\"hour\":\"numeric\",\"minute\":\"numeric\",\"second\":\"numeric\",\"weekday\":\"long\"}"));
        // Values that are not recognised fall back to yyyy, MM, dd, hh, mm, ss and EEE.
        assertEquals("yyyy-MM-dd hh:mm:ss EEE", pattern("{\"year\":\"x\",\"month\":\"x\",\"day\":\"x\",\"hour\":\"x\",\"minute\":\"x\",\"second\":\"x\",\"weekday\":\"x\"}"));
        assertEquals("", pattern("{}"));
    }

    @Test
    public void epochConversionUsesTheDefaultTimeZone() throws Exception {
        // The default time zone is global to the JVM, so it is restored in finally for later
        // tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            JSONObject settings = new JSONObject("{\"year\":\"numeric\",\"month\":\"2-digit\",\"day\":\"2-digit\",\"hour\":\"2-digit\",\"minute\":\"2-digit\"}");
            assertEquals("1970-01-01 02:00:", DateUtil.convertEpochToDateString(0, settings));
            settings.put("lang", "en").put("month", "long");
            // 1700000000000 ms is 22:13 UTC on 14 November 2023, which is 00:13 on the 15th at
            // GMT+02:00. The 2-digit hour uses hh, so that hour shows as 12. lang en with month
            // long spells November.
            assertEquals("2023-November-15 12:13:", DateUtil.convertEpochToDateString(1700000000000L, settings));
            assertEquals("", DateUtil.convertEpochToDateString(0, new JSONObject()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
