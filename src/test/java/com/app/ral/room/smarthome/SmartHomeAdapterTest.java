/*
 * Tests SmartHomeAdapter, which turns a list of property beans into rows. Position 0 is an image
 * row, and position i + 1 holds property i, with a row type chosen from its dataType "type". The
 * second test passes a row built for one property back in as the convertView for the next
 * property. It then checks that no click handler or struct value carries over from the first.
 */
package com.app.ral.room.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.devlib.biz.SystemBiz;
import com.app.devlib.models.PropertyBean;
import com.app.ral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeAdapterTest {
    @Test
    public void rowTypeFollowsTheDataTypeAfterTheImageRow() {
        // null means a dataType map with no "type" key; with "array", it shows that unlisted types
        // fall back to the switch row.
        String[] types = {"boolean", "enum", "int", "float", "string", "date", "double", "struct", "array", null};
        int[] rows = {SmartHomeAdapter.TYPE_SWITCH, SmartHomeAdapter.TYPE_ENUM, SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_EDITOR,
                SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_STRUCT, SmartHomeAdapter.TYPE_SWITCH,
                SmartHomeAdapter.TYPE_SWITCH};
        ArrayList<PropertyBean> properties = new ArrayList<>();
        for (String type : types) {
            PropertyBean p = new PropertyBean();
            p.dataType = new HashMap<>();
            if (type != null) p.dataType.put("type", type);
            properties.add(p);
        }
        SmartHomeAdapter adapter = new SmartHomeAdapter(RuntimeEnvironment.getApplication(), R.id.text, properties);
        // The extra item is the image row at position 0.
        assertEquals(types.length + 1, adapter.getCount());
        assertEquals(SmartHomeAdapter.TYPE_IMAGE, adapter.getItemViewType(0));
        for (int i = 0; i < types.length; i++) {
            // The type name is the assertion message, so a failure names the data type that mapped
            // to the wrong row.
            assertEquals(types[i], rows[i], adapter.getItemViewType(i + 1));
        }
    }

    private static PropertyBean bean(String json) {
        // The literals below use single quotes and bare keys, so this depends on the shared Gson
        // reading JSON leniently.
        return SystemBiz.gson.fromJson(json, PropertyBean.class);
    }

    /** Row views recycled for a read-only switch, a read-only editor and another struct property. */
    @Test
    public void aRecycledRowActsForItsNewPropertyAlone() {
        // Shared tail that closes a struct's dataType with one int sub-property 时 and then closes
        // the bean.
        String hour = "props:[{id:'hour',name:'时',dataType:{type:'int'}}]}}";
        ArrayList<PropertyBean> properties = new ArrayList<>(Arrays.asList(
                bean("{id:'power',name:'开关',accessMode:'rw',value:true,dataType:{type:'boolean'}}"),
                bean("{id:'fault',name:'故障',accessMode:'r',value:false,dataType:{type:'boolean'}}"),
                bean("{id:'label',name:'名称',accessMode:'rw',value:'a',dataType:{type:'string'}}"),
                bean("{id:'volt',name:'电压',accessMode:'r',value:220.5,dataType:{type:'float'}}"),
                bean("{id:'timer',name:'定时',accessMode:'rw',value:'{\"hour\":1}',dataType:{type:'struct'," + hour),
                bean("{id:'alarm',name:'闹钟',accessMode:'rw',value:'{\"hour\":2}',dataType:{type:'struct'," + hour)));
        SmartHomeAdapter adapter = new SmartHomeAdapter(RuntimeEnvironment.getApplication(), R.id.text, properties);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Position 1 is the writable power switch and 2 the read-only fault switch; power's view
        // is reused for fault, which must come back with no click listener.
        assertFalse(adapter.getView(2, adapter.getView(1, null, list), list).hasOnClickListeners());
        // The same check for editor rows: writable label, then read-only volt.
        assertFalse(adapter.getView(4, adapter.getView(3, null, list), list).hasOnClickListeners());
        // The timer row is reused for alarm; its sub-field grid must show alarm's hour 2, and
        // tapping it must open an editor titled for 闹钟.
        GridView grid = adapter.getView(6, adapter.getView(5, null, list), list).findViewById(R.id.gridView);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("2", ((TextView) cell.findViewById(R.id.content)).getText().toString());
        grid.performItemClick(cell, 0, 0);
        assertEquals("输入闹钟", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
    }
}
