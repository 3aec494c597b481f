/*
 * Base fragment that inflates the subclass layout into the public view field and sets isInit once
 * that view exists. Sizes are scaled through the activity's design-to-screen helpers.
 */
package com.app.devlib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public View view;

    public abstract int getContentView();

    public boolean isInit = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getView(int) below searches this field, so it works only after onCreateView has run.
        view = inflater.inflate(getContentView(), null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays true from here on; this class never resets it.
        isInit = true;
    }

    public int getViewWidth(int width) {
        return BaseActivity.getViewWidth(width);
    }

    public int getViewHeight(int height) {
        return BaseActivity.getViewHeight(height);
    }

    protected <T extends View> T getView(int viewId) {
        return (T) view.findViewById(viewId);
    }

    protected <T extends View> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    public void openForActivityResult(Intent intent, int requestCode) {
        // Started from the host activity, so the result arrives in the activity's onActivityResult
        // rather than in this fragment's.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {

    }
}
