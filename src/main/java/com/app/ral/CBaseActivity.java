package com.app.ral;

import android.content.Intent;

import com.app.devlib.base.BaseActivity;

/**
 * The app's screens start pickers, the camera and the crop through the activity, so their results
 * arrive here. They are handed on to the page shown (BaseActivity.fragment), which passes them to
 * the screen inside its dialog.
 */
public abstract class CBaseActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
