package com.dallemex.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 每一项四周留出indent(dp)的间距
 */
public class IndentItemDecoration extends RecyclerView.ItemDecoration {
    private final int mIndent;

    public IndentItemDecoration(Context context, int indent) {
        mIndent = (int) (indent * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mIndent, mIndent, mIndent, mIndent);
    }
}
