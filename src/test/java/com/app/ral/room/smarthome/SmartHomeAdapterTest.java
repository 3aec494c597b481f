package com.app.ral.room.smarthome;

import static org.junit.Assert.assertEquals;

import com.app.devlib.models.PropertyBean;
import com.app.ral.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeAdapterTest {
    @Test
    public void rowTypeFollowsTheDataTypeAfterTheImageRow() {
        String[] types = {"boolean", "enum", "int", "float", "string", "date", "struct", "array", null};
        int[] rows = {SmartHomeAdapter.TYPE_SWITCH, SmartHomeAdapter.TYPE_ENUM, SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_EDITOR,
                SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_EDITOR, SmartHomeAdapter.TYPE_STRUCT, SmartHomeAdapter.TYPE_SWITCH,
                SmartHomeAdapter.TYPE_SWITCH};
        ArrayList<PropertyBean> properties = new ArrayList<>();
        for (String type : types) {
            PropertyBean p = new PropertyBean();
            p.dataType = new HashMap<>();
            if (type != null) p.dataType.put("type", type);
            properties.add(p);
        }
        SmartHomeAdapter adapter = new SmartHomeAdapter(RuntimeEnvironment.getApplication(), R.id.text, properties);
        assertEquals(types.length + 1, adapter.getCount());
        assertEquals(SmartHomeAdapter.TYPE_IMAGE, adapter.getItemViewType(0));
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows[i], adapter.getItemViewType(i + 1));
        }
    }
}
