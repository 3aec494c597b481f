/*
 * Wraps the device cloud's home, smart-home and property-write endpoints as static calls that each
 * send one request through ApiRequest's singleton and hand the parsed outcome to a caller-supplied
 * listener. Read calls turn the JSON reply into model beans, mostly with the shared SystemBiz Gson
 * instance. Write calls post a small JSON body and pass back either SystemBiz.getHttpResult or one
 * property echoed in the reply. Every response callback ends in listener.onResult with code 0 and
 * a value, or -1 and null, including when parsing throws. Some calls also update shared state: the
 * two static maps below, App.selectBoxDeviceNo and the "select_box" preference, and
 * getAreaGroupList reads the "last_device" preference.
 */
package com.app.devlib.biz;

import android.content.Context;
import android.text.TextUtils;

import com.app.devlib.app.App;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AirQualityBean;
import com.app.devlib.models.AreaDetailBean;
import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.models.BoxBean;
import com.app.devlib.models.ModeEleBean;
import com.app.devlib.models.NoticeBean;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.models.TempSetBean;
import com.app.devlib.models.TempTendBean;
import com.app.devlib.models.WeatherBean;
import com.app.devlib.util.JsonUtils;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.retrofit.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盒子管理
 *
 */
public class BoxBiz {
    /**
     * Air-quality entries keyed by each bean's key, filled by getSystemState. Entries are only
     * added or overwritten, never removed, so keys from earlier replies stay until the process
     * ends.
     */
    public static Map<String, AirQualityBean> airQualityMap = new HashMap<String, AirQualityBean>();
    /**
     * Every device entry from the last successful getAreaGroupList reply, keyed by deviceNo. It is
     * cleared at the start of each reply, so it holds the latest list only.
     */
    public static Map<String, AreaGroupBean> allAreaMap = new HashMap<String, AreaGroupBean>();

    /**
     * Fetches one edge's home status and combines the reply's "airQuality" and "system" objects
     * with the top-level "status" into a single SystemStateBean.
     */
    public static void getSystemState(Context context, String edgeNo, final OnHttpRequestListener<SystemStateBean> listener) {
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/home/systemState?edgeNo=" + edgeNo, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                // Request failures reach the caller as -1 with a null value. The code that
                // ApiRequest passes in is not forwarded.
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    JSONObject json = SystemBiz.getJSONObject(value);
                    // getJSONObject throws when "data" is absent or not an object, and the catch
                    // below turns that into the -1 result.
                    JSONObject data = json.getJSONObject("data");
                    SystemStateBean systemStateBean = new SystemStateBean();

                    JSONObject airQuality = data.getJSONObject("airQuality");
                    systemStateBean.deviceNo = JsonUtils.validStringIsNull(airQuality, "deviceNo");
                    // Each array element is re-serialised with getString and then parsed by Gson,
                    // so one element becomes one AirQualityBean. An empty array adds nothing to
                    // the bean's list or to the static map.
                    JSONArray airQualitys = airQuality.getJSONArray("data");
                    if (airQualitys != null && airQualitys.length() > 0) {
                        for (int i = 0; i < airQualitys.length(); i++) {
                            AirQualityBean bean = SystemBiz.gson.fromJson(airQualitys.getString(i), AirQualityBean.class);
                            // When two elements share a key, the later one wins in the map, but
                            // both stay in systemStateBean.airQualitys.
                            airQualityMap.put(bean.key, bean);
                            systemStateBean.airQualitys.add(bean);
                        }
                    }

                    JSONObject system = data.getJSONObject("system");
                    systemStateBean.systemSwitch = JsonUtils.validBooleanIsNull(system, "systemSwitch");
                    systemStateBean.mode = JsonUtils.validStringIsNull(system, "mode");
                    systemStateBean.scene = JsonUtils.validStringIsNull(system, "scene");
                    systemStateBean.fanSpeed = JsonUtils.validStringIsNull(system, "fanSpeed");
                    // Unlike the fields above, status is read from "data" itself and not from the
                    // "system" object.
                    systemStateBean.status = JsonUtils.validIntIsNull(data, "status");

                    listener.onResult(0, null, systemStateBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This calls the anonymous listener's own onFailure, so a reply that fails to
                    // parse reaches the caller exactly like a failed request: -1, null, null.
                    onFailure(-1, null);
                }

            }
        });
    }

    /**
     * Loads the edge list and also settles which edge is selected app-wide. The selection goes
     * into App.selectBoxDeviceNo and is saved under "select_box" before the listener is told.
     */
    public static void getBoxs(final Context context, final OnHttpRequestListListener<BoxBean> listener) {
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/home/listEdge", new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    JSONObject json = SystemBiz.getJSONObject(value);
                    JSONArray data = json.getJSONArray("data");
                    List<BoxBean> list = new ArrayList<BoxBean>();
                    for (int i = 0; i < data.length(); i++) {
                        BoxBean bean = SystemBiz.gson.fromJson(data.getString(i), BoxBean.class);
                        list.add(bean);
                    }

                    // Keeps the saved "select_box" while the list still holds it, else selects
                    // the first edge and saves it. An empty list leaves
                    // App.selectBoxDeviceNo and the saved value unchanged.
                    if (!list.isEmpty()) {
                        // A null default means that when no edge has been saved before, the loop
                        // below finds no match for any non-null edgeNo, so the first edge is used.
                        String saved = SharedPrefUtils.obtainData(context, "select_box", null);
                        App.selectBoxDeviceNo = list.get(0).edgeNo;
                        // The loop does not stop at the first match, but a match always writes the
                        // same saved value. For example, with edges [A, B] and saved "B" it
                        // selects B. With saved "C" it keeps A and then saves A over "C".
                        for (BoxBean box : list) {
                            if (TextUtils.equals(box.edgeNo, saved)) {
                                App.selectBoxDeviceNo = saved;
                            }
                        }
                        SharedPrefUtils.saveData(context, "select_box", App.selectBoxDeviceNo);
                    }

                    // The listener gets the list even when it is empty, with code 0.
                    listener.onResult(0, null, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });
    }

    /**
     * 获取用电记录
     */
    public static void getTodayElecLogs(Context context, String edgeNo, int type, final OnHttpRequestListListener<TempTendBean> listener) {
        // type goes into the query string as given. Each element of the reply's "data" array
        // becomes one TempTendBean, the same bean type getTempTrend uses.
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/home/getElecRecord?edgeNo=" + edgeNo + "&type=" + type, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    JSONObject json = SystemBiz.getJSONObject(value);
                    JSONArray data = json.getJSONArray("data");
                    List<TempTendBean> list = new ArrayList<TempTendBean>();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(SystemBiz.gson.fromJson(data.getString(i), TempTendBean.class));
                    }

                    listener.onResult(0, null, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });
    }

    /**
     * Posts a mode change for the whole edge. boxtOn travels as the "switch" field, and the
     * listener gets whatever SystemBiz.getHttpResult makes of the reply.
     */
    public static void changeMode(Context context, String edgeNo, String mode, boolean boxtOn, final OnHttpRequestListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("edgeNo", edgeNo);
            param.put("mode", mode);
            param.put("switch", boxtOn);

            // The request is sent only after all three put calls succeed. The listener argument is
            // a raw type, so the value it receives is untyped.
            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/business/changeMode", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        listener.onResult(0, null, SystemBiz.getHttpResult(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            // When building the body throws, no request is sent and the listener is never called,
            // so a caller waiting on it gets no result at all.
            e.printStackTrace();
        }
    }

    /**
     * Posts a scene change for an edge. Unlike changeMode, "switch" is always sent as true here.
     */
    public static void changeScene(Context context, String edgeNo, String scene, final OnHttpRequestListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("edgeNo", edgeNo);
            param.put("scene", scene);
            param.put("switch", true);

            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/business/changeScene", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        listener.onResult(0, null, SystemBiz.getHttpResult(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an edge-wide fan-speed change with "switch" fixed to true.
     */
    public static void changeWindSpeed(Context context, String edgeNo, String windSpeed, final OnHttpRequestListener listener) {
        // A null or empty speed returns before any request is made, and the listener is never
        // called. Callers should not rely on a callback in this case.
        if (TextUtils.isEmpty(windSpeed)) {
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("edgeNo", edgeNo);
            param.put("windSpeed", windSpeed);
            param.put("switch", true);

            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/business/changeWindSpeed", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        listener.onResult(0, null, SystemBiz.getHttpResult(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the weather. "data" is read as a string first and then parsed by Gson into a
     * WeatherBean.
     */
    public static void getWeather(Context context, final OnHttpRequestListener<WeatherBean> listener) {
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/home/cityWeather", new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    JSONObject json = SystemBiz.getJSONObject(value);
                    String data = JsonUtils.validStringIsNull(json, "data");

                    listener.onResult(0, null, SystemBiz.gson.fromJson(data, WeatherBean.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });
    }

    /**
     * The same parsing serves two endpoints: type 0 reads the system-info feed, and any other
     * value, such as 1 or -1, reads the notice list. Both replies must carry a "data" array of
     * NoticeBean objects.
     */
    public static void getNoticeList(final Context context, final int type, final OnHttpRequestListListener<NoticeBean> listener) {
        ApiRequest.getInstace().getCall(context, type == 0 ? "https://app.devcloud.example/system/home/systemInfo" : "https://app.devcloud.example/system/home/listNotice",
                new ApiRequest.OnResponeListener() {
                    @Override
                    public void onFailure(int code, String value) {
                        listener.onResult(-1, null, null);
                    }

                    @Override
                    public void onSuccess(int code, String value) {
                        try {
                            JSONObject json = SystemBiz.getJSONObject(value);
                            JSONArray data = json.getJSONArray("data");
                            List<NoticeBean> list = new ArrayList<NoticeBean>();
                            for (int i = 0; i < data.length(); i++) {
                                list.add(SystemBiz.gson.fromJson(data.getString(i), NoticeBean.class));
                            }
                            listener.onResult(0, null, list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(-1, null);
                        }
                    }
                });
    }

    /**
     * Builds the room groups for an edge. Each top-level group becomes an AreaGroupBean whose
     * areaMap groups its devices by areaName. Along the way it refills allAreaMap and picks out
     * the device that was used last.
     */
    public static void getAreaGroupList(final Context context, String edgeNo, final OnHttpRequestListListener<AreaGroupBean> listener) {
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/smartHome/deviceGroups?edgeNo=" + edgeNo,
                new ApiRequest.OnResponeListener() {
                    // This lives on the callback object and not inside onSuccess because the
                    // anonymous list below captures it. Once set, it stays set for the rest of the
                    // loop over groups.
                    AreaGroupBean lastUseArea = null;

                    @Override
                    public void onFailure(int code, String value) {
                        listener.onResult(-1, null, null);
                    }

                    @Override
                    public void onSuccess(int code, String value) {
                        try {
                            // The map is emptied before parsing, so a reply that throws partway
                            // leaves it holding only the devices read up to that point.
                            allAreaMap.clear();
                            JSONObject json = SystemBiz.getJSONObject(value);
                            JSONArray data = json.getJSONArray("data");
                            List<AreaGroupBean> list = new ArrayList<AreaGroupBean>();
                            AreaGroupBean bean;
                            JSONObject temp;
                            // The device RoomDetailActivity opened last, -1 when none was saved.
                            int last_device = SharedPrefUtils.obtainIntData(context, "last_device", -1);
                            for (int i = 0; i < data.length(); i++) {
                                temp = data.getJSONObject(i);
                                // The group bean gets only id and name from the JSON. Its devices
                                // come from the nested "list" array below.
                                bean = new AreaGroupBean(JsonUtils.validIntIsNull(temp, "id"), JsonUtils.validStringIsNull(temp, "name"));
                                list.add(bean);

                                // getJSONArray throws when a group has no "list" key, which fails
                                // the whole call. An empty array is skipped, and that group keeps
                                // whatever areaMap it was constructed with.
                                JSONArray subList = temp.getJSONArray("list");
                                if (subList != null && subList.length() > 0) {
                                    String areaName;
                                    AreaGroupBean areaGroupBean;
                                    List<AreaGroupBean> subChildList;
                                    // A fresh map per group means the same area name in two groups
                                    // yields two separate lists. Within an area, devices keep the
                                    // order of the reply.
                                    Map<String, List<AreaGroupBean>> subChildMap = new HashMap<String, List<AreaGroupBean>>();

                                    for (int j = 0; j < subList.length(); j++) {
                                        areaGroupBean = SystemBiz.gson.fromJson(subList.getString(j), AreaGroupBean.class);
                                        // Devices sharing a deviceNo overwrite each other here,
                                        // but each still appears in its group's area list.
                                        allAreaMap.put(areaGroupBean.deviceNo, areaGroupBean);
                                        // deviceId is compared as an int with the saved
                                        // "last_device". When several devices match, the last one
                                        // read is kept.
                                        if (areaGroupBean.deviceId == last_device) {
                                            lastUseArea = areaGroupBean;
                                        }
                                        areaName = areaGroupBean.areaName;
                                        subChildList = subChildMap.get(areaName);
                                        if (subChildList == null) {
                                            subChildList = new ArrayList<AreaGroupBean>();
                                            subChildMap.put(areaName, subChildList);
                                        }
                                        subChildList.add(areaGroupBean);
                                    }
                                    bean.areaMap = subChildMap;
                                }

                                // Runs once per group after the match is found, so it puts the
                                // same one-item list into the first group's areaMap under the
                                // fixed key each time. For example, a match in group 2 of 3 means
                                // the put happens for groups 2 and 3, and the second put replaces
                                // the first.
                                if (lastUseArea != null) {
                                    list.get(0).areaMap.put("常用房间", new ArrayList<AreaGroupBean>() {
                                        {
                                            add(lastUseArea);

                                        }
                                    });
                                }
                            }

                            // The first group's map gets the extra entry only when some device
                            // matched the saved id.
                            listener.onResult(0, null, list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(-1, null);
                        }
                    }
                });
    }

    /**
     * Fetches one device's detail and flattens the nested "properties" object into an
     * AreaDetailBean. It reads humidity, temperature, mode with its allowed values, switch with
     * its true and false values, and tempSet.
     */
    public static void getAreaDetail(final Context context, int deviceId, final OnHttpRequestListener<AreaDetailBean> listener) {
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/smartHome/getInfo?deviceId=" + deviceId,
                new ApiRequest.OnResponeListener() {
                    @Override
                    public void onFailure(int code, String value) {
                        listener.onResult(-1, null, null);
                    }

                    @Override
                    public void onSuccess(int code, String value) {
                        try {
                            JSONObject json = SystemBiz.getJSONObject(value);
                            JSONObject data = json.getJSONObject("data");
                            AreaDetailBean bean = new AreaDetailBean();
                            bean.deviceId = JsonUtils.validIntIsNull(data, "deviceId");
                            bean.deviceNo = JsonUtils.validStringIsNullNoDecode(data, "deviceNo");
                            bean.name = JsonUtils.validStringIsNull(data, "name");
                            // The opt calls return null instead of throwing, so a device missing
                            // any of these properties still yields a bean with just those fields
                            // unset.
                            JSONObject properties = data.optJSONObject("properties");
                            if (properties != null) {
                                JSONObject humidity = properties.optJSONObject("humidity");
                                bean.humidity = JsonUtils.validStringIsNull(humidity, "value");
                                JSONObject temperature = properties.optJSONObject("temperature");
                                bean.temperature = JsonUtils.validStringIsNull(temperature, "value");
                                JSONObject mode = properties.optJSONObject("mode");
                                if (mode != null) {
                                    String modeValue = JsonUtils.validStringIsNull(mode, "value");
                                    JSONObject dataType = mode.optJSONObject("dataType");
                                    if (dataType != null) {
                                        // Each element of "elements" becomes a ModeEleBean. It is
                                        // put into the bean's map keyed by its value and also
                                        // appended to modeEleList in reply order.
                                        JSONArray elements = dataType.optJSONArray("elements");
                                        if (elements != null && elements.length() > 0) {
                                            bean.modeEleList = new ArrayList<ModeEleBean>();
                                            ModeEleBean modeEleBean;
                                            for (int i = 0; i < elements.length(); i++) {
                                                modeEleBean = SystemBiz.gson.fromJson(elements.getString(i), ModeEleBean.class);
                                                bean.modeEleMap.put(modeEleBean.value, modeEleBean);
                                                bean.modeEleList.add(modeEleBean);
                                                // Calling equals on the element's value makes an
                                                // element with no value throw, and that fails the
                                                // whole call through the catch. The current mode is
                                                // the element whose value equals the reply's
                                                // "value". When none matches, bean.mode stays unset.
                                                if (modeEleBean.value.equals(modeValue)) {//更新运行状态
                                                    bean.mode = modeEleBean;
                                                }
                                            }
                                        }
                                    }
                                }

                                JSONObject switchObj = properties.optJSONObject("switch");
                                if (switchObj != null) {
                                    bean.switchValue = JsonUtils.validStringIsNull(switchObj, "value");
                                    JSONObject dataType = switchObj.optJSONObject("dataType");
                                    if (dataType != null) {
                                        // The raw switch value is kept as a string, alongside the
                                        // two strings that mean off and on, so callers can compare
                                        // it against either.
                                        bean.switchFalseValue = JsonUtils.validStringIsNull(dataType, "falseValue");
                                        bean.switchTrueValue = JsonUtils.validStringIsNull(dataType, "trueValue");
                                    }
                                }

                                JSONObject tempSet = properties.optJSONObject("tempSet");
                                if (tempSet != null) {
                                    // Here "dataType" is read as a string and parsed by Gson into
                                    // a TempSetBean. When it is empty, the value below is written
                                    // onto whatever tempSet the bean already holds, and a null
                                    // there would throw into the catch.
                                    String dataType = JsonUtils.validStringIsNull(tempSet, "dataType");
                                    if (!TextUtils.isEmpty(dataType)) {
                                        bean.tempSet = SystemBiz.gson.fromJson(dataType, TempSetBean.class);
                                    }
                                    bean.tempSet.value = JsonUtils.validStringIsNull(tempSet, "value");
                                }
                            }

                            listener.onResult(0, null, bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(-1, null);
                        }
                    }
                });
    }

    /**
     * Posts a target temperature for one device on an edge. The listener receives the "tempSet"
     * string echoed in the reply's data.properties, not the value that was sent.
     */
    public static void setTemp(Context context, String deviceNo, String edgeNo, String temp, final OnHttpRequestListener<String> listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceNo", deviceNo);
            param.put("edgeNo", edgeNo);
            param.put("temperature", temp);

            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/writeProperties/tempSet", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        JSONObject data = SystemBiz.getJSONObject(value).getJSONObject("data");
                        JSONObject properties = data.getJSONObject("properties");
                        // getJSONObject throws when "data" or "properties" is missing, so such a
                        // reply reports -1 even when the write itself succeeded.
                        listener.onResult(0, null, JsonUtils.validStringIsNull(properties, "tempSet"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-device fan speed. Unlike changeWindSpeed there is no empty-speed guard, so the request
     * is sent whatever windSpeed holds.
     */
    public static void setWindSpeed(Context context, String deviceNo, String edgeNo, String windSpeed, final OnHttpRequestListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceNo", deviceNo);
            param.put("edgeNo", edgeNo);
            param.put("windSpeed", windSpeed);

            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/writeProperties/windSpeedSet", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        listener.onResult(0, null, SystemBiz.getHttpResult(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a per-device mode. The listener gets the "mode" string that data.properties echoes
     * back.
     */
    public static void setMode(Context context, String deviceNo, String edgeNo, String mode, final OnHttpRequestListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceNo", deviceNo);
            param.put("edgeNo", edgeNo);
            param.put("mode", mode);

            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/writeProperties/modeSet", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        JSONObject data = SystemBiz.getJSONObject(value).getJSONObject("data");
                        JSONObject properties = data.getJSONObject("properties");
                        listener.onResult(0, null, JsonUtils.validStringIsNull(properties, "mode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The power state goes out as a string under "power". The reply is read back as a boolean from
     * the "switch" property, so the listener receives that value and not the string it sent.
     */
    public static void setPower(Context context, String deviceNo, String edgeNo, String status, final OnHttpRequestListener<Boolean> listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceNo", deviceNo);
            param.put("edgeNo", edgeNo);
            param.put("power", status);

            ApiRequest.getInstace().postJsonCall(context, "https://app.devcloud.example/system/writeProperties/powerSet", param, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(-1, null, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    try {
                        JSONObject data = SystemBiz.getJSONObject(value).getJSONObject("data");
                        JSONObject properties = data.getJSONObject("properties");
                        listener.onResult(0, null, JsonUtils.validBooleanIsNull(properties, "switch"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a device's temperature trend for the given type, parsed element by element into
     * TempTendBean just as getTodayElecLogs does for edges.
     */
    public static void getTempTrend(Context context, int deviceId, int type, final OnHttpRequestListListener<TempTendBean> listener) {
        ApiRequest.getInstace().getCall(context, "https://app.devcloud.example/system/smartHome/tempTrend?deviceId=" + deviceId + "&type=" + type, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    JSONObject json = SystemBiz.getJSONObject(value);
                    JSONArray data = json.getJSONArray("data");
                    List<TempTendBean> list = new ArrayList<TempTendBean>();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(SystemBiz.gson.fromJson(data.getString(i), TempTendBean.class));
                    }

                    // An empty "data" array still reports success, with an empty list.
                    listener.onResult(0, null, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });
    }
}
