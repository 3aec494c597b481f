/*
 * Binds a list of notice records to list rows. setList stores the list and redraws, and
 * onCreateViewHolder inflates a row layout into a NoticeViewHolder. onBindViewHolder then passes
 * the record at each position to that holder's refreshUi, which writes creation time, title and
 * content into the row's text views.
 */
package com.app.ral.notice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.models.NoticeBean;
import com.app.ral.R;

import java.util.List;

public class NoticeAdapter extends BaseViewAdapter {

	private List<NoticeBean> list;
	
	public NoticeAdapter(Context context){
		super(context);
	}
	
	/**
	 * The caller's list reference is kept as is, so later edits to it appear only after another
	 * notify call on this adapter.
	 */
	public void setList(List<NoticeBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return new NoticeViewHolder(context, 
				this, 
				View.inflate(context, R.layout.notice_item, null));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		holder.refreshUi(position, list.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so onBindViewHolder never calls list.get before setList
		// has run.
		return list == null ? 0 : list.size();
	}
	
	
	class NoticeViewHolder extends BaseViewHolder{

		TextView time_tv;
		TextView title_tv;
		TextView content_tv;
		TextView detail_tv;
		TextView appointment_tv;
		
		
		public NoticeViewHolder(Context context, BaseViewAdapter adapter,
				View itemView) {
			super(context, adapter, itemView);
			
			time_tv = (TextView) getView(itemView, R.id.time_tv);
			title_tv = (TextView) getView(itemView, R.id.title_tv);
			content_tv = (TextView) getView(itemView, R.id.content_tv);
			detail_tv = (TextView) getView(itemView, R.id.detail_tv);
			appointment_tv = (TextView) getView(itemView, R.id.appointment_tv);
		}
		
		@Override
		public void refreshUi(int postion, BaseBean bean){
			super.refreshUi(postion, bean);
			
			// The cast holds because the adapter only binds entries taken from its NoticeBean
			// list.
			NoticeBean noticeBean = (NoticeBean)bean;
			time_tv.setText(noticeBean.createdAt);
			title_tv.setText(noticeBean.title);
			content_tv.setText(noticeBean.content);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("********");
					
				}
			});
			
		}
		
		
	}

}
