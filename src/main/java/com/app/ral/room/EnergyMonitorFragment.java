/*
 * Shows electricity usage as a scrollable bar chart with a vertical scale beside it. The year,
 * month and day buttons map to types 0, 1 and 2. changeEnergyMonitorDate highlights the chosen
 * button and calls refreshElecLogs, which requests records for App.selectBoxDeviceNo and fills
 * bar_view. It then rounds the peak value up to a scaled multiple of 0.5, labels the scale and
 * scrolls to the chart's end. initDatas depends on the view fields assigned in initViews, and
 * close_btn broadcasts a back action for RightDialogFragment.
 */
package com.app.ral.room;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.devlib.app.App;
import com.app.devlib.base.BaseCompatFragment;
import com.app.devlib.base.RightDialogFragment;
import com.app.devlib.biz.BoxBiz;
import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.models.TempTendBean;
import com.app.devlib.util.Utils;
import com.app.devlib.views.ShapeTextview;
import com.app.ral.R;
import com.app.ral.views.charts.BarView;

import java.util.ArrayList;
import java.util.List;

public class EnergyMonitorFragment extends BaseCompatFragment{

	private View energy_monitor_layout;
	private View bar_scrollview;
	private BarView bar_view;
	private ShapeTextview tv_year,tv_month,tv_day;
	private LinearLayout leftDegress_line;
	private ProgressBar progressabr;
	
	@Override
	public int getContentView() {
		return R.layout.energymonitor_layout;
	}

	@Override
	public void initViews() {
		
		energy_monitor_layout = getView(R.id.energy_monitor_layout);
		energy_monitor_layout.getLayoutParams().height = getViewHeight(671);
		
		bar_scrollview = getView(R.id.bar_scrollview);
		bar_view = (BarView) getView(R.id.bar_view);
		tv_year = (ShapeTextview) getView(R.id.tv_year);
		tv_month = (ShapeTextview) getView(R.id.tv_month);
		tv_day = (ShapeTextview) getView(R.id.tv_day);
		tv_year.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		progressabr = (ProgressBar) getView(R.id.progressabr);
		
	}

	@Override
	public void initListeners() {
		getView(R.id.close_btn).setOnClickListener(this);
	}

	@Override
	public void initDatas() {
		
		setLeftDegressLine();
		
		changeEnergyMonitorDate(0);
	}
	
	private void setLeftDegressLine(){
		leftDegress_line = (LinearLayout) getView(R.id.leftDegress_line);

		// The value Utils.getSize returns for bar_view with argument 1 is split into five equal
		// gaps, and each scale label after the first gets one gap as its top margin, spacing the
		// labels evenly.
		int dvalue = Utils.getSize(bar_view, 1) / 5;
		
		// Starting at 1 leaves the first label's margin untouched, so it stays at the top edge.
		for(int i = 1; i < leftDegress_line.getChildCount(); i++){
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftDegress_line.getChildAt(i).getLayoutParams();
			params.topMargin = dvalue;
			
		}
		
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case R.id.close_btn:
			// Closing goes through a local broadcast rather than a direct call, so whichever
			// receiver handles RightDialogFragment's action performs the back step.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(RightDialogFragment.RIGHTDIALOGFRAGMENT_ACTION).putExtra("action", RightDialogFragment.ACTION_BACK));
			break;
		case R.id.tv_year:
			changeEnergyMonitorDate(0);
			break;
		case R.id.tv_month:
			changeEnergyMonitorDate(1);
			break;
		case R.id.tv_day:
			changeEnergyMonitorDate(2);
			break;
		}
	}
	
	private final int dateDefColor = Color.parseColor("#949494");
	private final int dateSelColor = Color.parseColor("#007AFF");
	/**
	 * Only the button matching type gets dateSelColor for both border and text, and the other two
	 * fall back to dateDefColor.
	 */
	private void changeEnergyMonitorDate(int type) {
		
		tv_year.setBgStyle(0, 0, Utils.dip2px(getActivity(), 1), type == 0 ? dateSelColor : dateDefColor);
		tv_year.setTextColor(type == 0 ? dateSelColor : dateDefColor);

		tv_month.setBgStyle(0, 0, Utils.dip2px(getActivity(), 1), 1 == type ? dateSelColor : dateDefColor);
		tv_month.setTextColor(1 == type ? dateSelColor : dateDefColor);
		
		tv_day.setBgStyle(0, 0, Utils.dip2px(getActivity(), 1), 2 == type ? dateSelColor : dateDefColor);
		tv_day.setTextColor(2 == type ? dateSelColor : dateDefColor);
		
		refreshElecLogs(type);
	}
	
	/**
	 * 刷新用电记录请求
	 */
	public void refreshElecLogs(int type){
		progressabr.setVisibility(View.VISIBLE);
		// The request sends 2 - type, so year sends 2, month sends 1 and day sends 0.
		BoxBiz.getTodayElecLogs(this.getActivity(), App.selectBoxDeviceNo, (2 - type), new OnHttpRequestListListener<TempTendBean>() {
			
			@Override
			public void onResult(int rel, String msg, List<TempTendBean> list) {

				if(null != list && !list.isEmpty()){
				
					ArrayList<String> bottomTextList = new ArrayList<>();
					ArrayList<Float> percentageValueList = new ArrayList<>();
					
					float maxValue = 0;
					
					for(TempTendBean bean : list){
						
						bottomTextList.add(bean.time);
						
						// Bars are scaled by 100 to match the scaled maximum passed to setDataList
						// alongside them.
						percentageValueList.add(bean.value * 100);
						
						if(bean.value > maxValue){
							maxValue = bean.value;
						}
					}
					
					// 最大值向上取整到0.5的倍数，并放大100倍
					int ubMaxValue = (int)maxValue;
					// For example, a peak of 2.3 gives ubMaxValue 2 and a remainder of 0.3; since
					// 30 < 50 the result is 250. A peak of 2.7 gives 300, and an exact 3.0 also
					// gives 300. If every value is 0 or less, the peak stays 0 and the scale
					// becomes 0.
					float dvalue = maxValue - ubMaxValue;
					
					if(dvalue == 0f){
						ubMaxValue = ubMaxValue * 100;
					}else{
						if(dvalue * 100 < 50){
							ubMaxValue = ubMaxValue * 100 + 50;
						}else{
							ubMaxValue = ubMaxValue * 100 + 100;
						}
					}
					
					bar_view.setBottomTextList(bottomTextList);

					bar_view.setDataList(percentageValueList, ubMaxValue);
					setDegressLineData(ubMaxValue);
					
					// Posting delays the scroll until after the new data has been laid out, so the
					// size read from bar_view reflects the new bars.
					bar_scrollview.post(new Runnable(){

						@Override
						public void run() {
							bar_scrollview.scrollTo(Utils.getSize(bar_view, 0), 0);
						}
					});
				}
				// The spinner hides on every result, while an empty or null list leaves the
				// previous chart and labels in place.
				progressabr.setVisibility(View.GONE);
			}
		});
	}
	
	private void setDegressLineData(int ubMaxValue){
		
		// ubMaxValue is always a multiple of 50, so this integer division is exact. For example,
		// 250 gives 50, and the labels from the top read 2.5, 2.0, 1.5, 1.0, 0.5 and then 0.0 if
		// there is a sixth child.
		int dvalue = ubMaxValue / 5;
		
		for(int i = 0; i < leftDegress_line.getChildCount(); i++){
			TextView tv = (TextView) leftDegress_line.getChildAt(i);
			tv.setText(String.valueOf((5 - i) * dvalue / 100f));
		}
	}

}
