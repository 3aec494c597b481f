/*
 * Checks the lenient JsonUtils getters: a missing key, a JSON null, a null object or an unreadable
 * value yields the default, and numeric or boolean text is converted. One shared JSONObject holds
 * a case for each kind of value.
 */
package com.app.devlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    private final JSONObject o;

    public JsonUtilsTest() throws Exception {
        // The fixture covers JSON null, a nested object, plain text, numeric text, a fraction,
        // boolean text and a number beyond the int range.
        o = new JSONObject("{\"nul\":null,\"obj\":{\"a\":1},\"txt\":\"x\",\"num\":\"12\",\"frac\":3.9,\"yes\":\"true\",\"big\":12345678901}");
    }

    @Test
    public void missingOrNullGivesTheDefault() throws Exception {
        assertNull(JsonUtils.validStringIsNull(null, "txt"));
        assertNull(JsonUtils.validStringIsNull(o, "nul"));
        assertNull(JsonUtils.validStringIsNull(o, "none"));
        assertEquals(0, JsonUtils.validIntIsNull(o, "nul"));
        // The three-argument form returns the caller's default, here 7, in place of 0.
        assertEquals(7, JsonUtils.validIntIsNull(o, "none", 7));
        assertEquals(0L, JsonUtils.validLongIsNull(null, "big"));
        assertEquals(0.0, JsonUtils.validDoubleIsNull(o, "nul"), 0);
        assertFalse(JsonUtils.validBooleanIsNull(o, "none"));
        // checkStringIsNull answers false both for the literal text "null" and for a single space.
        assertFalse(JsonUtils.checkStringIsNull("null"));
        assertFalse(JsonUtils.checkStringIsNull(" "));
    }

    @Test
    public void wrongTypeGivesTheDefaultAndTextNumbersAreRead() throws Exception {
        // Asked for a string, a nested object comes back as its JSON text.
        assertEquals("{\"a\":1}", JsonUtils.validStringIsNull(o, "obj"));
        assertEquals(12, JsonUtils.validIntIsNull(o, "num"));
        // 3.9 is truncated to 3, not rounded to 4.
        assertEquals(3, JsonUtils.validIntIsNull(o, "frac"));
        assertEquals(0, JsonUtils.validIntIsNull(o, "txt"));
        assertEquals(7, JsonUtils.validIntIsNull(o, "obj", 7));
        // 12345678901 exceeds the int range but is read whole as a long.
        assertEquals(12345678901L, JsonUtils.validLongIsNull(o, "big"));
        assertEquals(0.0, JsonUtils.validDoubleIsNull(o, "txt"), 0);
        // The text "true" counts as true, while other text such as "x" gives false.
        assertTrue(JsonUtils.validBooleanIsNull(o, "yes"));
        assertFalse(JsonUtils.validBooleanIsNull(o, "txt"));
    }
}
