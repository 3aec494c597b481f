/*
 * Checks getTempByUnit's text for each state of tempSet.unit: empty without tempSet, with no unit
 * or with an empty unit, a whole number for "int" and the decimal for "float".
 */
package com.app.devlib.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaDetailBeanTest {
    @Test
    public void temperatureTextFollowsTheUnitAndIsEmptyWithoutOne() {
        AreaDetailBean bean = new AreaDetailBean();
        assertEquals("", bean.getTempByUnit(23.5f));
        bean.tempSet = new TempSetBean();
        assertEquals("", bean.getTempByUnit(23.5f));
        bean.tempSet.unit = "";
        assertEquals("", bean.getTempByUnit(23.5f));
        bean.tempSet.unit = "int";
        // "int" drops the fraction rather than rounding: 23.7 gives "23".
        assertEquals("23", bean.getTempByUnit(23.7f));
        bean.tempSet.unit = "float";
        assertEquals("23.5", bean.getTempByUnit(23.5f));
    }
}
