/*
 * Groups rooms into titled sections. The constructor turns the map's keys into an ordered name
 * array, and each outer row shows one name and passes that name's bean list to its own four-column
 * RoomItemAdapter. Row count, titles and inner lists all come from areaNames by position, with
 * areaMap looked up by the same key.
 */
package com.app.ral.room.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.Utils;
import com.app.ral.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomGroupAdapter extends BaseViewAdapter {
    public Map<String,List<AreaGroupBean>> areaMap;
    public String[] areaNames;
    /**
     * Read only in onCreateViewHolder, so a value set after rows exist reaches only rows created
     * later.
     */
    public FragmentManager fragmentManager;
    public RoomGroupAdapter(Context ctx, Map<String,List<AreaGroupBean>> areaMap) {
        super(ctx);
        this.areaMap=areaMap;
        if(areaMap!=null){
            Set<String> areaSet=areaMap.keySet();
            // Order follows the map's key iteration order. With a null map areaNames stays null
            // and getItemCount returns 0.
            areaNames = new String[areaSet.size()];
            areaSet.toArray(areaNames);

            // The name is moved only when it is last, by swapping it with the first: keys [A, B,
            // 常用房间] become [常用房间, B, A]. Anywhere else, the order is left as is.
            if(areaNames.length>0 && areaNames[areaNames.length-1].equals("常用房间")){//把常用房间放到前面
                areaNames[areaNames.length-1]=areaNames[0];
                areaNames[0]="常用房间";
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomGroupViewHolder(context,this,View.inflate(context, R.layout.room_group_item,null),fragmentManager);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.refreshUi(position,null);
    }

    @Override
    public int getItemCount() {
        return areaNames==null?0:areaNames.length;
    }

    class RoomGroupViewHolder extends BaseViewHolder{
        private TextView roomtitle_tv;
        private RecyclerView room_item_listview;
        private RoomItemAdapter itemAdapter;
        public RoomGroupViewHolder(Context ctx, BaseViewAdapter adapter, View itemView, FragmentManager fragmentManager) {
            super(ctx, adapter, itemView);
            roomtitle_tv = (TextView) getView(itemView,R.id.roomtitle_tv);
            room_item_listview = (RecyclerView) getView(itemView,R.id.room_item_listview);
            // Nested scrolling is off so the grid does not scroll on its own inside the outer
            // list.
            room_item_listview.setNestedScrollingEnabled(false);
            RecyclerViewLayout.setRecyclerViewGrid(ctx,room_item_listview,4);
            itemAdapter = new RoomItemAdapter(ctx);
            itemAdapter.setFragmentManager(fragmentManager);
            room_item_listview.setAdapter(itemAdapter);
            room_item_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    // The modulo 4 matches the four columns set above, and the cast holds only
                    // under a GridLayoutManager. Span 0 gets no inset and spans 1 to 3 get a 15dp
                    // left gap, so a full row has three gaps.
                    if(lp.getSpanIndex()%4==0){
                        outRect.left = 0;
                        outRect.right = 0;
                    }else{
                        outRect.right = 0;
                        outRect.left = Utils.dip2px(ctx,15.0F);
                    }
                }
            });
        }

        @Override
        public void refreshUi(int pos, BaseBean item) {
            super.refreshUi(pos, item);
            String areaName = areaNames[pos];
            // An empty name is shown as the fixed ungrouped label, but the lookup below still uses
            // the raw key, so an empty key still finds its list.
            roomtitle_tv.setText(TextUtils.isEmpty(areaName)?"未分组":areaName);
            itemAdapter.setList(areaMap.get(areaNames[pos]));
        }
    }

}
