// Stand-in for com.jcodecraeer:xrecyclerview (XRecyclerView), which no reachable registry serves.
// It keeps only what the app calls.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose owner reports the end of each load with refreshComplete. The app sets no
 * pull-to-refresh listener, so this stand-in has no refresh header: there is no refreshing state
 * to leave, and refreshComplete has nothing more to do once the adapter has its rows.
 */
public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshComplete() {
    }
}
