/*
 * Detects soft-keyboard changes from the height of a root view on each layout pass. The first
 * nonzero height, plus the listener's extra height, becomes the baseline. Each later change in
 * height tells the listener whether the height still differs from that baseline and by how much.
 * The constructor registers the instance on the view tree, and detach removes it.
 */
package com.obsarex.im.chat.view.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public View rootView;
    public int baseHeight;
    public int lastHeight;
    public KeyBoardListener keyBoardListener;

    /**
     * With a null activity the constructor returns before storing the view, so nothing is
     * registered and detach has nothing to remove.
     */
    public KeyboardChangeListener(Activity activity, View rootView){
       if(null == activity){
           return;
       }
       this.rootView = rootView;
       if(rootView != null){
           attach();
       }
    }
    public void detach(){
        if(rootView != null){
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public final void attach(){
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener){
        this.keyBoardListener = listener;
    }


    public interface KeyBoardListener{
        // visible 在高度与初始高度不同时为 true，heightDiff 为初始高度减去当前高度
        void onKeyboardChanged(boolean visible, int heightDiff);

        int getExtraHeight();
    }
    @Override
    public void onGlobalLayout() {
        int currentHeight = rootView.getHeight();
        // The extra height is added before every check, including the first capture, so the
        // baseline includes it too.
        if (keyBoardListener != null) {
            currentHeight += keyBoardListener.getExtraHeight();
        }
        if (currentHeight == 0) {
            return;
        }
        // A lastHeight of zero marks the first usable layout: it records the baseline and reports
        // nothing.
        if (lastHeight == 0) {
            lastHeight = currentHeight;
            baseHeight = currentHeight;
            return;
        }
        if (lastHeight != currentHeight) {
            lastHeight = currentHeight;
            boolean visible;
            int heightDiff;
            if (baseHeight == currentHeight) {
                visible = false;
                heightDiff = 0;
            } else {
                // For example, a baseline of 2000 and a current height of 1200 report visible as
                // true with heightDiff 800. A return to 2000 reports false with 0.
                heightDiff = baseHeight - currentHeight;
                visible = true;
            }
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChanged(visible, heightDiff);
            }
        }
    }
}
