/*
 * Checks that the shared SystemBiz.gson instance reads past fields whose JSON type does not match
 * the bean. Such fields keep their Java defaults, the remaining fields are still filled, and
 * malformed JSON still fails.
 */
package com.app.devlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.app.devlib.biz.SystemBiz;
import com.app.devlib.models.AppConfigBean;
import com.app.devlib.models.BoxBean;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GsonTypeAdapterFactoryTest {

    @Test
    public void aWrongTypedFieldIsSkippedAndTheRestIsRead() {
        // edgeNo arrives as an object and status as text, so both keep their defaults (null and 0)
        // while name is still read.
        BoxBean box = SystemBiz.gson.fromJson("{\"edgeNo\":{\"id\":1},\"status\":\"online\",\"name\":\"客厅\"}", BoxBean.class);
        assertNull(box.edgeNo);
        assertEquals(0, box.status);
        assertEquals("客厅", box.name);
        // An array where appConf expects another shape is dropped, yet the list in subscriptions
        // beside it is kept.
        AppConfigBean conf = SystemBiz.gson.fromJson("{\"appConf\":[1,2],\"subscriptions\":[\"box/+/state\"]}", AppConfigBean.class);
        assertNull(conf.appConf);
        assertEquals(Collections.singletonList("box/+/state"), conf.subscriptions);
        // A truncated document is a syntax error rather than a type mismatch, so it still throws.
        assertThrows(JsonSyntaxException.class, () -> SystemBiz.gson.fromJson("{\"name\":", BoxBean.class));
    }
}
