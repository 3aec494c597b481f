/*
 * Shows rooms or devices as tiles and lets the user open a detail panel or switch a device's
 * power. setList stores the list and redraws it. Each bind picks a layout by categoryId and
 * modelType, registers the holder as the bean's itemRefreshListener, and installs click handlers
 * that capture that bean. A power tap goes through changeSwitchConfirm to changeSwitch, whose
 * network result writes the bean's power and redraws the whole list. Tile taps open a
 * RightDialogFragment, so setFragmentManager must be called first.
 */
package com.app.ral.room.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AreaGroupBean;
import com.app.ral.R;
import com.app.ral.views.dialogs.ConfirmDialog;
import com.bumptech.glide.Glide;

import java.util.List;

public class RoomItemAdapter extends BaseViewAdapter {
    private List<AreaGroupBean> list;
    private FragmentManager fragmentManager;
    public RoomItemAdapter(Context ctx) {
        super(ctx);
    }

    public RoomItemAdapter setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public void setList(List<AreaGroupBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomItemViewHolder(context,this,View.inflate(context, R.layout.room_item_layout,null));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The list is non-null whenever getItemCount is above zero, so get here never sees a null
        // list.
        holder.refreshUi(position,list.get(position));
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    class RoomItemViewHolder extends BaseViewHolder implements BaseViewAdapter.OnItemRefreshListener{
        private View list_item;
        private ImageView room_icon;
        private ImageView img_status;
        private TextView room_title_tv;
        private TextView room_temp_tv;
        private TextView room_tempunit_tv;
        private TextView room_humidity_tv;
        private TextView room_humidityunit_tv;
        // The bean this holder shows now; a recycled holder still hears its earlier beans.
        private AreaGroupBean boundArea;
        public RoomItemViewHolder(Context ctx, BaseViewAdapter adapter, View itemView) {
            super(ctx, adapter, itemView);
            list_item = getView(itemView,R.id.list_item);
            room_icon = (ImageView) getView(itemView,R.id.room_icon);
            img_status = (ImageView) getView(itemView,R.id.img_status);
            room_title_tv = (TextView) getView(itemView,R.id.room_title_tv);
            room_temp_tv = (TextView) getView(itemView,R.id.room_temp_tv);
            room_tempunit_tv = (TextView) getView(itemView,R.id.room_tempunit_tv);
            room_humidity_tv = (TextView) getView(itemView,R.id.room_humidity_tv);
            room_humidityunit_tv = (TextView) getView(itemView,R.id.room_humidityunit_tv);
        }

        @Override
        public void refreshUi(int position, BaseBean item) {
            super.refreshUi(position, item);
            // The cast requires every list item to be an AreaGroupBean.
            AreaGroupBean area = (AreaGroupBean) item;
            area.itemRefreshListener = this;
            // Kept so onItemRefresh can tell whether a refresh is for the bean this holder shows
            // now.
            boundArea = area;
            room_title_tv.setText(area.name);
            img_status.setImageResource(area.power?R.mipmap.icon_system_switch_on:R.mipmap.icon_system_switch_off);
            // Both humidity views are hidden or shown together, and a value such as "45" is shown
            // as "45%".
            if(TextUtils.isEmpty(area.humidity)){
                room_humidity_tv.setVisibility(View.GONE);
                room_humidityunit_tv.setVisibility(View.GONE);
            }else{
                room_humidity_tv.setText(area.humidity+"%");
                room_humidity_tv.setVisibility(View.VISIBLE);
                room_humidityunit_tv.setVisibility(View.VISIBLE);
            }
            // With no icon URL the app logo is loaded instead, so every bind sets some image.
            if(TextUtils.isEmpty(area.icon)) {
                Glide.with(RoomItemAdapter.this.context).load(R.drawable.applogo).into(room_icon);
            }else {
                Glide.with(RoomItemAdapter.this.context).load(area.icon).into(room_icon);
            }
            // Category 5 is checked before modelType here, so such a tile shows device number and
            // brand whatever its modelType. Every branch sets both text sizes and the switch
            // visibility, because a recycled view would otherwise keep the previous tile's values.
            if(area.categoryId==5){
                img_status.setVisibility(View.GONE);
                room_tempunit_tv.setTextSize(12);
                room_tempunit_tv.setText("设备标识："+area.deviceNo);
                room_temp_tv.setText("品牌："+area.brandName);
                room_temp_tv.setTextSize(14);
            }else{
                if("ammeter".equals(area.modelType)) {//能耗
                    img_status.setVisibility(View.GONE);
                    // Energy tiles show totalElec with a degree sign and hide the switch, while
                    // other tiles show temperature in ℃ with the switch visible.
                    room_temp_tv.setText(area.totalElec+"°");
                    room_tempunit_tv.setText("能耗");
                }else{
                    img_status.setVisibility(View.VISIBLE);
                    room_temp_tv.setText(area.temperature+"℃");
                    room_tempunit_tv.setText("温度");
                }
                room_temp_tv.setTextSize(20);
                room_tempunit_tv.setTextSize(14);
            }

            // Listeners are replaced on each bind, so a tap acts on the bean captured here, the
            // one shown now.
            img_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeSwitchConfirm(area,!area.power);//这里调用网络返回时会修改状态，不需要在这里直接修改这个状态值
                }
            });

            list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here the ammeter test comes first, so a category 5 bean with that modelType
                    // opens the energy panel even though it is drawn as a device.
                    if("ammeter".equals(area.modelType)) {//能耗
                        RightDialogFragment roomDetailDialog = new RightDialogFragment();
                        Bundle bundle = new Bundle();
                        // Each panel gets its fragment path. Energy gets no other argument,
                        // category 5 gets deviceNo, and the rest get deviceId.
                        bundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.room.EnergyMonitorFragment");
                        roomDetailDialog.setArguments(bundle);
                        // show needs the manager given to setFragmentManager, and all three panels
                        // use the same tag.
                        roomDetailDialog.show(RoomItemAdapter.this.fragmentManager, "roomDetailDialog");
                    }else{
                        if(area.categoryId==5){
                            RightDialogFragment roomDetailDialog = new RightDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.room.SmartHomeDetailFragment");
                            bundle.putString("deviceNo", area.deviceNo);
                            roomDetailDialog.setArguments(bundle);
                            roomDetailDialog.show(RoomItemAdapter.this.fragmentManager, "roomDetailDialog");
                        }else{
                            RightDialogFragment roomDetailDialog = new RightDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.room.RoomDetailActivity");
                            bundle.putInt("deviceId",area.deviceId);
                            roomDetailDialog.setArguments(bundle);
                            roomDetailDialog.show(RoomItemAdapter.this.fragmentManager, "roomDetailDialog");
                        }
                    }
                }
            });
        }

        private void changeSwitchConfirm(AreaGroupBean area,boolean isOpen){
            // Turning on runs at once. Turning off waits for the right button of the
            // ConfirmDialog, and the left button does nothing, so power stays unchanged.
            if(isOpen){
                changeSwitch(area, isOpen);
            }else{
                new ConfirmDialog(RoomItemAdapter.this.context)
                        .setContent("确认关闭该设备吗？")
                        .setClickListener(new ConfirmDialog.OnClickListener() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {
                                changeSwitch(area, isOpen);
                            }
                        })
                        .show();
            }
        }

        private void changeSwitch(AreaGroupBean area,boolean isOpen){
            // isOpen is sent as "1" or "0", along with the globally selected box device number.
            BoxBiz.setPower(RoomItemAdapter.this.context, area.deviceNo, App.selectBoxDeviceNo, isOpen?"1":"0", new OnHttpRequestListener<Boolean>() {
                @Override
                public void onResult(int what, String msg, Boolean t) {
                    // Only a result code of 0 writes the new power, and the list redraws either
                    // way, so the icon is redrawn from the bean. Example: power is true, the user
                    // taps and confirms, and setPower sends "0". On code 0 power becomes false and
                    // the off icon is drawn; on any other code it stays true and the on icon is
                    // drawn again.
                    if(what == 0){
                        area.power = isOpen;
                    }
                    RoomItemAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onItemRefresh(BaseBean item){//状态变化时单独刷新
            // This redraws the holder straight from the given bean, not from the adapter's list,
            // and only while the holder still shows that bean. The position argument is always 0.
            if(item == boundArea) refreshUi(0,item);
        }

    }
}
