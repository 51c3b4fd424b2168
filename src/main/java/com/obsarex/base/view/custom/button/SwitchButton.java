/*
 * A View that acts as its own toggle. A click goes through performClick, which flips the state by
 * calling setChecked; setChecked redraws and notifies the listener only when the value actually
 * changes. onMeasure asks for 48 by 28 dp unless the parent's spec decides otherwise, and onDraw
 * paints a pill-shaped track whose colour shows the state, with a white thumb at its left or right
 * end.
 */
package com.obsarex.base.view.custom.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap toggles it while it is
 * enabled; a disabled switch leaves the touch to its parent. Every change of state, by tap or by
 * setChecked, is reported to the listener.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets the base onTouchEvent turn a tap into performClick, which is where
        // the toggle happens.
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value returns early, so the listener never hears a non-change.
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so click listeners already see the new state.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an EXACTLY spec and caps an AT_MOST one. At density 3 the wanted size
        // is 144 by 84 px, but an AT_MOST width of 100 gives 100.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so both ends of the track are half circles and the
        // thumb's centre sits one radius in from either end.
        float width = getWidth(), radius = getHeight() / 2f;
        track.set(0, 0, width, getHeight());
        paint.setColor(checked ? 0xFF2F7BFF : 0xFFC2C5CC);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb's diameter is 80% of the height, leaving a 10% margin above and below. For
        // example, at a height of 84 px the radius is 42 and the thumb radius 33.6, centred at x
        // 42 when unchecked or width − 42 when checked.
        canvas.drawCircle(checked ? width - radius : radius, radius, radius * 0.8f, paint);
    }
}
