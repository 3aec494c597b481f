/*
 * Checks the energy chart opened from the 总电表 cell on the 能耗 tab: the top label of its scale
 * follows the period chosen with the year, month and day buttons. It runs in the same wide
 * configuration as the other room tests.
 */
package com.app.ral.room;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class EnergyMonitorFragmentTest {
    @After
    public void tearDown() {
        Host.endMqtt();
    }

    /** The scale's top label is the period's largest reading rounded up to a half (the box's seed: 868.1, 27.1, 3.1). */
    @Test
    public void ammeterCellOpensTheEnergyChartByYearMonthAndDay() {
        View v = RoomFragmentTest.openPanel("能耗", "总电表").getView();
        // The top label of the scale is the first child of leftDegress_line.
        TextView top = (TextView) ((ViewGroup) v.findViewById(R.id.leftDegress_line)).getChildAt(0);
        assertTrue(Host.pump(() -> top.getText().toString().equals("868.5"), 10000));
        v.findViewById(R.id.tv_month).performClick();
        // The month's 27.1 becomes 27.5.
        assertTrue(Host.pump(() -> top.getText().toString().equals("27.5"), 10000));
        v.findViewById(R.id.tv_day).performClick();
        assertTrue(Host.pump(() -> top.getText().toString().equals("3.5"), 10000));
        // Going back to the year restores 868.5, so a switch does not leave the previous period's
        // scale behind.
        v.findViewById(R.id.tv_year).performClick();
        assertTrue(Host.pump(() -> top.getText().toString().equals("868.5"), 10000));
    }
}
