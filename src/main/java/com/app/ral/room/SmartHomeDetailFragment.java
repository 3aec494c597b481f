/*
 * Shows the properties of one device, named by the deviceNo argument, in a ListView and keeps them
 * current. initListeners loads the device's property definitions, then its current status.
 * asyncInitView copies the status values into those definitions, sets the adapter and resizes the
 * list to fit all rows. MQTT property messages for this device update matching values and redraw
 * the affected row if it is visible. A reconnect broadcast reloads the status, and the close
 * button asks RightDialogFragment to go back through a local broadcast.
 */
package com.app.ral.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.SmartHomeBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.DeviceBean;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.models.PropertyBean;
import com.app.devlib.models.StatusBean;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.R;
import com.app.ral.room.smarthome.SmartHomeAdapter;

import java.util.Map;

/**
 * 设备属性控制
 */
public class SmartHomeDetailFragment extends BaseCompatFragment {
    private ListView listView;
    private String deviceNo;
    private DeviceBean deviceBean;

    @Override
    public int getContentView() {
        return R.layout.smarthome_detail_layout;
    }

    @Override
    public void initViews() {
        // A missing key gives an empty device number.
        deviceNo = getArguments().getString("deviceNo", "");
        listView = (ListView) findViewById(R.id.listView);
        View footerView = View.inflate(getActivity(), R.layout.listview_footer, null);
        // Added before any adapter is set, so the ListView wraps the adapter, and the wrapper's
        // count includes this footer.
        listView.addFooterView(footerView);
    }

    @Override
    public void initListeners() {
        getView(R.id.close_btn).setOnClickListener(this);

        //获取设备所有属性和动作
        SmartHomeBiz.getDeviceProperties(getActivity(), deviceNo,
                new OnHttpRequestListener<DeviceBean>() {
                    @Override
                    public void onResult(int request, String msg, DeviceBean object) {
                        // Zero means success; on failure the title stays empty and no list is
                        // built.
                        if (request == 0) {
                            deviceBean = object;
                            TextView title_tv = (TextView) findViewById(R.id.title_tv);
                            title_tv.setText(deviceBean.name);
                            //获取设备属性状态
                            getDeviceStatus();
                        } else {
                            Log.e("property", "get device->" + deviceNo + " properties failured");
                        }
                    }
                });
    }

    @Override
    public void initDatas() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(MqttBiz.MQTT_MESSAGE_ACTION));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reconnectReceiver, new IntentFilter(MqttBiz.MQTT_RECONNECT_ACTION));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.close_btn) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_BACK));
        }
    }

    BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reloads the current status after an MQTT reconnect, which builds a new adapter
                // and resizes the list again.
                getDeviceStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 接收设备属性变化广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Object object = intent.getSerializableExtra("data");
                if (object != null) {
                    MQTTMsgBean msg = (MQTTMsgBean) object;
                    // Only write replies and reports for this device on the selected box are
                    // handled, and only when they carry properties.
                    if (msg.topic.contains(App.selectBoxDeviceNo) && (msg.topic.endsWith("/properties/write/reply") || msg.topic.endsWith("/properties/report"))
                            && deviceNo.equals(msg.deviceId) && msg.properties != null) {
                        //设备属性值改变
                        for (Map.Entry<String, Object> entry : msg.properties.entrySet()) {
                            for (int i = 0; i < deviceBean.properties.size(); i++) {
                                PropertyBean item = deviceBean.properties.get(i);
                                if (entry.getKey().equals(item.id)) {
                                    item.value = entry.getValue();
                                    notifyDataSetChanged(listView, i + 1);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A message that arrives before deviceBean is loaded throws on
                // deviceBean.properties and is dropped here, as is one with a null topic.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reconnectReceiver);
    }

    /**
     * 获取设备属性状态
     */
    private void getDeviceStatus() {
        SmartHomeBiz.getDeviceStatus(getActivity(), deviceNo,
                new OnHttpRequestListener<StatusBean>() {
                    @Override
                    public void onResult(int request, String msg, StatusBean object) {
                        if (request == 0) {
                            asyncInitView(object);
                        } else {
                            Log.e("status", "get device->" + deviceNo + " status failured");
                        }
                    }
                });
    }

    private void asyncInitView(StatusBean object) {
        // A status that arrives without definitions is ignored.
        if (deviceBean == null) return;

        for (PropertyBean item : deviceBean.properties) {
            // Properties missing from the status keep their earlier value.
            Object value = object.properties.get(item.id);
            if (value != null)
                item.value = value;
        }

        SmartHomeAdapter adapter = new SmartHomeAdapter(getActivity(), R.id.text, deviceBean.properties);
        adapter.setImageUrl(deviceBean.icon);
        adapter.setDeviceNo(deviceNo);
        listView.setAdapter(adapter);
        // Resized after the adapter is set, because the height is measured from the adapter's
        // rows.
        fixListViewHeight(listView);
    }

    /**
     * Rebinds one row in place by passing its current view to getView as the convertView. Example:
     * rows 3 to 8 are visible and position is 5, so child index 2 is reused. Rows that are off
     * screen are bound when they scroll in.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        //在要修改的Item的位置在可见范围时进行修改，不可见时不修改，
        //当手动向上或向下滚动导这记录视图被回收时，自然会调用adapter的getView方法
        if (position >= start && position <= end) {
            View view = listView.getChildAt(position - start);
            listView.getAdapter().getView(position, view, listView);
        }
    }

    /**
     * Sets the ListView height to the sum of its row heights so it shows every row without
     * scrolling. measure(0, 0) measures each row with unspecified width and height.
     */
    private void fixListViewHeight(ListView listView) {

        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int size = listAdapter.getCount();
        for (int index = 0; index < size; index++) {
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three properties plus the footer give four rows of 100px each. With 2px
        // dividers, the height is 400 + 2 × 3 = 406px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        listView.setLayoutParams(params);
    }


}
