/*
 * Shows enum options as list rows, each with the option's name and a selected or default mark. The
 * mark comes from comparing the option's value with the value given to setFocus. Rows read a
 * private copy of the constructor's list by position.
 */
package com.app.ral.room.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ral.R;

import java.util.ArrayList;

public class SmartHomeEnumAdapter extends ArrayAdapter {

    private final ArrayList<EnumDataMode> objects = new ArrayList<>();
    private final int TYPE_SELECT = 1;
    /**
     * Value of the option to mark as selected; while it is null, no row is marked.
     */
    private String content = null;

    public SmartHomeEnumAdapter(Context context, int layoutId, ArrayList<EnumDataMode> objects) {
        super(context, layoutId, objects);
        this.objects.addAll(objects);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_SELECT;
    }

    /**
     * Returns this adapter so the call can be chained after construction. getView reads the value
     * on every bind, so it must be set before the rows are shown.
     */
    public SmartHomeEnumAdapter setFocus(String content) {
        this.content = content;
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnumDataMode item = objects.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.smarthome_item_list_enum, null);
            convertView.setTag(item);
        }
        resetEnumData(convertView,item);
        return convertView;
    }

    private void resetEnumData(View rootView,EnumDataMode data){
        TextView title = (TextView) rootView.findViewById(R.id.title_tv);
        ImageView image = (ImageView) rootView.findViewById(R.id.select_img);
        title.setText(data.name);
        // The selected icon appears only when the option's value equals content exactly. Example:
        // values "0" and "1" with focus "1" mark only the second row.
        image.setImageResource(data.value.equals(content) ? R.mipmap.icon_smarthome_enum_selected : R.mipmap.icon_smarthome_enum_default);
    }


    public static class EnumDataMode {
        public String name;
        public String value;
    }
}
