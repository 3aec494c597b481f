/*
 * Tests the air-conditioner detail that the rooms page shows in its side panel for device AC0101
 * on box EDGE202400001, which the cloud knows as device 101. Tests change temperature, power, mode
 * and wind through taps and simulated drags, then read the device back from the cloud's getInfo to
 * check what was sent. MQTT messages published as the box update the open detail. restore() writes
 * the four seeded properties back after each test, so the tests do not depend on each other's
 * order.
 */
package com.app.ral.room;

import static com.app.ral.room.RoomFragmentTest.click;
import static com.app.ral.room.RoomFragmentTest.find;
import static com.app.ral.room.RoomFragmentTest.otherBox;
import static com.app.ral.room.RoomFragmentTest.popup;
import static com.app.ral.room.RoomFragmentTest.publishUntil;
import static com.app.ral.host.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.biz.BoxBiz;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.devlib.util.retrofit.ApiRequest;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class RoomDetailActivityTest {
    private static final String BOX = "EDGE202400001", AC = "AC0101";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(), and read by text() and the tests.
     */
    private View v;

    /** Opens 客厅空调 (seeded at 26.0, range 16-30 in steps of 0.5, cool, on, medium wind) from its cell. */
    private void open() {
        v = RoomFragmentTest.openPanel("空调", "客厅空调").getView();
        // The seeded 26.0 shows on the dial as "26".
        assertTrue(Host.pump(() -> text(R.id.degress_tv).equals("26"), 10000));
    }

    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void drag(View view, float fromX, float toX) {
        // Only a down event at fromX and an up event at toX 10 ms later are sent, with no move
        // events between, so the views under test must act on the up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 1, 0));
    }

    /** A property's value as the cloud's next read of the device gives it. */
    private String cloud(String property) throws Exception {
        // settle() first lets pending writes reach the cloud before it is read.
        settle();
        String[] got = {null};
        ApiRequest.getInstace().getCall(app, "https://app.devcloud.example/system/smartHome/getInfo?deviceId=101", new ApiRequest.OnResponeListener() {
            @Override
            public void onSuccess(int code, String value) {
                got[0] = value;
            }

            @Override
            public void onFailure(int code, String value) {
                // A failure stores "" so the pump ends; parsing "" then throws, which fails the
                // test.
                got[0] = "";
            }
        });
        assertTrue(Host.pump(() -> got[0] != null, 10000));
        // The value is read from data.properties.<property>.value of the reply.
        return new JSONObject(got[0]).getJSONObject("data").getJSONObject("properties").getJSONObject(property).getString("value");
    }

    @After
    public void restore() {
        settle();
        int[] done = {0};
        BoxBiz.setTemp(app, AC, BOX, "26.0", (c, m, t) -> done[0]++);
        BoxBiz.setMode(app, AC, BOX, "cool", (c, m, t) -> done[0]++);
        BoxBiz.setPower(app, AC, BOX, "1", (c, m, t) -> done[0]++);
        BoxBiz.setWindSpeed(app, AC, BOX, "mediWind", (c, m, t) -> done[0]++);
        // done counts the four callbacks, so the wait ends once all four writes have answered; a
        // timeout is not reported.
        Host.pump(() -> done[0] == 4, 10000);
        Host.endMqtt();
    }

    @Test
    public void detailSetsTemperaturePowerModeAndWindAndShowsTheTrend() throws Exception {
        open();
        assertEquals("客厅空调", text(R.id.title_tv));
        assertEquals(101, SharedPrefUtils.obtainIntData(app, "last_device", -1));
        v.findViewById(R.id.btn_add).performClick();
        // The plus button adds one 0.5 step: 26.0 becomes 26.5.
        assertEquals("26.5", text(R.id.degress_tv));
        // This tap turns the device off; the background check below waits for that.
        v.findViewById(R.id.room_status_btn).performClick();
        // Tapping the current mode's text opens the mode popup.
        click(v, "制冷");
        assertTrue(Host.pump(() -> find(popup(), "制热") != null, 5000));
        click(popup(), "制热");
        assertEquals("制热", text(R.id.roomode_tv));
        View wind = v.findViewById(R.id.windspeed_progress);
        // Starting from one step's width, a drag of two more steps lands on the third step, high.
        drag(wind, 0, 2 * wind.getLayoutParams().width);
        assertEquals("高速", text(R.id.windspeed_progress_tv));
        assertTrue(Host.pump(() -> shadowOf(v.findViewById(R.id.room_status_btn).getBackground()).getCreatedFromResId() == R.mipmap.btn_room_off, 10000));

        // The chart's width is compared between periods rather than with fixed numbers: day is
        // widest, year narrowest and month between them.
        View chart = v.findViewById(R.id.temp_chart);
        assertTrue(Host.pump(() -> chart.getWidth() > 0, 10000));
        int day = chart.getWidth();
        v.findViewById(R.id.temp_year).performClick();
        assertTrue(Host.pump(() -> chart.getWidth() > 0 && chart.getWidth() < day, 10000));
        int year = chart.getWidth();
        v.findViewById(R.id.temp_month).performClick();
        assertTrue(Host.pump(() -> chart.getWidth() > year && chart.getWidth() < day, 10000));
        v.findViewById(R.id.temp_day).performClick();
        assertTrue(Host.pump(() -> chart.getWidth() == day, 10000));

        // Each value read back matches a change made above: 26.5, heat, switched off and high
        // wind.
        assertEquals("26.5", cloud("tempSet"));
        assertEquals("heat", cloud("mode"));
        assertEquals("false", cloud("switch"));
        assertEquals("highWind", cloud("windSpeed"));
    }

    @Test
    public void liveMessagesOfThisDeviceOnThisBoxUpdateTheDetail() {
        open();
        String topic = "edge/" + BOX + "/properties/";
        // Repeated until shown, because the app subscribes only a moment after it connects.
        publishUntil(topic + "report", "{\"deviceId\":\"AC0101\",\"properties\":{\"temperature\":22.5,\"humidity\":55}}",
                () -> text(R.id.indoor_temp_tv).equals("22.5℃"));
        // Humidity 55 is shown with one decimal, as "55.0%".
        assertEquals("55.0%", text(R.id.indoor_humidity_tv));
        // The same device number on another box must be ignored.
        otherBox(AC, "mode", "heat");
        // Another device on this box must also be ignored.
        Host.publish(topic + "report", "{\"deviceId\":\"AC0102\",\"properties\":{\"mode\":\"heat\"}}");
        // A mode sent on the online topic is not applied either.
        Host.publish("edge/" + BOX + "/online", "{\"deviceId\":\"AC0101\",\"properties\":{\"mode\":\"heat\"}}");
        // A write reply for this device is applied: switch false and tempSet 24.5.
        Host.publish(topic + "write/reply", "{\"deviceId\":\"AC0101\",\"properties\":{\"switch\":false,\"tempSet\":\"24.5\"}}");
        assertTrue(Host.pump(() -> text(R.id.degress_tv).equals("24.5"), 5000));
        assertEquals(R.mipmap.btn_room_off, shadowOf(v.findViewById(R.id.room_status_btn).getBackground()).getCreatedFromResId());
        // The mode still reads cool, so none of the three heat messages was applied.
        assertEquals("制冷", text(R.id.roomode_tv));
    }

    @Test
    public void temperatureIsClampedToTheDevicesRange() {
        open();
        View seek = v.findViewById(R.id.degree_seekbar);
        // Dragging to the bar's full width gives the top of the range, 30.
        drag(seek, 0, seek.getWidth());
        assertEquals("30", text(R.id.degress_tv));
        // The plus button at the maximum leaves 30 unchanged, just as minus at 16 does below.
        v.findViewById(R.id.btn_add).performClick();
        assertEquals("30", text(R.id.degress_tv));
        drag(seek, 0, 0);
        assertEquals("16", text(R.id.degress_tv));
        v.findViewById(R.id.btn_reduce).performClick();
        assertEquals("16", text(R.id.degress_tv));
    }

    @Test
    public void windSpeedSnapsToTheNearestOfThreeSteps() {
        open();
        View wind = v.findViewById(R.id.windspeed_progress);
        int unit = wind.getLayoutParams().width;
        // Each drag moves the bar by toX minus fromX from its current width and snaps to unit,
        // 2×unit or 3×unit: unit plus 0.6×unit is 1.6×unit, which snaps to 2×unit, medium.
        drag(wind, 0, unit * 0.6f);
        assertEquals(2 * unit, wind.getLayoutParams().width);
        assertEquals("中速", text(R.id.windspeed_progress_tv));
        // 2×unit plus 0.4×unit is 2.4×unit, which snaps back to 2×unit.
        drag(wind, 0, unit * 0.4f);
        assertEquals(2 * unit, wind.getLayoutParams().width);
        // Drags past either end are held to high, 3×unit, or low, unit.
        drag(wind, 0, 5 * unit);
        assertEquals("高速", text(R.id.windspeed_progress_tv));
        drag(wind, 0, -10 * unit);
        assertEquals(unit, wind.getLayoutParams().width);
        assertEquals("低速", text(R.id.windspeed_progress_tv));
        // unit plus half a unit is 1.5×unit, which stays at unit, low.
        drag(wind, 0, unit / 2);
        assertEquals(unit, wind.getLayoutParams().width);
    }

    /** Drags while no detail is loaded: its fetch after an MQTT reconnect failed with the network down. */
    @Test
    public void dragsWithoutTheDetailSendNothing() throws Exception {
        open();
        Host.offline(() -> {
            // The reconnect broadcast makes the detail fetch itself again; with the network down
            // that fetch fails.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MqttBiz.MQTT_RECONNECT_ACTION));
            settle();
            View seek = v.findViewById(R.id.degree_seekbar), wind = v.findViewById(R.id.windspeed_progress);
            drag(seek, 0, seek.getWidth());
            drag(wind, 0, 2 * wind.getLayoutParams().width);
        });
        // With the network back, the cloud still holds the seeds 26.0 and mediWind, so neither
        // drag reached it.
        assertEquals("26.0", cloud("tempSet"));
        assertEquals("mediWind", cloud("windSpeed"));
    }

    /** The dial under a locale that writes 0,5 for 0.5, and the trend chart at its own (wrap_content) height. */
    @Test
    public void dialUnderACommaDecimalLocaleAndChartAtItsOwnHeight() {
        Locale locale = Locale.getDefault();
        // Only open() runs under the German locale; finally restores the default even if open()
        // fails, so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            open();
        } finally {
            Locale.setDefault(locale);
        }
        // The whole degree shows without a decimal part, so no comma appears.
        assertEquals("26℃", text(R.id.degree_text));
        View chart = v.findViewById(R.id.temp_chart);
        // A width spec of 0 is UNSPECIFIED; the height may grow up to 5000 px.
        chart.measure(0, View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        // The integer product is taken before the division by 6, so little of the bound is lost to
        // rounding.
        assertTrue(chart.getMeasuredHeight() >= Utils.dip2px(app, 250) * 7 / 6);
    }
}
