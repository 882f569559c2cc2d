package com.lorrizo.tomobox.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid of spanCount columns, sizes in dp: horizontal gap between columns,
 * vertical gap between rows, top space above the first row and bottom space below the last;
 * includeEdge also puts the horizontal gap at the outer left and right.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontal;
    private final int vertical;
    private final int top;
    private final int bottom;
    private final boolean includeEdge;

    public GridItemDecoration(int spanCount, int horizontalDp, int verticalDp, int topDp, int bottomDp, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontal = SizeUtils.dpToPx(horizontalDp);
        this.vertical = SizeUtils.dpToPx(verticalDp);
        this.top = SizeUtils.dpToPx(topDp);
        this.bottom = SizeUtils.dpToPx(bottomDp);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        int column = position % spanCount;
        int count = state.getItemCount();
        if (includeEdge) {
            outRect.left = horizontal - column * horizontal / spanCount;
            outRect.right = (column + 1) * horizontal / spanCount;
        } else {
            outRect.left = column * horizontal / spanCount;
            outRect.right = horizontal - (column + 1) * horizontal / spanCount;
        }
        outRect.top = position < spanCount ? top : vertical;
        if (position >= count - (count - 1) % spanCount - 1) outRect.bottom = bottom;
    }
}
