/*
 * Shows a full-height dialog docked on the right whose body is a stack of child pages, each
 * created by reflection from a class name. The first page comes from the FRAGMENT_PATH argument.
 * Later pages are requested by local broadcasts with RIGHTDIALOGFRAGMENT_ACTION, which can open a
 * new page, go to a named page or close the dialog. The fragment field tracks the page on top, and
 * result and permission callbacks are passed on to it.
 */
package com.app.devlib.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.R;
import com.app.devlib.util.Utils;

import java.lang.reflect.Field;

public class RightDialogFragment extends DialogFragment {
    /**
     * The receiver listens for this action. The int extra "action" picks ACTION_BACK, ACTION_CLOSE
     * or ACTION_NEW, and the FRAGMENT_PATH extra names the page class.
     */
    public static final String RIGHTDIALOGFRAGMENT_ACTION = "com.app.devlib.base.rightdialogfragment_action";
    public static final int ACTION_BACK = 0;
    public static final int ACTION_CLOSE = 1;
    public static final int ACTION_NEW = 2;
    public static final String FRAGMENT_PATH = "fragment_path";
    /**
     * Child page currently shown; switchContent hides it when another page comes up.
     */
    private Fragment fragment;

    public View view;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        // Zero padding and a blank drawable let the child layout fill the window edge to edge
        // without the theme's default background frame.
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width is scaled from 1280 design pixels: on a 1920-wide screen it is 1280, two thirds of
        // the width, and on a 1280-wide screen it is 853. With full height and right gravity this
        // forms a side panel.
        lp.width = BaseActivity.getViewWidth(1280);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        win.setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            win.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //否则将不会透出windowbackground
                try {
                    // Reflects into a hidden platform field that tints a translucent status bar.
                    // If the class or field is absent, the exception is printed and the default
                    // tint stays.
                    Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(win.getDecorView(), Color.TRANSPARENT);  //改为透明
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return dialog;
    }


    @Override
    public int getTheme() {
        return R.style.MyDialogStyleRight;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.right_fragment_dialog_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. The arguments must carry FRAGMENT_PATH.
        // Saved state brings the pages back by itself; the shown one is the last added.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(RIGHTDIALOGFRAGMENT_ACTION));
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) loadFragment(getArguments().getString(FRAGMENT_PATH));
        else fragment = getChildFragmentManager().findFragmentById(R.id.content);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.hideSoftKeyboard(getActivity());
            // A missing extra counts as ACTION_BACK, and values other than the three constants do
            // nothing. The keyboard is hidden first for every action.
            int action = intent.getIntExtra("action", ACTION_BACK);
            switch (action){
                case ACTION_BACK:
                    String fragment_path = intent.getStringExtra(FRAGMENT_PATH);
                    if(TextUtils.isEmpty(fragment_path)){
                        dismiss();
                    }else {
                        // All extras, including action and path, become the new page's arguments.
                        switchContent(intent.getStringExtra(FRAGMENT_PATH),intent.getExtras());
                    }
                    break;
                case ACTION_CLOSE:
                    dismiss();
                    break;
                case ACTION_NEW:
                    switchContent(intent.getStringExtra(FRAGMENT_PATH),intent.getExtras());
                    break;
            }
        }
    };
    private void loadFragment(String fragmentPath) {
        try {
            // Needs a public no-argument constructor. On any failure the error is printed, nothing
            // is added and fragment stays null.
            fragment = (Fragment) Class.forName(fragmentPath).newInstance();
            // The first page gets the dialog's own arguments, FRAGMENT_PATH included.
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换fragment
     *
     * @param fragmentClassPath
     */
    public void switchContent(String fragmentClassPath, Bundle bundle) {
        try {
            // A fresh instance is made on each call, so to is never already added and the add
            // branch below runs; earlier pages stay hidden in the child manager.
            Fragment to = (Fragment) Class.forName(fragmentClassPath).newInstance();
            to.setArguments(bundle);
            switchContent(fragment, to,R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same hide-and-show logic as BaseActivity.switchContent, but on the child fragment manager.
     * Returns true only when from and to are the same page and the activity is not finishing.
     */
    public boolean switchContent(Fragment from, Fragment to, int resId) {
        if (!getActivity().isFinishing()) {
            if (from != to) {
                fragment = to;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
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

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public void openForActivityResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards to the page on top; the dialog itself does not act on permission results.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null while no page has loaded, for example after loadFragment failed.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Takes the oldest back stack entry; popping to it without the inclusive flag removes
        // every entry above it and keeps that one. With an empty stack nothing happens.
        FragmentManager.BackStackEntry backStackEntryAt = fragmentManager.getBackStackEntryCount() > 0
                ? fragmentManager.getBackStackEntryAt(0) : null;
        if (backStackEntryAt != null) {
            int firstId = backStackEntryAt.getId();
            fragmentManager.popBackStack(firstId, 0);
        }
    }

}
