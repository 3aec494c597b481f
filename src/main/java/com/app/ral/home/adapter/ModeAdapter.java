/*
 * Shows one card per mode listed in RalConstData and lets the user turn a mode on, switch to
 * another or turn the active one off. selectModeIndex, shared by the adapter and its holders,
 * marks the active card and decides each card's colours and icons. A tap goes straight to
 * changeSwitch when nothing is active; otherwise a ConfirmDialog asks first and only its right
 * button goes on. changeSwitch sends the change through BoxBiz for App.selectBoxDeviceNo and moves
 * the selection only when the result code is 0.
 */
package com.app.ral.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.util.Utils;
import com.app.devlib.views.ColorFilterImageView;
import com.app.ral.R;
import com.app.ral.utils.RalConstData;
import com.app.ral.views.dialogs.ConfirmDialog;

public class ModeAdapter extends BaseViewAdapter {

    /**
     * -1 means no mode is active; any other value is a position into RalConstData's MODE_TITLES,
     * MODE_ICONS and MODE_VALUES.
     */
    private int selectModeIndex = -1;

    public ModeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the holder constructor sets the sizes it needs on the
        // layout params.
        return new ModeViewHolder(context, this, View.inflate(context, R.layout.mode_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Passes no bean; the holder takes title, icon and state from RalConstData and
        // selectModeIndex by position.
        holder.refreshUi(position, null);
    }

    /**
     * Lets outside code set the active mode and redraws every card to match.
     */
    public void setSelectModeIndex(int selectModeIndex) {
        this.selectModeIndex = selectModeIndex;
        this.notifyDataSetChanged();
    }

    public int getSelectModeIndex() {
        return selectModeIndex;
    }

    @Override
    public int getItemCount() {
        // The count comes from MODE_TITLES, so MODE_ICONS and MODE_VALUES need at least as many
        // entries for each position to bind.
        return RalConstData.MODE_TITLES.size();
    }

    class ModeViewHolder extends BaseViewHolder {
        View list_item;
        TextView modetitle_tv;
        ColorFilterImageView modeimg;
        ImageView modeswitch_img;

        public ModeViewHolder(Context context, BaseViewAdapter viewAdapter, View itemView) {
            super(context, viewAdapter, itemView);
            list_item = getView(itemView, R.id.list_item);
            modetitle_tv = getView(itemView, R.id.modetitle_tv);
            modeimg = getView(itemView, R.id.modeimg);
            modeswitch_img = getView(itemView, R.id.modeswitch_img);
            // Card, icon and switch sizes go through BaseActivity.getViewWidth and getViewHeight
            // with fixed design values.
            modeimg.getLayoutParams().width = modeimg.getLayoutParams().height = BaseActivity.getViewWidth(125);
            list_item.getLayoutParams().width = BaseActivity.getViewWidth(405);
            list_item.getLayoutParams().height = BaseActivity.getViewHeight(360);
            modeswitch_img.getLayoutParams().width = BaseActivity.getViewWidth(116);
            modeswitch_img.getLayoutParams().height = BaseActivity.getViewHeight(50);
        }

        @Override
        public void refreshUi(final int position, BaseBean bean) {
            super.refreshUi(position, bean);
            modetitle_tv.setText(RalConstData.MODE_TITLES.get(position));
            modeimg.setBackgroundResource(RalConstData.MODE_ICONS[position]);
            // The active card gets a white title, blue gradient and "on" icons; every other card
            // gets a dark title, white gradient and "off" icons.
            modetitle_tv.setTextColor(selectModeIndex == position ? Color.WHITE : Color.parseColor("#242C38"));
            Utils.setDrawable(ModeAdapter.this.context, 2, modetitle_tv, selectModeIndex == position ? R.drawable.mode_on : R.drawable.mode_off);
            list_item.setBackgroundResource(selectModeIndex == position ? R.drawable.bg_rect_bluegradient_10 : R.drawable.bg_rect_whitegradient_10);
            modeswitch_img.setBackgroundResource(selectModeIndex == position ? R.mipmap.icon_mode_state_on : R.mipmap.icon_mode_state_off);
            // The listener is set on each bind so it captures the position the card holds now.
            list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no active mode the tap acts at once; with one active, any tap first
                    // needs confirmation.
                    if (selectModeIndex == -1) {
                        changeSwitch(position);
                    } else {
                        changeSwitchConfirm(position);
                    }
                }
            });
        }

        /**
         * 提示
         */
        private void changeSwitchConfirm(final int position) {
            // Tapping the active card asks whether to turn the system off; tapping another asks
            // whether to switch to that card's mode. The left button closes the dialog and changes
            // nothing.
            new ConfirmDialog(ModeAdapter.this.context).setContent(selectModeIndex == position ? "确认关闭系统吗？" : "是否切换到" + RalConstData.MODE_TITLES.get(position) + "模式").setClickListener(new ConfirmDialog.OnClickListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    changeSwitch(position);
                }
            }).show();
        }

        /**
         * 切换模式
         */
        private void changeSwitch(final int position) {
            // Off only when the tapped card is the active one, e.g. with card 2 active, tapping 2
            // sends off and tapping 4 sends on for mode 4.
            final boolean turnOn = selectModeIndex != position;
            BoxBiz.changeMode(ModeAdapter.this.context, App.selectBoxDeviceNo, RalConstData.MODE_VALUES.get(position), turnOn, new OnHttpRequestListener() {
                @Override
                public void onResult(int what, String error, Object result) {
                    // A failed request leaves the selection as it is.
                    if (what != 0) {
                        return;
                    }
                    // Follows what was sent. Turning the active card off clears the selection,
                    // and any other card becomes the selection.
                    if (!turnOn) {
                        selectModeIndex = -1;
                    } else {
                        selectModeIndex = position;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
