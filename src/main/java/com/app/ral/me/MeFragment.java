/*
 * Shows the user's avatar, a blurred copy as backdrop, nickname and user name, and opens the
 * profile, feedback, about and settings pages in a RightDialogFragment. onViewCreated binds views,
 * registers the update receiver and fetches the profile; each later broadcast fetches it again. A
 * click builds a new RightDialogFragment whose FRAGMENT_PATH names the page class, and the most
 * recent one is kept so permission and activity results reach it. The fetched AccountBean is kept
 * because the feedback page needs its uuid.
 */
package com.app.ral.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.base.BaseFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.AccountBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AccountBean;
import com.app.devlib.util.BlurUtils;
import com.app.ral.R;
import com.app.ral.utils.AppData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class MeFragment extends BaseFragment {
    private final String BASE_URL = "https://api.example";
    private ImageView bg_avatar_imgview, avatar_imgview;
    private View editinfo_btn;
    private TextView username_tv, phone_tv;
    /**
     * The latest dialog shown; only this one receives forwarded permission and activity results.
     */
    private RightDialogFragment rightDialogFragment;
    /**
     * Null until the first fetch succeeds.
     */
    private AccountBean accountBean;

    @Override
    public int getContentView() {
        return R.layout.me_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any broadcast on "<package>.update_userinfo" refetches the profile. Unregistered in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(getActivity().getPackageName() + ".update_userinfo"));
        bg_avatar_imgview = (ImageView) getView(R.id.bg_avatar_imgview);
        avatar_imgview = (ImageView) getView(R.id.avatar_imgview);
        editinfo_btn = getView(R.id.editinfo_btn);
        username_tv = (TextView) getView(R.id.username_tv);
        phone_tv = (TextView) getView(R.id.phone_tv);
        editinfo_btn.setOnClickListener(this);
        getView(R.id.feedback_tv).setOnClickListener(this);
        getView(R.id.aboutus_tv).setOnClickListener(this);
        getView(R.id.setting_tv).setOnClickListener(this);
        refreshData();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so each view lifetime registers exactly
        // one receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void refreshData() {
        AccountBiz.getUserInfo(getActivity(), new OnHttpRequestListener<AccountBean>() {
            @Override
            public void onResult(int code, String msg, AccountBean accountBean) {
                // Stored even when null, so after a failed refresh the feedback entry does nothing
                // until a later fetch succeeds.
                MeFragment.this.accountBean = accountBean;
                if (accountBean != null) {

                    Glide.with(getActivity()).asBitmap().load(!TextUtils.isEmpty(accountBean.avatar) && (accountBean.avatar.startsWith("http://") || accountBean.avatar.startsWith("https://")) ? accountBean.avatar : R.mipmap.img_default_avatar).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                avatar_imgview.setImageBitmap(resource);
                                // The same bitmap fills the avatar and, blurred with radius 32,
                                // the background view.
                                bg_avatar_imgview.setImageBitmap(BlurUtils.fastblur(getActivity(), resource, 32));
                            }
                        }
                    });
                    username_tv.setText(accountBean.userNickname);
                    // userName is shown in the phone field.
                    phone_tv.setText(accountBean.userName);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.editinfo_btn:
                rightDialogFragment = new RightDialogFragment();
                Bundle bundle = new Bundle();
                // FRAGMENT_PATH holds a fully qualified class name as a string, so renaming a page
                // class requires changing these strings as well.
                bundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.me.EditInfoActivity");
                rightDialogFragment.setArguments(bundle);
                rightDialogFragment.show(getChildFragmentManager(), "EditInfoActivity");
                break;
            case R.id.feedback_tv:
                // Feedback needs the account's uuid, so a tap before a successful fetch is
                // ignored.
                if (accountBean != null) {
                    rightDialogFragment = new RightDialogFragment();
                    Bundle fbBundle = new Bundle();
                    fbBundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.me.FeedBackActivity");
                    fbBundle.putString("uuid", accountBean.uuid);
                    rightDialogFragment.setArguments(fbBundle);
                    rightDialogFragment.show(getChildFragmentManager(), "FeedBackActivity");
                }
                break;

            case R.id.aboutus_tv:
                rightDialogFragment = new RightDialogFragment();
                Bundle aboutBundle = new Bundle();
                aboutBundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.devlib.common.WebContentActivity");
                // The about page is a web page whose URL comes from AppData.appConf.
                aboutBundle.putString("url", AppData.appConf.aboutUsUrl);
                rightDialogFragment.setArguments(aboutBundle);
                rightDialogFragment.show(getChildFragmentManager(), "WebContentActivity");
                break;
            case R.id.setting_tv:
                rightDialogFragment = new RightDialogFragment();
                Bundle settingBundle = new Bundle();
                settingBundle.putString(RightDialogFragment.FRAGMENT_PATH, "com.app.ral.me.SettingActivity");
                rightDialogFragment.setArguments(settingBundle);
                rightDialogFragment.show(getChildFragmentManager(), "SettingActivity");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed on so the page shown inside the dialog can receive them.
        if (rightDialogFragment != null) {
            rightDialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (rightDialogFragment != null) {
            rightDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
