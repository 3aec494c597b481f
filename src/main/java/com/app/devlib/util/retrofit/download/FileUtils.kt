package com.app.devlib.util.retrofit.download

import android.content.Context
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.ResponseBody

import retrofit2.Response

class FileUtils {
    companion object {
        /**
         * 创建文件
         * 判断外部存储是否可用，可用则放在外部存储中，不可用就放内部存储中
         *
         * @param context 上下文
         * @param fileUrl 文件地址，用于截取文件名字
         * @return 文件
         */
        fun createFile(context: Context, fileUrl: String): File {

            //Environment.MEDIA_MOUNTED 是外部canted可用  Environment.MEDIA_UNKNOWN 不可用
            val state = Environment.getExternalStorageState()
            val fileName = fileUrl.substring(fileUrl.lastIndexOf("/"))
            if (Environment.MEDIA_MOUNTED == state) {
                //外部存储可用
                return File(Environment.getExternalStorageDirectory().absolutePath + fileName)
            }
            //内部存储
            return File(context.cacheDir.absolutePath + fileName)
        }

        /**
         * 保存文件
         *
         * @param response 网络连接响应内容
         * @param file 文件
         * @param httpCallBack 下载回调
         */
        fun saveFile(response: Response<ResponseBody>?, file: File, httpCallBack: HttpCallBack) {
            if (response == null ||response.body() == null){
                return
            }
            var `is`: InputStream? = null
            var current: Long = 0
            var total:Long = 0
            var os: FileOutputStream? = null

            try {
                total = response.body()!!.contentLength()
                `is` = response.body()!!.byteStream()
                os= FileOutputStream(file)

                val buff = ByteArray(1024)
                var len = `is`.read(buff)
                while (len != -1){
                    os.write(buff,0,len)
                    current += len
                    httpCallBack.onLoading(false,current,total)
                    len = `is`.read(buff)
                }
                httpCallBack.onLoading(true,current,total)
            }catch (e:Exception){

            }finally {
                try {
                    os?.close()
                    `is`?.close()
                }catch (e:Exception){

                }
            }
        }
    }
}
