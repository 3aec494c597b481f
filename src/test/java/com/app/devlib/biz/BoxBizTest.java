/*
 * Checks how getBoxs picks the selected box from the saved "select_box" value. Each case saves a
 * value, clears App.selectBoxDeviceNo, fetches the two boxes and checks both the static and the
 * saved value.
 */
package com.app.devlib.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.devlib.app.App;
import com.app.devlib.models.BoxBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoxBizTest {
    @Test
    public void savedBoxIsKeptWhileListedElseTheFirstIsSelectedAndSaved() {
        Application app = RuntimeEnvironment.getApplication();
        Host.login();
        // Each case is {saved, expected}: nothing saved selects the first box, a listed box is
        // kept, and an unlisted one falls back to the first box and overwrites the saved value.
        for (String[] c : new String[][]{{null, "EDGE202400001"}, {"EDGE202400002", "EDGE202400002"}, {"EDGE209900009", "EDGE202400001"}}) {
            SharedPrefUtils.saveData(app, "select_box", c[0]);
            // Cleared so the choice can come only from the saved value.
            App.selectBoxDeviceNo = null;
            List<?>[] boxes = {null};
            BoxBiz.getBoxs(app, (code, msg, list) -> boxes[0] = list);
            assertTrue(Host.pump(() -> boxes[0] != null, 15000));
            assertEquals(2, boxes[0].size());
            assertEquals(c[1], App.selectBoxDeviceNo);
            assertEquals(c[1], SharedPrefUtils.obtainData(app, "select_box", null));
        }
    }
}
