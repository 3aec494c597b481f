/*
 * Reads a device's description and live status from the smart-home service and sends property
 * commands to it. getDeviceProperties turns the skeleton response into a DeviceBean and caches it
 * by device number in the static devices map. SystemBiz's shared Gson converts the nested JSON
 * objects into string-keyed maps. getDeviceStatus is not cached and fetches fresh properties and
 * protocol on each call. setDeviceProperty wraps one property change into a command body and
 * checks the code inside the server's reply before reporting success.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.DeviceBean;
import com.app.devlib.models.PropertyBean;
import com.app.devlib.models.StatusBean;
import com.app.devlib.util.JsonUtils;
import com.app.devlib.util.retrofit.ApiRequest;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmartHomeBiz {

    /**
     * Cache of parsed skeletons keyed by deviceNo. Nothing in this class removes entries, so once
     * a device is cached its skeleton is not fetched again here.
     */
    public static Map<String, DeviceBean> devices = new HashMap<>();

    public static void getDeviceProperties(final Context context, final String deviceNo, final OnHttpRequestListener<DeviceBean> listener) {
        // A cache hit calls the listener at once, on the caller's thread, and makes no request.
        // Two calls for the same device made before the first response arrives both go to the
        // network.
        if (devices.get(deviceNo) != null) {
            listener.onResult(0, null, devices.get(deviceNo));
            return;
        }
        String url = "https://api.smarthub.example/system/smartHome/getSkeleton?deviceNo=" + deviceNo;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    org.json.JSONObject object = SystemBiz.getJSONObject(value);
                    org.json.JSONObject data = object.getJSONObject("data");

                    DeviceBean deviceBean = new DeviceBean();
                    deviceBean.id = JsonUtils.validStringIsNull(data, "id");
                    deviceBean.name = JsonUtils.validStringIsNull(data, "name");
                    deviceBean.icon = JsonUtils.validStringIsNull(data, "icon");

                    // The properties, functions and events arrays are optional. When one is
                    // absent, its loop is skipped.
                    org.json.JSONArray properties = data.optJSONArray("properties");
                    // One map type is reused for every nested object below. Gson turns each JSON
                    // object into a LinkedTreeMap with string keys.
                    Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
                    }.getType();

                    // getString returns the nested object as JSON text, which Gson then parses
                    // again. A missing expands or protocol key throws and fails the whole request.
                    deviceBean.expands = SystemBiz.gson.fromJson(data.getString("expands"), type);
                    deviceBean.protocol = SystemBiz.gson.fromJson(data.getString("protocol"), type);

                    if (properties != null) {
                        for (int i = 0; i < properties.length(); i++) {
                            org.json.JSONObject proObj = properties.getJSONObject(i);
                            PropertyBean propertyBean = new PropertyBean();
                            propertyBean.id = JsonUtils.validStringIsNull(proObj, "id");
                            propertyBean.name = JsonUtils.validStringIsNull(proObj, "name");
                            propertyBean.accessMode = JsonUtils.validStringIsNull(proObj, "accessMode");
                            propertyBean.remark = JsonUtils.validStringIsNull(proObj, "remark");

                            // dataType and expands are required in every property entry. If either
                            // is missing, the whole device fails, not just that property.
                            propertyBean.dataType = SystemBiz.gson.fromJson(proObj.getString("dataType"), type);
                            propertyBean.expands = SystemBiz.gson.fromJson(proObj.getString("expands"), type);
                            deviceBean.properties.add(propertyBean);
                        }
                    }
                    org.json.JSONArray functions = data.optJSONArray("functions");
                    if (functions != null) {

                        for (int i = 0; i < functions.length(); i++) {
                            // Each function entry is re-read as text and parsed to a plain Object,
                            // so a JSON object becomes a map.
                            Object function = SystemBiz.gson.fromJson(functions.getString(i), Object.class);
                            deviceBean.functions.add(function);
                        }

                    }
                    org.json.JSONArray events = data.optJSONArray("events");
                    if (events != null) {
                        for (int i = 0; i < events.length(); i++) {
                            Object event = SystemBiz.gson.fromJson(events.getString(i), Object.class);
                            deviceBean.events.add(event);
                        }
                    }
                    // The device is cached only after every part has parsed. A failed parse leaves
                    // no entry, so the next call retries.
                    devices.put(deviceNo, deviceBean);
                    listener.onResult(0, null, deviceBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });
    }

    public static void getDeviceStatus(final Context context, String deviceNo, final OnHttpRequestListener<StatusBean> listener) {
        String url = "https://api.smarthub.example/system/smartHome/getStatus?deviceNo=" + deviceNo;
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    org.json.JSONObject object = SystemBiz.getJSONObject(value);
                    org.json.JSONObject data = object.getJSONObject("data");

                    Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
                    }.getType();
                    StatusBean statusBean = new StatusBean();
                    // Both properties and protocol are required. If either key is missing, the
                    // call throws and is reported as -1.
                    statusBean.properties = SystemBiz.gson.fromJson(data.getString("properties"), type);
                    statusBean.protocol = SystemBiz.gson.fromJson(data.getString("protocol"), type);
                    listener.onResult(0, null, statusBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }

            }
        });

    }

    public static void setDeviceProperty(Context context, String edgeNo, String deviceNo, String propertyId, Object value, final OnHttpRequestListener<String> listener) {
        try {
            JSONObject properties = new JSONObject();
            // For example, propertyId "power" with value true gives the body
            // {"edgeNo":"E1","deviceNo":"D1","properties":{"power":true}}.
            properties.put(propertyId, value);
            JSONObject data = new JSONObject();

            data.put("edgeNo", edgeNo).put("deviceNo", deviceNo).put("properties", properties);

            ApiRequest.getInstace().postJsonCall(context, "https://api.smarthub.example/system/smartHome/commands", data, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onResult(code, value, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    // Inside these callbacks, value is the response text, which shadows the
                    // property value parameter.
                    try {
                        org.json.JSONObject object = SystemBiz.getJSONObject(value);
                        Integer rCode = object.getInt("code");
                        String msg = object.getString("msg");
                        // A nonzero code in the body counts as a failure even though the request
                        // succeeded. The listener gets the transport code with the server's msg,
                        // not rCode.
                        if (rCode != 0) {
                            onFailure(code, msg);
                        } else {
                            org.json.JSONObject data = object.getJSONObject("data");
                            // On success, the data object is handed over as JSON text. A reply
                            // without data throws and reports -1.
                            listener.onResult(0, msg, data.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(-1, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
