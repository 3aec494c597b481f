/*
 * Checks the chart label that TempTendBean derives from its time text for each range index,
 * including the empty label for an unknown index.
 */
package com.app.devlib.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TempTendBeanTest {
    @Test
    public void timeLabelIsTheHourTheDayOrMonthDotDay() {
        TempTendBean bean = new TempTendBean();
        bean.time = "2025-03-07 09:00";
        // Index 0 drops the hour's leading zero, so "09:00" gives "9", and midnight gives "0"
        // rather than an empty label.
        assertEquals("9", bean.getTime(0));
        assertEquals("7", bean.getTime(1));
        assertEquals("03.07", bean.getTime(2));
        assertEquals("", bean.getTime(3));
        bean.time = "2025-03-17 00:00";
        assertEquals("0", bean.getTime(0));
        assertEquals("17", bean.getTime(1));
        bean.time = "2025-03-17 12:00";
        assertEquals("12", bean.getTime(0));
    }
}
