/*
 * Draws the box list as rows, each marked selected or not by comparing the box's edgeNo with the
 * static App.selectBoxDeviceNo, the state every row and the rest of the app share. A tap on
 * another row writes that static, saves it, redraws every row and broadcasts the change. setList
 * drives the whole list, and getItemCount keeps binding from running before a list is set.
 */
package com.app.ral.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.models.BoxBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.ral.R;
import com.app.ral.views.MoreBoxDialog;

import java.util.List;

/**
 * The boxes of MoreBoxDialog, the selected one (App.selectBoxDeviceNo) marked. Tapping another box
 * selects it, saves it as "select_box" and announces the change with CHANGE_BOX_ACTION.
 */
public class MoreBoxAdapter extends BaseViewAdapter {

    /**
     * Null until setList; getItemCount then reports 0, so onBindViewHolder never reads it while
     * null.
     */
    private List<BoxBean> list;

    public MoreBoxAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the list and redraws every row. A null list shows no rows.
     */
    public void setList(List<BoxBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MoreBoxViewHolder(context, this, LayoutInflater.from(context).inflate(R.layout.more_box_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The position is always inside the list, since the row count comes from the same list.
        holder.refreshUi(position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MoreBoxViewHolder extends BaseViewHolder {
        TextView box_name_tv, box_status_tv;
        ImageView box_select_img;

        public MoreBoxViewHolder(Context context, BaseViewAdapter viewAdapter, View itemView) {
            super(context, viewAdapter, itemView);
            box_name_tv = getView(itemView, R.id.box_name_tv);
            box_status_tv = getView(itemView, R.id.box_status_tv);
            box_select_img = getView(itemView, R.id.box_select_img);
        }

        @Override
        public void refreshUi(int position, BaseBean bean) {
            super.refreshUi(position, bean);
            final BoxBean box = (BoxBean) bean;
            // TextUtils.equals counts two nulls as equal, so while no box is selected, a box with
            // a null edgeNo is drawn as selected.
            boolean selected = TextUtils.equals(box.edgeNo, App.selectBoxDeviceNo);
            box_name_tv.setText(box.name);
            box_name_tv.setTextColor(selected ? Color.WHITE : Color.parseColor("#242C38"));
            // Status 2 is an offline box, as MainActivity.checkBoxStatus reads it.
            box_status_tv.setText(2 == box.status ? "离线" : "在线");
            box_status_tv.setTextColor(selected ? Color.WHITE : Color.parseColor("#949494"));
            box_select_img.setBackgroundResource(selected ? R.mipmap.icon_checked : R.mipmap.icon_uncheck);
            itemView.setBackgroundResource(selected ? R.drawable.bg_moremode_item_sel : R.drawable.bg_moremode_item_unsel);
            // A new listener replaces the old one on each bind, so a recycled row acts on the box
            // it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the box that is already selected saves nothing and sends no
                    // broadcast.
                    if (TextUtils.equals(box.edgeNo, App.selectBoxDeviceNo)) return;
                    App.selectBoxDeviceNo = box.edgeNo;
                    SharedPrefUtils.saveData(MoreBoxAdapter.this.context, "select_box", box.edgeNo);
                    // Every row is redrawn, not just this one, because the previously selected row
                    // must lose its mark as well.
                    notifyDataSetChanged();
                    // The new box's status goes along as the int extra "status", so receivers
                    // learn whether the box is offline (2) without looking it up.
                    LocalBroadcastManager.getInstance(MoreBoxAdapter.this.context)
                            .sendBroadcast(new Intent(MoreBoxDialog.CHANGE_BOX_ACTION).putExtra("status", box.status));
                }
            });
        }
    }
}
