/*
 * Static helpers that give a RecyclerView a new vertical list, horizontal list or grid layout
 * manager, replacing any it had, and return that manager so callers can adjust it further.
 */
package com.app.devlib.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLayout {

    public static LinearLayoutManager setRecyclerViewVertical(Context context, RecyclerView recyclerView){
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        return layout;
    }

    public static LinearLayoutManager setRecyclerViewHorizontal(Context context, RecyclerView recyclerView){
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layout);
        return layout;
    }

    public static GridLayoutManager setRecyclerViewGrid(Context context, RecyclerView recyclerView, int col){
        // col is the span count, the number of columns in the default vertical grid;
        // GridLayoutManager rejects values below 1 with IllegalArgumentException.
        GridLayoutManager layout = new GridLayoutManager(context, col);
        recyclerView.setLayoutManager(layout);
        return layout;
    }
}
