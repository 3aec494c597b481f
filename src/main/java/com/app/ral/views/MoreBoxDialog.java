/*
 * Dialog that lists boxes in a two-column grid and fills it once from BoxBiz when it is created.
 * MoreBoxAdapter receives whatever list the request returns, and the close button dismisses the
 * dialog.
 */
package com.app.ral.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.models.BoxBean;
import com.app.devlib.util.RecyclerViewLayout;
import com.app.devlib.util.Utils;
import com.app.devlib.views.RightSildeDialog;
import com.app.ral.R;
import com.app.ral.adapter.MoreBoxAdapter;

import java.util.List;

public class MoreBoxDialog extends RightSildeDialog {
	public static final String CHANGE_BOX_ACTION = "com.app.ral.CHANGE_BOX_ACTION";
	private RecyclerView box_listview;
	private MoreBoxAdapter adapter;
	Context context;

	public MoreBoxDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_box_layout);
		View dialog_main = findViewById(R.id.dialog_main);
		// The existing layout params are changed in place before the first layout pass, so the new
		// widths apply without another setLayoutParams call.
		dialog_main.getLayoutParams().width = BaseActivity.getViewWidth(1280);
		box_listview = (RecyclerView) findViewById(R.id.box_listview);
		box_listview.getLayoutParams().width = BaseActivity.getViewWidth(882);

		RecyclerViewLayout.setRecyclerViewGrid(getContext(), box_listview, 2);
		adapter = new MoreBoxAdapter(context);
		box_listview.setAdapter(adapter);
		box_listview.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// An even span index, the left column, gets a right inset and an odd one a left
				// inset, each half of the 20dp gap, so the columns are separated with no outer
				// margin; e.g. if dip2px returns 40, each side gets 20.
				GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
				if (params.getSpanIndex() % 2 == 0) {
					outRect.left = 0;
					outRect.right = Utils.dip2px(getContext(), 20f) / 2;
				} else {
					outRect.right = 0;
					outRect.left = Utils.dip2px(getContext(), 20f) / 2;
				}

			}
		});

		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		refreshBox();
	}

	/**
	 * The result code and message are ignored, and the list is handed to the adapter as received.
	 */
	private void refreshBox() {
		BoxBiz.getBoxs(context, new OnHttpRequestListListener<BoxBean>() {
			@Override
			public void onResult(int requestResult, String requestMessage, List<BoxBean> objects) {
				adapter.setList(objects);
			}
		});
	}
}
