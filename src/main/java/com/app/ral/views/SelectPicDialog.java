/*
 * Builds on UpPopBottomDialog's bottom, full-width window and routes the three buttons to one
 * onClick. The camera and gallery buttons only call the listener, so setPhotoChooseListener has to
 * come before the dialog is shown.
 */
package com.app.ral.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.app.devlib.views.UpPopBottomDialog;
import com.app.ral.R;

/**
 * Bottom dialog choosing where a picture comes from: the camera or the gallery. Cancel only closes
 * it; the listener closes it for the other two.
 */
public class SelectPicDialog extends UpPopBottomDialog implements View.OnClickListener {

    private PhotoChooseListener photoChooseListener;

    public SelectPicDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the parent sets up the window before the layout is applied.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_dialog);
        findViewById(R.id.take_photo_tv).setOnClickListener(this);
        findViewById(R.id.pick_photo_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_tv:
                photoChooseListener.takePhoto();
                break;
            case R.id.pick_photo_tv:
                photoChooseListener.pickPhoto();
                break;
            // Reached only by cancel_tv, the one other view given this listener.
            default:
                dismiss();
                break;
        }
    }

    /**
     * onClick calls this listener without a null check, so set it before the dialog can be tapped.
     */
    public void setPhotoChooseListener(PhotoChooseListener photoChooseListener) {
        this.photoChooseListener = photoChooseListener;
    }

    public interface PhotoChooseListener {
        void takePhoto();

        void pickPhoto();
    }
}
