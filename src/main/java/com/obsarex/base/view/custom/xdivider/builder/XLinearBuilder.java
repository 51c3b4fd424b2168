/*
 * Captures the spacing (converted from dp to pixels), the colour and the show-last flag when build
 * is called, so later setter calls do not change a decoration already built. The decoration
 * reserves the spacing to the right of each item under a horizontal LinearLayoutManager, and below
 * it otherwise, then fills that space with the colour. getItemOffsets and onDraw share lined, so
 * the last item is skipped unless the flag is set, and views without an adapter position are
 * skipped too.
 */
package com.obsarex.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Divider lines of one width and colour between the items of a linear list (either direction). */
public class XLinearBuilder {
    private final Context context;
    private float spacingDp;
    private boolean showLastLine;
    /**
     * The default of 0 is fully transparent, so without setColor the space is reserved but onDraw
     * paints nothing.
     */
    private int color;

    public XLinearBuilder(Context context) {
        this.context = context;
    }

    public XLinearBuilder setSpacing(float dp) {
        spacingDp = dp;
        return this;
    }

    public XLinearBuilder setShowLastLine(boolean show) {
        showLastLine = show;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        // The dp-to-pixel conversion happens once, at build: 0.5 dp at density 3 is 1.5, which
        // rounds to 2 px.
        int size = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
        Paint paint = new Paint();
        paint.setColor(color);
        // Copied into a local so the anonymous decoration captures the value as it was at build
        // time.
        boolean last = showLastLine;
        return new RecyclerView.ItemDecoration() {
            private boolean horizontal(RecyclerView parent) {
                // Anything other than a horizontal LinearLayoutManager, including having no layout
                // manager at all, is treated as a vertical list.
                return parent.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
            }

            private boolean lined(View child, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(child);
                return pos != RecyclerView.NO_POSITION && (last || pos < state.getItemCount() - 1);
            }

            @Override
            public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (!lined(view, parent, state)) return;
                if (horizontal(parent)) out.right = size;
                else out.bottom = size;
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A colour with alpha 0 would draw nothing, so the loop is skipped entirely.
                if (paint.getAlpha() == 0) return;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (!lined(v, parent, state)) continue;
                    // The line covers the child's own height, to its right, or in the vertical
                    // case its own width, below it, rather than the parent's full extent.
                    if (horizontal(parent)) c.drawRect(v.getRight(), v.getTop(), v.getRight() + size, v.getBottom(), paint);
                    else c.drawRect(v.getLeft(), v.getBottom(), v.getRight(), v.getBottom() + size, paint);
                }
            }
        };
    }
}
