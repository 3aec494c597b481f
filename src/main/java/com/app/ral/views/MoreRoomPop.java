/*
 * A dropdown-style popup that lists the names of the given area groups and reports which row the
 * user tapped. The constructor inflates the layout, sets up a vertical RecyclerView, fixes the
 * window size and attaches the inner adapter. The adapter reads the outer list and listener
 * directly. Callers should register the listener through setItemSelectListener before the popup is
 * shown, because a row tap calls it.
 */
package com.app.ral.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.Utils;
import com.app.ral.R;

import java.util.List;

public class MoreRoomPop extends PopupWindow{
    private RecyclerView room_listview;
    private List<AreaGroupBean> mlist;
    private OnItemSelectListener itemSelectListener;
    public MoreRoomPop(Context context, List<AreaGroupBean> list) {
        super(context);
        // The list is kept by reference and read on every bind, so the adapter shows the caller's
        // own list.
        this.mlist=list;
        View view = View.inflate(context, R.layout.more_room_pop, null);
        setContentView(view);
        room_listview = (RecyclerView) view.findViewById(R.id.room_listview);
        RecyclerViewLayout.setRecyclerViewVertical(context, room_listview);
        // 设置外部可点击
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // A zero colour gives a fully transparent background. Setting any background drawable also
        // lets the outside-touch setting dismiss the popup.
        this.setBackgroundDrawable(new ColorDrawable(00));
        // The popup has a fixed size of 135 × 176 dp, converted to pixels for the device. The rows
        // scroll inside this box.
        this.setWidth(Utils.dip2px(context, 135));
        this.setHeight(Utils.dip2px(context, 176));
        room_listview.setAdapter(new MoreRoomAdapter(context));
    }

    class MoreRoomAdapter extends BaseViewAdapter {
        public MoreRoomAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoreRoomViewHolder(context, this,
                    View.inflate(context, R.layout.more_room_item, null));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Binding passes no bean, because the holder takes the row's data straight from mlist
            // by position.
            holder.refreshUi(position, null);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty popup instead of failing.
            return mlist == null ? 0 : mlist.size();
        }

        class MoreRoomViewHolder extends BaseViewHolder {
            TextView room_tv;
            public MoreRoomViewHolder(Context context, BaseViewAdapter viewAdapter, View itemView) {
                super(context, viewAdapter, itemView);
                room_tv= (TextView) getView(itemView, R.id.room_tv);
            }

            @Override
            public void refreshUi(final int position, BaseBean baseBean) {
                super.refreshUi(position, baseBean);
                // Each row shows the name field of the AreaGroupBean at its position.
                room_tv.setText(mlist.get(position).name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the listener runs, so the listener may
                        // open another popup or dialog.
                        dismiss();
                        itemSelectListener.onItemSelcet(position);
                    }
                });
            }
        }
    }
    public interface OnItemSelectListener {
        void onItemSelcet(int position);
    }
    /**
     * This returns the popup itself, so it can be chained after the constructor.
     */
    public MoreRoomPop setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
        return this;
    }
}
