/*
 * Static helpers that copy text to or read it from the clipboard and format temperature and
 * distance readings as text, plus a nested holder for a thread factory and an executor.
 */
package com.app.ral.room.tesla;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

    public static class Executorsa {
        /**
         * Threads are named by a counter that starts at 5, so the first thread is named 5 and the
         * next 6.
         */
        public static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
            //实现原子Integer
            private final AtomicInteger mCount = new AtomicInteger(5);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, mCount.getAndIncrement() + "");
            }
        };
        public static Executor executor = new Executor() {
            @Override
            public void execute(Runnable command) {

            }
        };

    }

    /**
     * Non-empty copyData is written to the clipboard first, so an empty copyData just reads
     * whatever is already there. Returns the first clip item's text, or an empty string when there
     * is no clipboard service, no clip or no text.
     */
    public static String getOrCopyToClipboard(Context context, String copyData){
        //获取粘贴版
        ClipboardManager targetCmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (targetCmb == null) {
            //不做处理
        } else {
            if (!TextUtils.isEmpty(copyData)) {
                //将要分享的内容添加到粘贴版
                targetCmb.setPrimaryClip(ClipData.newPlainText(null, copyData));
            }
            if (targetCmb.hasPrimaryClip()) {
                //检查下内容是否为我们需要的
                if (!TextUtils.isEmpty(targetCmb.getPrimaryClip().getItemAt(0).getText())) {

                    return targetCmb.getPrimaryClip().getItemAt(0).getText().toString();
                }
            }

        }
        return "";
    }

    /**
     * 转化温度
     * @param
     * @param unit
     * @return
     */
    public static String ConvertTemp(Double Temp, String unit) {
        DecimalFormat df2 = new DecimalFormat("#0.0");
        // A null or empty unit, or C, keeps the value in Celsius; any other unit converts to
        // Fahrenheit, e.g. 20.0 becomes 68.0. One decimal place is always shown.
        return df2.format(TextUtils.isEmpty(unit) || unit.equals("C") ? Temp : Temp * 1.8 + 32);
    }

    public static String convertDistance(Double distance, String unit) {
        DecimalFormat df2 = new DecimalFormat("#");

        // Only the unit km/hr scales by 1.609344, e.g. 100 gives 161; the pattern # drops decimals
        // using DecimalFormat's default half-even rounding.
        return df2.format("km/hr".equals(unit) ? (distance * 1.609344) : distance);

    }
}
