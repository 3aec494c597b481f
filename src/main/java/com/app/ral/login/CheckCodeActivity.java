/*
 * Lets the user enter a phone number and a check code as one step of a flow hosted by
 * RightDialogFragment. Navigation works through local broadcasts to RIGHTDIALOGFRAGMENT_ACTION:
 * back and close go to the host, and next asks it to open ForgetPwdActivity by class name once the
 * phone number is valid and the code is non-empty. Tapping the get-code text disables it and
 * starts a countdown driven by handler messages with what 0. The time field is shared by that
 * click listener and the handler. onDestroy drops any pending tick.
 */
package com.app.ral.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.ral.R;

public class CheckCodeActivity extends BaseCompatFragment {

    private EditText phone_edittext;
    private EditText checkcode_edittext;
    private TextView checkcode_tv;
    private TextView next_btn;
    /**
     * Seconds left before the code can be requested again; reset to 60 on each request and lowered
     * by one each tick.
     */
    private int time = 60;

    // Counts down once per second until the check code can be requested again
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Each tick shows the current time, lowers it and posts itself again one second later.
            // From 60 it shows 60 down to 1, then finds 0 and restores the enabled blue "get code"
            // text.
            if (msg.what == 0) {
                if (time > 0) {
                    checkcode_tv.setText(String.format(getString(R.string.reget_checkcode), time));
                    time--;
                    sendEmptyMessageDelayed(0, 1000);
                } else {
                    checkcode_tv.setEnabled(true);
                    checkcode_tv.setTextColor(Color.parseColor("#0079FF"));
                    checkcode_tv.setText(R.string.get_checkcode);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public int getContentView() {
        return R.layout.checkcode_layout;
    }

    @Override
    public void initViews() {
        phone_edittext = findViewById(R.id.phone_edittext);
        checkcode_edittext = findViewById(R.id.checkcode_edittext);
        checkcode_tv = findViewById(R.id.checkcode_tv);
        next_btn = findViewById(R.id.next_btn);
        // The button width comes from BaseActivity.getViewWidth(621).
        next_btn.getLayoutParams().width = ((BaseActivity) getActivity()).getViewWidth(621);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);

        checkcode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled view takes no clicks, so only one countdown runs at a time.
                checkcode_tv.setEnabled(false);
                checkcode_tv.setTextColor(Color.parseColor("#B2B8C0"));
                // Each request counts down from 60 again.
                time = 60;
                // Runs the first tick at once so the text changes without waiting a second.
                handler.sendEmptyMessage(0);
            }
        });

        checkcode_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // The Done key runs the same checks as the next button; returning false leaves
                    // the editor's own handling of the key in place.
                    case EditorInfo.IME_ACTION_DONE:
                        next();
                        break;
                }
                return false;
            }
        });

        checkcode_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only on edits to the code field: full alpha when the trimmed phone is 11
                // characters and the code is non-empty, half otherwise. Edits to the phone field
                // alone do not update it. The button stays clickable either way, and next()
                // repeats the checks.
                if (phone_edittext.getText().toString().trim().length() == 11 && checkcode_edittext.getText().toString().trim().length() > 0) {
                    next_btn.setAlpha(1.0f);
                } else {
                    next_btn.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        next_btn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                // Back and close only broadcast an action and leave it to the host to change the
                // page.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_BACK));
                break;
            case R.id.close_btn:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
                break;

            case R.id.next_btn:
                next();
                break;
        }
    }

    /**
     * Checks the phone first, then the code; each failure shows a toast and stops before the
     * keyboard is hidden or any broadcast is sent.
     */
    private void next() {
        String phone = phone_edittext.getText().toString();
        if (!Utils.isPhoneNumberValid(phone)) {
            ToastUtils.toast(getActivity(), R.string.unvalid_phone);
            return;
        }
        String code = checkcode_edittext.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.toast(getActivity(), R.string.check_code_hint);
            return;
        }
        Utils.hideSoftKeyboard(getActivity());
        // ACTION_NEW with FRAGMENT_PATH names the class the host should show next.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_NEW).putExtra(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.login.ForgetPwdActivity"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and the super call is skipped for them too;
        // request code 1011 with RESULT_OK leaves through the activity's back press.
        if (resultCode != Activity.RESULT_OK) return;
        if (1011 == requestCode) {
            getActivity().onBackPressed();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued ticks so the handler stops changing the text once the fragment is gone.
        handler.removeMessages(0);
    }
}
