/*
 * Popup listing the available modes, one row per ModeEleBean, with the current mode shown in white
 * text on a selected background. The popup height grows with the number of modes. Tapping a mode
 * other than the current one notifies the listener, if one is set, and dismisses the popup;
 * tapping the current mode does nothing. Each row's icon is found by looking up the mode's text in
 * RalConstData.MODE_TITLES and using the same index in MODE_ICONS.
 */
package com.app.ral.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.models.ModeEleBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.Utils;
import com.app.ral.R;
import com.app.ral.utils.RalConstData;

import java.util.List;

public class MoreModePop extends PopupWindow {
	private List<ModeEleBean> modeEleList;
	private ModeEleBean selectMode;
	private RecyclerView room_listview;
	private Context context;

	/**
	 * modeEleList must be non-null here, since its size sets the height, even though getItemCount
	 * allows null.
	 */
	public MoreModePop(Context context, List<ModeEleBean> modeEleList, ModeEleBean selectMode) {
		this.context = context;
		this.modeEleList = modeEleList;
		this.selectMode = selectMode;
		View view = View.inflate(context, R.layout.more_room_pop, null);
		setContentView(view);
		room_listview = (RecyclerView) view.findViewById(R.id.room_listview);
		RecyclerViewLayout.setRecyclerViewVertical(context, room_listview);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setWidth(Utils.dip2px(context, 130));
		// Allows 51 units per mode plus 15 before conversion, e.g. three modes give
		// dip2px(context, 168).
		setHeight(Utils.dip2px(context, 51 * modeEleList.size() + 15));
		room_listview.setAdapter(new MoreModeAdapter(context));
	}

	class MoreModeAdapter extends BaseViewAdapter {
		public MoreModeAdapter(Context context) {
			super(context);
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MoreModeViewHolder(context, this, View.inflate(context, R.layout.more_mode_item, null));
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			holder.refreshUi(position, modeEleList.get(position));
		}

		@Override
		public int getItemCount() {
			return modeEleList == null ? 0 : modeEleList.size();
		}

		class MoreModeViewHolder extends BaseViewHolder {
			View mode_item;
			ImageView mode_img;
			TextView mode_tv;

			public MoreModeViewHolder(Context context, BaseViewAdapter viewAdapter, View itemView) {
				super(context, viewAdapter, itemView);
				mode_item = getView(itemView, R.id.mode_item);
				mode_img = (ImageView) getView(itemView, R.id.mode_img);
				mode_tv = (TextView) getView(itemView, R.id.mode_tv);
				// Fixes each row at dip2px(36), which relies on mode_item having layout params
				// from its parent in the row layout.
				mode_item.getLayoutParams().height = Utils.dip2px(context, 36);
			}

			@Override
			public void refreshUi(int position, BaseBean info) {
				super.refreshUi(position, info);
				ModeEleBean modeEle = (ModeEleBean) info;
				// Selection is checked by reference with ==, not equals, so selectMode must be the
				// very object held in modeEleList for any row to be highlighted.
				mode_item.setBackgroundResource(selectMode == modeEle ? R.drawable.bg_moremode_item_sel : R.drawable.bg_moremode_item_unsel);
				// indexOf returns -1 for a text missing from MODE_TITLES, which makes the array
				// access throw, so every mode text must be listed there with an icon at the same
				// index.
				mode_img.setBackgroundResource(RalConstData.MODE_ICONS[RalConstData.MODE_TITLES.indexOf(modeEle.text)]);
				mode_tv.setText(modeEle.text);
				mode_tv.setTextColor(selectMode == modeEle ? Color.WHITE : Color.parseColor("#242C38"));
				mode_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the highlighted row is ignored and leaves the popup open.
						if (modeEle != selectMode) {
							if (modeSelectListener != null) {
								modeSelectListener.onModeSelect(modeEle);
							}
							dismiss();
						}
					}
				});
			}
		}
	}


	private OnModeSelectListener modeSelectListener;

	/**
	 * Returns this so the listener can be set in a chain straight after construction.
	 */
	public MoreModePop setModeSelectListener(OnModeSelectListener modeSelectListener) {
		this.modeSelectListener = modeSelectListener;
		return this;
	}

	public interface OnModeSelectListener {
		void onModeSelect(ModeEleBean modeEle);
	}
}
