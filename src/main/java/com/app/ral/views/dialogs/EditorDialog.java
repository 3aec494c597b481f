/*
 * Shows a modal with a title and an editable text field, prefilled from setContent. The chained
 * setters store values that onCreate applies once, so they must be called before the dialog is
 * first shown. The right button reports the edited text to the listener only when it differs from
 * the prefilled content, and the left button reports a plain press. A separate close control
 * dismisses the dialog without calling the listener.
 */
package com.app.ral.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.devlib.app.App;
import com.app.devlib.util.Utils;
import com.app.ral.R;

public class EditorDialog extends Dialog {

    private String title, content, left, right;
    /**
     * Same encoding as in ConfirmDialog: 0 none, 1 left only, 2 right only, 3 both with the
     * divider. The default 2 shows only the right button.
     */
    private int showBtnNum = 2;
    private OnClickListener clickListener;

    private TextView title_tv, left_tv, right_tv;
    private EditText edit_tv;

    public EditorDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_dialog);

        View dialog_main = findViewById(R.id.dialog_main);
        // Width is App.width minus whatever Utils.dip2px returns for 65 dp on this context.
        dialog_main.getLayoutParams().width = App.width - Utils.dip2px(getContext(), 65);

        title_tv = (TextView) findViewById(R.id.title_tv);
        left_tv = (TextView) findViewById(R.id.left_tv);
        right_tv = (TextView) findViewById(R.id.right_tv);
        edit_tv = (EditText) findViewById(R.id.editor_tv);

        View btn_line = findViewById(R.id.btn_line);
        left_tv.setVisibility(0 == showBtnNum || 2 == showBtnNum ? View.GONE : View.VISIBLE);
        right_tv.setVisibility(0 == showBtnNum || 1 == showBtnNum ? View.GONE : View.VISIBLE);
        btn_line.setVisibility(3 == showBtnNum ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(title)) title_tv.setText(title);
        // content also serves as the baseline for the change check in the right-button handler.
        if (!TextUtils.isEmpty(content)) edit_tv.setText(content);
        if (!TextUtils.isEmpty(left)) left_tv.setText(left);
        if (!TextUtils.isEmpty(right)) right_tv.setText(right);

        left_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != clickListener) clickListener.onLeftClick();
            }
        });
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // If the text is unchanged the callback is skipped. For example, with content
                // "abc" left as "abc", nothing is reported. If content was never set it is null,
                // equals returns false, and the text is always reported, even when empty.
                if (null != clickListener && !edit_tv.getText().toString().equals(content))
                    clickListener.onRightClick(edit_tv.getText().toString());
            }
        });

        // The first touch event of any kind, normally ACTION_DOWN, closes the dialog. Returning
        // true consumes the gesture, so no click is processed and the listener is never told.
        findViewById(R.id.close_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    public EditorDialog setShowBtnNum(int showBtnNum) {
        this.showBtnNum = showBtnNum;
        return this;
    }

    public EditorDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public EditorDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public EditorDialog setLeft(String left) {
        this.left = left;
        return this;
    }

    public EditorDialog setRight(String right) {
        this.right = right;
        return this;
    }

    public EditorDialog setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public interface OnClickListener {
        void onLeftClick();

        /**
         * Receives the edited text only when it differs from the content given to setContent.
         */
        void onRightClick(String word);
    }

}
