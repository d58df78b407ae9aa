/*
 * One ribbon entry view that turns a tap into a ribbonItemClicked call with its entry's action,
 * and a finger movement past a small threshold into a platform drag carrying its DraggableData as
 * local state. As a drop target it refuses a drag when it shows an unselected entry or has no
 * listener, and on a drop passes the dragged and target data to the DragAndDropListener. Its
 * content description also serves as its accessibility text.
 */
package org.telratro.base.businessconnect.ui.ribbon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.environment.Environment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DraggableView extends RelativeLayout {

	private static final String TAG = "Ribbon-" + DraggableView.class.getSimpleName();

	private DragAndDropListener mDragAndDropListener;
	private DraggableData mDraggableData;
	/**
	 * x and y hold the ACTION_DOWN point in view coordinates; isDown stays true while the press
	 * has not yet turned into a click or a drag.
	 */
	private float x, y;
	public boolean canBeDrag = true;
	private boolean isDown = false;
	/**
	 * Thresholds are 20 dp sideways and 5 dp vertically scaled to pixels; at density 2 a 41 px
	 * sideways or 11 px vertical move starts a drag.
	 */
	private float HORIZONTAL_DRAG_LIMIT =20*getResources().getDisplayMetrics().density;
	private float VWERTICAL_DRAG_LIMIT = 5*getResources().getDisplayMetrics().density;
	private Ribbon.RibbonCallBack mRibbonCallBack;
	public DraggableView(Context context) {
		super(context);
		initTouchAction();
	}
	public DraggableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchAction();
	}
	public DraggableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchAction();
	}

	public DraggableData getDraggableData() {
		return mDraggableData;
	}

	/**
	 * Expects the view to come from the layout holding the icon and label ids.
	 */
	public void setDraggableData(DraggableData dd) {
		mDraggableData = dd;
		((ImageView)findViewById(R.id.imageView_icon)).setImageResource(mDraggableData.getIconId());
		((TextView)findViewById(R.id.textView_draggable)).setText(mDraggableData.getName());
	}
	@Override
	public void setContentDescription(CharSequence contentDescription) {
		super.setContentDescription(contentDescription);
	}

	public void setDragAndDropListener(DragAndDropListener lis) {
		mDragAndDropListener = lis;
	}
	public void setRibbonCallBack(Ribbon.RibbonCallBack cb) {
		mRibbonCallBack = cb;
	}

	private void initTouchAction() {
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDown = true;
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// A tap fires only if no drag started since ACTION_DOWN, because starting a
					// drag clears isDown.
					if(isDown) {
						if(mRibbonCallBack != null) {
							mRibbonCallBack.ribbonItemClicked(mDraggableData.getAction());
						} else {
							Environment.logError(TAG, "The RibbonCallBack is null. "+this);
						}
						isDown = false;
						x = 0;
						y = 0;
					}
					break;
					case MotionEvent.ACTION_MOVE:
					Environment.logDebug(TAG, "drag move event: deltaX =  "+Math.abs(event.getX()-x)+", deltaY = "+Math.abs(event.getY()-y));
					// Either axis passing its own limit is enough; when canBeDrag is false the
					// press stays open, so lifting the finger afterwards still counts as a click.
					if(Math.abs(event.getX()-x)>HORIZONTAL_DRAG_LIMIT||Math.abs(event.getY()-y)>VWERTICAL_DRAG_LIMIT) {
						Environment.logError(TAG, "dragged!!!");
						if(canBeDrag) {					

							ClipData data = ClipData.newPlainText("dot", "Dot : "
									+ v.toString());

							// The DraggableData travels as local state, which the target view
							// reads back on ACTION_DROP.
							v.startDrag(data, new DragShadowBuilder(v), mDraggableData, 0);
							isDown = false;
							x = 0;
							y = 0;
						}
					}
					break;
				// Other actions such as ACTION_CANCEL are left unhandled and do not reset isDown.
				default:
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// Returning false here means this view gets no further events for the current drag, so
			// unselected entries and views without a listener never see a drop.
			if(mDragAndDropListener==null || mDraggableData.getType() == DraggableData.Type.UNSELECTED) {
				return false;
			}
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			break;

		case DragEvent.ACTION_DROP:
			mDragAndDropListener.dragDroped((DraggableData)event.getLocalState(), mDraggableData,event);
			break;
		}
		// Returning true for the remaining events keeps the view a drop target for the rest of the
		// drag.
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		// Reports the node as clickable, matching the tap handler, and reads the content
		// description set from the entry name.
		info.setClickable(true);
		CharSequence text = getContentDescription();
		if (!TextUtils.isEmpty(text)) {
			info.setText(text);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		CharSequence text = getContentDescription();
		if (!TextUtils.isEmpty(text)) {
			event.getText().add(text);
		}
	}


	public interface DragAndDropListener {
		public void dragDroped(DraggableData dragged, DraggableData target,DragEvent event);
	}


}
