/*
 * Downloads a file from the "url" start extra while running as a foreground service whose
 * notification shows the percentage done. onStartCommand starts one DownloadApiRequest,
 * createNotification sets up the manager, channel and foreground notification, and each progress
 * callback rebuilds the notification through initNotification and posts it with notificationMgr. A
 * non-null updateNotificationMgr marks the notification as live, and cancelNotification clears it
 * and cancels the download on completion, destroy or task removal.
 */
package com.app.devlib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.app.devlib.util.retrofit.download.DownloadApiRequest;

public class VersionUpgradeService extends Service {
    public static final String TAG = "VersionUpgradeService";
    private NotificationManager updateNotificationMgr;
    /**
     * Used both as the notification id and, as a string, as the channel id.
     */
    private int notificationId = 10111;
    /**
     * Time of the last notification refresh; starting at 0 means the first progress callback
     * always refreshes.
     */
    private long lastTime;
    private Notification updateNotification;
    private DownloadApiRequest downloadApiRequest;
    NotificationChannel channel;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public VersionUpgradeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Only acts while the manager is null, so later starts do not repeat startForeground. The
     * manager is assigned before initNotification because channel creation goes through it.
     */
    private void createNotification() {
        if (updateNotificationMgr == null) {
            updateNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            updateNotificationMgr.cancel(notificationId);
            initNotification("");
            startForeground(notificationId, updateNotification);
        }
    }
    private void initNotification(String contentText) {
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, String.valueOf(notificationId));

        // Below Android O the notification gets only the icon and priority, with no title or
        // progress text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(String.valueOf(notificationId), "VersionUpgradeService", NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                channel.enableVibration(false);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setSound(null, null);
                updateNotificationMgr.createNotificationChannel(channel);

                // Set only when the channel is first made, but the builder already carries the
                // same channel id from its constructor.
                mNotifyBuilder.setChannelId(String.valueOf(notificationId));
            }
            System.out.println("++++contentText:"+contentText);
            mNotifyBuilder.setContentTitle("版本升级");
            mNotifyBuilder.setContentText("正在下载..." + contentText);
            mNotifyBuilder.setColorized(true);
        }
        updateNotification = mNotifyBuilder
                .setSmallIcon( android.R.mipmap.sym_def_app_icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(intent!=null){
            // The intent can be null when the system restarts the service, hence the check above.
            String url=intent.getStringExtra("url");
            // A start during a running download leaves that download to finish.
            if(!TextUtils.isEmpty(url) && downloadApiRequest == null){
                createNotification();
                downloadApiRequest=new DownloadApiRequest();
                downloadApiRequest.download(getApplicationContext(), url, false, new DownloadApiRequest.OnDownloadListener() {
                    @Override
                    public void onDownload(boolean isComplate, long fileSize, long finishSize) {
                        // 限制通知刷新频率，至少间隔500毫秒
                        if (System.currentTimeMillis() - lastTime >= 500) {
                            // For 512 of 2048 bytes this gives 25, shown as "25%". With fileSize 0
                            // the float division yields NaN or infinity, which the int cast turns
                            // into 0 or Integer.MAX_VALUE.
                            int progress = (int) (finishSize * 100f / (float) fileSize);
                            // At 0 percent the text is just the download message with no number.
                            initNotification((progress > 0) ? progress + "%" : "");
                            notificationMgr();
                            lastTime = System.currentTimeMillis();
                        }
                        // Completion is checked outside the 500 ms limit so it is never skipped,
                        // though the final percentage may not be posted before the notification is
                        // removed.
                        if(isComplate){
                            cancelNotification();
                            stopSelf();
                        }

                    }
                });
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    private void notificationMgr() {
        if (updateNotificationMgr != null) {
            updateNotificationMgr.notify(notificationId, updateNotification);
        }
    }
    /**
     * Nulling the manager lets a later createNotification set everything up again and keeps a
     * second call from touching the notification.
     */
    private void cancelNotification() {
        if (updateNotificationMgr != null) {
            updateNotificationMgr.cancel(notificationId);
            updateNotificationMgr = null;
        }
        if(downloadApiRequest!=null)
            downloadApiRequest.cancel();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelNotification();
    }
}
