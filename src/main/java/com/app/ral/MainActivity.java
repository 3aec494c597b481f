/*
 * Hosts the main screen as a three-page ViewPager (home, room, me), switched by a drop-down menu.
 * It starts by loading the box list, showing an offline notice for the selected box, and starting
 * MQTT. It then loads that box's system state, builds the HomeFragment from it and attaches the
 * pager adapter. Local broadcasts for box changes, MQTT reconnects and forced re-login drive later
 * refreshes or sign-out. The receivers registered in initListeners are unregistered in onDestroy,
 * which also stops the upgrade service and disconnects MQTT.
 */
package com.app.ral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.devlib.app.App;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.models.BoxBean;
import com.app.devlib.models.SystemStateBean;
import com.app.devlib.service.VersionUpgradeService;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.ral.home.HomeFragment;
import com.app.ral.login.LoginActivity;
import com.app.ral.me.MeFragment;
import com.app.ral.room.RoomFragment;
import com.app.ral.views.MenuPop;
import com.app.ral.views.MoreBoxDialog;
import com.app.ral.views.dialogs.ConfirmDialog;
import com.app.ral.views.dialogs.VersionUpGradeDialog;

import java.util.List;

public class MainActivity extends CBaseActivity {
    private View btn_menu;
    private ViewPager viewpager;
    /**
     * Stays null until refreshSystemState gets a response, so the pager has no adapter and
     * refreshFragmentData skips home until then.
     */
    private HomeFragment homeFragment;
    private RoomFragment roomFragment = new RoomFragment();
    private MeFragment meFragment = new MeFragment();
    private MenuPop menuPop;
    /**
     * Kept so the permission result for request code 111 can start the download shown in this
     * dialog.
     */
    private VersionUpGradeDialog upGradeDialog;
    /**
     * Holds the current offline notice, so checkBoxStatus can close it before showing a new one.
     */
    ConfirmDialog boxOfflineDialog;

    @Override
    public int getContentView() {
        return R.layout.main_layout;
    }

    @Override
    public void initViews() {
        btn_menu=getView(R.id.btn_menu);
        viewpager=getView(R.id.viewpager);
    }

    @Override
    public void initListeners() {
        // Makes the menu button a square whose side comes from getViewWidth(160).
        btn_menu.getLayoutParams().height=btn_menu.getLayoutParams().width=getViewWidth(160);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any earlier popup first, so repeated taps never stack menus or leave
                // the window dimmed.
                if(menuPop!=null){
                    menuPop.dismiss();
                    menuPop=null;
                }
                menuPop = new MenuPop(MainActivity.this);
                menuPop.setMenuSelectListener(new MenuPop.OnMenuSelectListener() {
                    @Override
                    public void onMenuSelected(int index) {
                        changeMenu(index);
                    }
                });
                // Restores full window brightness however the popup closes, whether by a selection
                // or an outside tap.
                menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showPopBg(false);
                    }
                });
                // Opens the popup 200 px to the right of the button and pulls it up by
                // getViewHeight(10), then dims the window behind it.
                menuPop.showAsDropDown(v,200,-getViewHeight(10));
                showPopBg(true);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the page being scrolled so that permission results with codes other than
                // 111 go to that page's fragment; for example, position 1 selects roomFragment.
                fragment=position==0?homeFragment:(position==1?roomFragment:meFragment);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registers the three receivers that onDestroy unregisters, which keeps them from
        // outliving the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(MoreBoxDialog.CHANGE_BOX_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(reconnectReceiver, new IntentFilter(MqttBiz.MQTT_RECONNECT_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(reloginReceiver, new IntentFilter(getPackageName()+".relogin"));
    }
    private void showPopBg(boolean isShow){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.7 dims the window while the popup is open and 1 restores it; the dim flag is
        // added in both cases.
        lp.alpha = isShow? 0.7f :1f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void initDatas() {
        // Both requests are asynchronous and run independently, so the update dialog may appear
        // before or after the pager is built.
        refreshBoxs();
        checkAppUpdate();
    }

    public void checkAppUpdate(){
        SystemBiz.appVersion(this, new OnHttpRequestListener<AppVersionBean>() {
            @Override
            public void onResult(int code, String message, AppVersionBean response) {
                if(response!=null){
                    // Offers an update only when the server's number is strictly higher, for
                    // example 105 against an installed code of 104; an equal number does nothing.
                    if(response.number>Utils.obtainVersionCode(getApplicationContext()))   {
                        appUpdate(response);
                    }
                }
            }
        });
    }
    private void appUpdate(AppVersionBean bean){
        upGradeDialog=new VersionUpGradeDialog(this).setUpgradeText(bean.msg).setUpgradeUrl(bean.downloadUrl);
        // The dialog cannot be dismissed by back press or outside touch, so the user must act on
        // the upgrade prompt.
        upGradeDialog.setCancelable(false);
        upGradeDialog.setCanceledOnTouchOutside(false);
        upGradeDialog.show();
    }
    private void refreshBoxs(){
        BoxBiz.getBoxs(this, new OnHttpRequestListListener<BoxBean>() {
            @Override
            public void onResult(int code, String message, List<BoxBean> response) {
                if(response!=null&&!response.isEmpty()){
                    for (BoxBean box : response) {
                        // Only the box whose edgeNo matches App.selectBoxDeviceNo is checked, so
                        // an offline status on any other box is ignored.
                        if (box.edgeNo.equals(App.selectBoxDeviceNo)) checkBoxStatus(box.status);
                    }
                    // MQTT is started on the UI thread because this callback may not run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MqttBiz.initMqtt(MainActivity.this);
                        }
                    });
                    // Loads the selected box's state only after the list is non-empty; an empty or
                    // failed list leaves the pager without an adapter.
                    refreshSystemState(false);
                }
            }
        });
    }
    public void checkBoxStatus(int status){
        // Status 2 is the only value that triggers the offline notice; any other status does
        // nothing.
        if(2==status){
            closeDialog(boxOfflineDialog);
            boxOfflineDialog = new ConfirmDialog(MainActivity.this);
            boxOfflineDialog.setShowBtnNo(2).setTitle(getString(R.string.device_offline_title)).setContent(getString(R.string.device_offline_text)).setGravity(Gravity.CENTER).setRight(getString(R.string.i_know)).show();
        }
    }
    private void refreshSystemState(boolean resetCacheBox){
        BoxBiz.getSystemState(this, App.selectBoxDeviceNo, new OnHttpRequestListener<SystemStateBean>() {
            @Override
            public void onResult(int code, String message, SystemStateBean response) {
                if(response!=null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MqttBiz.initMqtt(MainActivity.this);
                        }
                    });
                    // Each successful response replaces the home fragment and sets a fresh
                    // adapter, so the pager rebuilds all pages from current data.
                    fragment=homeFragment=new HomeFragment(response);
                    viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
                }else if(resetCacheBox){
                        SharedPrefUtils.saveData(getApplicationContext(), "select_box", null);
                        refreshBoxs();
                }
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" extra reads as 0, which never triggers the offline notice.
            int status=intent.getIntExtra("status", 0);
            checkBoxStatus(status);
            MqttBiz.subscribeTopics();
            // Sends the reconnect action that reconnectReceiver listens for, so a box change also
            // refreshes the fragments.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MqttBiz.MQTT_RECONNECT_ACTION));
        }
    };
    BroadcastReceiver reloginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SystemBiz.exitLogin(MainActivity.this, LoginActivity.class);
        }
    };
    BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFragmentData();
        }
    };
    class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page order is fixed: 0 home, 1 room, and any other position me; the same mapping is
            // used in onPageScrolled.
            return position==0?homeFragment:(position==1?roomFragment:meFragment);
        }
        @Override
        public int getCount() {
            return 3;
        }
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed when the data
            // set changes, so pages are fetched again from getItem.
            return POSITION_NONE;
        }
    }
    /**
     * Only indexes 0 to 2 move the pager; any other menu index is ignored.
     */
    private void changeMenu(int position){
        switch (position){
            case 0:
                viewpager.setCurrentItem(0);
                break;
            case 1:
                viewpager.setCurrentItem(1);
                break;
            case 2:
                viewpager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case RESULT_OK:
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    private void refreshFragmentData(){
        try{
            if(homeFragment!=null){
                homeFragment.refreshData();
            }
            // The room fragment is refreshed only after it reports that it has been set up,
            // because refreshing it earlier could touch views that do not exist yet.
            if(roomFragment.isInit){
                roomFragment.refreshData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 111 is the upgrade permission; when it is granted, the upgrade starts and the
        // result is not passed to super.
        if(requestCode==111){
            if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                if(upGradeDialog !=null) {
                    upGradeDialog.startVersionUpGrade();
                }
                return;
            }
        }else{
            // Other codes go to the fragment last recorded by onPageScrolled.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Time of the last back press that showed the exit hint, in milliseconds.
     */
    long exitTime = 0;
    @Override
    public void onBackPressed() {
        // Exits only on a second press within 2000 ms; for example, presses at t and t+1500 exit,
        // while a press at t+2500 shows the hint again and resets the timer.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort(getApplicationContext(), getString(R.string.double_click_exit));
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
            // Ends the whole process after finishing, not just this activity.
            System.exit(0);
        }
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reconnectReceiver);
        stopService(new Intent(MainActivity.this, VersionUpgradeService.class));
        MqttBiz.disconnect(true);
        super.onDestroy();
    }
}
