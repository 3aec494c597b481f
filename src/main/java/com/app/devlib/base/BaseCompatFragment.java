package com.app.devlib.base;

import android.os.Bundle;
import android.view.View;

/**
 * A BaseFragment with the same three hooks as BaseActivity, called in the same order once the
 * content view exists: views, then listeners, then data.
 */
public abstract class BaseCompatFragment extends BaseFragment {

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initDatas();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        initDatas();
    }

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }
}
