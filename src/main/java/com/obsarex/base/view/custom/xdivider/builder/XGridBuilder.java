/*
 * Converts both spacings from dp to pixels once, in build. The decoration it returns gives every
 * item after the first row a top gap equal to the row spacing, and splits the column spacing
 * between each item's left and right so that every column gives up the same width. The span count
 * is read from the GridLayoutManager on each call, and any other layout manager counts as a single
 * column.
 */
package com.obsarex.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Space between the rows (the horizontal lines) and the columns (the vertical lines) of a grid, in dp. */
public class XGridBuilder {
    private final Context context;
    private float hLineDp;
    private float vLineDp;

    public XGridBuilder(Context context) {
        this.context = context;
    }

    public XGridBuilder setHLineSpacing(float dp) {
        hLineDp = dp;
        return this;
    }

    public XGridBuilder setVLineSpacing(float dp) {
        vLineDp = dp;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        int size = Math.round(hLineDp * context.getResources().getDisplayMetrics().density);
        int columnSize = Math.round(vLineDp * context.getResources().getDisplayMetrics().density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int span = parent.getLayoutManager() instanceof GridLayoutManager
                        ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
                // Positions below span are in the first row and get no top gap; this counts every
                // item as taking one span.
                if (pos >= span) out.top = size;
                // Each column gives up an equal share of the gaps between the span's columns.
                out.left = pos % span * columnSize / span;
                // With 3 columns and a 30 px gap, column 0 gets left 0 and right 20, column 1 gets
                // 10 and 10, and column 2 gets 20 and 0. Every item therefore loses 20 px, and
                // each gap between neighbours is 30 px.
                out.right = columnSize - (pos % span + 1) * columnSize / span;
            }
        };
    }
}
