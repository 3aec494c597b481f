/*
 * Loads one type of notice list from BoxBiz.getNoticeList into an XRecyclerView when its view is
 * created. It shows an empty view when the result is null or has no items. The type comes from the
 * constructor and is saved in the arguments, so a page rebuilt through the no-arg constructor
 * still requests the same list.
 */
package com.app.ral.notice;

import android.os.Bundle;
import android.view.View;

import com.app.devlib.base.BaseFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.models.NoticeBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.ral.R;
import com.app.ral.notice.adapter.NoticeAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

public class NoticeFragment extends BaseFragment {
    private int type;
    private XRecyclerView notice_listview;
    private View empty_view;
    private NoticeAdapter adapter;
/**
 * The system uses this constructor when it rebuilds the fragment; the type then comes only from
 * the arguments.
 */
public NoticeFragment(){

}
    /**
     * The type is sent as-is to BoxBiz.getNoticeList. It is kept in the arguments too, so a page
     * the system recreates loads the same list.
     */
    public NoticeFragment(int type){
        this.type=type;
        Bundle args=new Bundle();
        args.putInt("type",type);
        setArguments(args);
    }
    @Override
    public int getContentView() {
        return R.layout.notice_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notice_listview = getView(R.id.notice_listview);
        empty_view = getView(R.id.empty_view);

        // The layout is set before the adapter is attached.
        RecyclerViewLayout.setRecyclerViewVertical(getActivity(), notice_listview);

        adapter=new NoticeAdapter(getActivity());
        notice_listview.setAdapter(adapter);


        // Without this, a fragment rebuilt through the no-arg constructor would keep the default
        // type 0.
        if(getArguments()!=null){
            type=getArguments().getInt("type");
        }
        refreshData();
    }

    private void refreshData(){
        // A new request is sent each time the view is created.
        BoxBiz.getNoticeList(getActivity(), type, new OnHttpRequestListListener<NoticeBean>() {
            @Override
            public void onResult(int status, String message, List<NoticeBean> datas) {
                // The list is set even when it is null. refreshComplete ends the list's refreshing
                // state, and the empty view covers both the null case and the empty case.
                adapter.setList(datas);
                notice_listview.refreshComplete();
                empty_view.setVisibility(datas==null||datas.isEmpty()?View.VISIBLE:View.GONE);
            }
        });
    }
}
