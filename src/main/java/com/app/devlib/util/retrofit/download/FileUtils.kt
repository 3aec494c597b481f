/*
 * Places a download in the app cache and streams a Retrofit response body into it, reporting
 * progress through HttpCallBack. createFile gives the target file, and saveFile then finishes with
 * an onLoading call whose isComplate is true in the success, error and no-body paths.
 */
package com.app.devlib.util.retrofit.download

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.ResponseBody

import retrofit2.Response

class FileUtils {
    companion object {
        /**
         * 创建文件
         * 放在内部存储中，其他应用无法在安装前替换它
         *
         * @param context 上下文
         * @param fileUrl 文件地址，用于截取文件名字
         * @return 文件
         */
        fun createFile(context: Context, fileUrl: String): File {

            val fileName = fileUrl.substring(fileUrl.lastIndexOf("/"))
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
            // A missing body is reported as done with current 0 and total -1, so no install
            // follows.
            if (response == null ||response.body() == null){
                httpCallBack.onLoading(true, 0, -1)
                return
            }
            var inputStream: InputStream? = null
            var current: Long = 0
            var total:Long = 0
            var os: FileOutputStream? = null

            try {
                // contentLength is -1 when the server sends no length.
                total = response.body()!!.contentLength()
                inputStream = response.body()!!.byteStream()
                os= FileOutputStream(file)

                val buff = ByteArray(1024)
                var len = inputStream.read(buff)
                while (len != -1){
                    os.write(buff,0,len)
                    current += len
                    // This is reported after every chunk of up to 1024 bytes.
                    httpCallBack.onLoading(false,current,total)
                    len = inputStream.read(buff)
                }
                // With an unknown length, the bytes read become the total, so a full stream passes
                // the caller's current-equals-total check.
                if (total == -1L) total = current
                httpCallBack.onLoading(true,current,total)
            }catch (e:Exception){
                // The partial file is removed, and the report keeps the bytes read so far.
                file.delete()
                httpCallBack.onLoading(true,current,total)
            }finally {
                try {
                    os?.close()
                    inputStream?.close()
                }catch (e:Exception){

                }
            }
        }
    }
}
