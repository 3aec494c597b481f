/*
 * Checks Utils' clipboard helper, which copies a non-empty value and otherwise returns what the
 * clipboard holds, and its temperature and speed conversions to display strings.
 */
package com.app.ral.room.tesla;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void clipboardCopiesThenReadsBack() {
        Context app = RuntimeEnvironment.getApplication();
        // With nothing copied yet, a null value reads back as "".
        assertEquals("", Utils.getOrCopyToClipboard(app, null));
        assertEquals("VIN0001", Utils.getOrCopyToClipboard(app, "VIN0001"));
        // Empty input copies nothing and returns the value copied above.
        assertEquals("VIN0001", Utils.getOrCopyToClipboard(app, ""));
    }

    @Test
    public void unitConversions() {
        assertEquals("21.5", Utils.ConvertTemp(21.5, null));
        assertEquals("21.5", Utils.ConvertTemp(21.5, "C"));
        // 21.5 × 9/5 + 32 = 70.7.
        assertEquals("70.7", Utils.ConvertTemp(21.5, "F"));
        // 60 × 1.609 ≈ 96.6, shown rounded as "97"; with mi/hr the value is kept as is.
        assertEquals("97", Utils.convertDistance(60.0, "km/hr"));
        assertEquals("60", Utils.convertDistance(60.0, "mi/hr"));
    }
}
