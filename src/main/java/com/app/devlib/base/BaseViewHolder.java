/*
 * Holds one row for a BaseViewAdapter, keeping the context and owning adapter for subclasses,
 * which draw the row in refreshUi and find child views through getView.
 */
package com.app.devlib.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected BaseViewAdapter adapter;

    public BaseViewHolder(Context context, BaseViewAdapter adapter, View itemView) {
        super(itemView);
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * Binds the row at position to bean; subclasses draw their views here.
     */
    public void refreshUi(int position, BaseBean bean) {
    }

    protected <T extends View> T getView(View view, int viewId) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) view.findViewById(viewId);
    }
}
