/*
 * Robolectric tests of the smart-home detail screen for device PANEL on gateway BOX. They open the
 * panel from the room list and check the rows it draws. The first test writes each editable
 * property through the UI, then reads all of them back through SmartHomeBiz. The second feeds MQTT
 * messages and checks that only those for this device on this box redraw its rows. Helpers run in
 * a user's order: open, tap a row, then type or pick in the dialog that row shows.
 */
package com.app.ral.room;

import static com.app.ral.room.RoomFragmentTest.click;
import static com.app.ral.room.RoomFragmentTest.find;
import static com.app.ral.room.RoomFragmentTest.otherBox;
import static com.app.ral.room.RoomFragmentTest.publishUntil;
import static com.app.ral.host.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.app.devlib.biz.SmartHomeBiz;
import com.app.devlib.models.StatusBean;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SmartHomeDetailFragmentTest {
    /**
     * The gateway and device whose properties are written and read back; the MQTT payloads below
     * must use these same ids to count as on target.
     */
    private static final String BOX = "EDGE202400001", PANEL = "SH0501";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens 客厅灯光面板 from its cell once its rows show. */
    private static View open() {
        View v = RoomFragmentTest.openPanel("智能家居", "客厅灯光面板").getView();
        // Rows load asynchronously, so this waits up to 10 s for the text "off", which is the
        // timer's action value and is drawn in the last row.
        assertTrue(Host.pump(() -> find(v, "off") != null, 10000));
        return v;
    }

    /** Waits for the write's answer, shown as a toast. */
    private static void written(int toasts) {
        // ShadowToast counts every toast shown in the test, so the caller passes the running
        // total: 1 after the first write, 2 after the second, and so on.
        assertTrue(Host.pump(() -> ShadowToast.shownToastCount() == toasts, 10000));
        assertEquals("更新状态成功", ShadowToast.getTextOfLatestToast());
    }

    private static void type(String text) {
        // Relies on the newest dialog being the editor opened by the row tapped just before;
        // right_tv is the button that submits the typed text.
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editor_tv)).setText(text);
        editor.findViewById(R.id.right_tv).performClick();
    }

    @After
    public void restore() {
        settle();
        int[] done = {0};
        // Pairs of property id and value, read two at a time by the loop; these are the values the
        // first test expects to see on open, e.g. brightness 80 shown as "80.0".
        Object[] seed = {"power", true, "sceneMode", "reading", "brightness", 80, "timer", "{\"hour\":22,\"minute\":30,\"action\":\"off\"}"};
        for (int i = 0; i < seed.length; i += 2) {
            SmartHomeBiz.setDeviceProperty(app, BOX, PANEL, (String) seed[i], seed[i + 1], (c, m, t) -> done[0]++);
        }
        // Each write's callback bumps the counter, so 4 means every seeded property has answered;
        // the wait's result is not asserted.
        Host.pump(() -> done[0] == 4, 10000);
        Host.endMqtt();
    }

    @Test
    public void propertiesShowAsRowsByTypeAndEachIsWrittenBack() {
        View v = open();
        // Row texts in screen order: the title, then each property, with the timer struct spread
        // into its 时, 分 and 动作 sub-fields.
        assertEquals(Arrays.asList("客厅灯光面板", "关闭", "开关", "灯光模式", "阅读", "亮度", "80.0", "›", "名称", "客厅主灯", "›", "电压", "220.5",
                "定时", "时", "22", "分", "30", "动作", "off"), Host.visibleTexts(v));
        // The switch starts at true, so this tap writes power as false, which the read-back
        // checks.
        click(v, "开关");
        written(1);
        click(v, "灯光模式");
        // The enum options appear in the dialog asynchronously, so the test waits for 观影 before
        // tapping it.
        assertTrue(Host.pump(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观影") != null, 5000));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观影");
        written(2);
        click(v, "亮度");
        type("60");
        written(3);
        // Editing one sub-field writes the whole timer JSON back, with only minute changed from 30
        // to 45.
        click(v, "分");
        type("45");
        written(4);

        settle();
        StatusBean[] got = {null};
        SmartHomeBiz.getDeviceStatus(app, PANEL, (c, m, s) -> got[0] = s);
        assertTrue(Host.pump(() -> got[0] != null, 10000));
        Map<String, Object> p = got[0].properties;
        assertEquals(false, p.get("power"));
        assertEquals("movie", p.get("sceneMode"));
        // The text typed as "60" comes back as the number 60.0, not as a string.
        assertEquals(60.0, p.get("brightness"));
        assertEquals("{\"hour\":22,\"minute\":45,\"action\":\"off\"}", p.get("timer"));
    }

    @Test
    public void liveMessagesOfThisDeviceOnThisBoxRedrawItsRows() {
        View v = open();
        // Prefix shared by this box's write replies and reports.
        String topic = "edge/" + BOX + "/properties/";
        // A write reply for this device counts as new state, so brightness is redrawn as "60.0".
        publishUntil(topic + "write/reply", "{\"deviceId\":\"SH0501\",\"properties\":{\"brightness\":60}}", () -> find(v, "60.0") != null);
        // Three off-target messages follow: the same device on another box, another device on this
        // box, and an online topic outside the properties prefix; if none of them is applied, 客厅主灯
        // still shows at the end.
        otherBox(PANEL, "label", "x1");
        Host.publish(topic + "report", "{\"deviceId\":\"AC0101\",\"properties\":{\"label\":\"x2\"}}");
        Host.publish("edge/" + BOX + "/online", "{\"deviceId\":\"SH0501\",\"properties\":{\"label\":\"x3\"}}");
        Host.publish(topic + "report", "{\"deviceId\":\"SH0501\",\"properties\":{\"sceneMode\":\"sleep\"}}");
        // Waiting for the on-target report gives the earlier messages time to arrive before the
        // label is checked.
        assertTrue(Host.pump(() -> find(v, "睡眠") != null, 5000));
        assertNotNull(find(v, "客厅主灯"));
    }
}
