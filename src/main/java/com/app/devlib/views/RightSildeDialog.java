/*
 * Title-less dialog pinned to the right edge of the screen at full height, with no decor padding
 * and a transparent status bar. onCreate sizes the width through the owning activity, so the
 * context passed in must be a BaseActivity or the cast fails.
 */
package com.app.devlib.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.devlib.R;
import com.app.devlib.base.BaseActivity;

import java.lang.reflect.Field;

/**
 * 从右侧滑入的Dialog
 */

public class RightSildeDialog extends Dialog {
    Context context;

    public RightSildeDialog(Context context) {
        super(context, R.style.MyDialogStyleRight);
        this.context = context;
    }

    public RightSildeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, since window features cannot be requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        // A ColorDrawable with no color set is fully transparent, so the theme's window background
        // is not drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ((BaseActivity) context).getViewWidth(1280);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度设置为屏幕
        lp.gravity = Gravity.RIGHT;
        window.setAttributes(lp);

        //解决状态栏透明后，有阴影覆盖
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // From Android 7.0 the decor view paints its own semi-transparent status bar color;
            // reflection sets that private field to transparent, and if the field is missing the
            // exception is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(window.getDecorView(), Color.TRANSPARENT);  //改为透明
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
