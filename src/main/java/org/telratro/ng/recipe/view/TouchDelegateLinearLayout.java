package org.telratro.ng.recipe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Pass touch information to delegate listener
 */
@SuppressLint("ClickableViewAccessibility")
public class TouchDelegateLinearLayout extends LinearLayout {

    /**
     * While null, touches are handled by LinearLayout alone.
     */
    private TouchDelegateListner listener;

    public TouchDelegateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchDelegateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDelegateLinearLayout(Context context) {
        super(context);
    }


    /**
     * <p>Overrides base implementation to pass the motion event to delegate listner</p>
     * @param evt  {@link MotionEvent}
     * @return result of the base implementation
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // The listener sees each event before the base handling and cannot consume it. The return
        // value comes only from LinearLayout. This runs only for touches that no child consumed.
        if(listener!=null) {
            listener.onTouch(evt);
        }
        return super.onTouchEvent(evt);
    }

    /**
     * <p>Sets touch delegate listener</p>
     * @param listener {@link TouchDelegateListner}
     */
    public void setDelegateListener(TouchDelegateListner listener) {
        // Passing null stops delegation.
        this.listener = listener;
    }

    /**
     * Listener delegate for motion pass through
     */
    public interface TouchDelegateListner {
        /**
         * @param evt {@link MotionEvent}
         */
        void onTouch(MotionEvent evt);
    }
}
