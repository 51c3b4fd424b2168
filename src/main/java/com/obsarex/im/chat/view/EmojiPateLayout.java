/*
 * A LinearLayout that adds a public height value written through setHeight. Its constructors and
 * setVisibility simply pass through to LinearLayout.
 */
package com.obsarex.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmojiPateLayout extends LinearLayout {


    /**
     * setHeight neither requests layout nor invalidates, so writing this value does not by itself
     * change how the view is measured.
     */
    public int height;

    public EmojiPateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public EmojiPateLayout(Context context) {
        super(context);
    }

    public EmojiPateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
