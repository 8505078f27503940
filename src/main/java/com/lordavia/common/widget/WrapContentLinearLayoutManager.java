package com.lordavia.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordavia.lib.core.AppLog;

/**
 * LinearLayoutManager that logs, instead of crashing the app, the IndexOutOfBoundsException a
 * layout pass can throw when the data changed under it (as WrapGridLayoutManager does for grids).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLog.error("onLayoutChildren error :", e);
        }
    }
}
