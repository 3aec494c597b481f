/*
 * A bottom-sheet dialog that lets the user choose one value of an enumerated property. In onCreate
 * it reads the options from the bean's data type and lists them, with the bean's current value
 * marked. A tap on a different option reports the option's value to the listener. Any tap closes
 * the dialog. Set the listener before the user can tap a row.
 */
package com.app.ral.views;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.devlib.models.PropertyBean;
import com.app.devlib.views.UpPopBottomDialog;
import com.app.ral.R;
import com.app.ral.room.smarthome.SmartHomeEnumAdapter;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class SelectEnumDialog extends UpPopBottomDialog {

    private PropertyBean bean;
    public SelectEnumListener selectNumListener;

    public SelectEnumDialog(Context context, PropertyBean bean) {
        super(context);
        this.bean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The content view is set before the window layout. The window is pinned to the bottom at
        // full width, with a height that wraps the list.
        setContentView(R.layout.select_enum_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("选择" + bean.name);
        ListView list = (ListView) findViewById(R.id.list);
        ArrayList<SmartHomeEnumAdapter.EnumDataMode> enums = new ArrayList<>();
        // The options come from the "elements" entry of the data type, as Gson LinkedTreeMaps.
        // Each map holds a "value" key and a "text" key.
        ArrayList<LinkedTreeMap<String, String>> elements = (ArrayList<LinkedTreeMap<String, String>>) bean.dataType.get("elements");
        for (LinkedTreeMap<String, String> treeMap : elements) {
            String value = treeMap.get("value");
            String text = treeMap.get("text");
            SmartHomeEnumAdapter.EnumDataMode enumDataMode = new SmartHomeEnumAdapter.EnumDataMode();
            // The text is what the row shows. The value is what gets reported back.
            enumDataMode.name = text;
            enumDataMode.value = value;
            enums.add(enumDataMode);
        }
        SmartHomeEnumAdapter customAdapter = new SmartHomeEnumAdapter(getContext(),R.id.text, enums);
        // The current value is turned into a string so it can be matched against the option
        // values, which are strings.
        customAdapter.setFocus(String.valueOf(bean.value));
        list.setAdapter(customAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is read as its EnumDataMode, so the chosen value does not depend
                // on the adapter's position mapping.
                SmartHomeEnumAdapter.EnumDataMode enumDataMode = (SmartHomeEnumAdapter.EnumDataMode) view.getTag();
                // Picking the option that is already current sends no callback and only closes the
                // dialog.
                if (!enumDataMode.value.equals(bean.value)) {
                    selectNumListener.onSelectedEnumCallback(bean, enumDataMode.value);
                }
                dismiss();
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This touch handler dismisses on the first touch event and returns true, consuming the
        // event. The button therefore closes on press, before the click handler would run.
        findViewById(R.id.close_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }



    /**
     * This returns the dialog itself, so it can be chained after the constructor.
     */
    public SelectEnumDialog setSelectNumListener(SelectEnumListener selectNumListener) {
        this.selectNumListener = selectNumListener;
        return this;
    }

    public interface SelectEnumListener {
        /**
         * The callback receives the property being edited and the newly chosen option value.
         */
        void onSelectedEnumCallback(PropertyBean data, String code);
    }
}
