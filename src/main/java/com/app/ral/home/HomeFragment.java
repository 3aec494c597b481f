/*
 * Home screen for the device in App.selectBoxDeviceNo, showing weather, the latest notice, an
 * energy bar chart, air-quality readings, a mode grid, fan-speed control and scene toggles.
 * onViewCreated binds and sizes the views, registers a local broadcast receiver for MQTT messages,
 * selects the year energy tab, then fills the screen from a SystemStateBean given to the
 * constructor or fetched over HTTP. refreshData(SystemStateBean) stores that state and fans out to
 * the weather, notice, air-quality, mode, scene and wind-speed updates. Later MQTT sync and
 * property-report messages patch the same widgets in place. The receiver ignores messages while
 * systemState is null and is unregistered in onDestroy.
 */
package com.app.ral.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AirQualityBean;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.models.NoticeBean;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.models.TempTendBean;
import com.app.devlib.models.WeatherBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.devlib.views.ShapeTextview;
import com.app.ral.MainActivity;
import com.app.ral.R;
import com.app.ral.home.adapter.AirQualityAdapter;
import com.app.ral.home.adapter.ModeAdapter;
import com.app.ral.utils.RalConstData;
import com.app.ral.views.MoreBoxDialog;
import com.app.ral.views.charts.BarView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment {

    /**
     * View references bound in onViewCreated; network callbacks and the broadcast receiver later
     * write to them, so they must be bound before any refresh runs.
     */
    private TextView weather_tv, weather_desc_tv, local_tv, humidity_tv, pm_tv, air_tv, notice_tv, windspeed_tv, air_empty;
    private ImageView temp_img, intelligent_img, leave_home_img, windspeed_img;
    private View energy_monitor_layout, bar_scrollview;
    private ShapeTextview tv_year, tv_month, tv_day;
    private LinearLayout leftDegress_line;
    private TextView more_energy, todayenerggy_tv, intelligent_mode_tv, leave_home_mode_tv;
    private RecyclerView mode_listview, airinfo_listview;
    private AirQualityAdapter qualityAdapter;
    private ModeAdapter modeAdapter;
    private SeekBar windspeed_seekbar;
    private BarView bar_view;
    private MoreBoxDialog boxDialog;
    /**
     * Latest device state, set by the constructor or refreshData; changeScene writes the new scene
     * into it, and the receiver drops every message while it is null.
     */
    private SystemStateBean systemState;
    /**
     * Replaced by a fresh dialog on each tap of the message icon.
     */
    private RightDialogFragment noticeDialog;

    public HomeFragment() {
    }

    /**
     * Passing a state here lets onViewCreated render it directly instead of fetching one first.
     */
    public HomeFragment(SystemStateBean systemState) {
        this.systemState = systemState;
    }

    public int getContentView() {
        return R.layout.home_layout;
    }

    /**
     * Border and text colours for the unselected and selected energy date tabs, applied in
     * changeEnergyMonitorDate.
     */
    private final int dateDefColor = Color.parseColor("#949494");
    private final int dateSelColor = Color.parseColor("#007AFF");

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listens for MqttBiz.MQTT_MESSAGE_ACTION broadcasts; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(MqttBiz.MQTT_MESSAGE_ACTION));
        ImageView logo_img = getView(R.id.logo_img);
        // The logo is sized with BaseFragment's getViewWidth and getViewHeight from 272 by 90, and
        // the remote image below is requested at that same size.
        logo_img.getLayoutParams().width = getViewWidth(272);
        logo_img.getLayoutParams().height = getViewHeight(90);
        // A null or empty saved appLogo falls back to the bundled icon; otherwise the stored value
        // is loaded, and the bundled icon is shown if that load fails.
        String appLogo = SharedPrefUtils.obtainData(getActivity(), "appLogo", null);
        if (TextUtils.isEmpty(appLogo)) {
            Glide.with(getActivity()).load(R.mipmap.icon_logo).into(logo_img);
        } else {
            Glide.with(getActivity()).load(appLogo).error(R.mipmap.icon_logo).override(getViewWidth(272), getViewHeight(90)).into(logo_img);
        }
        weather_tv = getView(R.id.weather_tv);
        weather_desc_tv = getView(R.id.weather_desc_tv);
        temp_img = getView(R.id.temp_img);
        local_tv = getView(R.id.local_tv);
        humidity_tv = getView(R.id.humidity_tv);
        pm_tv = getView(R.id.pm_tv);
        pm_tv = getView(R.id.pm_tv);
        air_tv = getView(R.id.air_tv);
        notice_tv = getView(R.id.notice_tv);
        View notice_layout = getView(R.id.notice_layout);
        notice_layout.getLayoutParams().height = getViewHeight(74);

        ImageView bg_img = getView(R.id.bg_img);
        // CenterCrop runs before RoundedCorners, so the 10dp corners are cut from the already
        // cropped frame.
        Glide.with(getActivity())
                .load(R.mipmap.bg_main)
                .transform(new CenterCrop(), new RoundedCorners(Utils.dip2px(getActivity(), 10f)))
                .into(bg_img);

        /**能源管理*/
        energy_monitor_layout = getView(R.id.energy_monitor_layout);
        energy_monitor_layout.getLayoutParams().width = getViewWidth(677);
        View air_layout = getView(R.id.air_layout);
        View device_info_lauout = getView(R.id.device_info_lauout);
        View intelligent_mode_layout = getView(R.id.intelligent_mode_layout);
        // The chained assignment gives the mode panel and the device info panel the same height of
        // 206.
        intelligent_mode_layout.getLayoutParams().height = device_info_lauout.getLayoutParams().height = getViewHeight(206);
        air_layout.getLayoutParams().width = device_info_lauout.getLayoutParams().width = getViewWidth(750);
        mode_listview = getView(R.id.mode_listview);
        airinfo_listview = getView(R.id.airinfo_listview);
        View windspeed_layout = getView(R.id.windspeed_layout);
        windspeed_layout.getLayoutParams().width = getViewWidth(189);
        ((RelativeLayout.LayoutParams) windspeed_layout.getLayoutParams()).bottomMargin = getViewHeight(220);
        /*加载模式列表*/
        mode_listview.getLayoutParams().width = getViewWidth(820);
        // Two-column grid, so an even layout position is the left cell of its row.
        RecyclerViewLayout.setRecyclerViewGrid(getActivity(), mode_listview, 2);
        modeAdapter = new ModeAdapter(getActivity());
        mode_listview.setAdapter(modeAdapter);
        mode_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Left cells get a 10dp right gap. Every position except the last two gets a 15dp
                // bottom gap: with 6 items, positions 0 to 3 are spaced and 4 and 5 are not.
                int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                //右边隔开10dp
                outRect.right = itemPosition % 2 == 0 ? Utils.dip2px(getActivity(), 10f) : 0;
                outRect.bottom = itemPosition < modeAdapter.getItemCount() - 2 ? Utils.dip2px(getActivity(), 15f) : 0;
            }
        });
        /*风速和风速调节动画链接*/
        windspeed_tv = getView(R.id.windspeed_tv);
        windspeed_img = getView(R.id.windspeed_img);
        // Until a device state arrives, the control shows the first speed and the fan icon spins
        // with a 3 second period.
        windspeed_tv.setText(RalConstData.WIND_SPEED_TEXT.get(0));
        windspeed_img.startAnimation(initAnim(3));

        air_empty = getView(R.id.air_empty);
        windspeed_seekbar = getView(R.id.windspeed_seekbar);
        windspeed_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send a request; resetWindSpeed calls setProgress with fromUser
                // false, so server-driven updates are not sent back.
                if (fromUser) {
                    windspeed_tv.setText(RalConstData.WIND_SPEED_TEXT.get(progress));
                    // Period shrinks as speed rises: progress 0 gives 3000 ms per turn, 1 gives
                    // 2000 ms, 2 gives 1000 ms.
                    windspeed_img.getAnimation().setDuration((3 - progress) * 1000);
                    // The result is ignored: the label and animation have already been updated,
                    // and a later systemstate sync can reset them.
                    BoxBiz.changeWindSpeed(getActivity(), App.selectBoxDeviceNo, RalConstData.WIND_SPEED_VALUE.get(progress), new OnHttpRequestListener() {
                        @Override
                        public void onResult(int successCode, String msg, Object data) {
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        View seekBarContainer = getView(R.id.seekBarContainer);
        // Touches anywhere in the container are passed to the seek bar, so the whole area drags
        // it; the return value is whether the seek bar consumed the event.
        seekBarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return windspeed_seekbar.onTouchEvent(event);
            }
        });
        // With nested scrolling off, the air-quality grid does not scroll on its own inside its
        // scrolling parent.
        airinfo_listview.setNestedScrollingEnabled(false);
        /*初始化空气质量列表*/
        RecyclerViewLayout.setRecyclerViewGrid(getActivity(), airinfo_listview, 2);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        airinfo_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                System.out.println("*************************" + airinfo_listview.getWidth() + ":" + airinfo_listview.getHeight() + "-" + outRect.width() + ":" + outRect.height());
            }
        });
        // The adapter also receives the RecyclerView itself.
        qualityAdapter = new AirQualityAdapter(getActivity(), airinfo_listview);
        airinfo_listview.setAdapter(qualityAdapter);

        /*智能模式*/
        intelligent_mode_tv = getView(R.id.intelligent_mode_tv);
        leave_home_mode_tv = getView(R.id.leave_home_mode_tv);
        getView(R.id.intelligent_mode).getLayoutParams().width = getViewWidth(405);
        getView(R.id.leave_home_mode).getLayoutParams().width = getViewWidth(405);
        getView(R.id.intelligent_mode_line).getLayoutParams().width = getViewWidth(20);
        intelligent_img = getView(R.id.intelligent_img);
        leave_home_img = getView(R.id.leave_home_img);
        intelligent_img.getLayoutParams().width = leave_home_img.getLayoutParams().width = getViewWidth(108);
        intelligent_img.getLayoutParams().height = leave_home_img.getLayoutParams().height = getViewHeight(50);
        // Both scene panels, and the three date tabs below, are handled by the onClick switch.
        getView(R.id.intelligent_mode).setOnClickListener(this);
        getView(R.id.leave_home_mode).setOnClickListener(this);

        more_energy = getView(R.id.more_energy);
        todayenerggy_tv = getView(R.id.todayenerggy_tv);
        bar_scrollview = getView(R.id.bar_scrollview);
        bar_view = getView(R.id.bar_view);
        tv_year = getView(R.id.tv_year);
        tv_month = getView(R.id.tv_month);
        tv_day = getView(R.id.tv_day);
        tv_year.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_day.setOnClickListener(this);


        // Opens a side dialog whose content class is named by FRAGMENT_PATH; the child fragment
        // manager ties the dialog to this fragment.
        getView(R.id.msg_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog = new RightDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.notice.NoticeActivity");
                noticeDialog.setArguments(bundle);
                noticeDialog.show(getChildFragmentManager(), "noticeDialog");
            }
        });
        getView(R.id.morebox_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Any open box dialog is dismissed first, so only one is shown at a time.
        getView(R.id.morebox_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boxDialog != null) {
                    boxDialog.dismiss();
                    boxDialog = null;
                }
                boxDialog = new MoreBoxDialog(getActivity());
                boxDialog.show();
            }
        });

        // Must run before changeEnergyMonitorDate, because the chart callback's setDegressLineData
        // reads leftDegress_line, which is assigned here.
        setLeftDegressLine();
        // Selects the year tab and loads year data on first display.
        changeEnergyMonitorDate(0);
        // A fragment the system recreated has no state yet, so it loads one.
        if (systemState == null) {
            refreshData();
        } else {
            refreshData(systemState);
        }
    }

    /**
     * Builds an endless, constant-speed full turn about the view's centre; duration is in seconds
     * and is converted to milliseconds, and a repeat count of -1 means infinite.
     */
    private RotateAnimation initAnim(int duration) {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        LinearInterpolator lin = new LinearInterpolator();//设置匀速旋转
        rotate.setInterpolator(lin);
        rotate.setDuration(duration * 1000);//设置动画持续时间
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setStartOffset(10);//执行前的等待时间
        return rotate;
    }

    /*设置能源柱状图左侧刻度的间距*/
    private void setLeftDegressLine() {
        leftDegress_line = getView(R.id.leftDegress_line);
        // One fifth of the size Utils.getSize returns for bar_view with argument 1 becomes the top
        // margin of every label after the first, spreading the labels evenly.
        int margin = Utils.getSize(bar_view, 1) / 5;
        for (int i = 1; i < leftDegress_line.getChildCount(); i++) {
            ((LinearLayout.LayoutParams) leftDegress_line.getChildAt(i).getLayoutParams()).topMargin = margin;
        }
    }

    /*刷新天气*/
    public void refreshWeather() {
        BoxBiz.getWeather(getActivity(), new OnHttpRequestListener<WeatherBean>() {
            @Override
            public void onResult(int successCode, String msg, WeatherBean data) {
                if (data != null) {
                    weather_tv.setText(data.temp + "°");
                    weather_desc_tv.setText(data.condition);
                    Glide.with(getActivity()).load(data.icon).into(temp_img);
                    local_tv.setText(data.province + "·" + data.city);
                    humidity_tv.setText(data.humidity + "%");
                    pm_tv.setText(data.pm25 + "μg/m³");
                    air_tv.setText(data.aqiLevel);
                }
            }
        });
    }

    //year:0 month:1 day:2
    public void refreshElecLogs(int type) {
        // The tab index is reversed for the request: year 0 sends 2, month 1 sends 1, day 2 sends
        // 0.
        BoxBiz.getTodayElecLogs(getActivity(), App.selectBoxDeviceNo, 2 - type, new OnHttpRequestListListener<TempTendBean>() {
            @Override
            public void onResult(int successCode, String msg, List<TempTendBean> data) {
                // A null or empty result hides the chart with INVISIBLE, so its space in the
                // layout is kept.
                if (data != null && !data.isEmpty()) {
                    energy_monitor_layout.setVisibility(View.VISIBLE);
                    ArrayList<String> bottomTextList = new ArrayList<>();
                    ArrayList<Float> dataList = new ArrayList<>();
                    float maxValue = 0;
                    for (TempTendBean logBean : data) {
                        bottomTextList.add(logBean.time);
                        // Bars are drawn at value times 100, while maxValue stays in original
                        // units for the rounding below.
                        dataList.add(logBean.value * 100);
                        if (logBean.value > maxValue) {
                            maxValue = logBean.value;
                        }
                    }
                    // The axis maximum rounds maxValue up to the next half unit and scales by 100:
                    // 3.0 gives 300, 3.2 gives 350, 3.7 gives 400. All-zero or negative data
                    // leaves maxValue at 0, so the axis maximum is 0.
                    int newMaxValue;
                    int newMaxpower = (int) maxValue;
                    float newmax_float = maxValue - newMaxpower;
                    if (newmax_float == 0) {
                        newMaxValue = newMaxpower * 100;
                    } else {
                        float newSubValue = newmax_float * 100;
                        if (newSubValue < 50) {
                            newMaxValue = newMaxpower * 100 + 50;
                        } else {
                            newMaxValue = newMaxpower * 100 + 100;
                        }
                    }

                    bar_view.setBottomTextList(bottomTextList);
                    bar_view.setDataList(dataList, newMaxValue);
                    setDegressLineData(newMaxValue);
                    // Posted so the scroll runs after the chart has taken its new data, using the
                    // size Utils.getSize returns for bar_view with argument 0 as the x offset.
                    bar_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            bar_scrollview.scrollTo(Utils.getSize(bar_view, 0), 0);
                        }
                    });

                } else {
                    energy_monitor_layout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setDegressLineData(int newMaxValue) {
        // The axis maximum is always a multiple of 50, so dividing by 5 is exact. For 350, per is
        // 70 and label i shows (5 - i) * 0.7, giving 3.5, 2.8 and so on down to 0.0 for i = 5.
        int per = newMaxValue / 5;
        for (int i = 0; i < leftDegress_line.getChildCount(); i++) {
            TextView textView = (TextView) leftDegress_line.getChildAt(i);
            textView.setText((5 - i) * per / 100f + "");
        }
    }

    /*刷新通知*/
    private void refreshNotice() {
        // Only the first notice's content is shown; an empty or failed result leaves the previous
        // text. setSelected(true) is what a TextView needs before marquee scrolling runs.
        BoxBiz.getNoticeList(getActivity(), 1, new OnHttpRequestListListener<NoticeBean>() {
            @Override
            public void onResult(int successCode, String msg, List<NoticeBean> data) {
                if (data != null && !data.isEmpty()) {
                    notice_tv.setText(data.get(0).content);
                    notice_tv.setSelected(true);
                }
            }
        });
    }

    /**
     * A null response leaves the screen as it is, so the mode, scene and speed widgets keep their
     * defaults.
     */
    public void refreshData() {
        /*刷新系统状态*/
        BoxBiz.getSystemState(getActivity(), App.selectBoxDeviceNo, new OnHttpRequestListener<SystemStateBean>() {
            @Override
            public void onResult(int successCode, String msg, SystemStateBean data) {
                if (data != null) {
                    refreshData(data);
                }
            }
        });
    }

    /**
     * Each call also re-requests the app theme, weather and notice, so it costs several network
     * requests.
     */
    public void refreshData(SystemStateBean systemState) {
        SystemBiz.getAppTheme(getActivity(), App.selectBoxDeviceNo);
        refreshWeather();
        refreshNotice();
        this.systemState = systemState;
        qualityAdapter.setList(systemState.airQualitys);
        // The empty-state label is hidden only when the list is non-null and has items.
        air_empty.setVisibility(systemState.airQualitys != null && systemState.airQualitys.size() != 0 ? View.GONE : View.VISIBLE);
        // With the system switched off, index -1 clears the mode selection. An unknown mode also
        // yields -1 from indexOf.
        if (systemState.systemSwitch) {
            modeAdapter.setSelectModeIndex(RalConstData.MODE_VALUES.indexOf(systemState.mode));
            scrollModeListview();
        } else {
            modeAdapter.setSelectModeIndex(-1);
        }
        resetSence(systemState.scene);
        resetWindSpeed(systemState.fanSpeed);
    }

    /**
     * Posted so the scroll runs after the adapter's selection change has been laid out; the
     * selected index is read when the runnable runs.
     */
    private void scrollModeListview() {
        mode_listview.post(new Runnable() {
            @Override
            public void run() {
                mode_listview.getLayoutManager().scrollToPosition(modeAdapter.getSelectModeIndex());
            }
        });
    }

    /*重置智能模式状态*/
    private void resetSence(String scene) {
        // "default" lights the intelligent icon and "leaveHome" lights the leave-home icon; any
        // other value, including null, turns both off.
        intelligent_img.setBackgroundResource("default".equals(scene) ? R.mipmap.intelligent_mode_on : R.mipmap.intelligent_mode_off);
        leave_home_img.setBackgroundResource("leaveHome".equals(scene) ? R.mipmap.intelligent_mode_on : R.mipmap.intelligent_mode_off);
    }

    /*重置气流速度*/
    private void resetWindSpeed(String fanSpeed) {
        // The s-prefixed speeds are folded into their base values so they match WIND_SPEED_VALUE.
        // An unknown value, or an index of 3 or more, leaves the control unchanged.
        if ("sLowWind".equals(fanSpeed)) {
            fanSpeed = "lowWind";
        } else if ("sHighWind".equals(fanSpeed)) {
            fanSpeed = "highWind";
        }
        int currentIndex = RalConstData.WIND_SPEED_VALUE.indexOf(fanSpeed);
        if (currentIndex >= 0 && currentIndex < 3) {
            windspeed_seekbar.setProgress(currentIndex);
            windspeed_tv.setText(RalConstData.WIND_SPEED_TEXT.get(currentIndex));
            // Uses the same period formula as the seek bar listener, so remote updates and user
            // drags spin the icon alike.
            windspeed_img.getAnimation().setDuration((3 - currentIndex) * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids not listed fall through the switch with no
        // further action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.intelligent_mode:
                changeScene("default");
                break;
            case R.id.leave_home_mode:
                changeScene("leaveHome");
                break;
            case R.id.tv_year:
                changeEnergyMonitorDate(0);
                break;
            case R.id.tv_month:
                changeEnergyMonitorDate(1);
                break;
            case R.id.tv_day:
                changeEnergyMonitorDate(2);
                break;
        }
    }

    /*切换能源统计日期按钮的样式*/
    private void changeEnergyMonitorDate(int type) {
        // Each tab is drawn in the selected colour only when its index equals type; the chart data
        // for that range is then requested.
        tv_year.setBgStyle(0, 0, Utils.dip2px(getActivity(), 1), 0 == type ? dateSelColor : dateDefColor);
        tv_year.setTextColor(0 == type ? dateSelColor : dateDefColor);
        tv_month.setBgStyle(0, 0, Utils.dip2px(getActivity(), 1), 1 == type ? dateSelColor : dateDefColor);
        tv_month.setTextColor(1 == type ? dateSelColor : dateDefColor);
        tv_day.setBgStyle(0, 0, Utils.dip2px(getActivity(), 1), 2 == type ? dateSelColor : dateDefColor);
        tv_day.setTextColor(2 == type ? dateSelColor : dateDefColor);
        refreshElecLogs(type);
    }

    /*改变场景*/
    private void changeScene(final String scene) {
        // The local state and icons change only when successCode is 0; on failure both stay as
        // they were.
        BoxBiz.changeScene(getActivity(), App.selectBoxDeviceNo, scene, new OnHttpRequestListener() {
            @Override
            public void onResult(int successCode, String msg, Object data) {
                if (successCode == 0) {
                    systemState.scene = scene;
                    resetSence(systemState.scene);
                }
            }
        });
    }


    /**
     * Handles MQTT messages for the selected device: a systemstate sync updates mode, fan speed
     * and scene, a disconnect is reported to MainActivity, and property reports refresh the
     * air-quality values.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Messages arriving before the first state is loaded are dropped.
                if (systemState == null) {
                    return;
                }
                Object data = intent.getSerializableExtra("data");
                if (data != null) {
                    MQTTMsgBean mqttMsg = (MQTTMsgBean) data;
                    // Only topics containing the selected device number are handled; the topic
                    // suffix then decides the action.
                    if (mqttMsg.topic.contains(App.selectBoxDeviceNo)) {
                        if (mqttMsg.topic.endsWith("/systemstate/sync")) {
                            if (mqttMsg.content != null) {
                                // An empty mode or switch-off clears the selection, as refreshData
                                // does. Fan speed and scene are applied only when present, so a
                                // partial sync keeps the current values.
                                if (TextUtils.isEmpty(mqttMsg.content.mode) || !mqttMsg.content.systemSwitch) {
                                    modeAdapter.setSelectModeIndex(-1);
                                } else {
                                    modeAdapter.setSelectModeIndex(RalConstData.MODE_VALUES.indexOf(mqttMsg.content.mode));
                                    scrollModeListview();
                                }
                                if (!TextUtils.isEmpty(mqttMsg.content.fanSpeed)) {
                                    resetWindSpeed(mqttMsg.content.fanSpeed);
                                }
                                if (!TextUtils.isEmpty(mqttMsg.content.scene)) {
                                    resetSence(mqttMsg.content.scene);
                                }
                            }
                        } else if (mqttMsg.topic.endsWith("/disconnected")) {
                            ((MainActivity) getActivity()).checkBoxStatus(2);
                        } else if (mqttMsg.topic.endsWith("/properties/report") && systemState.deviceNo.equals(mqttMsg.deviceId) && mqttMsg.properties != null) {
                            // Each listed property present in the report overwrites the matching
                            // entry in BoxBiz.airQualityMap. A missing property becomes "", which
                            // updateAirQuality skips, so the earlier reading stays. The adapter is
                            // redrawn once after all six keys.
                            updateAirQuality("temperature", String.valueOf(mqttMsg.properties.get("temperature") == null ? "" : mqttMsg.properties.get("temperature")));
                            updateAirQuality("humidity", String.valueOf(mqttMsg.properties.get("humidity") == null ? "" : mqttMsg.properties.get("humidity")));
                            updateAirQuality("PM25", String.valueOf(mqttMsg.properties.get("PM25") == null ? "" : mqttMsg.properties.get("PM25")));
                            updateAirQuality("co2", String.valueOf(mqttMsg.properties.get("co2") == null ? "" : mqttMsg.properties.get("co2")));
                            updateAirQuality("vocLevel", String.valueOf(mqttMsg.properties.get("vocLevel") == null ? "" : mqttMsg.properties.get("vocLevel")));
                            updateAirQuality("tvocLevel", String.valueOf(mqttMsg.properties.get("tvocLevel") == null ? "" : mqttMsg.properties.get("tvocLevel")));
                            qualityAdapter.notifyDataSetChanged();
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure, such as a payload that is not an MQTTMsgBean, is logged and that
                // message is dropped.
                e.printStackTrace();
            }
        }

        // Empty values and keys absent from BoxBiz.airQualityMap are ignored; the entry object is
        // changed in place rather than replaced.
        private void updateAirQuality(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                AirQualityBean airQualityBean = BoxBiz.airQualityMap.get(key);
                if (airQualityBean != null) {
                    airQualityBean.value = value;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onViewCreated; an exception here is logged instead of
            // thrown.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
