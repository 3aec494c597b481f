/*
 * Base screen for the library's activities: it makes the window full screen with hidden bars,
 * inflates the subclass layout and calls the subclass setup hooks in a fixed order. It also swaps
 * fragments within one container and scales sizes from a 1920x1080 design to the real screen using
 * the static size in App. It keeps the screen on while resumed.
 */
package com.app.devlib.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.devlib.R;
import com.app.devlib.app.App;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** 设计图标准宽 */
    public static final int DESIGN_WIDTH = 1920;
    /** 设计图高 */
    public static final int DESIGN_HEIGHT = 1080;

    /**
     * contentId is the container last passed to changeContent, and the two-argument switchContent
     * reads it; it is 0 until changeContent runs. fragment tracks the one last shown by
     * changeContent or switchContent.
     */
    public int contentId;
    public Fragment fragment;

    /**
     * 返回layout.xml
     */
    public abstract int getContentView();

    /**
     * 初始化控件
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initDatas();

    /**
     * 初始化事件
     */
    public abstract void initListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features can't be changed once content is
        // set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(getContentView());

        // Views are looked up first so that the listener and data steps that follow can use them.
        initViews();
        initListeners();
        initDatas();
    }

    private void initWindow() {
        try {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.transparent)
                    .fitsSystemWindows(false)
                    .init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected <T extends View> T getView(int viewId) {
        return (T) findViewById(viewId);
    }

    protected <T extends View> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    /**
     * 直接替换 不要返回
     *
     * @param fragment
     */
    public void changeContent(Fragment fragment, int id) {
        this.contentId = id;
        this.fragment = fragment;
        // The fields above are updated even while finishing. replace removes whatever fragments
        // the container held, and the state-loss commit lets this run after onSaveInstanceState.
        if (!isFinishing())
            getSupportFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
    }

    public void switchContent(Fragment from, Fragment to) {
        switchContent(from, to, contentId);
    }


    /**
     * Hides from instead of removing it, so its views and state survive; to is added on first use
     * and only shown afterwards. Returns true only when from and to are the same fragment and the
     * activity is not finishing; after a real switch, or while finishing, it returns false.
     */
    public boolean switchContent(Fragment from, Fragment to, int resId) {
        if (!isFinishing()) {
            if (from != to) {
                fragment = to;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!to.isAdded()) {    // 先判断是否被add过
                    transaction.hide(from).add(resId, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public static int getViewHeight(int height) {
        // Scales a design height to the screen with integer division: with App.height 720, an
        // input of 100 gives 720*100/1080 = 66. Returns 0 until App.getScreenSize has run.
        return App.height * height / DESIGN_HEIGHT;
    }

    public static int getViewWidth(int width) {
        // Same for width: with App.width 1280, an input of 1280 gives 1280*1280/1920 = 853.
        return App.width * width / DESIGN_WIDTH;
    }

    public void closeDialog(Dialog sweetAlertDialog) {
        if (sweetAlertDialog != null)
            sweetAlertDialog.dismiss();
    }

    @Override
    public void onClick(View view) {

    }

    public void initWakeLock() {
        // Only a window flag, not a system wake lock: the screen stays on while this window is
        // visible, and no permission is needed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void ReleaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on each resume and cleared in onPause, so the screen may sleep while the activity
        // is in the background.
        initWakeLock();
    }

    @Override
    protected void onPause() {
        ReleaseWakeLock();
        super.onPause();
    }

    public void openActivity(Intent intent) {
        openActivity(intent, false);
    }

    public void openActivity(Intent intent, boolean isDesFinish) {
        startActivity(intent);
        // Finishes only after startActivity, so the new screen is already launched when this one
        // goes.
        if (isDesFinish) {
            finish();
        }
    }

    public void openForActivityResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackView(View view) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReleaseWakeLock();
    }

}
