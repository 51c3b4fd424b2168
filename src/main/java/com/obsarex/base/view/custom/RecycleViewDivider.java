/*
 * Reserves space after each item, below it when orientation is VERTICAL and to its right for any
 * other value, and paints the drawable into that space. getItemOffsets and onDraw both ask lined,
 * so the reserved space and the drawing always match. The last adapter item gets a divider only
 * when showLast is set, and views without an adapter position get none.
 */
package com.obsarex.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A drawable divider between list items; showLast also draws it after the last item. */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final boolean showLast;

    public RecycleViewDivider(Context context, int orientation, int drawableId, boolean showLast) {
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.orientation = orientation;
        this.showLast = showLast;
    }

    private int size() {
        if (divider == null) return 0;
        // The size is at least 1 px, so a drawable with no intrinsic size (reported as -1) still
        // shows as a hairline. With no drawable the size is 0 and nothing is drawn.
        return Math.max(orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth(), 1);
    }

    private boolean lined(View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // The position is compared with the state's item count, not the child count: in a 10-item
        // list only position 9 is skipped, whichever items are on screen.
        return pos != RecyclerView.NO_POSITION && (showLast || pos < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!lined(view, parent, state)) return;
        if (orientation == LinearLayoutManager.VERTICAL) out.bottom = size();
        else out.right = size();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (!lined(v, parent, state)) continue;
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider spans the parent's width inside its padding, starting at the child's
                // bottom and extending down by size().
                divider.setBounds(parent.getPaddingLeft(), v.getBottom(), parent.getWidth() - parent.getPaddingRight(), v.getBottom() + size());
            } else {
                // In the horizontal case the divider starts at the child's right edge and spans
                // the full height inside the parent's padding.
                divider.setBounds(v.getRight(), parent.getPaddingTop(), v.getRight() + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
