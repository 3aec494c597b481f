/*
 * A settings panel shown inside a right-hand dialog host. It shows the size of the app's cache
 * folder and lets the user clear it, check for updates, change the password, open help pages or
 * log out. The panel talks to its host only through local broadcasts on
 * RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION, with an "action" extra to close the panel or to
 * open another screen named by its class path. Logging out goes through a confirm dialog, then
 * SystemBiz.exitLogin, then a server call to AccountBiz.logout.
 */
package com.app.ral.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.MainActivity;
import com.app.ral.R;
import com.app.ral.login.LoginActivity;
import com.app.ral.utils.AppData;
import com.app.ral.views.dialogs.ConfirmDialog;

import java.io.File;

public class SettingActivity extends BaseCompatFragment {
    private TextView cache_tv;
    /**
     * Byte count of the cache folder from the last refreshCache call; it is re-measured after each
     * clear.
     */
    private long fileLen;

    @Override
    public int getContentView() {
        return R.layout.setting_layout;
    }

    @Override
    public void initViews() {
        // refreshCache writes the formatted size into this view, so the view must be bound before
        // refreshCache runs.
        cache_tv = getView(R.id.cache_tv);


    }

    @Override
    public void initListeners() {
        // The fragment itself is the listener for all eight views, and onClick tells them apart by
        // view id.
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.help_tv).setOnClickListener(this);
        findViewById(R.id.functiondesc_tv).setOnClickListener(this);
        findViewById(R.id.noticealarm_tv).setOnClickListener(this);
        findViewById(R.id.checkversion_tv).setOnClickListener(this);
        findViewById(R.id.clearcache_layout).setOnClickListener(this);
        findViewById(R.id.modifypwd_tv).setOnClickListener(this);
        findViewById(R.id.logout_tv).setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        refreshCache();
    }

    /**
     * Measures everything under /data/data/<package>/cache/ with Utils.getFileSizes and shows it
     * in readable units through Utils.formetFileSize.
     */
    private void refreshCache() {
        fileLen=Utils.getFileSizes(new File("/data/data/" + getActivity().getPackageName() + "/cache/"));
        cache_tv.setText(Utils.formetFileSize(fileLen));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                // Asks the host to close this panel with ACTION_CLOSE; no screen is named.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
                break;
            case R.id.help_tv:
                openWeb(AppData.appConf.helpUrl);
                break;
            case R.id.functiondesc_tv:
                openWeb(AppData.appConf.appIntroUrl);
                break;
            case R.id.checkversion_tv:
                ((MainActivity) getActivity()).checkAppUpdate();
                break;
            case R.id.noticealarm_tv:

                break;
            case R.id.modifypwd_tv:
                // Opens the password screen by sending its fully qualified class name as a string,
                // so renaming or moving that class breaks this only at run time.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_NEW).putExtra(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.me.ModifyPwdActivity"));
                break;
            case R.id.clearcache_layout:
                // The folder path matches the one refreshCache measures, so the re-measure right
                // after shows what is left in the folder.
                Utils.deleteFolderFile("/data/data/" + getActivity().getPackageName() + "/cache/", false);
                refreshCache();
                break;
            case R.id.logout_tv:
                logoutConfirm();
                break;
        }
    }

    /**
     * Uses the same ACTION_NEW route as the password screen, and also passes the page url and this
     * class's name as "pre_fragment".
     */
    private void openWeb(String url) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_NEW).putExtra(RightDialogFragment.FRAGMENT_PATH, "com.app.devlib.common.WebContentActivity").putExtra("url",url).putExtra("pre_fragment","com.app.ral.me.SettingActivity"));
    }

    /**
     * 退出登陆确认
     */
    private void logoutConfirm() {
        // Only the right button acts; the left button's handler is empty.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle(getString(R.string.logout)).setContent(getString(R.string.logout_confirm)).setClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                // The local exit runs first, and the server logout is sent after it.
                SystemBiz.exitLogin(getActivity(), LoginActivity.class);

                logout();
            }
        }).show();
    }

    /**
     * 关闭登陆
     */
    private void destoryConnect() {
        App.selectBoxDeviceNo = null;
        MqttBiz.disconnect(true);
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    private void logout() {
        // The reply is ignored, so a failed server logout is never shown to the user.
        AccountBiz.logout(getActivity(), new OnHttpRequestListener() {
            @Override
            public void onResult(int status, String message, Object object) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }
}
