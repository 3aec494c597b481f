/*
 * Shows air-quality readings as rows in a RecyclerView, each row a third of that list's height.
 * setList swaps in the data and redraws. onBindViewHolder hands the bean at each position to the
 * holder's refreshUi, which loads the icon with Glide and fills in the value, unit and name. Each
 * holder reads the stored RecyclerView's height when it is created, so rows are sized from
 * whatever height the list has at that moment.
 */
package com.app.ral.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.devlib.models.AirQualityBean;
import com.app.ral.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class AirQualityAdapter extends BaseViewAdapter {

    /**
     * Null until setList is called; getItemCount reports zero in that case, so nothing is bound.
     */
    private List<AirQualityBean> list;
    /**
     * Held only so each new holder can size its row from the list's current height.
     */
    private RecyclerView rv;

    public AirQualityAdapter(Context context, RecyclerView rv) {
        super(context);
        this.rv = rv;
    }

    /**
     * Keeps the given list by reference and redraws every row; passing null empties the view.
     */
    public void setList(List<AirQualityBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AirQualityViewHolder(context, this, LayoutInflater.from(context).inflate(R.layout.airquality_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.refreshUi(position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class AirQualityViewHolder extends BaseViewHolder {

        ImageView ap_img;
        TextView airquality_tv;
        TextView airquality_unit_tv;
        TextView airquality_title_tv;

        public AirQualityViewHolder(Context context, BaseViewAdapter viewAdapter, View itemView) {
            super(context, viewAdapter, itemView);
            System.out.println("//////////////////item size is:" + itemView.getWidth() + ":" + itemView.getHeight() + " " + itemView.getId());
            // Three rows fill the list's height, e.g. a 900 px list gives 300 px rows.
            itemView.getLayoutParams().height = rv.getHeight() / 3;

            ap_img = getView(itemView, R.id.ap_img);
            // Makes the icon a square of 70% of the row height, e.g. a 300 px row passes 210 to
            // BaseActivity.getViewWidth for each side.
            ap_img.setLayoutParams(new RelativeLayout.LayoutParams(BaseActivity.getViewWidth((int) (itemView.getLayoutParams().height * 0.7)), BaseActivity.getViewWidth((int) (itemView.getLayoutParams().height * 0.7))));
            airquality_tv = getView(itemView, R.id.airquality_tv);
            airquality_unit_tv = getView(itemView, R.id.airquality_unit_tv);
            airquality_title_tv = getView(itemView, R.id.airquality_title_tv);

            // Falls back to a square sized by getViewWidth(30) if the icon has no layout params.
            if (ap_img.getLayoutParams() == null) {
                ap_img.setLayoutParams(new RelativeLayout.LayoutParams(BaseActivity.getViewWidth(30), BaseActivity.getViewWidth(30)));
            }
        }

        @Override
        public void refreshUi(int position, BaseBean bean) {
            super.refreshUi(position, bean);
            AirQualityBean b = (AirQualityBean) bean;
            Glide.with(AirQualityAdapter.this.context).load(b.icon).into(ap_img);
            // Only values ending in ".0" are trimmed, e.g. "12.0" shows as "12" while "12.5" is
            // left as is; replace drops every ".0" in such a value.
            airquality_tv.setText(b.value.endsWith(".0") ? b.value.replace(".0", "") : b.value);
            airquality_unit_tv.setText(b.unit);
            airquality_title_tv.setText(b.name);
        }
    }
}
