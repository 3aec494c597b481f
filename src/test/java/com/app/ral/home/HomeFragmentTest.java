/*
 * Drives the Home screen inside a started MainActivity against the cloud and the MQTT broker
 * reached through Host. Tests read the dashboard, change mode, scene and fan speed through the UI,
 * feed box messages, and compare with the cloud state from BoxBiz.getSystemState. tearDown puts
 * box 1 back to cool mode with the system on, the default scene and medium fan speed, because
 * tests change that shared cloud state. Helpers find mode cards, confirm dialogs and chart labels
 * by their view ids.
 */
package com.app.ral.home;

import static com.app.ral.MainActivityTest.publishUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.MainActivity;
import com.app.ral.MainActivityTest;
import com.app.ral.R;
import com.app.ral.home.adapter.ModeAdapter;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Topics of box 1 are this prefix plus a suffix such as "systemstate/sync".
     */
    private static final String BOX1 = "EDGE202400001", TOPIC = "edge/" + BOX1 + "/";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View home;

    private void start() {
        main = MainActivityTest.startMain();
        home = main.fragment.getView();
    }

    @After
    public void tearDown() {
        int[] done = {0};
        // All three resets are sent together, and the count reaches 3 once each has answered.
        BoxBiz.changeMode(app, BOX1, "cool", true, (c, m, d) -> done[0]++);
        BoxBiz.changeScene(app, BOX1, "default", (c, m, d) -> done[0]++);
        BoxBiz.changeWindSpeed(app, BOX1, "mediWind", (c, m, d) -> done[0]++);
        Host.pump(() -> done[0] == 3, 15000);
        Host.endMqtt();
    }

    private SystemStateBean cloudState() {
        // A one-element array lets the listener lambda hand back its result.
        SystemStateBean[] state = {null};
        BoxBiz.getSystemState(app, BOX1, (c, m, d) -> state[0] = d);
        assertTrue(Host.pump(() -> state[0] != null, 15000));
        return state[0];
    }

    private String topLabel(View chart) {
        // The first child of the axis label column holds the chart maximum.
        return ((TextView) ((LinearLayout) chart.findViewById(R.id.leftDegress_line)).getChildAt(0)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private View modeCard(int position) {
        RecyclerView modes = home.findViewById(R.id.mode_listview);
        RecyclerView.ViewHolder[] holder = {null};
        // Waits until the RecyclerView has bound a holder for that position, which can take some
        // looper turns.
        assertTrue(Host.pump(() -> (holder[0] = modes.findViewHolderForAdapterPosition(position)) != null, 5000));
        return holder[0].itemView.findViewById(R.id.list_item);
    }

    private ModeAdapter modes() {
        return (ModeAdapter) ((RecyclerView) home.findViewById(R.id.mode_listview)).getAdapter();
    }

    private Dialog confirm(String content) {
        // The confirm dialog is taken as the latest dialog shown, and its content text must match.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(content, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        return dialog;
    }

    @Test
    public void dashboardShowsAirWeatherNoticeLogoAndEnergyByTab() {
        start();
        View bar = home.findViewById(R.id.bar_view);
        // Waits for the notice, the year chart maximum, the weather and air values, and the stored
        // logo URL together, since each arrives by its own request.
        assertTrue(Host.pump(() -> text(R.id.notice_tv).length() > 0 && "868.5".equals(topLabel(home))
                && Host.visibleTexts(home).containsAll(Arrays.asList("18°", "多云", "浙江·杭州", "26.5", "560"))
                && SharedPrefUtils.obtainData(app, "appLogo", null) != null, 15000));
        assertEquals("春季空调保养预约已开放，欢迎在服务页预约上门清洗。", text(R.id.notice_tv));
        assertTrue(home.findViewById(R.id.notice_tv).isSelected());
        assertEquals("https://api.smarthub.example/static/app-logo.png", SharedPrefUtils.obtainData(app, "appLogo", null));
        // The bar width on the year tab, compared against the day tab below.
        int yearWidth = bar.getWidth();
        assertTrue(yearWidth > 0);
        home.findViewById(R.id.tv_day).performClick();
        // The day tab rescales the chart to a maximum of 3.5 and widens the bar.
        assertTrue(Host.pump(() -> "3.5".equals(topLabel(home)) && bar.getWidth() > yearWidth, 15000));
        home.findViewById(R.id.tv_month).performClick();
        assertTrue(Host.pump(() -> "27.5".equals(topLabel(home)), 15000));
    }

    @Test
    public void modeSceneAndFanSpeedChangesReachTheCloud() {
        start();
        modeCard(1).performClick();
        // Card 1 asks to switch to heating, and right_tv confirms.
        confirm("是否切换到制热模式").findViewById(R.id.right_tv).performClick();
        home.findViewById(R.id.leave_home_mode).performClick();
        long t = SystemClock.uptimeMillis();
        // A down and an up at x=10000, far past the right end of the container, move the fan speed
        // to its highest step.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            home.findViewById(R.id.seekBarContainer).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10000, 10, 0));
        }
        assertEquals("高速", text(R.id.windspeed_tv));
        // cloudState pumps the looper itself, so each poll is a fresh request until the cloud
        // holds all four values.
        assertTrue(Host.pump(() -> {
            SystemStateBean s = cloudState();
            return s.systemSwitch && "heat".equals(s.mode) && "leaveHome".equals(s.scene) && "highWind".equals(s.fanSpeed);
        }, 15000));
        // The heat card stays selected after the cloud accepts the change.
        assertEquals(1, modes().getSelectModeIndex());
    }

    @Test
    public void modeCardConfirmsTurningOffAndSwitchesAtOnceWhenOff() {
        start();
        assertEquals(0, modes().getSelectModeIndex());
        modeCard(0).performClick();
        // left_tv cancels, so neither the selection nor the system switch changes.
        confirm("确认关闭系统吗？").findViewById(R.id.left_tv).performClick();
        assertEquals(0, modes().getSelectModeIndex());
        assertTrue(cloudState().systemSwitch);
        modeCard(0).performClick();
        confirm("确认关闭系统吗？").findViewById(R.id.right_tv).performClick();
        // Index -1 means no mode is selected once the system is off.
        assertTrue(Host.pump(() -> modes().getSelectModeIndex() == -1, 15000));
        assertFalse(cloudState().systemSwitch);
        // While off, tapping a card switches at once, so the count of shown dialogs must not grow.
        int dialogs = ShadowDialog.getShownDialogs().size();
        modeCard(3).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(Host.pump(() -> modes().getSelectModeIndex() == 3, 15000));
        SystemStateBean s = cloudState();
        assertTrue(s.systemSwitch);
        // Card 3 is ventilation, and switching to it also turns the system on.
        assertEquals("ventilate", s.mode);
    }

    @Test
    public void aFailedModeSwitchKeepsTheShownMode() throws IOException {
        start();
        Host.offline(() -> {
            modeCard(1).performClick();
            confirm("是否切换到制热模式").findViewById(R.id.right_tv).performClick();
            // Host.settle lets the failed request finish before the selection is checked.
            Host.settle();
            assertEquals(0, modes().getSelectModeIndex());
        });
    }

    @Test
    public void aHomeTheSystemRecreatesLoadsItsState() {
        start();
        // As after a process death: the no-argument constructor, no state handed in.
        Fragment restored = main.getSupportFragmentManager().getFragmentFactory().instantiate(getClass().getClassLoader(), HomeFragment.class.getName());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commitNow();
        ModeAdapter modes = (ModeAdapter) ((RecyclerView) restored.getView().findViewById(R.id.mode_listview)).getAdapter();
        // The recreated fragment fetches the state itself and selects cool, index 0, which
        // tearDown restores.
        assertTrue(Host.pump(() -> modes.getSelectModeIndex() == 0, 15000));
    }

    @Test
    public void boxMessagesUpdateHome() {
        start();
        assertTrue(publishUntil(TOPIC + "systemstate/sync",
                "{\"content\":{\"systemSwitch\":true,\"mode\":\"heat\",\"scene\":\"leaveHome\",\"fanSpeed\":\"highWind\"}}",
                () -> "高速".equals(text(R.id.windspeed_tv))));
        // highWind puts the seek bar at step 2 and selects the heat card, index 1.
        assertEquals(2, ((SeekBar) home.findViewById(R.id.windspeed_seekbar)).getProgress());
        assertEquals(1, modes().getSelectModeIndex());
        // An air-quality report of device AQ0001 shows its temperature and CO2.
        assertTrue(publishUntil(TOPIC + "properties/report", "{\"deviceId\":\"AQ0001\",\"properties\":{\"temperature\":30.5,\"co2\":900}}",
                () -> Host.visibleTexts(home).containsAll(Arrays.asList("30.5", "900"))));
        // A disconnected message of the box brings up the offline dialog.
        assertTrue(publishUntil(TOPIC + "disconnected", "{}", () -> MainActivityTest.offlineDialogShown(main)));
    }

    @Test
    public void messagesOfAnotherBoxOrDeviceAreIgnoredAndASyncKeepsWhatItLeavesOut() {
        start();
        // The report template takes the device id, the property name and its value.
        String aq = TOPIC + "properties/report", aqReport = "{\"deviceId\":\"%s\",\"properties\":{\"%s\":%s}}";
        // Waiting until the first report shows ensures the app is subscribed before the rest are
        // published.
        assertTrue(publishUntil(aq, String.format(aqReport, "AQ0001", "temperature", "41.5"), () -> Host.visibleTexts(home).contains("41.5")));
        // The previous box's topics stay subscribed after a switch (MainActivity subscribes the new box only).
        MqttBiz.subscribeTopic("edge/EDGE202400002/properties/report");
        Host.publish("edge/EDGE202400002/properties/report", String.format(aqReport, "AQ0001", "co2", "777"));
        // A report from device AC0101 must not change the air values shown.
        Host.publish(aq, String.format(aqReport, "AC0101", "humidity", "88.5"));
        // The sync switches the system off but carries no fanSpeed, so the fan speed must stay at
        // medium.
        Host.publish(TOPIC + "systemstate/sync", "{\"content\":{\"systemSwitch\":false,\"mode\":\"cool\"}}");
        // The test waits until this last report shows, then checks that the ignored values are
        // absent.
        Host.publish(aq, String.format(aqReport, "AQ0001", "temperature", "31.5"));
        assertTrue(Host.pump(() -> Host.visibleTexts(home).contains("31.5"), 5000));
        List<String> texts = Host.visibleTexts(home);
        assertFalse(texts.contains("777") || texts.contains("88.5"));
        assertEquals(-1, modes().getSelectModeIndex());
        // The medium label comes from the state that tearDown leaves in the cloud.
        assertEquals("中速", text(R.id.windspeed_tv));
    }

    @Test
    public void chartMaximumRoundsUpToTheNextHalf() {
        SharedPrefUtils.saveData(app, "select_box", "EDGE202400002");
        start();
        // Box 2: year peak 531.2 -> 531.5, day peak 2.6 -> 3.0 (labels are the maximum and its fifths).
        assertTrue(Host.pump(() -> "531.5".equals(topLabel(home)), 15000));
        home.findViewById(R.id.tv_day).performClick();
        assertTrue(Host.pump(() -> "3.0".equals(topLabel(home)), 15000));
        // The second label is four fifths of 3.0, which is 2.4.
        assertEquals("2.4", ((TextView) ((LinearLayout) home.findViewById(R.id.leftDegress_line)).getChildAt(1)).getText().toString());

        RightDialogFragment panel = new RightDialogFragment();
        Bundle args = new Bundle();
        // The panel loads the energy monitor fragment named by this path argument as its child.
        args.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.room.EnergyMonitorFragment");
        panel.setArguments(args);
        panel.show(main.getSupportFragmentManager(), "energy");
        View[] chart = {null};
        // Waits until the panel is added, its child fragment has a view, and that chart shows the
        // same rounded year maximum.
        assertTrue(Host.pump(() -> panel.isAdded() && !panel.getChildFragmentManager().getFragments().isEmpty()
                && (chart[0] = panel.getChildFragmentManager().getFragments().get(0).getView()) != null
                && "531.5".equals(topLabel(chart[0])), 15000));
        chart[0].findViewById(R.id.tv_day).performClick();
        // The panel's day tab rounds the same way as Home, to 3.0.
        assertTrue(Host.pump(() -> "3.0".equals(topLabel(chart[0])), 15000));
    }
}
