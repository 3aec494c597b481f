/*
 * Login screen that checks a phone number and password locally, sends them through
 * AccountBiz.login and, when the result code is 0, saves the remember-password and auto-login
 * choices before opening MainActivity through openActivity. initDatas restores both checkbox flags
 * from shared preferences and, when password saving was on, fills in the stored credentials.
 * onClick toggles those flags, toggles password visibility, starts login or opens the
 * forgot-password screen in a side dialog. The flags live only in fields until a successful login
 * writes them back. A touch outside the focused view dismisses the soft keyboard.
 */
package com.app.ral.login;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.devlib.util.retrofit.ApiRequest;
import com.app.ral.MainActivity;
import com.app.ral.R;

public class LoginActivity extends BaseActivity {
    private ImageButton btn_showpwd;
    private EditText phone_edittext, pwd_edittext;
    /**
     * Checkbox states: loaded from preferences in initDatas, flipped by clicks and persisted only
     * after a successful login.
     */
    private boolean isSavePwd, isAutoLogin;
    /**
     * Starts false, so the first tap on btn_showpwd reveals the password.
     */
    private boolean isShowPwd;
    private TextView auto_login_tv, save_pwd_tv, login_btn;
    /**
     * Replaced by a new instance on every forgot-password tap.
     */
    private RightDialogFragment dialogFragment;

    @Override
    public int getContentView() {
        return R.layout.login_layout;
    }

    @Override
    public void initViews() {
        phone_edittext = findViewById(R.id.phone_edittext);
        pwd_edittext = findViewById(R.id.pwd_edittext);
        btn_showpwd = findViewById(R.id.btn_showpwd);
        save_pwd_tv = findViewById(R.id.save_pwd_tv);
        auto_login_tv = findViewById(R.id.auto_login_tv);
        login_btn = findViewById(R.id.login_btn);
        TextView title_tv = findViewById(R.id.title_tv);
        // Sizes go through getViewWidth as design units: 80 for the title's top padding and 750
        // for the content width.
        title_tv.setPadding(0, getViewWidth(80), 0, 0);

        View login_content = findViewById(R.id.login_content);
        login_content.getLayoutParams().width = getViewWidth(750);
    }

    @Override
    public void initListeners() {
        btn_showpwd.setOnClickListener(this);
        // Pressing the keyboard's Done key in the password field starts the same login() as the
        // button.
        pwd_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after login() starts.
                return false;
            }
        });
        findViewById(R.id.forgetpwd_tv).setOnClickListener(this);
        save_pwd_tv.setOnClickListener(this);
        auto_login_tv.setOnClickListener(this);
        login_btn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {

        // Stored credentials are read only when the save flag is true. An empty stored username
        // leaves both fields untouched, even if a password was saved.
        isSavePwd = SharedPrefUtils.obtainBooleanData(this, "save_pass", false);
        if (isSavePwd) {
            String username = SharedPrefUtils.obtainData(getApplicationContext(), "username", null);
            String password = SharedPrefUtils.obtainData(getApplicationContext(), "password", null);
            if (!TextUtils.isEmpty(username)) {
                phone_edittext.setText(username);
                pwd_edittext.setText(password);
            }
        }
        // Icons are set after loading so they match the stored flags. Each flag defaults to false
        // when nothing was saved.
        Utils.setDrawable(this, 0, save_pwd_tv, isSavePwd ? R.mipmap.icon_checked : R.mipmap.icon_uncheck);
        isAutoLogin = SharedPrefUtils.obtainBooleanData(this, "auto_login", false);
        Utils.setDrawable(this, 0, auto_login_tv, isAutoLogin ? R.mipmap.icon_checked : R.mipmap.icon_uncheck);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the view id selects the action. Unknown ids fall through
        // the switch unhandled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.auto_login_tv:
                isAutoLogin = !isAutoLogin;
                Utils.setDrawable(this, 0, auto_login_tv, isAutoLogin ? R.mipmap.icon_checked : R.mipmap.icon_uncheck);
                break;
            case R.id.save_pwd_tv:
                isSavePwd = !isSavePwd;
                Utils.setDrawable(this, 0, save_pwd_tv, isSavePwd ? R.mipmap.icon_checked : R.mipmap.icon_uncheck);
                break;
            case R.id.forgetpwd_tv:
                dialogFragment = new RightDialogFragment();
                Bundle bundle = new Bundle();
                // The screen to show is passed by class name under FRAGMENT_PATH.
                bundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.login.CheckCodeActivity");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), "RightDialogFragment");
                break;
            case R.id.btn_showpwd:
                isShowPwd = !isShowPwd;
                btn_showpwd.setImageResource(isShowPwd ? R.mipmap.icon_hide_pwd : R.mipmap.icon_show_pwd);
                // HideReturnsTransformationMethod shows plain text and
                // PasswordTransformationMethod masks it. The cursor is then put back at the end of
                // the text.
                pwd_edittext.setTransformationMethod(isShowPwd ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                pwd_edittext.setSelection(pwd_edittext.getText().length());
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }

    private void login() {
        final String phone = phone_edittext.getText().toString();
        if(TextUtils.isEmpty(phone)) {
            ToastUtils.toast(this, R.string.login_phone_hint);
            return;
        }

        final String pwd = pwd_edittext.getText().toString();
        // Length must be 6 to 12 inclusive. For example, 5 characters is rejected, 6 and 12 pass,
        // and 13 is rejected. Nothing is trimmed, so spaces count.
        if(pwd.length() < 6 || pwd.length() > 12) {
            ToastUtils.toast(this, R.string.unvalid_pwd);
            return;
        }

        AccountBiz.login(this, phone, pwd, new OnHttpRequestListener() {
            @Override
            public void onResult(int code, String msg, Object content) {
                // Preferences are written only on code 0, so a failed attempt leaves the stored
                // flags and credentials as they were.
                if(code == 0) {
                    SharedPrefUtils.saveBooleanData(getApplicationContext(), "auto_login", isAutoLogin);
                    SharedPrefUtils.saveBooleanData(getApplicationContext(), "save_pass", isSavePwd);
                    if(isSavePwd) {
                        SharedPrefUtils.saveData(getApplicationContext(), "username", phone);
                        SharedPrefUtils.saveData(getApplicationContext(), "password", pwd);
                    } else {
                        // Clearing the saved values when saving is off keeps an earlier username
                        // and password from being restored on the next launch.
                        SharedPrefUtils.saveData(getApplicationContext(), "username", null);
                        SharedPrefUtils.saveData(getApplicationContext(), "password", null);
                    }
                    // The credentials are also placed in ApiRequest's static fields.
                    ApiRequest.username = phone;
                    ApiRequest.password = pwd;
                    openActivity(new Intent(LoginActivity.this, MainActivity.class), true);
                } else
                    ToastUtils.showShort(getApplicationContext(), TextUtils.isEmpty(msg) ? getString(R.string.login_error) : msg, Gravity.CENTER);
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees each touch before child views do, so the keyboard check runs
        // even when a child consumes the touch.
        hideSolftKeyboard(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSolftKeyboard(event);
        return super.onTouchEvent(event);
    }

    public void hideSolftKeyboard(MotionEvent ev) {
        try {
            // Only ACTION_DOWN is checked, and a focused view with no window token is skipped. Any
            // exception is printed and swallowed so touch dispatch still continues.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v != null && v.getWindowToken() != null) {
                    if (!isTouchView(ev, v)) {
                        Utils.hideSoftKeyboard(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when either argument is null.
     */
    public static boolean isTouchView(MotionEvent ev, View target) {
        if (ev == null || target == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();

        int[] location = new int[2];
        target.getLocationOnScreen(location);

        // Bounds are the target's on-screen top-left corner plus its width and height. The test
        // includes all four edges. For example, a 200x100 view at (50, 300) accepts x from 50 to
        // 250 and y from 300 to 400.
        RectF rectF = new RectF(location[0], location[1],
                location[0] + target.getWidth(), location[1]
                + target.getHeight());
        return (x >= rectF.left) && (x <= rectF.right)
                && (y >= rectF.top) && (y <= rectF.bottom);
    }
}
