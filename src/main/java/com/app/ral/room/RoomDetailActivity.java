/*
 * A screen for one room area: it loads the area's detail for the `deviceId` argument, shows its
 * name, power, target temperature, mode, wind speed, indoor temperature and humidity, and draws a
 * temperature trend chart. User actions go out through the `BoxBiz` setters. MQTT messages
 * arriving as local broadcasts patch the shared `areaDetail` and redraw it through `setAreaInfo`,
 * and a reconnect broadcast reloads everything. Most controls do nothing until `areaDetail` has
 * loaded. The `isWaitDegressChange` and `onTouchDegressSeekBar` flags stop pushed updates from
 * moving the temperature display while the user is dragging or a temperature request is pending.
 */
package com.app.ral.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AreaDetailBean;
import com.app.devlib.models.MQTTMsgBean;
import com.app.devlib.models.ModeEleBean;
import com.app.devlib.models.TempTendBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.R;
import com.app.ral.utils.RalConstData;
import com.app.ral.views.MoreModePop;
import com.app.ral.views.ProgressViewNew;
import com.app.ral.views.charts.tempchart.PolylineView;

import java.util.List;

public class RoomDetailActivity extends BaseCompatFragment {
    private TextView title_tv;
    private ImageView room_status_btn;

    private SeekBar degree_seekbar;

    private TextView degree_text;
    /**
     * These defaults apply until `tempSet` arrives. Seekbar progress is an offset from `minTemp`,
     * so progress 0 means `minTemp` and progress `maxTemp - minTemp` means `maxTemp`.
     */
    private int minTemp = 16;
    private int maxTemp = 40;
    /**
     * Target temperature as a float. It starts at 0.0, so `initViews` shows "0" until data loads.
     */
    private float currentTemp;
    /**
     * Amount added or removed per +/- press. It is replaced by `tempSet.step` from the server, or
     * by a positive `tempConOffset` from MQTT.
     */
    private float tempStep = 1;
    private ImageView roommode_img;
    private TextView roomode_tv;
    private TextView degress_tv;


    private View windspeed_progress;

    private PolylineView temp_chart;
    private View temp_chart_scrollview;
    private TextView windspeed_progress_tv;
    /**
     * Last wind step sent: lowWind, mediWind or highWind. It stays null until the first drag, so
     * the first drag to any step sends a command.
     */
    private String windSpeed;


    /**
     * Width of one of the three wind steps, set in `initViews` to `maxWidth / 3`. A width of one
     * unit is low speed and three units is high speed.
     */
    private int unitWidth;
    private int maxWidth;

    private ProgressViewNew degreeProgress_view;

    private TextView indoor_temp_tv, indoor_humidity_tv;
    /**
     * Shared state for the whole screen. It is null until the first load returns, and is then
     * mutated by the MQTT receiver, the power callback and mode selection.
     */
    private AreaDetailBean areaDetail;
    private View cover_view;
    private TextView temp_year, temp_month, temp_day;
    private int deviceId;

    @Override
    public int getContentView() {
        return R.layout.room_detail_layout;
    }

    @Override
    public void initViews() {
        deviceId = getArguments().getInt("deviceId", 0);
        title_tv = (TextView) getView(R.id.title_tv);
        room_status_btn = (ImageView) getView(R.id.room_status_btn);
        degree_seekbar = (SeekBar) getView(R.id.degree_seekbar);
        degree_text = (TextView) getView(R.id.degree_text);
        roommode_img = (ImageView) getView(R.id.roommode_img);
        roomode_tv = (TextView) getView(R.id.roomode_tv);
        degress_tv = (TextView) getView(R.id.degress_tv);
        degress_tv.setText(getDegressValue(String.valueOf(currentTemp)));
        windspeed_progress = getView(R.id.windspeed_progress);
        temp_chart = (PolylineView) getView(R.id.temp_chart);
        temp_chart_scrollview = getView(R.id.temp_chart_scrollview);
        // The chained assignment gives both the trend's left axis view and the chart a height of
        // 300dp.
        getView(R.id.temp_trend_left_view).getLayoutParams().height = temp_chart.getLayoutParams().height = Utils.dip2px(getActivity(), 300);
        // The bar's full width is the screen width less 126dp.
        maxWidth = App.width - Utils.dip2px(getActivity(), 126);
        windspeed_progress_tv = (TextView) getView(R.id.windspeed_progress_tv);
        ViewGroup.LayoutParams layoutParams = windspeed_progress.getLayoutParams();
        // The bar and its label both start one unit wide, which is the low step. For example, a
        // `maxWidth` of 900 gives a `unitWidth` of 300.
        windspeed_progress_tv.getLayoutParams().width = layoutParams.width = (unitWidth = maxWidth / 3);
        degreeProgress_view = (ProgressViewNew) getView(R.id.degreeProgress_view);
        indoor_temp_tv = (TextView) getView(R.id.indoor_temp_tv);
        indoor_humidity_tv = (TextView) getView(R.id.indoor_humidity_tv);
        cover_view = getView(R.id.cover_view);
        temp_year = (TextView) getView(R.id.temp_year);
        temp_month = (TextView) getView(R.id.temp_month);
        temp_day = (TextView) getView(R.id.temp_day);
    }

    @Override
    public void initListeners() {
        getView(R.id.close_btn).setOnClickListener(this);
        getView(R.id.room_status_btn).setOnClickListener(this);
        getView(R.id.btn_reduce).setOnClickListener(this);
        getView(R.id.btn_add).setOnClickListener(this);
        getView(R.id.roommode_layout).setOnClickListener(this);
        getView(R.id.temp_year).setOnClickListener(this);
        getView(R.id.temp_month).setOnClickListener(this);
        getView(R.id.temp_day).setOnClickListener(this);
        temp_year.setOnClickListener(this);
        temp_month.setOnClickListener(this);
        temp_day.setOnClickListener(this);
        degree_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether the latest progress change came from the user, so a programmatic
            // `setProgress` followed by a touch release does not send a command.
            boolean fromUser;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                fromUser = byUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is set, `setAreaInfo` leaves the thumb alone so pushed updates don't
                // fight the finger.
                onTouchDegressSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onTouchDegressSeekBar = false;
                // Nothing is sent until the area detail has loaded, as with the +/- buttons.
                if (fromUser && areaDetail != null) {
                    // Progress is converted back from the offset. For example, progress 8 with a
                    // `minTemp` of 16 gives 24.
                    currentTemp = seekBar.getProgress() + minTemp;
                    setTemp();
                    // Passing true skips `setProgress`, because the thumb already sits where the
                    // user left it.
                    refreshDegressProgress(true);
                }
            }
        });
        windspeed_progress.setOnTouchListener(new View.OnTouchListener() {
            float startX;
            float startY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getRawX();
                        startY = motionEvent.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Horizontal drag distance in screen pixels, negative when dragging left.
                        // The width changes only on release.
                        float diff = motionEvent.getRawX() - startX;
                        ViewGroup.LayoutParams layoutParams = windspeed_progress.getLayoutParams();
                        int params_width = windspeed_progress.getLayoutParams().width + (int) diff;
                        // Snap the dragged width to the nearest of the three speed steps
                        if (params_width < unitWidth) {
                            params_width = unitWidth;
                        } else if (params_width > maxWidth) {
                            params_width = maxWidth;
                        } else {
                            // Rounds to the nearest step. With a `unitWidth` of 300, a width of
                            // 470 gives count 1 and remainder 170, which is over 150, so it
                            // becomes 600. A width of 420 has remainder 120 and becomes 300.
                            int count = params_width / unitWidth;
                            int remain_count = params_width % unitWidth;
                            params_width = count * unitWidth + (remain_count > unitWidth / 2 ? unitWidth : 0);
                        }

                        layoutParams.width = params_width;
                        windspeed_progress.setLayoutParams(layoutParams);
                        // The label follows the same thresholds as the command value below: one
                        // unit pairs with lowWind, three units with highWind, and anything between
                        // with mediWind.
                        windspeed_progress_tv.setText(params_width <= unitWidth ? "低速" : (params_width >= unitWidth * 3 ? "高速" : "中速"));
                        String ws = params_width <= unitWidth ? "lowWind" : (params_width >= unitWidth * 3 ? "highWind" : "mediWind");
                        // A command is sent only when the step actually changes, so a drag that
                        // snaps back to the same step sends nothing, and only once the area detail
                        // has loaded.
                        if (areaDetail != null && !ws.equals(windSpeed)) {
                            windSpeed = ws;
                            setWindSpeed();
                        }
                        break;
                }
                // Consuming every event keeps the gesture with this view, so ACTION_UP arrives
                // after ACTION_DOWN.
                return true;
            }
        });
    }

    @Override
    public void initDatas() {
        refreshData();
        // These registrations pair with the unregistrations in `onDestroy`. `receiver` applies
        // property messages and `reconnectReceiver` triggers a full reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(MqttBiz.MQTT_MESSAGE_ACTION));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reconnectReceiver, new IntentFilter(MqttBiz.MQTT_RECONNECT_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reconnectReceiver);
    }

    /**
     * Requests the area detail and, independently, the day trend through `changeDateText(0)`. The
     * two requests are not ordered with respect to each other.
     */
    private void refreshData() {
        BoxBiz.getAreaDetail(getActivity(), deviceId, new OnHttpRequestListener<AreaDetailBean>() {
            @Override
            public void onResult(int code, String message, AreaDetailBean bean) {
                // The result is stored even when null, so a failed load returns the controls to
                // their inactive state.
                areaDetail = bean;
                if (bean != null) {
                    title_tv.setText(bean.name);
                    // Stores this area's `deviceId` under "last_device" in shared preferences.
                    SharedPrefUtils.saveIntData(getActivity(), "last_device", deviceId);
                    if (bean.tempSet != null) {
                        // `Integer.parseInt` throws `NumberFormatException` for non-integer text
                        // such as "16.5", and nothing here catches it.
                        minTemp = Integer.parseInt(bean.tempSet.min);
                        maxTemp = Integer.parseInt(bean.tempSet.max);
                        // The progress range is the span of the limits. For example, 16 to 30
                        // gives 14 steps on both the seekbar and the progress view.
                        degreeProgress_view.setMaxCount(maxTemp - minTemp);
                        // This is only a placeholder: `setAreaInfo` immediately replaces it with
                        // `tempSet.value`.
                        currentTemp = minTemp;
                        degree_seekbar.setMax(maxTemp - minTemp);
                    }
                    setAreaInfo();
                    indoor_temp_tv.setText(bean.temperature + "℃");
                    indoor_humidity_tv.setText(bean.humidity + "%");
                }
            }
        });
        changeDateText(0);
    }

    /**
     * Redraws the screen from `areaDetail`. It runs after each load and after each matching MQTT
     * message.
     */
    private void setAreaInfo() {
        if (areaDetail != null) {
            if (areaDetail.tempSet != null) {
                currentTemp = Float.parseFloat(areaDetail.tempSet.value);
                // `currentTemp` is always updated above, but the thumb, text and step are
                // refreshed only when the user is neither dragging nor waiting on a `setTemp`
                // reply. This keeps an echo of an older value from making the display jump.
                if (!onTouchDegressSeekBar && !isWaitDegressChange) {
                    refreshDegressProgress(false);
                    degress_tv.setText(getDegressValue(areaDetail.tempSet.value));
                    tempStep = Float.parseFloat(areaDetail.tempSet.step);
                }
            }
            resetRoomMode();
            resetRoomStatus();
            indoor_temp_tv.setText(areaDetail.temperature + "℃");
            indoor_humidity_tv.setText(areaDetail.humidity + "%");
        }
    }

    private void resetRoomStatus() {
        // The area shows as on when `switchValue` equals `switchTrueValue` or the literal "true".
        room_status_btn.setBackgroundResource(areaDetail.switchValue.equals(areaDetail.switchTrueValue) || areaDetail.switchValue.equals("true") ? R.mipmap.btn_room_on : R.mipmap.btn_room_off);
    }

    private void resetRoomMode() {
        if (areaDetail.mode != null) {
            roomode_tv.setText(areaDetail.mode.text);
            // The icon is chosen by the mode text's position in `MODE_TITLES`. Text missing from
            // that list gives index -1, and the array access then throws.
            roommode_img.setBackgroundResource(RalConstData.MODE_ICONS[RalConstData.MODE_TITLES.indexOf(areaDetail.mode.text)]);
        }
    }

    private void refreshTempTrend() {
        // Loads the trend for the current `type`. A null or empty result leaves the previous chart
        // in place.
        BoxBiz.getTempTrend(getActivity(), deviceId, type, new OnHttpRequestListListener<TempTendBean>() {
            @Override
            public void onResult(int code, String message, List<TempTendBean> beans) {
                if (beans != null && !beans.isEmpty()) {
                    temp_chart.refreshData(type, beans);
                    // Posting the scroll lets it run after the chart has taken its new data. It
                    // scrolls horizontally to the offset that `Utils.getSize` gives for the chart.
                    temp_chart_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            temp_chart_scrollview.scrollTo(Utils.getSize(temp_chart, 0), 0);
                        }
                    });
                }
            }
        });
    }

    private MoreModePop moreModePop;

    // 0 = day, 1 = month, 2 = year
    private int type = 2;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.close_btn:
                // Closing is done by a local broadcast that asks `RightDialogFragment` to go back,
                // rather than by this screen removing itself.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_BACK));
                break;
            case R.id.room_status_btn:
                if (areaDetail != null) {
                    // Requests the opposite of the current state: the false value if the switch
                    // currently equals the true value, otherwise the true value. The Boolean in
                    // the reply, not the requested value, sets the new state.
                    BoxBiz.setPower(getActivity(), areaDetail.deviceNo, App.selectBoxDeviceNo, areaDetail.switchValue.equals(areaDetail.switchTrueValue) ? areaDetail.switchFalseValue : areaDetail.switchTrueValue, new OnHttpRequestListener<Boolean>() {
                        @Override
                        public void onResult(int code, String message, Boolean isOn) {
                            areaDetail.switchValue = isOn ? areaDetail.switchTrueValue : areaDetail.switchFalseValue;
                            resetRoomStatus();
                        }
                    });
                }
                break;
            case R.id.btn_reduce:
                if (areaDetail != null) {
                    // Clamps to the range. For example, at 16.5 with a step of 1 and a `minTemp`
                    // of 16, the result is 16 rather than 15.5.
                    if (currentTemp - tempStep < minTemp) {
                        currentTemp = minTemp;
                    } else {
                        currentTemp -= tempStep;
                    }
                    setTemp();
                    // Passing false moves the seekbar to match. The `(int)` cast drops any
                    // fraction, so 24.5 with a `minTemp` of 16 puts the thumb at 8.
                    refreshDegressProgress(false);
                }
                break;
            case R.id.btn_add:
                if (areaDetail != null) {
                    if (currentTemp + tempStep > maxTemp) {
                        currentTemp = maxTemp;
                    } else {
                        currentTemp += tempStep;
                    }
                    setTemp();
                    refreshDegressProgress(false);
                }
                break;
            case R.id.roommode_layout:
                // The popup opens only when there are modes to choose from. `cover_view` dims the
                // screen behind it and is hidden again on dismiss.
                if (areaDetail != null && areaDetail.modeEleList != null && !areaDetail.modeEleList.isEmpty()) {
                    cover_view.setVisibility(View.VISIBLE);
                    moreModePop = new MoreModePop(getActivity(), areaDetail.modeEleList, areaDetail.mode).setModeSelectListener(new MoreModePop.OnModeSelectListener() {
                        @Override
                        public void onModeSelect(ModeEleBean modeEle) {
                            // The local mode changes before `setMode` replies, and the later MQTT
                            // report confirms or overwrites it.
                            areaDetail.mode = modeEle;
                            setMode();
                            resetRoomMode();
                        }
                    });
                    moreModePop.showAsDropDown(v, Utils.dip2px(getActivity(), 60), 0);
                    moreModePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            cover_view.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case R.id.temp_day:
                changeDateText(0);
                break;
            case R.id.temp_month:
                changeDateText(1);
                break;
            case R.id.temp_year:
                changeDateText(2);
                break;
        }
    }

    /**
     * Stores the period, requests its trend, and colours the selected label blue and the other two
     * grey.
     */
    private void changeDateText(int ty) {
        this.type = ty;
        refreshTempTrend();
        temp_year.setTextColor(Color.parseColor(2 == type ? "#0079FF" : "#242C38"));
        temp_month.setTextColor(Color.parseColor(1 == type ? "#0079FF" : "#242C38"));
        temp_day.setTextColor(Color.parseColor(0 == type ? "#0079FF" : "#242C38"));
    }

    /**
     * After MQTT reconnects, reloads everything, because property messages sent while disconnected
     * may have been missed.
     */
    BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Accepts only write replies or reports whose topic contains the selected box number and whose
     * `deviceId` matches this area. Each non-empty property is then copied into `areaDetail`, and
     * the screen is redrawn once at the end. Any exception is printed and the message dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Object obj = intent.getSerializableExtra("data");
                if (obj != null) {
                    MQTTMsgBean mqttMsgBean = (MQTTMsgBean) obj;
                    if (mqttMsgBean.topic.contains(App.selectBoxDeviceNo)) {
                        if (mqttMsgBean.topic.endsWith("/properties/write/reply") || mqttMsgBean.topic.endsWith("/properties/report")) {
                            if (mqttMsgBean.deviceId.equals(areaDetail.deviceNo) && mqttMsgBean.properties != null) {
                                // A missing key maps to "" and is skipped. Otherwise "true"
                                // selects `switchTrueValue` and any other text selects
                                // `switchFalseValue`.
                                if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("areaSwitch") == null ? "" : mqttMsgBean.properties.get("areaSwitch")))) {
                                    areaDetail.switchValue = "true".equals(String.valueOf(mqttMsgBean.properties.get("areaSwitch"))) ? areaDetail.switchTrueValue : areaDetail.switchFalseValue;
                                    resetRoomStatus();
                                }

                                if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("mode") == null ? "" : mqttMsgBean.properties.get("mode")))) {
                                    // The mode is looked up by its value in `modeEleMap`. An
                                    // unknown value leaves `mode` null, and `resetRoomMode` then
                                    // keeps the old display.
                                    areaDetail.mode = areaDetail.modeEleMap.get(String.valueOf(mqttMsgBean.properties.get("mode")));
                                }

                                if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("temperature") == null ? "" : mqttMsgBean.properties.get("temperature")))) {
                                    areaDetail.temperature = String.valueOf(mqttMsgBean.properties.get("temperature"));
                                }

                                if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("humidity") == null ? "" : mqttMsgBean.properties.get("humidity")))) {
                                    areaDetail.humidity = String.valueOf(mqttMsgBean.properties.get("humidity"));
                                }

                                if (!TextUtils.isEmpty(String.valueOf(mqttMsgBean.properties.get("tempSet") == null ? "" : mqttMsgBean.properties.get("tempSet")))) {
                                    areaDetail.tempSet.value = String.valueOf(mqttMsgBean.properties.get("tempSet"));
                                }


                                // A missing `tempConOffset` counts as 0, and only a positive value
                                // replaces the step. Text that is not an integer throws and drops
                                // the rest of the message.
                                int ts = Integer.parseInt(String.valueOf(mqttMsgBean.properties.get("tempConOffset") == null ? "0" : mqttMsgBean.properties.get("tempConOffset")));
                                if (ts > 0) {
                                    areaDetail.tempSet.step = String.valueOf(mqttMsgBean.properties.get("tempConOffset"));
                                }
                                setAreaInfo();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When `isSet` is true the seekbar already holds the user's position. Otherwise the progress
     * is derived from `currentTemp`.
     */
    private void refreshDegressProgress(boolean isSet) {
        if (!isSet) {
            degree_seekbar.setProgress((int) currentTemp - minTemp);
        }
        // The number shown is `currentTemp` passed through `getTempByUnit`, while the thumb
        // position uses the raw value.
        degress_tv.setText(getDegressValue(areaDetail.getTempByUnit(currentTemp)));
        degreeProgress_view.setCurrentCount(degree_seekbar.getProgress());
        refreshDegreeTextPosition();
    }

    /**
     * Centres the label over the thumb after layout. Example: a seekbar at left 100, width 280 and
     * max 14 gives a step width of 20; progress 8 gives 260, and a 40-pixel label is placed at x
     * 240.
     */
    private void refreshDegreeTextPosition() {
        degree_text.setText(degress_tv.getText() + "℃");
        degree_text.post(new Runnable() {
            @Override
            public void run() {
                float seekBarWidth = degree_seekbar.getRight() - degree_seekbar.getLeft();
                float stepWidth = seekBarWidth / degree_seekbar.getMax();
                float textWidth = degree_text.getRight() - degree_text.getLeft();
                degree_text.setX(degree_seekbar.getLeft() + degree_seekbar.getProgress() * stepWidth - textWidth / 2);
            }
        });
    }

    /**
     * True from `setTemp` until its reply arrives, whatever the reply's code.
     */
    private boolean isWaitDegressChange;

    private String getDegressValue(String value) {
        // "24.0" becomes "24" and "24.5" is unchanged. Because `replace` affects every occurrence,
        // it only works as intended on values with a single ".0".
        return value.endsWith(".0") ? value.replace(".0", "") : value;
    }

    private boolean onTouchDegressSeekBar;

    /**
     * The temperature is sent in the unit `getTempByUnit` produces. The flag holds back pushed
     * display updates until the reply, as handled in `setAreaInfo`.
     */
    private void setTemp() {
        isWaitDegressChange = true;
        BoxBiz.setTemp(getActivity(), areaDetail.deviceNo, App.selectBoxDeviceNo, areaDetail.getTempByUnit(currentTemp), new OnHttpRequestListener<String>() {
            @Override
            public void onResult(int code, String message, String tempSet) {
                isWaitDegressChange = false;
            }
        });
    }

    /**
     * Sends the mode's value. The reply is ignored, and the screen already shows the new mode.
     */
    private void setMode() {
        BoxBiz.setMode(getActivity(), areaDetail.deviceNo, App.selectBoxDeviceNo, areaDetail.mode.value, new OnHttpRequestListener() {
            @Override
            public void onResult(int code, String message, Object obj) {
            }
        });
    }

    /**
     * Sends the chosen step name. The reply is ignored, and the bar has already snapped to the new
     * width.
     */
    private void setWindSpeed() {
        BoxBiz.setWindSpeed(getActivity(), areaDetail.deviceNo, App.selectBoxDeviceNo, windSpeed, new OnHttpRequestListener() {
            @Override
            public void onResult(int code, String message, Object obj) {
            }
        });
    }

}
