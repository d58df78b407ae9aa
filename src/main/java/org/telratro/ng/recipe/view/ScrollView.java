/*
 * Turns the platform's per-pixel scroll callbacks into start, change and end events on a
 * ScrollChangeListener. While a listener is set, the first onScrollChanged after idle fires
 * onScrollStarted and starts a daemon Timer. Every 150 ms that Timer posts runUiThread to the UI
 * thread. The end is reported once the position is unchanged on three checks in a row with no
 * finger down. Touches on this view, or forwarded by a TouchDelegateLinearLayout through
 * getTouchDelegateListsner, keep fingerIsOn current and post an extra check on release. Detaching
 * stops the timer, attaching restarts it mid-scroll, and both are passed to an optional
 * WindowListener.
 */
package org.telratro.ng.recipe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollView extends android.widget.ScrollView {
    private Timer scrollEndDetector;

    private WindowListener windowListener;
    private boolean fingerIsOn;
    /**
     * Last position read by runUiThread, compared on the next check to detect stillness.
     */
    private int scrollY;

    private ScrollChangeListener listener;

    /**
     * Lets a child TouchDelegateLinearLayout report touches that this view may never receive,
     * which keeps fingerIsOn accurate. On ACTION_UP or ACTION_CANCEL it posts an immediate
     * stationary check.
     */
    private TouchDelegateLinearLayout.TouchDelegateListner touchDelegateListsner = new TouchDelegateLinearLayout.TouchDelegateListner() {
        @Override
        public void onTouch(MotionEvent evt) {
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                fingerIsOn = true;

            } else if (evt.getAction() == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_CANCEL) {
                fingerIsOn = false;
                post(runUiThread);
            }
        }
    };

    private boolean scrollStarted = false;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    public void relaxScroll() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled the timer but left scrollStarted true, so detection resumes here or
        // the end would never be reported.
        if (scrollStarted) startScrollEndDetector();
        if(windowListener!=null) windowListener.onAttached();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrollEndDetector();
        if(windowListener!=null) windowListener.onDetached();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            fingerIsOn = true;

        } else if (evt.getAction() == MotionEvent.ACTION_UP || evt.getAction() == MotionEvent.ACTION_CANCEL) {
            fingerIsOn = false;
            // Releasing the finger posts an immediate check, since only a check can report the
            // end.
            post(runUiThread);
        }
        return super.onTouchEvent(evt);
    }

    private void stopScrollEndDetector() {
        if (scrollEndDetector != null) {
            scrollEndDetector.cancel();
            scrollEndDetector = null;
        }
    }

    private void startScrollEndDetector() {
        stopScrollEndDetector();
        // A daemon Timer runs its task off the UI thread, so the task only posts; getScrollY is
        // read on the UI thread.
        scrollEndDetector = new Timer(true);
        scrollEndDetector.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                post(runUiThread);
            }
        }, 150, 150);
    }

    /**
     * Counts consecutive unchanged readings. If the view stops between ticks, the next tick still
     * sees a change and resets the count to 0. The three ticks after that raise it to 1, 2 and 3,
     * so the end arrives roughly 450 to 600 ms after motion stops.
     */
    private int stationaryCount = 0;
    private Runnable runUiThread = new Runnable() {
        @Override
        public void run() {
            int sy = getScrollY();

            if (sy == scrollY) {
                stationaryCount++;
            } else {
                stationaryCount = 0;
            }

            // fingerIsOn holds off the end while the user keeps the view still under a finger.
            // scrollStarted stops posted checks from firing onScrollEnded again after it has
            // already fired.
            if (stationaryCount >= 3 && !fingerIsOn && scrollStarted) {
                stopScrollEndDetector();
                scrollStarted = false;
                if (listener != null) {
                    listener.onScrollEnded(ScrollView.this, getScrollX(), getScrollY());
                }
            }

            // The reading is stored after the test so the next check compares against it.
            scrollY = sy;
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            if (!scrollStarted) {
                // The flag is set before the callback and timer start, so the later
                // onScrollChanged calls of the same scroll skip this block.
                scrollStarted = true;
                listener.onScrollStarted(this, l, t);
                startScrollEndDetector();
            }

            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    public TouchDelegateLinearLayout.TouchDelegateListner getTouchDelegateListsner() {
        return touchDelegateListsner;
    }
}
