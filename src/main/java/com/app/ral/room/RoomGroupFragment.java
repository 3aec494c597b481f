/*
 * Lists the areas of one group in a vertical RecyclerView through RoomGroupAdapter, and shows an
 * empty-state text when the group has none. The creator must set areaMap before the view is
 * created, because onViewCreated hands it to the adapter; RoomFragment's pager adapter does this.
 * The list redraws on each update_areagroup broadcast, and it stops listening in onDestroy.
 */
package com.app.ral.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseFragment;
import com.app.devlib.models.AreaGroupBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.ral.R;
import com.app.ral.room.adapter.RoomGroupAdapter;

import java.util.List;
import java.util.Map;

/**
 * 服务区域详情
 */
public class RoomGroupFragment extends BaseFragment {
    private RecyclerView room_listview;
    public Map<String, List<AreaGroupBean>> areaMap;
    private RoomGroupAdapter adapter;
    private TextView empty_tv;

    @Override
    public int getContentView() {
        return R.layout.room_group_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        room_listview = (RecyclerView) getView(R.id.room_listview);
        RecyclerViewLayout.setRecyclerViewVertical(getActivity(), room_listview);

        adapter = new RoomGroupAdapter(getActivity(), areaMap);
        // The adapter gets the parent's fragment manager, not this fragment's child manager.
        adapter.fragmentManager = getParentFragmentManager();
        room_listview.setAdapter(adapter);

        empty_tv = (TextView) getView(R.id.empty_tv);

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter(getActivity().getPackageName() + ".update_areagroup"));

        // A null or empty map shows the empty text and leaves the list blank.
        empty_tv.setVisibility(areaMap == null || areaMap.isEmpty() ? View.VISIBLE : View.GONE);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every row is redrawn, because the broadcast carries no hint of which area changed.
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

}
