/*
 * Groups app-wide operations: session logout, launch configuration, theme assets, version check,
 * image upload and feedback. Most network calls go through the ApiRequest singleton. Their
 * listeners get code 0 with a parsed object, or -1 with nulls when the request fails or the body
 * does not parse. The static Gson built here is also the parser the smart-home code uses for
 * nested JSON, and getJSONObject is the common step for turning a response body into a JSONObject.
 * exitLogin clears stored session data, disconnects MQTT and replaces the current activity with
 * the login screen.
 */
package com.app.devlib.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.devlib.app.App;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AppConfigBean;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.models.HttpResultBean;
import com.app.devlib.util.GsonTypeAdapterFactory;
import com.app.devlib.util.JsonUtils;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.devlib.util.retrofit.ApiRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import org.json.JSONObject;

public class SystemBiz {

    /**
     * Built once with GsonTypeAdapterFactory registered, so every fromJson call through this field
     * shares that factory's adapters.
     */
    public static Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GsonTypeAdapterFactory()).create();

    /**
     * Throws JSONException for text that is not a JSON object. Callers rely on that to reach their
     * catch blocks and report -1.
     */
    public static JSONObject getJSONObject(String value) throws Exception {
        return new JSONObject(value);
    }

    /**
     * 退出账号
     */
    public static void exitLogin(Activity context, Class loginCls) {
        // The selected box, token and expiry are written as null and auto-login is set to false
        // before the login screen is opened.
        App.selectBoxDeviceNo = null;
        SharedPrefUtils.saveData(context, "select_box", null);
        SharedPrefUtils.saveData(context, "token", null);
        SharedPrefUtils.saveData(context, "expire", null);
        SharedPrefUtils.saveBooleanData(context, "auto_login", false);
        destoryConnect(context, loginCls);

    }

    private static void destoryConnect(Activity context, Class loginCls) {
        App.selectBoxDeviceNo = null;
        // The order is: disconnect MQTT, start the login activity, then finish the calling
        // activity so it leaves the back stack.
        MqttBiz.disconnect(true);
        Intent intent = new Intent(context, loginCls);
        context.startActivity(intent);
        context.finish();
    }


    private static void logout(Context context) {
        AccountBiz.logout(context, new OnHttpRequestListener() {
            @Override
            public void onResult(int code, String msg, Object obj) {

            }
        });
    }


    // ---------------------------------------------------------------app initial
    /**
     * 获取应用的基础配置信息
     */
    public static void getAppConfig(Context context, final OnHttpRequestListener<AppConfigBean> listener) {
        ApiRequest.getInstace().requestGetCall(context, "https://api.smarthub.example/system/launch/appConfig", false, null, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    org.json.JSONObject object = SystemBiz.getJSONObject(value);
                    // data is read as text and mapped to AppConfigBean. If that text is null, Gson
                    // returns null and reading subscriptions throws, which reports -1.
                    String data = JsonUtils.validStringIsNull(object, "data");
                    AppConfigBean appConfigBean = SystemBiz.gson.fromJson(data, AppConfigBean.class);
                    // The subscriptions are handed to MqttBiz before the listener is told, so they
                    // are already set when the caller continues.
                    MqttBiz.subscriptions = appConfigBean.subscriptions;
                    listener.onResult(0, null, appConfigBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });

    }

    /**
     * There is no listener. Results are only cached in preferences and Glide, and failures are
     * only printed.
     */
    public static void getAppTheme(Context context, String edgeNo) {
        ApiRequest.getInstace().getCall(context, "https://api.smarthub.example/system/home/getLastTheme?edgeNo=" + edgeNo, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                System.out.println("onFailure");
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    org.json.JSONObject object = SystemBiz.getJSONObject(value);

                    org.json.JSONObject data = object.getJSONObject("data");
                    String logo = JsonUtils.validStringIsNull(data, "appLogo");
                    String resource_1 = JsonUtils.validStringIsNull(data, "androidLaunch1080X1920");
                    String resource_2 = JsonUtils.validStringIsNull(data, "androidLaunch1080X2160");
                    // Each image is downloaded into Glide's cache ahead of use. The URLs are saved
                    // only after all three preloads are issued, so an exception in any of them
                    // skips every save.
                    Glide.with(context).downloadOnly().load(logo).preload();
                    Glide.with(context).downloadOnly().load(resource_1).preload();
                    Glide.with(context).downloadOnly().load(resource_2).preload();
                    SharedPrefUtils.saveData(context, "appLogo", logo);
                    SharedPrefUtils.saveData(context, "androidLaunch1080X1920", resource_1);
                    SharedPrefUtils.saveData(context, "androidLaunch1080X2160", resource_2);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }

            }
        });
    }

    /**
     * 获取最新的应用版本
     */
    public static void appVersion(Context context, final OnHttpRequestListener listener) {
        ApiRequest.getInstace().getCall(context, "https://api.smarthub.example/system/launch/appVersion", new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    org.json.JSONObject jsonObject = SystemBiz.getJSONObject(value);
                    // getString throws when data is missing, which gives code -1.
                    String data = jsonObject.getString("data");
                    AppVersionBean versionBean = gson.fromJson(data, AppVersionBean.class);
                    listener.onResult(0, null, versionBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });

    }

    /**
     * 上传图片
     */
    public static void uploadImg(Context context, File file, final OnHttpRequestListener<String> listener) {
        String url = "https://api.smarthub.example/system/app/upImg";
        // The file is sent under the field name image. The context is not passed to the upload.
        ApiRequest.getInstace().upload(url, "image", file, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                try {
                    org.json.JSONObject object = SystemBiz.getJSONObject(value);
                    org.json.JSONObject jsonObject = object.getJSONObject("data");
                    // The result is the attachId string read from the data object.
                    listener.onResult(0, null,JsonUtils.validStringIsNull(jsonObject, "attachId"));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });
    }

    /**
     * Posts the caller's JSON body as given, without adding any fields here.
     */
    public static void commitFeedBack(Context context, org.json.JSONObject object, final OnHttpRequestListener<HttpResultBean> listener) {
        String url = "https://api.smarthub.example/system/app/feedback";
        ApiRequest.getInstace().postJsonCall(context, url, object, new ApiRequest.OnResponeListener() {
            @Override
            public void onFailure(int code, String value) {
                listener.onResult(-1, null, null);
            }

            @Override
            public void onSuccess(int code, String value) {
                // The body is parsed however the server's own code reads. The caller must check
                // the HttpResultBean itself. A body that does not parse reports -1.
                try {
                    listener.onResult(0, null, getHttpResult(value));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, null);
                }
            }
        });

    }


    /**
     * Parses a whole response body into HttpResultBean with the shared Gson. A malformed body
     * throws, and callers catch that.
     */
    public static HttpResultBean getHttpResult(String value) {
        return gson.fromJson(value, HttpResultBean.class);
    }


}
