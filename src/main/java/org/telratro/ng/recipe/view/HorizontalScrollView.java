/*
 * Extends the platform horizontal scroll view to report when scrolling starts, changes and ends.
 * The first onScrollChanged reports a start and starts a daemon timer that posts a position check
 * to the UI thread every 150 ms. The check reports the end once the position has stayed the same
 * for three checks, no finger is down and a scroll is in progress. Finger state comes from this
 * view's own touch events or, through the delegate listener, from touches seen by another layout.
 * Detaching stops the timer, and reattaching restarts it while a scroll is still in progress.
 */
package org.telratro.ng.recipe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {
	
	private WindowListener windowListener;
	private boolean fingerIsOn;
	private Timer scrollEndDetector;
	private ScrollChangeListener listener;
	/**
	 * Position seen by the previous check, compared with the current one to count stationary
	 * checks.
	 */
	private int scrollX;

	/**
	 * Mirrors onTouchEvent for touch events passed on by another view, so a finger resting there
	 * also keeps the end from being reported.
	 */
	private  TouchDelegateLinearLayout.TouchDelegateListner touchDelegateListsner = new TouchDelegateLinearLayout.TouchDelegateListner() {
		@Override
		public void onTouch(MotionEvent evt) {
			if (evt.getAction () == MotionEvent.ACTION_DOWN) {
				fingerIsOn = true;
			
			} else if (evt.getAction () == MotionEvent.ACTION_UP || evt.getAction () == MotionEvent.ACTION_CANCEL) {
				fingerIsOn = false;
				post (runUiThread);
			}
			
		}
	};
	
	
	public HorizontalScrollView (Context context) {
		super (context);
	}
	
	public HorizontalScrollView (Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	public HorizontalScrollView (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
	}

	public void setScrollChangeListener  (ScrollChangeListener listener) 
	{
		this.listener = listener;
	}

		@Override
	public void onAttachedToWindow () 
	{
		super.onAttachedToWindow ();
		// Resumes end detection for a scroll that was still in progress when the view was
		// detached.
		if (scrollStarted) startScrollEndDetector ();

		if (windowListener != null) {
			windowListener.onAttached ();
		}

		
	}
	
	@Override
	public void onDetachedFromWindow () 
	{
		super.onDetachedFromWindow ();

		// Cancelling the timer keeps it from posting checks to a detached view.
		stopScrollEndDetector ();
		
		if (windowListener != null) {
			windowListener.onDetached ();
		}
	}

	 @SuppressLint("ClickableViewAccessibility")
	
	@Override
	public boolean onTouchEvent (MotionEvent evt)
	{
		if (evt.getAction () == MotionEvent.ACTION_DOWN) {
			fingerIsOn = true;
		
		} else if (evt.getAction () == MotionEvent.ACTION_UP || evt.getAction () == MotionEvent.ACTION_CANCEL) {
			fingerIsOn = false;
			// Releasing the finger triggers an immediate check instead of waiting for the next
			// timer tick.
			post (runUiThread);
		}
		return (super.onTouchEvent (evt));
	}
	
	private void stopScrollEndDetector ()
	{
		if (scrollEndDetector != null) {
			scrollEndDetector.cancel ();
			scrollEndDetector = null;
		}
	}
	
	private void startScrollEndDetector ()
	{
		stopScrollEndDetector ();
		// The timer thread is a daemon and only posts the check, so the scroll position is read on
		// the UI thread.
		scrollEndDetector = new Timer (true);
		scrollEndDetector.scheduleAtFixedRate (new TimerTask () {
				@Override
				public void run () {
					post (runUiThread);
				}
			}, 150, 150);
	}
	
	/**
	 * Counts checks in a row that found the position unchanged; for example, checks seeing 120,
	 * 120, 120, 120 raise it to 1, 2 and 3, and the end is reported on the third.
	 */
	private int stationaryCount = 0;

	// Reports the end of scrolling once the position has stayed unchanged for three checks with no finger down
	private Runnable runUiThread = new Runnable(){
		public void run(){
			
			int sx = getScrollX();
			
			if(sx == scrollX){
				stationaryCount++;
			}else{
				stationaryCount = 0;
			}
			if(stationaryCount >= 3 && !fingerIsOn && scrollStarted){
				stopScrollEndDetector ();
				scrollStarted = false;
				if (listener != null) {
					listener.onScrollEnded (HorizontalScrollView.this, getScrollX (), getScrollY ());
				}
			}
			scrollX = sx;
		}
	};

	/**
	 * Set only when a listener is present, so a view without a listener never starts the timer.
	 */
	private boolean scrollStarted = false;
	@Override
	protected void onScrollChanged (int l, int t, int oldl, int oldt) {
		super.onScrollChanged (l, t, oldl, oldt);
	
		if (listener != null) {
			// The start callback and the timer run once per scroll; later changes only report
			// onScrollChanged until the end is detected.
			if (!scrollStarted) {
				scrollStarted = true;
				listener.onScrollStarted (this, l, t);
				startScrollEndDetector ();
			}
			
			listener.onScrollChanged (this, l, t, oldl, oldt);
		}
	}

	/**
	 * @param windowListener the windowListener to set
	 */
	public void setWindowListener (WindowListener windowListener) 
	{
		this.windowListener = windowListener;
	}
	
	
	public TouchDelegateLinearLayout.TouchDelegateListner getTouchDelegateListsner(){
		return touchDelegateListsner;
	}

}
