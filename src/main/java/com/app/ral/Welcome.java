/*
 * Splash screen that sizes its images from the screen width and shows a three-second countdown. It
 * then fetches the app configuration and, if auto login is enabled, signs in with the saved
 * credentials. It opens LoginActivity or MainActivity exactly once. The countdown, the skip tap
 * and the login result all go through goHome, whose isRedirect flag lets only the first caller
 * navigate.
 */
package com.app.ral;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseActivity;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.biz.SystemBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AppConfigBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.retrofit.ApiRequest;
import com.app.devlib.util.retrofit.TokenUtils;
import com.app.ral.login.LoginActivity;
import com.app.ral.utils.AppData;

public class Welcome extends BaseActivity {
    private ImageView top_img, bottom_img;
    private TextView pass_tv;
    /**
     * Set on the first redirect so that later goHome calls do nothing.
     */
    private boolean isRedirect;

    @Override
    public int getContentView() {
        return R.layout.welcome;
    }

    @Override
    public void initViews() {
        App.getScreenSize(this);
        pass_tv=findViewById(R.id.pass_tv);
        top_img=findViewById(R.id.top_img);
        bottom_img=findViewById(R.id.bottom_img);
        // Scales the images to the screen width relative to DESIGN_WIDTH, and keeps the bottom
        // image at a 373:139 ratio; for example, a width of 746 gives a height of 278.
        top_img.getLayoutParams().height=App.width*610/DESIGN_WIDTH;
        bottom_img.getLayoutParams().width=App.width*373/DESIGN_WIDTH;
        bottom_img.getLayoutParams().height=bottom_img.getLayoutParams().width*139/373;
    }

    @Override
    public void initListeners() {
        pass_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome(false);
            }
        });
    }

    @Override
    public void initDatas() {
        // The countdown starts before any network call, so the screen moves on even if the config
        // request never answers.
        handler.sendEmptyMessage(0);
        // The API client must be initialised before getAppConfig issues its request.
        ApiRequest.getInstace().init(this, "https://api.example/");
        SystemBiz.getAppConfig(this, new OnHttpRequestListener<AppConfigBean>() {
            @Override
            public void onResult(int code, String message, AppConfigBean response) {
                // A null config skips auto login, leaving the countdown to redirect through
                // goHome(false).
                if(response!=null){
                    AppData.appConf=response.appConf;
                    checkAutoLogin();
                }
            }
        });
    }

    private void checkAutoLogin(){
        boolean isAutoLogin=SharedPrefUtils.obtainBooleanData(this, "auto_login", false);
        if(isAutoLogin){
            String username=SharedPrefUtils.obtainData(this, "username", null);
            String password=SharedPrefUtils.obtainData(this, "password", null);
            if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
                // Stores the credentials on ApiRequest before login is called.
                ApiRequest.username=username;
                ApiRequest.password=password;
                AccountBiz.login(this,  username, password, new OnHttpRequestListener() {
                    @Override
                    public void onResult(int code, String message, Object response) {
                        // A login code of 0 lets the token check decide the destination; any other
                        // code forces the login screen.
                        goHome(code==0?false:true);
                    }
                });
                return;
            }
        }
        // Reached when auto login is off or either saved credential is empty, and always leads to
        // the login screen.
        goHome(true);
    }

    private int time = 3;
    private void goHome(boolean cacheExpire){
        // Stops the countdown so it cannot trigger a second navigation.
        handler.removeMessages(0);
        if (!isRedirect) {
            int tokenExpire= TokenUtils.checkIsExpire(SharedPrefUtils.obtainLongData(getApplicationContext(), "expire", 0));
            isRedirect = true;
            // Goes to login when the cache is flagged as expired or the token check returns less
            // than 1; a missing "expire" value is read as 0.
            openActivity(new Intent(this,cacheExpire||tokenExpire<1?LoginActivity.class:MainActivity.class),true);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Starting from 3, the screen shows 3, 2 and 1 one second apart, then calls
                // goHome(false) on the fourth tick, about three seconds in.
                if (time > 0) {
                    pass_tv.setText(time + "秒后跳转");
                    time--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    goHome(false);
                }
            }
            super.handleMessage(msg);
        }
    };
}
