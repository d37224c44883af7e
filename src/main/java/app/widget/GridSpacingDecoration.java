/*
 * Gives each grid cell offsets so all columns end up the same width, splitting the side spacing
 * between neighbouring cells by column index.
 */
package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid: side spacing between columns, top spacing between
 * rows; includeEdge also spaces the outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount, side, top;
    public final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int side, int top, boolean includeEdge) {
        this.spanCount = spanCount;
        this.side = side;
        this.top = top;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position < 0) return;
        int column = position % spanCount;
        if (includeEdge) {
            // Example with 3 columns and side 30: column 0 gets left 30, right 10; column 1 gets
            // left 20, right 20; column 2 gets left 10, right 30. Every cell loses 40 and every
            // gap is 30.
            outRect.left = side - column * side / spanCount;
            outRect.right = (column + 1) * side / spanCount;
            if (position < spanCount) outRect.top = top;
            outRect.bottom = top;
        } else {
            outRect.left = column * side / spanCount;
            outRect.right = side - (column + 1) * side / spanCount;
            if (position >= spanCount) outRect.top = top;
        }
    }
}
