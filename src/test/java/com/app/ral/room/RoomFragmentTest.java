/*
 * Tests the rooms page, shown under Smart home, and holds the helpers that the other room tests
 * import. openRooms signs in, starts Main and moves to the rooms page; openPanel then opens a
 * device's side panel. find and click walk the view tree by visible text. publishUntil sends
 * messages through the broker as the box, while otherBox and handOn hand a message straight to the
 * app as a local broadcast. tearDown turns AC0101 back on, because the first test switches it off.
 */
package com.app.ral.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.MainActivity;
import com.app.ral.R;
import com.app.ral.host.Host;
import com.app.ral.room.adapter.RoomItemAdapter;
import com.app.ral.views.MoreBoxDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;


/**
 * The wide qualifiers match those of the other room tests, so the same layouts are used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class RoomFragmentTest {

    /**
     * Starts with a live session and auto-login chosen (Main shows whichever of the countdown and the sign-in comes
     * first), opens Smart home from the menu and returns the rooms page once its cells show.
     */
    static RoomFragment openRooms(int lastDevice) {
        Application app = RuntimeEnvironment.getApplication();
        Host.login();
        SharedPrefUtils.saveBooleanData(app, "auto_login", true);
        SharedPrefUtils.saveData(app, "username", Host.PHONE);
        SharedPrefUtils.saveData(app, "password", Host.PASSWORD);
        // A lastDevice of 0 or less leaves last_device as it was.
        if (lastDevice > 0) SharedPrefUtils.saveIntData(app, "last_device", lastDevice);
        Activity main = Host.start();
        assertTrue(main instanceof MainActivity);
        View root = main.getWindow().getDecorView();
        // Waiting for a room cell shows the home page has loaded before the menu is tapped.
        assertTrue(Host.pump(() -> find(root, "客厅空调") != null, 15000));
        click(root, "菜单");
        assertTrue(Host.pump(() -> find(popup(), "智能家居") != null, 5000));
        click(popup(), "智能家居");
        // Smart home is page 1 of the main pager.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The first RoomFragment among the activity's fragments is returned; if there is none, the
        // test fails.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomFragment) return (RoomFragment) f;
        }
        throw new AssertionError("no rooms page");
    }

    /** Opens the rooms page, taps the group's tab and the device's cell, and returns the screen in the side panel. */
    static Fragment openPanel(String tab, String device) {
        RoomFragment rooms = openRooms(0);
        View root = rooms.getView();
        click(root.findViewById(R.id.tabs), tab);
        assertTrue(Host.pump(() -> find(root, device) != null, 5000));
        click(root, device);
        Fragment[] f = {null};
        assertTrue(Host.pump(() -> {
            Fragment d = rooms.getChildFragmentManager().findFragmentByTag("roomDetailDialog");
            // The side panel is the fragment tagged roomDetailDialog, and its screen is the child
            // placed in R.id.content.
            f[0] = d == null ? null : d.getChildFragmentManager().findFragmentById(R.id.content);
            // The wait lasts until that screen's view exists and is showing.
            return f[0] != null && f[0].getView() != null && f[0].getView().isShown();
        }, 10000));
        return f[0];
    }

    static View popup() {
        // Robolectric's latest popup is used; with none this returns null, which find treats as
        // nothing found.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }

    /** The shown TextView with exactly this text under root, or null. */
    static TextView find(View root, String text) {
        // isShown also checks every ancestor, so texts in hidden subtrees are never matched; the
        // search is depth-first in child order.
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the text as a finger would: the nearest clickable view around it, or its row in a list. */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not shown: " + text + " in " + Host.visibleTexts(root));
        // The walk climbs parents until one has a click listener; a row of an AdapterView gets an
        // item click instead, and reaching a non-View parent fails the test.
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                return;
            }
            if (!(v.getParent() instanceof View)) throw new AssertionError("nothing to tap at " + text);
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Publishes as the box until the app shows the effect (the app subscribes a moment after it connects). */
    static void publishUntil(String topic, String payload, BooleanSupplier shown) {
        // Up to 20 tries with up to 1000 ms each gives about 20 s in all.
        for (int i = 0; i < 20; i++) {
            Host.publish(topic, payload);
            if (Host.pump(shown, 1000)) return;
        }
        throw new AssertionError("not shown: " + payload);
    }

    /** A message on another box's topic, handed on as MqttBiz hands on every message it gets. */
    static void otherBox(String deviceNo, String key, Object value) {
        // EDGE202400002 differs from the box the tests select, EDGE202400001.
        handOn("edge/EDGE202400002/properties/report", deviceNo, key, value);
    }

    /** A message on the topic, handed on as MqttBiz hands on every message it gets. */
    static void handOn(String topic, String deviceNo, String key, Object value) {
        MQTTMsgBean msg = new MQTTMsgBean();
        msg.topic = topic;
        msg.deviceId = deviceNo;
        msg.properties = new HashMap<>();
        msg.properties.put(key, value);
        // The message skips the broker: it goes straight out as a local MQTT_MESSAGE_ACTION
        // broadcast with the bean under "data".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(MqttBiz.MQTT_MESSAGE_ACTION).putExtra("data", msg));
    }

    static int icon(ImageView v) {
        // Gives the resource the ImageView's drawable was created from, so icons can be compared
        // by id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static ImageView powerOf(View root, String device) {
        // The power image is found inside the parent of the device's title.
        return ((View) find(root, device).getParent()).findViewById(R.id.img_status);
    }

    private static boolean cloudPower(String deviceNo) {
        List<List<AreaGroupBean>> got = new ArrayList<>();
        // The group list is fetched again and the device's power is read from BoxBiz.allAreaMap
        // once it answers.
        BoxBiz.getAreaGroupList(RuntimeEnvironment.getApplication(), App.selectBoxDeviceNo, (c, m, list) -> got.add(list));
        assertTrue(Host.pump(() -> !got.isEmpty(), 10000));
        return BoxBiz.allAreaMap.get(deviceNo).power;
    }

    @After
    public void tearDown() {
        Host.settle();
        boolean[] done = {false};
        BoxBiz.setPower(RuntimeEnvironment.getApplication(), "AC0101", "EDGE202400001", "1", (c, m, on) -> done[0] = true);
        Host.pump(() -> done[0], 10000);
        Host.endMqtt();
    }

    @Test
    public void roomsGroupByAreaWithLastDeviceFirstAndTurnOffOnlyAfterConfirm() {
        // 103 is saved as last_device, and its device, 主卧空调, leads the page under 常用房间.
        View root = openRooms(103).getView();
        List<String> texts = Host.visibleTexts(root);
        // The first ten texts are the tab labels, then the 常用房间 group with that device's
        // temperature and humidity.
        assertEquals(Arrays.asList("空调", "智能家居", "能耗", "更多", "常用房间", "主卧空调", "25.0℃", "温度", "45%", "湿度"), texts.subList(0, 10));
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("客厅", "客厅空调", "26.5℃", "温度", "48%", "湿度", "餐厅空调")) > 0);

        click(root, "更多");
        assertTrue(Host.pump(() -> find(popup(), "能耗") != null, 5000));
        // The 更多 popup lists the three groups.
        assertEquals(Arrays.asList("空调", "智能家居", "能耗"), Host.visibleTexts(popup()));
        click(popup(), "能耗");
        ViewPager pager = root.findViewById(R.id.viewpager);
        // 能耗 is pager page 2, and 空调 below is page 0.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(Host.pump(() -> find(root, "1286.4°") != null, 5000));
        click(root.findViewById(R.id.tabs), "空调");
        assertEquals(0, pager.getCurrentItem());

        ImageView power = powerOf(root, "客厅空调");
        power.performClick();
        // Turning an on device off first asks for confirmation, and right_tv confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "确认关闭该设备吗？"));
        confirm.findViewById(R.id.right_tv).performClick();
        assertTrue(Host.pump(() -> icon(power) == R.mipmap.icon_system_switch_off, 10000));
        assertFalse(cloudPower("AC0101"));
        power.performClick();
        assertTrue(Host.pump(() -> icon(power) == R.mipmap.icon_system_switch_on, 10000));
        // Turning it back on asks nothing: the latest dialog is still the confirmation shown
        // before.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertTrue(cloudPower("AC0101"));
    }

    @Test
    public void liveMessagesOfTheSelectedBoxUpdateTheirDevicesCells() {
        View root = openRooms(0).getView();
        ImageView ac1 = powerOf(root, "客厅空调"), ac2 = powerOf(root, "餐厅空调"), ac4 = powerOf(root, "次卧空调");
        String box = "edge/EDGE202400001/";
        publishUntil(box + "properties/report", "{\"deviceId\":\"AC0102\",\"properties\":{\"temperature\":23.5}}", () -> find(root, "23.5℃") != null);
        // This message is for another box, so the cell keeps 23.5 and 19.0 never shows.
        otherBox("AC0102", "temperature", 19.0);
        Host.publish(box + "properties/report", "{\"deviceId\":\"AC0201\",\"properties\":{\"temperature\":19}}");
        // Offline turns AC0101's icon off, online turns AC0102's on, and a write reply with switch
        // true turns AC0104's on.
        Host.publish(box + "offline", "{\"deviceId\":\"AC0101\"}");
        Host.publish(box + "online", "{\"deviceId\":\"AC0102\"}");
        Host.publish(box + "properties/write/reply", "{\"deviceId\":\"AC0104\",\"properties\":{\"switch\":true}}");
        int on = R.mipmap.icon_system_switch_on;
        assertTrue(Host.pump(() -> icon(ac1) != on && icon(ac2) == on && icon(ac4) == on, 5000));
        assertNull(find(root, "19.0℃"));
        assertNotNull(find(root, "50%"));
    }

    /** A cell bound to another room, as when the list recycles it, no longer shows the room it showed before. */
    @Test
    public void aCellBoundToAnotherRoomIsNotRedrawnWithTheRoomItShowedBefore() {
        View root = openRooms(0).getView();
        TextView title = find(root, "客厅空调");
        View cell = title;
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        RecyclerView grid = (RecyclerView) cell.getParent();
        ((RoomItemAdapter) grid.getAdapter()).onBindViewHolder((BaseViewHolder) grid.getChildViewHolder(cell), 1);
        assertEquals("餐厅空调", title.getText().toString());
        // A message for AC0101, the cell's former device, must not rewrite the cell.
        handOn("edge/EDGE202400001/properties/report", "AC0101", "temperature", 19.5);
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("餐厅空调", title.getText().toString());
    }

    /** A box picked while the groups reload, as they do after an MQTT reconnect, is loaded once they arrive. */
    @Test
    public void boxPickedWhileTheGroupsReloadIsLoadedAfterThem() {
        RoomFragment rooms = openRooms(0);
        View root = rooms.getView();
        Host.settle();
        // refreshData starts the reload, and the box is changed while it is still pending.
        rooms.refreshData();
        App.selectBoxDeviceNo = "EDGE202400002";
        // sendBroadcastSync delivers the change at once, so it arrives before the reload answers.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent(MoreBoxDialog.CHANGE_BOX_ACTION));
        // The other box's device shows and 客厅空调 is gone, so the picked box was loaded after the
        // reload.
        assertTrue(Host.pump(() -> find(root, "会议室空调") != null && find(root, "客厅空调") == null, 15000));
    }
}
