/*
 * Downloads a file through Retrofit, saves it in the app cache, reports progress to a listener,
 * and opens the result as an APK install once every byte has arrived. download enqueues the call
 * and hands the response to FileUtils.saveFile on a new thread. Progress is relayed to
 * OnDownloadListener, on the UI thread when the context is an Activity. The latest call is kept so
 * cancel can stop it.
 */
package com.app.devlib.util.retrofit.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.app.devlib.util.retrofit.ApiService
import com.app.devlib.util.retrofit.config.SSLSocketClient

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 请求类
 */
class DownloadApiRequest {

    /**
     * Replaced on every download call, so cancel reaches only the most recent request.
     */
    lateinit var callback: Call<ResponseBody>

    /**
     * 文件下载
     * @param context 上下文
     * @param fileUrl 文件地址
     * @param isForce 是否需要强制更新
     * @param listener 下载加载（回调接口）
     */
    fun download(context: Context, fileUrl: String, isForce: Boolean, listener: OnDownloadListener) {
        // A new client is built for each download; both timeouts are 5 seconds.
        val httpClient = OkHttpClient.Builder()
        httpClient.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(context)!!).hostnameVerifier(SSLSocketClient.getHostnameVerifier())   //校验证书
        httpClient.connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS)

        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.baidu.com")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()


        val service: ApiService = retrofit.create(ApiService::class.java)
        callback = service.downloadFile(fileUrl)
        callback.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // This also runs for HTTP error codes; Retrofit then gives a null body, which
                // saveFile reports as complete with current 0 and total -1.
                val file = FileUtils.createFile(context, fileUrl)
                // Reading the body is blocking I/O, so it runs on its own thread rather than
                // Retrofit's callback thread, which on Android is the main thread.
                Thread {
                    FileUtils.saveFile(response, file, object : HttpCallBack {
                        // HttpCallBack passes current before total, but OnDownloadListener takes
                        // total first, so the calls below swap them.
                        override fun onLoading(isComplate: Boolean, current: Long, total: Long) {
                            if (context is Activity) {
                                context.runOnUiThread(Runnable {
                                    listener.onDownload(isComplate, total, current)
                                    // saveFile also ends with isComplate true after errors, so
                                    // install runs only when current equals total, for example
                                    // 3000 of 3000 bytes.
                                    if (isComplate && total == current) {
                                        install(context, file.path)
                                        if (isForce){
                                            context.finish()
                                        }
                                    }
                                })
                            } else {
                                // Without an Activity, the listener runs on the download thread.
                                listener.onDownload(isComplate, total, current)
                                if (isComplate && total == current) {
                                    install(context, file.path)
                                }
                            }
                        }
                    })
                }.start()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Network errors and cancel end here; a total of -1 against a current of 0 marks
                // failure.
                listener.onDownload(true, -1, 0)
            }
        })
    }



    /**
     * 下载网络文件调用
     * 失败时也以 isComplate 结束，此时 current 与 total 不等
     */
    interface OnDownloadListener {
        fun onDownload(isComplate: Boolean, total: Long, current: Long)
    }

    /**
     * NEW_TASK is needed because context may not be an Activity; any failure is only logged and
     * never reaches the listener.
     */
    fun install(context: Context, filePath: String) {
        try {
            val intents = Intent("android.intent.action.VIEW")
            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val file = File(filePath)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri: Uri = FileProvider.getUriForFile(
                    context,
                    context.packageName.toString() + ".fileProvider",
                    file
                )
                intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intents.setDataAndType(
                    contentUri,
                    "application/vnd.android.package-archive"
                )
            } else {
                intents.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive"
                )
            }
            context.startActivity(intents)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 下载网络文件调用
     */
    interface OnDownWgtloadListener {
        fun onDownload(isComplate: Boolean, total: Long, current: Long, path: String, name: String)
    }

    fun cancel() {
        // The isInitialized check prevents cancel from throwing when no download has started.
        if (::callback.isInitialized) callback.cancel()
    }
}
