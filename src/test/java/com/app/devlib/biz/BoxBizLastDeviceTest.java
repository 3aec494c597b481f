/*
 * Checks how getAreaGroupList places the last opened device, read from the saved "last_device"
 * int. The device is listed under the 常用房间 key of the first group's area map only when it matches
 * a device in the data. Each call saves the value first and then waits for the callback.
 */
package com.app.devlib.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoxBizLastDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The first group's areas as getAreaGroupList gives them with this device saved as the last one opened. */
    private Map<String, List<AreaGroupBean>> firstGroupAfter(int lastDevice) {
        // Saved before the call, because getAreaGroupList reads it while building the map.
        SharedPrefUtils.saveIntData(app, "last_device", lastDevice);
        List<List<AreaGroupBean>> got = new ArrayList<>();
        BoxBiz.getAreaGroupList(app, "EDGE202400001", (c, m, list) -> got.add(list));
        assertTrue(Host.pump(() -> !got.isEmpty(), 10000));
        return got.get(0).get(0).areaMap;
    }

    @Test
    public void lastOpenedDeviceOfAnyGroupIsListedUnderCommonRoomsOfTheFirstGroup() {
        Host.login();
        // With -1 saved, no common-rooms entry appears, and 客厅 keeps its own two areas.
        Map<String, List<AreaGroupBean>> none = firstGroupAfter(-1);
        assertFalse(none.containsKey("常用房间"));
        assertEquals(2, none.get("客厅").size());
        // Saving 601 makes device EM0601 the first entry under 常用房间, even though it comes from
        // another group.
        assertEquals("EM0601", firstGroupAfter(601).get("常用房间").get(0).deviceNo);
        // 999 matches no device, so no common-rooms entry is added.
        assertFalse(firstGroupAfter(999).containsKey("常用房间"));
    }
}
