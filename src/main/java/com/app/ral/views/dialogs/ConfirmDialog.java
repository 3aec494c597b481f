/*
 * Shows a modal confirmation with a title, a message and up to two buttons. The chained setters
 * only store values in fields, and onCreate copies them into the inflated layout. onCreate runs
 * when the dialog is first created, usually on the first show, so the setters must be called
 * before that to have any visible effect. Each button dismisses the dialog and then reports which
 * side was pressed to the optional listener.
 */
package com.app.ral.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.ral.R;

/**
 * 确认提示框
 */
public class ConfirmDialog extends Dialog {

    /**
     * Only non-empty values are applied in onCreate, so a null or empty text leaves whatever the
     * layout already shows.
     */
    private String title, content, left, right;
    /**
     * showBtnNo picks the buttons: 0 hides both, 1 shows only left, 2 only right, 3 both plus the
     * divider. Any other value shows both buttons without the divider. A gravity of 0, the
     * default, keeps the layout's own gravity.
     */
    private int showBtnNo = 3, gravity;
    private OnClickListener clickListener;

    private TextView title_tv, content_tv, left_tv, right_tv;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);

        View dialog_main = findViewById(R.id.dialog_main);
        // The dialog body is one third of App.width, set before the layout is measured.
        dialog_main.getLayoutParams().width = App.width / 3;

        title_tv = (TextView) findViewById(R.id.title_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        left_tv = (TextView) findViewById(R.id.left_tv);
        right_tv = (TextView) findViewById(R.id.right_tv);

        View btn_line = findViewById(R.id.btn_line);
        // Example: with showBtnNo 1, left is visible, right is GONE, and btn_line is GONE because
        // it appears only for 3.
        left_tv.setVisibility(0 == showBtnNo || 2 == showBtnNo ? View.GONE : View.VISIBLE);
        right_tv.setVisibility(0 == showBtnNo || 1 == showBtnNo ? View.GONE : View.VISIBLE);
        btn_line.setVisibility(3 == showBtnNo ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(title)) title_tv.setText(title);
        if (!TextUtils.isEmpty(content)) content_tv.setText(content);
        if (!TextUtils.isEmpty(left)) left_tv.setText(left);
        if (!TextUtils.isEmpty(right)) right_tv.setText(right);
        // Only positive values are applied, such as Gravity.CENTER (17).
        if (gravity > 0) content_tv.setGravity(gravity);

        left_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closing when the listener runs;
                // a null listener just closes it.
                dismiss();
                if (null != clickListener) clickListener.onLeftClick();
            }
        });
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != clickListener) clickListener.onRightClick();
            }
        });
    }

    public ConfirmDialog setShowBtnNo(int showBtnNo) {
        this.showBtnNo = showBtnNo;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setLeft(String left) {
        this.left = left;
        return this;
    }

    public ConfirmDialog setRight(String right) {
        this.right = right;
        return this;
    }

    public ConfirmDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Passing null is allowed, since both click handlers check for it.
     */
    public ConfirmDialog setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public interface OnClickListener {
        void onLeftClick();

        void onRightClick();
    }

}
