/*
 * Profile-editing fragment that loads the user's info through AccountBiz.getUserInfo and fills the
 * avatar, nickname, account and address views. Tapping the avatar lets the user pick or take a
 * photo. SysPhotoCropper crops it, and the result is shown and uploaded right away. The commit
 * button sends only the nickname and the loaded mobile. It closes by broadcasting
 * RightDialogFragment's close action over LocalBroadcastManager, either from the close button or
 * 500 ms after a successful save. A successful avatar or profile change also broadcasts an
 * update_userinfo action. Permission results and activity results are routed back into the
 * cropper.
 */
package com.app.ral.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AccountBean;
import com.app.devlib.models.HttpResultBean;
import com.app.devlib.util.ConstData;
import com.app.devlib.util.SysPhotoCropper;
import com.app.devlib.util.ToastUtils;
import com.app.devlib.util.Utils;
import com.app.ral.R;
import com.app.ral.views.SelectPicDialog;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseCompatFragment {
    private ImageView avatar_imgview;
    private EditText nickname_edittext, account_edittext, address_edittext;
    private View commit_tv;
    /**
     * Recreated on each avatar tap. Both photo choices dismiss it before acting.
     */
    private SelectPicDialog selectPicDialog;
    /**
     * Set from the cropped Uri's path and read by modifyAvatar for the upload.
     */
    private String imagePath;
    private SysPhotoCropper sysPhotoCropper;
    /**
     * Last getUserInfo result. It is null until that call returns, and stays null if it returned
     * no content.
     */
    private AccountBean accountBean;

    @Override
    public int getContentView() {
        return R.layout.edit_userinfo_layout;
    }

    @Override
    public void initViews() {
        avatar_imgview = getView(R.id.avatar_imgview);
        nickname_edittext = getView(R.id.nickname_edittext);
        account_edittext = getView(R.id.account_edittext);
        address_edittext = getView(R.id.address_edittext);
        commit_tv = getView(R.id.commit_tv);
        // Commit button width is given in design units through getViewWidth.
        commit_tv.getLayoutParams().width = getViewWidth(621);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button does not dismiss anything directly. It broadcasts the close
                // action for RightDialogFragment to act on.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
        });
        avatar_imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicDialog = new SelectPicDialog(getActivity());
                selectPicDialog.setPhotoChooseListener(photoChooseListener);
                selectPicDialog.show();
            }
        });
        commit_tv.setOnClickListener(this);


        // Created once here; it must exist before any photo choice, permission result or activity
        // result reaches it. A successful crop updates the preview before the upload, so the
        // preview changes even if the upload fails.
        sysPhotoCropper = new SysPhotoCropper(getActivity(), new SysPhotoCropper.PhotoCropCallBack() {
            @Override
            public void onPhotoCropped(Uri uri) {
                imagePath = uri.getPath();
                Glide.with(getActivity()).load(imagePath).into(avatar_imgview);
                modifyAvatar();
            }

            @Override
            public void onFailed(String message) {
                ToastUtils.showLong(getActivity(), message);
            }
        });
    }

    @Override
    public void initDatas() {
        refreshData();
    }

    private void refreshData() {
        AccountBiz.getUserInfo(getActivity(), new OnHttpRequestListener<AccountBean>() {
            @Override
            public void onResult(int code, String msg, AccountBean content) {
                // The field is replaced even with null. The views are filled only for non-null
                // content, so a failed load leaves them as they were.
                accountBean = content;
                if (content != null) {
                    Glide.with(getActivity()).load(accountBean.avatar).into(avatar_imgview);
                    nickname_edittext.setText(accountBean.userNickname);
                    account_edittext.setText(accountBean.userName);
                    address_edittext.setText(accountBean.address);
                }
            }
        });
    }

    /**
     * If a permission check returns false, the crop does not start here. It can still start from
     * onRequestPermissionsResult when request code 101 or 102 comes back granted.
     */
    SelectPicDialog.PhotoChooseListener photoChooseListener = new SelectPicDialog.PhotoChooseListener() {

        @Override
        public void takePhoto() {
            selectPicDialog.dismiss();
            if (checkCameraPermession())
                sysPhotoCropper.cropForCamera();
        }

        @Override
        public void pickPhoto() {
            selectPicDialog.dismiss();
            if (checkGRANTEDPermession())
                sysPhotoCropper.cropForGallery();
        }
    };

    /**
     * Request code 101 (storage, gallery) and 102 (camera) must match the codes tested in
     * onRequestPermissionsResult.
     */
    private boolean checkGRANTEDPermession() {
        return Utils.checkPermession(getActivity(), ConstData.PERMESSION_WRITE_EXTERNAL_STORAGE, 101);
    }

    private boolean checkCameraPermession() {
        return Utils.checkPermession(getActivity(), ConstData.PERMESSION_CAMERA, 102);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commit_tv:
                String nickName = nickname_edittext.getText().toString();
                // Only an empty nickname is rejected. The account and address fields are never
                // sent.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.toast(getActivity(), getString(R.string.nick_name_hint));
                    return;
                }
                Utils.hideSoftKeyboard(getActivity());
                modifyUserInfo(nickName);
                break;
        }
    }

    private void modifyAvatar() {
        AccountBiz.modifyAvatar(getActivity(), imagePath, new OnHttpRequestListener<HttpResultBean>() {
            @Override
            public void onResult(int code, String msg, HttpResultBean content) {
                // Success needs a non-null body whose own code is 0; the callback's code argument
                // is not used. On failure, the body's message is shown if present, otherwise a
                // fixed failure text.
                if (content != null && content.code == 0) {
                    ToastUtils.toast(getActivity(), "头像修改成功");
                    notifyUpdateUserInfo();
                } else {
                    ToastUtils.toast(getActivity(), content != null && !TextUtils.isEmpty(content.msg) ? content.msg : "头像修改失败");
                }
            }
        });
    }

    private void notifyUpdateUserInfo() {
        // The action is the package name plus ".update_userinfo"; for example, package com.app.ral
        // gives com.app.ral.update_userinfo.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent( getActivity().getPackageName()+".update_userinfo"));
    }

    private void modifyUserInfo(final String nickName) {

        JSONObject object = new JSONObject();
        try {
            object.put("userNickname", nickName);
            // Without a loaded profile the mobile is left out.
            object.put("mobile", accountBean == null ? null : accountBean.mobile);
            AccountBiz.modifyUserInfo(getActivity(), object, new OnHttpRequestListener<HttpResultBean>() {
                @Override
                public void onResult(int code, String msg, HttpResultBean content) {
                    if (content != null && content.code == 0) {
                        ToastUtils.toast(getActivity(), "修改成功");
                        // The close broadcast is delayed 500 ms through the handler, so it follows
                        // the success toast instead of firing at once.
                        handler.sendEmptyMessageDelayed(0, 500);
                        notifyUpdateUserInfo();
                    } else {
                        ToastUtils.toast(getActivity(), content != null && !TextUtils.isEmpty(content.msg) ? content.msg : "修改失败");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 0 sends the same close broadcast as the close button. Other messages are passed
     * through to the superclass.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_CLOSE));
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A denial or an empty result array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 101) {
                sysPhotoCropper.cropForGallery();
            } else if (requestCode == 102) {
                sysPhotoCropper.cropForCamera();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return early, so neither the cropper nor the superclass sees cancelled
        // results.
        if (resultCode != Activity.RESULT_OK)
            return;

        // The cropper consumes the request codes it recognizes. Anything else falls through to the
        // superclass.
        if (sysPhotoCropper.handlerOnActivtyResult(requestCode, resultCode, data))
            return;

        super.onActivityResult(requestCode, resultCode, data);
    }
}
