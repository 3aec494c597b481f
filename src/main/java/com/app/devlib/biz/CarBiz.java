/*
 * Fetches the car devices of an edge box from the smart-home service and binds owner credentials
 * to a car. getDeviceGroup parses the device-group response, hands matched-brand cars that already
 * carry a carId to its listener, and keeps the other cars of that brand in the static cars list,
 * which it empties on each successful response. postTeslaInfo posts the binding fields as JSON and
 * passes the server's raw reply on. Both work through ApiRequest callbacks, so results reach the
 * listener only after the request completes.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.CarBean;
import com.app.devlib.util.JsonUtils;
import com.app.devlib.util.retrofit.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CarBiz {

    public static String bindCarId = null;
    public static String bindToken = null;
    public static String bindModelName = null;
    public static String bindDeviceNo = null;

    /**
     * Lookup from lowercase model keys to display names, for example "model3" gives "Model 3". It
     * is filled once, when the class loads.
     */
    public static HashMap<String, String> teslaModelMap = new HashMap<>();
    /**
     * Shared across callers. getDeviceGroup clears it and refills it with matched-brand cars whose
     * protocol is null or has an empty carId.
     */
    public static ArrayList<CarBean> cars = new ArrayList<>();

    static {
        teslaModelMap.put("modely", "Model Y");
        teslaModelMap.put("model3", "Model 3");
        teslaModelMap.put("models", "Model S");
        teslaModelMap.put("modelx", "Model X");
    }

    public static void getDeviceGroup(final Context context, String edgeNo, final OnHttpRequestListener<ArrayList<CarBean>> listener) {
        String url = "https://api.smarthub.example/system/smartHome/deviceGroups?edgeNo=" + edgeNo + "&categoryId=8";
        ApiRequest.getInstace().getCall(context, url, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    // The list is cleared before parsing. If parsing throws later, it is left
                    // empty or holds only the cars read before the error.
                    cars.clear();
                    org.json.JSONObject object = new org.json.JSONObject(value);
                    org.json.JSONArray groups = object.getJSONArray("data");
                    ArrayList<CarBean> devices = new ArrayList<>();
                    for (int i = 0; i < groups.length(); i++) {
                        org.json.JSONObject jsonObject = groups.getJSONObject(i);

                        // Only the group whose id is 8 is read. Entries of every other group are
                        // skipped.
                        if (JsonUtils.validIntIsNull(jsonObject, "id") == 8) {
                            org.json.JSONArray list = jsonObject.getJSONArray("list");
                            for (int j = 0; j < list.length(); j++) {
                                org.json.JSONObject carO = list.getJSONObject(j);
                                CarBean carBean = new CarBean();
                                carBean.deviceId = JsonUtils.validIntIsNull(carO, "deviceId");
                                carBean.status = JsonUtils.validIntIsNull(carO, "status");
                                carBean.areaId = JsonUtils.validIntIsNull(carO, "areaId");
                                carBean.categoryId = JsonUtils.validIntIsNull(carO, "categoryId");
                                carBean.brandId = JsonUtils.validIntIsNull(carO, "brandId");

                                carBean.deviceNo = JsonUtils.validStringIsNull(carO, "deviceNo");
                                carBean.name = JsonUtils.validStringIsNull(carO, "name");
                                carBean.icon = JsonUtils.validStringIsNull(carO, "icon");
                                carBean.edgeNo = JsonUtils.validStringIsNull(carO, "edgeNo");
                                carBean.areaName = JsonUtils.validStringIsNull(carO, "areaName");
                                carBean.categoryName = JsonUtils.validStringIsNull(carO, "categoryName");
                                carBean.brandName = JsonUtils.validStringIsNull(carO, "brandName");
                                carBean.modelName = JsonUtils.validStringIsNull(carO, "modelName");
                                carBean.protocol = JsonUtils.validStringIsNull(carO, "protocol");
                                // Cars of any other brand appear in neither result. For example, a
                                // matched-brand car with protocol {"carId":"A1"} goes to devices,
                                // while one with {"carId":""} or a null protocol goes to cars.
                                if (carBean.brandName.equals("特斯拉")) {
                                    if (carBean.protocol != null) {
                                        // The protocol field holds JSON text. getString throws
                                        // when carId is absent, which turns the whole response
                                        // into a failure.
                                        org.json.JSONObject protocolJson = new org.json.JSONObject(carBean.protocol);
                                        String carId = protocolJson.getString("carId");
                                        if (carId.isEmpty()) {

                                        } else {
                                            devices.add(carBean);
                                            continue;
                                        }
                                    }
                                    cars.add(carBean);
                                }
                            }
                        }

                    }
                    // Code 0 comes with only the cars that already have a carId. Callers read the
                    // others from the static cars list.
                    listener.onResult(0, null, devices);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, such as a missing data array or protocol text that is not
                    // valid JSON, is reported as code -1 with no data.
                    onFailure(-1, null);
                }
            }
        });
    }

    //属主信息绑定
    public static void postTeslaInfo(Context context, String edgeNo, String deviceNo, String modelName, String carId, String token, final OnHttpRequestListener<String> listener) {
        try {
            JSONObject data = new JSONObject();
            data.put("edgeNo", edgeNo);
            // deviceNo is sent only when it is non-null. The other four fields are put as given.
            if (deviceNo != null) {
                data.put("deviceNo", deviceNo);
            }

            data.put("modelName", modelName);
            data.put("carId", carId);
            data.put("token", token);
            String url = "https://api.smarthub.example/system/writeProperties/teslaProtocol";
            ApiRequest.getInstace().postJsonCall(context, url, data, new ApiRequest.OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    // Unlike getDeviceGroup, this passes through the transport's own code and
                    // text.
                    listener.onResult(code, value, null);
                }

                @Override
                public void onSuccess(int code, String value) {
                    // Success here means the request completed. The reply body is handed over
                    // unparsed as the message.
                    listener.onResult(0, value, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
