/*
 * Draws text with an outline by painting the layout twice. The first pass is a stroke in
 * strokeColor and strokeWidth. The second is the normal filled draw from AppCompatTextView on top.
 * The outline settings come from XML attributes in the constructor, and the setters invalidate so
 * the next onDraw uses new values.
 */
package com.obsarex.im.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.obsarex.im.chat.R;

public class StrokeTextView extends AppCompatTextView {

    /**
     * Order matters: the constructor reads color at index 0 and width at index 1 of this array.
     */
    public static final int[] strokeAttrs = {
            R.attr.strokeTextColor,
            R.attr.strokeTextWidth};

    @ColorInt
    public int strokeColor = Color.TRANSPARENT;
    public int strokeWidth = 3;

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults apply when an attribute is absent: a transparent outline and width 3.
        TypedArray ta = context.obtainStyledAttributes(attrs, strokeAttrs, defStyle, 0);
        strokeColor = ta.getColor(0 /* strokeTextColor */, Color.TRANSPARENT);
        strokeWidth = ta.getInt(1 /* strokeTextWidth */, 3);
        // TypedArrays must be recycled once read.
        ta.recycle();
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        // Both shorter constructors end here, with the standard text view style as the default.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    // 绘制描边
    @Override
    public void onDraw(Canvas canvas) {
        // Uses the layout's own paint so the outline matches the text's size and typeface. Color
        // and style are saved because super.onDraw draws with this same paint.
        Paint paint = getLayout().getPaint();
        int textColor = paint.getColor();
        Paint.Style drawStyle = paint.getStyle();

        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Moved by the padding and gravity offset that super.onDraw applies to the filled text.
        canvas.save();
        canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
        getLayout().draw(canvas); // 绘制文字描边
        canvas.restore();

        // Without this restore, the fill pass would draw in the outline color as a stroke. Width
        // is reset to 0 rather than to its earlier value.
        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setStyle(drawStyle);

        super.onDraw(canvas);
    }
}
