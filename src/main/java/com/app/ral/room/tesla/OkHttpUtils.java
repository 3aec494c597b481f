/*
 * Sends blocking form POST and GET requests through one shared OkHttp client with 20-second
 * connect and read timeouts, and reports each outcome to an AbstractNetWorkCallback. Both request
 * methods add the same common headers and, when a token is given, an Authorization header, then
 * execute the call on the calling thread. Status 200 and 201 bodies are parsed with Gson into the
 * callback's type argument, while other statuses are passed on as raw text. IO failures are turned
 * into short user messages by onError. Because execute blocks, callers must run these methods off
 * the Android main thread.
 */
package com.app.ral.room.tesla;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    /**
     * Lazily created shared instance, so all requests reuse one client and its connection pool.
     */
    private static OkHttpUtils okHttpUtils;
    private OkHttpClient okHttpClient;
    private Platform mPlatform;
    /**
     * Private, so getInstace is the only way to obtain an instance.
     */
    private OkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        mPlatform = Platform.get();

    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each building a client.
     */
    public static OkHttpUtils getInstace() {
        if (okHttpUtils == null) {
            synchronized (OkHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OkHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    /**
     * 添加请求头
     * @param builder
     */
    private void addHeader(Request.Builder builder) {
        // Gives the default locale tag with a quality weight and a trailing comma, e.g.
        // en-US;q=1.0, for a US English device.
        String headers = Locale.getDefault().toLanguageTag() + ";q=1.0,";
        builder
                .addHeader("Accept", "application/json; version=2")
                .addHeader("Accept-Language", headers)
                .addHeader("X-TAPI-SECRET","YOUR_TAPI_SECRET")
                .addHeader("User-Agent", "android");

    }

    /**
     * A null params map is treated as empty, which sends an empty form body. onBefore is called
     * before the call is made, and each handled outcome below ends with onAfter.
     */
    public <T> void post(String url, Map<String, Object> params, String token, final AbstractNetWorkCallback<T> callback) {
        if (params == null) params = new HashMap<>(16);//若集合参数对象为空，就new对象  底层table[] 16个

        FormBody.Builder builder = new FormBody.Builder();//请求体对象
        if (params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // String.valueOf turns a null value into the text null instead of skipping the
                // field.
                String value = String.valueOf(params.get(key));//将Object转为字符串
                builder.add(key, value);//表单键值对
            }

        }

        Request.Builder requestBuilder = new Request.Builder();//构建者模式
        addHeader(requestBuilder);
        // A null token sends no Authorization header; otherwise the header reads Token followed by
        // the token.
        if (token != null) {
            requestBuilder.addHeader("Authorization", "Token " + token);
        }
        Request request = requestBuilder
                .url(url)//url()
                .post(builder.build())//内部是RequestBody对象
                .build();//构造Request对象
        callback.onBefore();
        Call call = okHttpClient.newCall(request);

        try {
            // execute blocks until a response arrives or an IOException is thrown. The body is
            // read into a string exactly once here, because an OkHttp response body can only be
            // consumed once.
            Response ress = call.execute();
            String json = ress.body().string();
            // Any status other than 200 or 201 skips parsing: the raw body is logged and given to
            // onSuccessString, and onError is not called on this path.
            if(ress.code() != 200 && ress.code() != 201){
                Log.e("HTTP--ERROR--MESSAGE", json);
                callback.onSuccessString(json);
                callback.onAfter();
            }else {
                try {
                    // The parsed object goes to onSuccess before onSuccessString gets the raw
                    // JSON. The catches also cover exceptions thrown inside the callback's own
                    // onSuccess: a Gson syntax error reports a data error text, anything else an
                    // empty message, and finally runs onAfter either way.
                    callback.onSuccess(getGeneric(json, callback));
                    callback.onSuccessString(json);
                }catch (JsonSyntaxException e){
                    callback.onError("数据异常");
                }catch (Exception e){
                    callback.onError("");
                }finally {
                    callback.onAfter();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Covers connection failures, timeouts and failures while reading the body; onError
            // also calls onAfter.
            onError(callback, e);
        }
    }

    /**
     * get请求
     * @param url
     * @param params：get的参数拼接在url上，这个参数没用
     * @param callback
     */
    public <T> void get(String url, Map<String, Object> params, String token, final AbstractNetWorkCallback<T> callback) {
        // Unlike post, this never calls onBefore and logs the URL, status and body. params is not
        // read, so query values must already be part of url.
        Log.e("httpRequestType-=>","GET");
        Log.e("httpRequestUrl-=>",url);

        Request.Builder builder = new Request.Builder();//构建者模式
        addHeader(builder);
        if (token != null) {
            builder.addHeader("Authorization", "Token " + token);
        }
        Request request = builder
                .url(url)//url()
                .build();//构造Request对象

        //将Request封装为Call
        Call call = okHttpClient.newCall(request);

        try {
            Response ress = call.execute();
            String json = ress.body().string();
            Log.e("httpCode-------=>",""+ress.code());
            Log.e("httpData-------=>",""+json);
            // Both the 4xx branch and the other non-success branch call onError, onSuccessString
            // and onErrorString with the raw body, in that order.
            if(ress.code() != 200 && ress.code() != 201){
                if(ress.code() >= 400 && ress.code() < 500){
                    callback.onError(json);
                    callback.onSuccessString(json);
                    callback.onErrorString(json);
                }else {
                    callback.onError(json);
                    callback.onSuccessString(json);
                    callback.onErrorString(json);
                }
            }else {
                    // Only JsonSyntaxException is caught here; any other exception from parsing or
                    // from the callback leaves the method before onAfter runs.
                    try {
                        callback.onSuccess(getGeneric(json, callback));
                        callback.onSuccessString(json);
                        callback.onCarSuccessString(json);
                    }catch (JsonSyntaxException e){
                        callback.onError("数据异常");
                    }
            }
            // Runs once after either status branch has finished.
            callback.onAfter();
        } catch (IOException e) {
            e.printStackTrace();
            onError(callback, e);
        }
    }

    /**
     * 无网络：Network is unreachable
     * 服务器维护：failed to connect to
     */

    private <T> void onError(final AbstractNetWorkCallback<T> callback, IOException e) {
        // Timeouts are checked first. A ConnectException is sorted by its message text, e.g. a
        // message containing Network is unreachable yields the no-network text and failed to
        // connect to yields the server-down text. Every other IOException gets the generic
        // access-failure text, and onAfter follows in all cases.
        if (e instanceof SocketTimeoutException) {
            callback.onError("连接超时");
        } else if (e instanceof ConnectException) {
            if (e.getMessage().contains("Network is unreachable")) {
                callback.onError("无网络");
            } else if (e.getMessage().contains("failed to connect to")) {
                callback.onError("服务器开小差啦");
            } else {
                callback.onError("网络不给力啊");
            }
        } else {
            callback.onError("服务器访问失败");
        }
        callback.onAfter();
    }

    /**
     * 获取泛型class字节码对象
     * @param data
     * @param callBack
     * @param <T>
     * @return
     */
    private <T> T getGeneric(String data, AbstractNetWorkCallback<T> callBack) {
        // Reads T from the callback class's direct generic superclass. An anonymous new
        // AbstractNetWorkCallback<MsgBean>() {...} makes Gson build a MsgBean. A subclass that
        // does not name the type argument directly makes the cast to ParameterizedType throw
        // ClassCastException.
        Gson gson = new Gson();
        // 字节码中获取加上范型后的信息
        Type types = callBack.getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) types).getActualTypeArguments()[0];
        return gson.fromJson(data, type);
    }

}
