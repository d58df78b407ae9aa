package com.dorrifen.banking.android.locator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its listener of every touch event given to it, before its children (the map) get it.
 */
public class TouchInterceptFrameLayout extends FrameLayout {

    private TouchDispatchedListener touchDispatchedListener;

    public TouchInterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchDispatchedListener(TouchDispatchedListener listener) {
        touchDispatchedListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDispatchedListener != null) {
            touchDispatchedListener.onTouchDispatched(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchDispatchedListener {
        void onTouchDispatched(MotionEvent ev);
    }
}
