// Small working replacement of swipe-reveal-layout (not served): two children, the first one
// behind (its actions), the second one in front; dragging the front to the left reveals the back.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only a leftward drag of the front child is handled here, unlike the library's layout, which also
 * takes a drag edge and a mode.
 */
public class SwipeRevealLayout extends FrameLayout {
    private float downX;
    private boolean open;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View front() {
        return getChildAt(getChildCount() - 1);
    }

    private float revealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public boolean isOpened() {
        return open;
    }

    /**
     * No swipe listener hears of the change, as this stub lacks the library's setSwipeListener.
     */
    public void open(boolean animation) {
        open = true;
        move(-revealWidth(), animation);
    }

    public void close(boolean animation) {
        open = false;
        move(0, animation);
    }

    private void move(float x, boolean animation) {
        if (animation) {
            front().animate().translationX(x).setDuration(200).start();
        } else {
            front().setTranslationX(x);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 16;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float base = open ? -revealWidth() : 0;
                front().setTranslationX(Math.max(-revealWidth(), Math.min(0, base + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (front().getTranslationX() < -revealWidth() / 2) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
