/*
 * Wraps one Retrofit service in a singleton that sends GET, JSON POST and multipart upload
 * requests and reports each result as a status code plus raw string body to an OnResponeListener.
 * init must run first: it builds the OkHttp client with the SSL settings and a header interceptor,
 * then creates the service. For calls marked secret, the stored expiry is checked first; when
 * TokenUtils.checkIsExpire returns 0, the static credentials are posted to the login endpoint, and
 * the new token and expiry are saved to shared preferences. Only then is the original request
 * sent, with the freshly stored token.
 */
package com.app.devlib.util.retrofit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.app.devlib.app.App;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.util.JsonUtils;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.retrofit.config.SSLSocketClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiRequest {
    public static int timeStampExtra = 0;
    /**
     * Prefix put before the stored token by getToken; it is public and mutable, so changing it
     * alters the auth value of every later request.
     */
    public static String HTTPREQUEST_HEADER_TOKEN = "Bearer ";

    // 需要内部访问的上下文
    private Context context;
    // Retrofit对象
    private Retrofit retrofit;
    /**
     * Created by init; while it is null, requestGet and requestPost return without sending
     * anything or calling the listener.
     */
    private ApiService service;

    /**
     * Holder idiom: the JVM initializes this class, and so creates the single instance, on the
     * first getInstace call, and class initialization runs once even across threads.
     */
    private static final class ApiRequestInstance {
        private static final ApiRequest instance = new ApiRequest();
    }

    public static ApiRequest getInstace() {
        return ApiRequestInstance.instance;
    }

    /**
     * The stored context is reused later by refreshToken, getToken and the upload methods, so it
     * should live as long as requests may be made.
     */
    public void init(final Context context, String baseUrl) {
        this.context = context;

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(context)).hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        // Adds three headers to every request; the version code is looked up on each request and
        // is 0 when the context is null or the package lookup fails.
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("x-client", "11")
                        .addHeader("app-version", String.valueOf(obtainCurrentVersionCode(context)))
                        .addHeader("device-uuid", App.androidId);

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // Both connect and read give up after 10 seconds; a timeout reaches MyCallBack.onFailure
        // and so the listener gets -1.
        client.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS);

        // The scalars converter delivers every response body as a plain String, which is why every
        // service call is typed Call<String>.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client.build())
                .build();

        service = retrofit.create(ApiService.class);

    }


    /**
     * Returns the package versionName, or null when context is null or NameNotFoundException is
     * thrown; obtainCurrentVersionCode does the same for versionCode with 0 as the fallback.
     */
    public static  String obtainCurrentVersion(Context context) {
        if(context != null){
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                return packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static  int obtainCurrentVersionCode(Context context) {
        if(context != null){
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                return packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Credentials posted by refreshToken; they must be set before any secret request that finds
     * its token expired.
     */
    public static String username;
    public static String password;


    private String getUrl(String url, JSONObject requestParam, boolean bolToken) {
        return url;
    }

    /**
     * Reads the token from preferences on every call, so a token saved by refreshToken is used by
     * the next request built after it.
     */
    private String getToken(Context context) {
        return HTTPREQUEST_HEADER_TOKEN + SharedPrefUtils.obtainData(context, "token", null);
    }


    /**
     * Convenience overload: marks the call secret and captures the currently stored token.
     */
    public void getCall(Context context, String url, OnResponeListener listener) {
        requestGetCall(context, url, true, getToken(context), listener);
    }

    public void getCall(Context context, String url, boolean isSecret, String token, OnResponeListener listener) {
        requestGetCall(context, url, isSecret, token, listener);
    }

    /**
     * For secret calls the stored expiry, 0 when absent, goes to TokenUtils.checkIsExpire; a
     * nonzero result sends the request at once, while 0 refreshes first. If the refresh fails the
     * listener gets onFailure(-1, null) and the request is never sent.
     */
    public void requestGetCall(final Context context, final String url, final boolean isSecret, final String token, final OnResponeListener listener) {
        if (isSecret) {
            int exp = TokenUtils.checkIsExpire(SharedPrefUtils.obtainLongData(context, "expire", 0));

            if (exp != 0) {
                requestGet(context, url, isSecret, token, listener);
            } else {
                refreshToken(new OnResponeListener() {
                    @Override
                    public void onFailure(int code, String value) {
                        listener.onFailure(-1, null);
                    }

                    @Override
                    public void onSuccess(int code, String value) {
                        // A null token makes requestGet fall back to getToken, which now reads the
                        // token just saved by refreshToken instead of the one the caller captured
                        // before the refresh.
                        requestGet(context, url, isSecret, null, listener);
                    }
                });
            }
        } else {
            requestGet(context, url, isSecret, token, listener);
        }
    }

    public void requestGet(Context context, String url, boolean isSecret, String token, OnResponeListener listener) {
        if (service == null || TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://")))
            return;

        // An empty or null token makes the auth value come from getToken.
        Call<String> call = service.getCall(getUrl(url, null, isSecret), TextUtils.isEmpty(token) ? getToken(context) : token);
        call.enqueue(new MyCallBack(url, listener));
    }

    /**
     * jsonParams must not be null, since requestPost calls toString on it.
     */
    public void postJsonCall(final Context context, String url, JSONObject jsonParams, OnResponeListener listener) {
        requestPostJsonCall(context, url, jsonParams, true, getToken(context), listener);
    }

    public void postJsonCall(final Context context, String url, boolean isSecret, String token, JSONObject jsonParams, OnResponeListener listener) {
        requestPostJsonCall(context, url, jsonParams, isSecret, token, listener);
    }

    /**
     * Same expiry check and refresh flow as requestGetCall, but ending in requestPost.
     */
    public void requestPostJsonCall(final Context context, final String url, final JSONObject jsonParams, final boolean isSecret, final String token, final OnResponeListener listener) {
        if (isSecret) {
            int exp = TokenUtils.checkIsExpire(SharedPrefUtils.obtainLongData(context, "expire", 0));
            if (exp != 0) {
                requestPost(context, url, jsonParams, isSecret, token, listener);
            } else {
                refreshToken(new OnResponeListener() {
                    @Override
                    public void onFailure(int code, String value) {
                        listener.onFailure(-1, null);
                    }

                    @Override
                    public void onSuccess(int code, String value) {
                        // As in the GET flow, null forces a fresh read of the token saved by the
                        // refresh.
                        requestPost(context, url, jsonParams, isSecret, null, listener);
                    }
                });
            }
        } else {
            requestPost(context, url, jsonParams, isSecret, token, listener);
        }
    }

    /**
     * Logs in through postJsonCall with isSecret false, so the login itself skips the expiry check
     * and cannot re-enter refreshToken. A JSON code of 0 saves data.token and an absolute expiry
     * and reports onSuccess(0, token); any other code, a parse error or a network failure ends in
     * onFailure(-1, null). It uses the context given to init, not the caller's.
     */
    private void refreshToken(final OnResponeListener listener) {
        try {
            JSONObject params = new JSONObject();
            params.put("username", username);
            params.put("password", password);
            postJsonCall(context, "https://api.example/system/passport/login", false, null, params, new OnResponeListener() {
                @Override
                public void onFailure(int code, String value) {
                    listener.onFailure(-1, null);
                }

                @Override
                public void onSuccess(int statusCode, String value) {
                    try {
                        JSONObject json = SystemBiz.getJSONObject(value);
                        int code = JsonUtils.validIntIsNull(json, "code");
                        String token = null;
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            token = JsonUtils.validStringIsNull(data, "token");
                            SharedPrefUtils.saveData(context, "token", token);
                            // Expiry is kept as absolute epoch seconds: with the clock at
                            // 1,000,000 ms and data.expire of 3600, the stored value is 1000 +
                            // 3600 = 4600.
                            long expire = System.currentTimeMillis() / 1000 + JsonUtils.validIntIsNull(data, "expire");
                            SharedPrefUtils.saveLongData(context, "expire", expire);
                            listener.onSuccess(0, token);
                        } else {
                            // Calls this anonymous listener's own onFailure, which forwards -1 to
                            // the outer listener.
                            onFailure(-1, null);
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

    /**
     * Same guard as requestGet; the JSON text is sent as a UTF-8 application/json body.
     */
    public void requestPost(final Context context, String url, JSONObject jsonParams, boolean isSecret, String token, OnResponeListener listener) {
        if (service == null || TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://")))
            return;

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonParams.toString());
        Call<String> call = service.postJsonCall(getUrl(url, jsonParams, isSecret), body, !TextUtils.isEmpty(token) ? token : getToken(context));
        call.enqueue(new MyCallBack(url + "****" + jsonParams.toString(), listener));
    }

    public void upload(String url, String param, String localPath, OnResponeListener listener) {
        upload(url, param, new File(localPath), listener);
    }

    /**
     * Sends file as a multipart part whose form field is param and whose filename is the file's
     * own name; uploads always use the stored token and skip the expiry check and refresh.
     */
    public void upload(String url, String param, File file, OnResponeListener listener) {
        //表单类型
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(param, file.getName(), requestBody);
        service.upload(url, part, getToken(context)).enqueue(new MyCallBack(url, listener));
    }

    // 上传文件,字段名为file
    public void upload(String url, File file, OnResponeListener listener) {
        //表单类型
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        service.upload(url, part, getToken(context)).enqueue(new MyCallBack(url, listener));
    }



    // 监听类
    private class MyCallBack implements Callback<String> {
        OnResponeListener listener;
        String url;
        private int requestTime;

        public MyCallBack(String url, OnResponeListener listener) {
            this.url = url;
            this.listener = listener;

        }

        /**
         * Every HTTP response, including 4xx and 5xx, goes to onSuccess with its status;
         * Retrofit's body() is null for unsuccessful codes, so listeners must check the code
         * first.
         */
        @Override
        public void onResponse(Call<String> call, retrofit2.Response<String> response) {
            if (this.listener != null)
                this.listener.onSuccess(response.code(), response.body());
        }

        /**
         * Network errors, timeouts and cancellations all become onFailure(-1, null); the Throwable
         * is not passed on.
         */
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (this.listener != null)
                this.listener.onFailure(-1, null);

        }

    }

    /**
     * In this class onFailure always receives -1 and null, so code is only meaningful in
     * onSuccess.
     */
    public interface OnResponeListener {
        public void onSuccess(int code, String value);

        public void onFailure(int code, String value);
    }


}
