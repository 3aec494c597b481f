package com.app.devlib.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public Context context;

    public BaseViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Lets a bean redraw the row it is bound to when its data changes.
     */
    public interface OnItemRefreshListener {
        void onItemRefresh(BaseBean bean);
    }
}
