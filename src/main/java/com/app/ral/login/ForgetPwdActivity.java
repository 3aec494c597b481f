/*
 * Runs the step after the check-code page in the same RightDialogFragment flow, with the same
 * phone and code fields. Commit, from its button or the Done key, checks the phone number and then
 * the code and, when both pass, hides the keyboard and broadcasts ACTION_CLOSE to end the flow.
 * Back broadcasts ACTION_BACK naming CheckCodeActivity as FRAGMENT_PATH, and close broadcasts
 * ACTION_CLOSE.
 */
package com.app.ral.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.ral.R;

public class ForgetPwdActivity extends BaseCompatFragment {

    private EditText phone_edittext;
    private EditText checkcode_edittext;
    private View commit_btn;

    @Override
    public int getContentView() {
        return R.layout.forgetpwd_layout;
    }

    @Override
    public void initViews() {
        phone_edittext = findViewById(R.id.phone_edittext);
        checkcode_edittext = findViewById(R.id.checkcode_edittext);
        commit_btn = findViewById(R.id.commit_btn);
        // Back and close are registered here, in initViews, and handled in onClick.
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);

        // The button width comes from BaseActivity.getViewWidth(621), as on the check-code page.
        commit_btn.getLayoutParams().width = ((BaseActivity) getActivity()).getViewWidth(621);
    }

    @Override
    public void initListeners() {
        // Commit has its own listener, so onClick only has to handle back and close.
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        checkcode_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Done on the code field runs the same checks as the commit button; returning
                    // false keeps the editor's default handling.
                    case EditorInfo.IME_ACTION_DONE:
                        commit();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                // Unlike the check-code page's back, this one names the page to go back to.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_BACK).putExtra(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.login.CheckCodeActivity"));
                break;
            case R.id.close_btn:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
                break;
        }
    }

    /**
     * An invalid phone number stops with a toast before the code is read; an empty code stops with
     * its own toast.
     */
    private void commit() {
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
        // Closes the whole flow rather than stepping back one page.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
    }
}
