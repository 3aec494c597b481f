/*
 * Tests the app upgrade path. At launch the upgrade dialog shows release notes; tapping upgrade
 * requests a permission with code 111, and granting it closes the dialog and starts
 * VersionUpgradeService with the APK URL. The service shows a foreground progress notification and
 * downloads into the cache directory. It then starts an ACTION_VIEW install intent through the
 * app's FileProvider and stops itself. The other two tests start the service directly through
 * download(), once to make it fail and once with a second start during the download.
 */
package com.app.ral.views.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.app.devlib.service.VersionUpgradeService;
import com.app.ral.MainActivity;
import com.app.ral.MainActivityTest;
import com.app.ral.R;
import com.app.ral.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VersionUpGradeDialogTest {
    @After
    public void tearDown() {
        Host.endMqtt();
    }

    @Test
    public void newerVersionAtStartIsDownloadedWithNotificationAndHandedToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before the activity starts, so the upgrade flow sees mounted
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = MainActivityTest.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 新增汽车绑定\n2. 优化房间温度调节", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());

        dialog.findViewById(R.id.upgrade_tv).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        // Robolectric records the permission request but never answers it, so the test delivers
        // the grant itself.
        main.onRequestPermissionsResult(111, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(dialog.isShowing());

        Intent start;
        // Start intents are queued in order and other services may start at launch, so earlier
        // ones are skipped until the one for VersionUpgradeService.
        do start = shadowOf(app).getNextStartedService();
        while (!VersionUpgradeService.class.getName().equals(start.getComponent().getClassName()));
        assertEquals("https://api.smarthub.example/download/app-1.0.5.apk", start.getStringExtra("url"));
        // Robolectric does not run started services, so the service is built from the captured
        // intent and given startId 1.
        VersionUpgradeService service = Robolectric.buildService(VersionUpgradeService.class, start).create().startCommand(0, 1).get();
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals("版本升级", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在下载...", progress.extras.getString(Notification.EXTRA_TEXT));

        Intent[] install = new Intent[1];
        // Each poll takes the next started activity off the queue, so any earlier activities are
        // passed over until an ACTION_VIEW one appears.
        assertTrue(Host.pump(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()), 15000));
        // The installer gets a content URI under the provider's authority, not a file path; its
        // path is the provider's name for the cached APK.
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.app.ral.fileProvider", install[0].getData().getAuthority());
        assertEquals("/cache/app-1.0.5.apk", install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(Host.pump(() -> shadowOf(service).isStoppedBySelf(), 5000));
    }

    private static final String APK = "https://api.smarthub.example/download/app-1.0.5.apk";

    /**
     * Starts the service with the APK URL as startId 1; callers can send more start commands on
     * the returned controller.
     */
    private static ServiceController<VersionUpgradeService> download() {
        return Robolectric.buildService(VersionUpgradeService.class, new Intent().putExtra("url", APK)).create().startCommand(0, 1);
    }

    /** Offline, or the file cannot be written: the service still ends, and installs nothing. */
    @Test
    public void failedDownloadStopsTheServiceWithoutInstalling() throws IOException {
        Host.login();
        Application app = RuntimeEnvironment.getApplication();
        // First failure: the download runs inside Host.offline, and the service must still stop
        // itself.
        Host.offline(() -> {
            VersionUpgradeService offline = download().get();
            assertTrue(Host.pump(() -> shadowOf(offline).isStoppedBySelf(), 15000));
        });
        // Second failure: a directory created at the APK's file name keeps the file from being
        // written there.
        assertTrue(new File(app.getCacheDir(), "app-1.0.5.apk").mkdirs());
        VersionUpgradeService unwritable = download().get();
        assertTrue(Host.pump(() -> shadowOf(unwritable).isStoppedBySelf(), 15000));
        // Neither failure may start an install activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Upgrade tapped again while the download runs: that download goes on, one install of a file that stays. */
    @Test
    public void secondStartDuringTheDownloadInstallsOnce() {
        Host.login();
        Application app = RuntimeEnvironment.getApplication();
        // A second start command, startId 2, arrives while the first download is still running.
        ServiceController<VersionUpgradeService> service = download().startCommand(0, 2);
        assertTrue(Host.pump(() -> shadowOf(service.get()).isStoppedBySelf(), 15000));
        // Pumps one more second after the stop so that a late second install would still be
        // counted.
        Host.pump(() -> false, 1000);
        int installs = 0;
        while (shadowOf(app).getNextStartedActivity() != null) installs++;
        assertEquals(1, installs);
        // The file stays in place after both start commands have been handled.
        assertTrue(new File(app.getCacheDir(), "app-1.0.5.apk").isFile());
    }
}
