/*
 * Starts the main activity and waits for the first box's rooms, then opens the box picker from the
 * home screen and picks the second, offline box. The test checks that the choice is stored in
 * App.selectBoxDeviceNo and in shared preferences under select_box. It also checks that the
 * offline dialog shows and that the home and room views reload with the new box's data.
 */
package com.app.ral.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.devlib.app.App;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.MainActivity;
import com.app.ral.MainActivityTest;
import com.app.ral.R;
import com.app.ral.host.Host;
import com.app.ral.room.RoomFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreBoxDialogTest {
    @After
    public void tearDown() {
        Host.endMqtt();
    }

    @Test
    public void pickingAnotherBoxSelectsItAndReloadsHomeAndRooms() {
        MainActivity main = MainActivityTest.startMain();
        View home = main.fragment.getView();
        View rooms = null;
        // The room fragment is found among the activity's fragments, keeping the last match;
        // roomList is a final copy of it for the lambdas below.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof RoomFragment) rooms = f.getView();
        View roomList = rooms;
        assertTrue(Host.pump(() -> Host.visibleTexts(roomList).contains("客厅空调"), 15000));

        home.findViewById(R.id.morebox_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MoreBoxDialog);
        View boxes = dialog.findViewById(R.id.box_listview);
        // The list loads asynchronously; each box shows its name and then its online state.
        assertTrue(Host.pump(() -> Host.visibleTexts(boxes).equals(Arrays.asList("家里的网关", "在线", "办公室网关", "离线")), 15000));
        ((View) MainActivityTest.withText(boxes, "办公室网关").getParent()).performClick();

        assertEquals("EDGE202400002", App.selectBoxDeviceNo);
        assertEquals("EDGE202400002", SharedPrefUtils.obtainData(main, "select_box", null));
        assertTrue(Host.pump(() -> MainActivityTest.offlineDialogShown(main), 5000));
        // Passes only when the new box's data is drawn and the old box's room is gone.
        assertTrue(Host.pump(() -> Host.visibleTexts(home).contains("22") && Host.visibleTexts(roomList).contains("会议室空调")
                && !Host.visibleTexts(roomList).contains("客厅空调"), 15000));
    }
}
