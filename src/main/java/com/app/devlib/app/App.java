/*
 * Records device and screen facts in static fields when the process starts, so any class can read
 * them without a Context. onCreate fills instance, manufacturer and androidId and starts crash
 * reporting. getScreenSize must then be called once from an Activity before width and height hold
 * real values; the design scaling in BaseActivity divides by them.
 */
package com.app.devlib.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.app.devlib.util.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

public class App extends Application {
    public static Application instance;
    /** 设备 */
    public static String manufacturer;

    public static String selectBoxDeviceNo;
    public static String androidId;
    /**
     * 屏幕宽度
     */
    public static int width = 0;
    /**
     * 屏幕高度
     */
    public static int height = 0;

    public static int screenDensity = 0;
    public static int physicalWidth = 0;
    public static int physicalHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the next lines because androidId is read through this instance's content
        // resolver.
        instance = this;
        manufacturer = Build.MANUFACTURER.toLowerCase();
        androidId = Settings.System.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        CrashHandler.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }



    public static void getScreenSize(Activity activity) {
        // Runs only while width is 0, so the first call caches the size and later calls, even
        // after rotation, keep it.
        if (width == 0) {
            WindowManager wm = activity.getWindowManager();
            try {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                screenDensity = dm.densityDpi;
                Display display = wm.getDefaultDisplay();
                Display.Mode mMode = display.getMode();
                physicalWidth = mMode.getPhysicalWidth();
                physicalHeight = mMode.getPhysicalHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }
    }
}
