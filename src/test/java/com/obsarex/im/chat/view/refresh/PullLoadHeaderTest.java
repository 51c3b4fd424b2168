/*
 * Drags a real SmartRefreshLayout from the team home layout with synthetic touches and checks how
 * its PullLoadHeader child reacts. The icon scales with the pull and then stops growing, the
 * spinner drawable runs while pulled and while refreshing, and a release past the header fires
 * exactly one refresh. Pausing the Choreographer at the end shows that finishRefresh stops the
 * spinner directly and not through an animation frame.
 */
package com.obsarex.im.chat.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.im.chat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PullLoadHeaderTest {

    @Test
    public void pullScalesTheIconAndTheSpinnerRunsUntilTheRefreshFinishes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_team_home, null);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        SmartRefreshLayout layout = root.findViewById(R.id.refresh_layout);
        PullLoadHeader header = null;
        // The header is found by its type among the layout's children.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PullLoadHeader) header = (PullLoadHeader) layout.getChildAt(i);
        }
        int[] refreshes = {0};
        layout.setOnRefreshListener(refreshLayout -> refreshes[0]++);
        // The measured height is valid only because the idle above has already laid the view out.
        int height = header.getMeasuredHeight();

        // The down at y 100 and a short 40-pixel move start the drag before the moves that are
        // measured.
        touch(layout, MotionEvent.ACTION_DOWN, 0);
        touch(layout, MotionEvent.ACTION_MOVE, 40);
        touch(layout, MotionEvent.ACTION_MOVE, height); // dragged half the header's height
        assertEquals(0.5f, header.refreshImage.getScaleX(), 0.05f);
        assertTrue(header.progressDrawable.isRunning());

        touch(layout, MotionEvent.ACTION_MOVE, height * 3); // past the header: release to refresh
        // The scale is still 0.5 well past the header, so it does not keep growing with the drag.
        assertEquals(0.5f, header.refreshImage.getScaleX(), 0.05f);
        touch(layout, MotionEvent.ACTION_UP, height * 3);
        assertEquals(1, refreshes[0]);
        assertTrue(header.progressDrawable.isRunning());

        ShadowChoreographer.setPaused(true); // no frame runs: only stop() can end the infinite spin
        layout.finishRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(header.progressDrawable.isRunning());
    }

    private static void touch(View view, int action, float dy) {
        long now = SystemClock.uptimeMillis();
        // Every event is at x 100 and y 100 plus dy, so only vertical distance changes; each event
        // is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, 100 + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
