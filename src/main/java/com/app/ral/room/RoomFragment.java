/*
 * Shows the area groups of the selected box as pager pages with tabs, one RoomGroupFragment per
 * group. refreshData requests the group list for App.selectBoxDeviceNo. Its result callback
 * rebuilds the pager adapter and registers the MQTT message receiver. A box-change broadcast drops
 * that receiver and reloads. Each MQTT message for the selected box updates power, temperature or
 * humidity on the AreaGroupBean found by device id in BoxBiz.allAreaMap. It then refreshes that
 * bean's own item or broadcasts the update_areagroup action that RoomGroupFragment listens for.
 */
package com.app.ral.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.app.devlib.app.App;
import com.app.devlib.base.BaseFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.R;
import com.app.ral.views.MoreBoxDialog;
import com.app.ral.views.MoreRoomPop;

import java.util.List;

/**
 * 服务区页面显示
 */
public class RoomFragment extends BaseFragment {
    private XTabLayout tabs;
    private ViewPager viewpager;
    /**
     * Groups from the last load, null until the first result. The pager adapter, the tab titles
     * and the popup all read it, and each reload replaces it whole.
     */
    private List<AreaGroupBean> mlist;
    private MoreRoomPop moreRoomPop;
    private View morerom_btn;
    private FragmentAdapter fragmentAdapter;
    /**
     * Cleared before each area group request and set again only in its result callback, so
     * refreshData ignores calls while a request is pending; a box selected meanwhile is loaded
     * when that result arrives.
     */
    private boolean isComplate = true;//加载状态标识

    @Override
    public int getContentView() {
        return R.layout.room_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = (XTabLayout) getView(R.id.tabs);
        morerom_btn = getView(R.id.morerom_btn);
        viewpager = (ViewPager) getView(R.id.viewpager);

        morerom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first load, or when the box has no groups, there is nothing to pick,
                // so no popup opens.
                if (mlist == null || mlist.isEmpty()) return;

                // A new popup is built on every click, so it always lists the current mlist.
                // Picking an entry moves the pager, and the tabs follow through
                // setupWithViewPager.
                moreRoomPop = new MoreRoomPop(getActivity(), mlist)
                        .setItemSelectListener(new MoreRoomPop.OnItemSelectListener() {
                            @Override
                            public void onItemSelcet(int position) {
                                viewpager.setCurrentItem(position, true);
                            }
                        });
                // Restores window opacity however the popup is closed, whether by a pick or by
                // touching outside.
                moreRoomPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showPopBg(false);
                    }
                });
                // The popup sits 120dp right of and 7dp below the button's bottom-left corner.
                moreRoomPop.showAsDropDown(view, Utils.dip2px(getActivity(), 120), Utils.dip2px(getActivity(), 7));
                showPopBg(true);
            }
        });

        // The box-change receiver is registered after the first load starts and stays registered
        // until onDestroy.
        refreshData();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(changeBoxReceiver, new IntentFilter(MoreBoxDialog.CHANGE_BOX_ACTION));
    }

    /**
     * Dims the whole activity window to alpha 0.7 while the popup is open and sets it back to 1
     * afterwards. FLAG_DIM_BEHIND is added in both cases.
     */
    private void showPopBg(boolean show) {
        WindowManager.LayoutParams wlBackground = getActivity().getWindow().getAttributes();
        wlBackground.alpha = show ? 0.7f : 1f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(wlBackground);
    }

    /**
     * Drops the device receiver, since the refreshData callback registers it again. If a load is
     * still pending, refreshData returns at once and the pending callback does the reload.
     */
    BroadcastReceiver changeBoxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //盒子切换时需要重新订阅新盒子的消息
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            refreshData();
        }
    };

    public void refreshData() {

        if (!isComplate) return;

        isComplate = false;
        // Captured so the callback can tell whether the selection changed while the request was
        // out.
        final String box = App.selectBoxDeviceNo;

        BoxBiz.getAreaGroupList(getActivity(), box,
                new OnHttpRequestListListener<AreaGroupBean>() {
                    @Override
                    public void onResult(int request, String msg, List<AreaGroupBean> list) {
                        mlist = list;
                        // A new adapter is built on every result rather than notifying the old
                        // one. getItem reads mlist when each page is created.
                        fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
                        viewpager.setAdapter(fragmentAdapter);
                        // Tab titles come from getPageTitle, which is each group's name.
                        tabs.setupWithViewPager(viewpager);

                        isComplate = true;
                        // The device receiver is registered only once a list is in place. It is
                        // dropped first, so a reload does not add it twice.
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
                        LocalBroadcastManager.getInstance(getActivity())
                                .registerReceiver(receiver, new IntentFilter(MqttBiz.MQTT_MESSAGE_ACTION));
                        // Example: a load for box A is pending and the user picks B, so the
                        // box-change call to refreshData returns early. When A's list arrives, "A"
                        // differs from "B", so a new load for B starts.
                        if (!TextUtils.equals(box, App.selectBoxDeviceNo)) refreshData();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Retries the load when the fragment is shown again with no groups; while a load is
        // pending this does nothing.
        if (!hidden) {
            if (mlist == null || mlist.isEmpty()) {
                refreshData();
            }
        }
    }

    /**
     * 更新设备状态
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages can still arrive after the fragment has left its activity, which every
            // branch below needs.
            if (getActivity() == null || getActivity().isFinishing()) return;
            Object object = intent.getSerializableExtra("data");
            if (object != null) {
                MQTTMsgBean mqttMsgBean = (MQTTMsgBean) object;
                if (TextUtils.isEmpty(mqttMsgBean.topic)) return;
                // Messages from other boxes are skipped by a substring test on the topic.
                if (mqttMsgBean.topic.contains(App.selectBoxDeviceNo)) {
                    // Only devices present in BoxBiz.allAreaMap are handled, and the bean is
                    // changed in place.
                    AreaGroupBean areaBean = BoxBiz.allAreaMap.get(mqttMsgBean.deviceId);
                    if (areaBean == null) return;
                    try {
                        // The topic suffix picks the update. Online and offline set power
                        // directly, a write reply can only change power, and a report can change
                        // power, temperature and humidity.
                        if (mqttMsgBean.topic.endsWith("/online")) {
                            areaBean.power = true;
                        } else if (mqttMsgBean.topic.endsWith("/offline")) {
                            areaBean.power = false;
                        } else if (mqttMsgBean.topic.endsWith("/properties/write/reply")) {
                            if (mqttMsgBean.properties.get("switch") != null)
                                areaBean.power = (boolean) mqttMsgBean.properties.get("switch");
                        } else if (mqttMsgBean.topic.endsWith("/properties/report")) {
                            // Each key is applied only when present: a missing key becomes "" and
                            // is skipped. The switch value is cast to boolean, so a non-Boolean
                            // value throws.
                            if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("switch") == null ? "" : mqttMsgBean.properties.get("switch"))))
                                areaBean.power = (boolean) mqttMsgBean.properties.get("switch");
                            if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("temperature") == null ? "" : mqttMsgBean.properties.get("temperature"))))
                                areaBean.temperature = String.valueOf(mqttMsgBean.properties.get("temperature"));
                            if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("humidity") == null ? "" : mqttMsgBean.properties.get("humidity"))))
                                areaBean.humidity = String.valueOf(mqttMsgBean.properties.get("humidity"));
                        }
                    } catch (Exception e) {
                        // A failed cast or a null properties map ends here. The refresh below
                        // still runs, so any values set before the failure are shown.
                        e.printStackTrace();
                    }
                    // A bean with its own listener refreshes only its item. Otherwise every open
                    // group list is told to redraw through the update_areagroup broadcast.
                    if (areaBean.itemRefreshListener != null)
                        areaBean.itemRefreshListener.onItemRefresh(areaBean);
                    else LocalBroadcastManager.getInstance(getActivity())
                            .sendBroadcast(new Intent(getActivity().getPackageName() + ".update_areagroup"));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeBoxReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one RoomGroupFragment per group and assigns the group's areaMap directly to its
     * field, not through arguments.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RoomGroupFragment fragment = new RoomGroupFragment();
            fragment.areaMap = mlist.get(position).areaMap;
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero pages before the first load, because mlist is still null.
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mlist.get(position).name;
        }

        @Override
        public int getItemPosition(Object object) {
            //getItemPosition()这个方法的作用就是告诉PagerAdapter，fragment是否有增加或删除。
            // 里面需要一个int类型的返回值，默认为PagerAdapter.POSITION_UNCHANGED，表示数据没改变。
            return PagerAdapter.POSITION_NONE;//每次调用notifyDataSetChanged()都会刷新整个Viewpager
        }
    }
}
