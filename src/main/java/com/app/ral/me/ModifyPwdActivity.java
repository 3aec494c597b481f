/*
 * Changes the account password from a right-side dialog page with fields for the old password, the
 * new one and its confirmation. A shared watcher enables the commit button only while all three
 * fields hold text. modifyPassword validates locally, sends the old and new passwords through
 * AccountBiz, and on success shows the server's message and closes the dialog 500 ms later through
 * the handler. The back button returns the dialog to the settings page instead of closing it.
 */
package com.app.ral.me;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.HttpResultBean;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.ral.R;

public class ModifyPwdActivity extends BaseCompatFragment {

    private EditText oldpwd_edittext;
    private EditText newpwd_edittext;
    private EditText confirm_newpwd_edittext;
    private TextView commit_btn;

    @Override
    public int getContentView() {
        return R.layout.modify_pwd_layout;
    }

    @Override
    public void initViews() {
        oldpwd_edittext = (EditText) getView(R.id.oldpwd_edittext);
        newpwd_edittext = (EditText) getView(R.id.newpwd_edittext);
        confirm_newpwd_edittext = (EditText) getView(R.id.confirm_newpwd_edittext);
        commit_btn = (TextView) getView(R.id.commit_btn);
        // The button width is set from getViewWidth(621) before the first layout.
        commit_btn.getLayoutParams().width = getViewWidth(621);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_BACK together with a FRAGMENT_PATH tells the host dialog which page to
                // show in place of this one.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_BACK).putExtra(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.me.SettingActivity"));
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
        });
        oldpwd_edittext.addTextChangedListener(textWatcher);
        newpwd_edittext.addTextChangedListener(textWatcher);
        confirm_newpwd_edittext.addTextChangedListener(textWatcher);
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });

    }

    @Override
    public void initDatas() {

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Fields are not trimmed here, so a field holding only spaces still counts as filled.
            if (!TextUtils.isEmpty(oldpwd_edittext.getText()) && !TextUtils.isEmpty(newpwd_edittext.getText()) && !TextUtils.isEmpty(confirm_newpwd_edittext.getText())) {
                if (!commit_btn.isEnabled()) {
                    commit_btn.setAlpha(1f);
                    commit_btn.setEnabled(true);
                }
            } else {
                if (commit_btn.isEnabled()) {
                    commit_btn.setAlpha(0.5f);
                    commit_btn.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void modifyPassword() {
        // The keyboard is hidden before any check, so it closes even when validation fails.
        Utils.hideSoftKeyboard(getActivity());
        String oldpwd = oldpwd_edittext.getText().toString();
        if (TextUtils.isEmpty(oldpwd)) {
            ToastUtils.showShort(getActivity(), getString(R.string.old_pwd_hint), Gravity.CENTER);
            return;
        }

        String newpwd = newpwd_edittext.getText().toString();
        // The allowed length is 6 to 12 inclusive: "abcde" (5) is rejected, "abcdef" (6) passes
        // and 13 characters are rejected; an empty value also fails here.
        if (newpwd.length() < 6 || newpwd.length() > 12) {
            ToastUtils.showShort(getActivity(), getString(R.string.unvalid_pwd), Gravity.CENTER);
            return;
        }

        String confirmNewpwd = confirm_newpwd_edittext.getText().toString();

        // An empty confirmation gets its own message before the length and equality checks.
        if (TextUtils.isEmpty(confirmNewpwd)) {
            ToastUtils.showShort(getActivity(), getString(R.string.input_confirm_new_pwd_2), Gravity.CENTER);
            return;
        }
        if (confirmNewpwd.length() < 6 || confirmNewpwd.length() > 12) {
            ToastUtils.showShort(getActivity(), getString(R.string.unvalid_pwd), Gravity.CENTER);
            return;
        }

        // Example: new "abc123" with confirmation "abc124" passes both length checks and stops
        // here.
        if (!confirmNewpwd.equals(newpwd)) {
            ToastUtils.showShort(getActivity(), getString(R.string.new_confirm_diff), Gravity.CENTER);
            return;
        }

        // Only the old and new passwords are sent; the confirmation is checked on the device
        // alone.
        AccountBiz.modifyPassword(getActivity(), oldpwd, newpwd, new OnHttpRequestListener<HttpResultBean>() {
            @Override
            public void onResult(int code, String msg, HttpResultBean bean) {
                if (bean != null && bean.code == 0) {
                    // The success toast shows the server's data field, not a local string.
                    ToastUtils.showShort(getActivity(), bean.data, Gravity.CENTER);
                    handler.sendEmptyMessageDelayed(0, 500);
                } else {
                    // A null result or an empty server message falls back to the local
                    // modify_pwd_error text.
                    ToastUtils.showShort(getActivity(), (bean == null || TextUtils.isEmpty(bean.msg)) ? getString(R.string.modify_pwd_error) : bean.msg, Gravity.CENTER);

                }
            }
        });


    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * message 0 is the delayed close sent after a successful change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
            super.handleMessage(msg);
        }
    };
}
