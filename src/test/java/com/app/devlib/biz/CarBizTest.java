/*
 * Looks up the box's cars, then binds a new car through postTeslaInfo and reads the list again.
 * The bound car must appear among the box's devices with its carId inside protocol, and it must
 * not appear in CarBiz.cars, which the lookup fills as it goes.
 */
package com.app.devlib.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.devlib.models.CarBean;
import com.app.ral.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarBizTest {
    private static final String EDGE = "EDGE202400001";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the list given to the callback; the call also fills CarBiz.cars, which the test
     * reads straight after.
     */
    private List<CarBean> boundCars() {
        List<List<CarBean>> got = new ArrayList<>();
        CarBiz.getDeviceGroup(app, EDGE, (c, msg, data) -> got.add(data));
        assertTrue(Host.pump(() -> !got.isEmpty(), 15000));
        return got.get(0);
    }

    private static CarBean find(List<CarBean> cars, String deviceNo) {
        for (CarBean car : cars) {
            if (deviceNo.equals(car.deviceNo)) return car;
        }
        return null;
    }

    @Test
    public void looksUpCarsAndBindsTheOwnersCar() throws Exception {
        Host.login();
        boundCars();
        assertEquals("特斯拉", find(CarBiz.cars, "CAR0801").brandName);

        // A nanoTime carId is new on every run, so the binding never clashes with one made
        // earlier.
        String carId = String.valueOf(System.nanoTime());
        String[] reply = {null};
        // The reply is kept as "code msg"; a code of 0 means success, and msg holds the server's
        // JSON.
        CarBiz.postTeslaInfo(app, EDGE, null, "Model Y", carId, "owner-token", (c, msg, data) -> reply[0] = c + " " + msg);
        assertTrue(Host.pump(() -> reply[0] != null, 15000));
        assertTrue(reply[0], reply[0].startsWith("0 "));
        // substring(2) drops the "0 " prefix, leaving the JSON the new deviceNo is read from.
        String deviceNo = new JSONObject(reply[0].substring(2)).getJSONObject("data").getString("deviceNo");

        CarBean bound = find(boundCars(), deviceNo);
        assertEquals(carId, new JSONObject(bound.protocol).getString("carId"));
        assertEquals("Model Y", bound.modelName);
        // The newly bound device is in the box's list but not in CarBiz.cars.
        assertEquals(null, find(CarBiz.cars, deviceNo));
    }
}
