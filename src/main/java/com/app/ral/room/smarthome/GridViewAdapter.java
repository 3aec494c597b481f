package com.app.ral.room.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.ral.R;

import java.util.ArrayList;

/**
 * Shows a struct property's fields as title and value cells. Each cell's view carries its
 * ViewHolder as the tag.
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {

    private final int layoutId;

    public GridViewAdapter(Context context, int layoutId, ArrayList<GridItem> data) {
        super(context, layoutId, data);
        this.layoutId = layoutId;
    }

    /**
     * Refills the list the adapter was made with, so whoever holds that list sees the new items.
     */
    public void setGridData(ArrayList<GridItem> data) {
        clear();
        addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GridItem item = getItem(position);
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getContent());
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView contentView;
    }
}
