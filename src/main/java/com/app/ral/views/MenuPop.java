/*
 * Popup menu with three fixed entries, taking icons and labels from two parallel arrays and
 * listing them vertically in a RecyclerView. Tapping an entry records it as selected, redraws the
 * list so that only that entry has the highlight background, passes its index to the registered
 * listener and dismisses the popup. The selection lives in a static field, so it is shared by
 * every MenuPop and survives after one is dismissed.
 */
package com.app.ral.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.Utils;
import com.app.ral.R;

public class MenuPop extends PopupWindow {
	/**
	 * MENU_ICONS and MENU_TEXTS are indexed together and the item count comes from MENU_ICONS, so
	 * both arrays must keep the same length and order.
	 */
	public static final int[] MENU_ICONS = new int[]{
			R.mipmap.icon_menu_1_on,
			R.mipmap.icon_menu_2_on,
			R.mipmap.icon_menu_3_on};

	public static final String[] MENU_TEXTS = new String[]{
			"首页",
			"智能家居",
			"我的"};

	private RecyclerView room_listview;
	Context context;
	/**
	 * Static and starting at 0, so the first entry is highlighted until another is tapped, across
	 * all instances.
	 */
	private static int selectIndex;


	public MenuPop(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.more_room_pop, null);
		setContentView(view);
		room_listview = (RecyclerView)view.findViewById(R.id.room_listview);
		RecyclerViewLayout.setRecyclerViewVertical(context, room_listview);
		setFocusable(true);
		setOutsideTouchable(true);
		// A fully transparent background; older platform versions need a background drawable
		// before outside touches can dismiss a PopupWindow.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setWidth(BaseActivity.getViewWidth(350));
		setHeight(BaseActivity.getViewHeight(360));
		room_listview.setAdapter(new MenuAdapter(context));
	}

	class MenuAdapter extends BaseViewAdapter
	{
		public MenuAdapter(Context context) {
			super(context);
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MenuViewHolder(context, this, View.inflate(context, R.layout.menu_item, null));
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			// No bean is passed, because the holder reads everything from the static arrays by
			// position.
			holder.refreshUi(position, null);
		}

		@Override
		public int getItemCount() {
			return MENU_ICONS.length;
		}

		class MenuViewHolder extends BaseViewHolder
		{
			TextView menu_tv;
			public MenuViewHolder(Context context, BaseViewAdapter viewAdapter, View itemView) {
				super(context, viewAdapter, itemView);
				menu_tv= (TextView) getView(itemView, R.id.menu_tv);
				// A view inflated as the root without a parent has no layout params, so a
				// full-width one with a scaled height of 80 is given.
				if(menu_tv.getLayoutParams()==null){
					menu_tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,BaseActivity.getViewHeight(80)));
				}
			}

			@Override
			public void refreshUi(int position, BaseBean info) {
				super.refreshUi(position, info);
				Utils.setDrawable(MenuAdapter.this.context,0,menu_tv,MENU_ICONS[position]);
				menu_tv.setText(MENU_TEXTS[position]);
				menu_tv.setBackgroundResource(selectIndex == position ? R.drawable.bg_menu_item : 0);
				menu_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the one bound when this listener was set. menuSelectListener
						// must be set before any tap, because it is called without a null check.
						selectIndex = position;
						MenuAdapter.this.notifyDataSetChanged();
						menuSelectListener.onMenuSelected(position);
						MenuPop.this.dismiss();
					}
				});
			}
		}
	}


	private OnMenuSelectListener menuSelectListener;
	public void setMenuSelectListener(OnMenuSelectListener menuSelectListener) {
		this.menuSelectListener = menuSelectListener;
	}

	public interface OnMenuSelectListener
	{
		public void onMenuSelected(int menuIndex);
	}
}
