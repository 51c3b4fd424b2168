package com.obsarex.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Space between the rows of a grid (the horizontal lines), in dp. */
public class XGridBuilder {
    private final Context context;
    private float hLineDp;

    public XGridBuilder(Context context) {
        this.context = context;
    }

    public XGridBuilder setHLineSpacing(float dp) {
        hLineDp = dp;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        int size = Math.round(hLineDp * context.getResources().getDisplayMetrics().density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int span = parent.getLayoutManager() instanceof GridLayoutManager
                        ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
                if (pos >= span) out.top = size;
            }
        };
    }
}
