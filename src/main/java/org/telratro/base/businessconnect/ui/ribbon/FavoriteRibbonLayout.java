/*
 * Holds the favorite entries, at most MAX_FAVOIRTE_ITEM, as a row of DraggableViews, marking
 * entries SELECTED when they join and UNSELECTED when they leave. Each change, whether add,
 * remove, swap, replace or moving the temporary gap, rebuilds every child from the shared list,
 * then waits for a layout pass to learn the container and child widths and places children with
 * equal spacing. placeHolderPlace opens an empty slot where a dragged entry may land. addItem,
 * removeItem and replaceItem do nothing until setData supplies the list.
 */
package org.telratro.base.businessconnect.ui.ribbon;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.environment.Environment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavoriteRibbonLayout extends LinearLayout {
	public static final int MAX_FAVOIRTE_ITEM = 4;
	public static final int MIN_FAVOIRTE_ITEM = 1;
	public static String TAG = "Ribbon-"+FavoriteRibbonLayout.class.getSimpleName();
	private ArrayList<DraggableData> mList;
	/**
	 * -1 means no gap; otherwise the row position at which one empty slot of child width is
	 * opened.
	 */
	private int placeHolderPlace = -1;
	private DraggableView[] mDraggableViews;
	private LayoutInflater mInflater;
	private float containerHeight;
	private float containerWidth;
	private float viewWidth;
	private Context mContext;
	private RibbonHeightListener mRibbonHeightListener;
	private  DraggableView.DragAndDropListener mDragAndDropListener;
	private Ribbon.RibbonCallBack mRibbonCallBack;

	public interface RibbonHeightListener{
		public void onRibbonHeightChanged(float height);
	}


	public FavoriteRibbonLayout(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public FavoriteRibbonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public FavoriteRibbonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDragAndDropListener(DraggableView.DragAndDropListener lis) {
		mDragAndDropListener = lis;
	}

	public void setRibbonCallBack(Ribbon.RibbonCallBack cb) {
		mRibbonCallBack = cb;
	}

	public void addItem(DraggableData dd,final int idx) {
		if(mList==null) {
			return;
		}
		if(mList.size()<MAX_FAVOIRTE_ITEM) {
			dd.setType(DraggableData.Type.SELECTED);
			// An index equal to the size appends; any other index outside the list, such as -1,
			// also appends.
			if(idx>=0&&idx<=mList.size()){
				mList.add(idx, dd);
			} else {
				mList.add(dd);
			}
			// The new entry takes the place of the gap, so the gap is closed.
			placeHolderPlace = -1;
			reCreateTheView();
		} else {
			// A full row rejects the entry without changing its type.
			return;
		}

	}
	public void insertTempSpace(int idx) {
		// Rebuilds only when the gap moves, so repeated calls for the same slot cost nothing.
		if(placeHolderPlace!=idx) {
			placeHolderPlace = idx;
			reCreateTheView();
		} 
	}
	public void removeTempSpace() {
		if(placeHolderPlace>=0) {
			placeHolderPlace = -1;
			reCreateTheView();
		}
	}
	public void removeItem(DraggableData dd) {
		if(mList!=null) {
			dd.setType(DraggableData.Type.UNSELECTED);
			mList.remove(dd);
			reCreateTheView();
		} 
	}
	public void swapItem(DraggableData dd1,DraggableData dd2) {
		int idx1 = getIndexOfItem(dd1);
		int idx2 = getIndexOfItem(dd2);
		// Both entries must be in the list; an index of -1 makes Collections.swap throw
		// IndexOutOfBoundsException.
		Collections.swap(mList,idx1,idx2);
		reCreateTheView();
	}
	public void replaceItem(DraggableData oldOne,DraggableData newOne) {
		if(mList!=null&&mList.contains(oldOne)) {
			int idx = getIndexOfItem(oldOne);
			newOne.setType(DraggableData.Type.SELECTED);
			// Inserting at idx pushes oldOne to idx+1 before it is removed, so newOne takes its
			// exact position; the size briefly grows by one, and this works on a full row.
			mList.add(idx,newOne);
			oldOne.setType(DraggableData.Type.UNSELECTED);
			mList.remove(oldOne);
			reCreateTheView();
		} else {
			return;
		}
	}
	public DraggableView[] getAllSubViews() {
		return mDraggableViews;
	}
	private int getIndexOfItem(DraggableData dd) {
		// Matches by identity; DraggableData does not override equals, so contains checks identity
		// too.
		if(mList!=null && mList.contains(dd)) {
			for(int i=0;i<mList.size();i++) {
				if(dd == mList.get(i)) {
					return i;
				}
			}
		} 
		return -1;
	}

	public void setData(ArrayList<DraggableData> data) {
		// The list is kept by reference, so later changes here also change the caller's list.
		mList = data;
	    Environment.logError(TAG, "in Favorite ribbon layout.setData(), the mList is: "+mList.hashCode()+", it size = "+mList.size());
		reCreateTheView();
	}
	public ArrayList<DraggableData> getData() {
		return mList;
	}

	private void init() {
		// Every rebuild discards all children and inflates fresh ones with the current listeners
		// and data.
		removeAllViews();
		if(mList !=null) {
			mDraggableViews = new DraggableView[mList.size()];
		}


		for (int i = 0; i < mDraggableViews.length; i++) {
			mDraggableViews[i] = (DraggableView) mInflater.inflate(R.layout.draggable_view, null);
			mDraggableViews[i].setDraggableData(mList.get(i));
			mDraggableViews[i].setVisibility(View.VISIBLE);
			mDraggableViews[i].setDragAndDropListener(mDragAndDropListener);
			mDraggableViews[i].setRibbonCallBack(mRibbonCallBack);
			// A lone favorite cannot start a drag.
			mDraggableViews[i].canBeDrag = mDraggableViews.length>1;
			mDraggableViews[i].setContentDescription(mList.get(i).getName());
			addView(mDraggableViews[i]);
		}

		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			// Each rebuild registers a new listener; it unregisters itself once both widths are
			// non-zero, and until then relayout returns early.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					containerWidth = getWidth();
					containerHeight = getHeight();
					// Takes the first child's width as every child's width, so at least one child
					// must exist.
					viewWidth = mDraggableViews[0].getWidth();
					if(containerWidth!=0 && viewWidth!=0) {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if(mRibbonHeightListener != null) {
							mRibbonHeightListener.onRibbonHeightChanged(containerHeight);
						}
					}
					relayout();
				}
			});
		}
	}

	private void relayout() {
		
		if(containerWidth == 0 || viewWidth ==0 || mList==null) {
			return;
		}
		int count = mList.size();
		if(placeHolderPlace>=0) {
			count += 1;
		}
		// Example: width 400, child width 80, 3 entries plus a gap gives count 4 and spacing
		// (400-320)/5 = 16; entries before the gap at index 2 sit at 16 and 112, the gap covers
		// 208, and entry 2 shifts one slot to 4*16+3*80 = 304.
		float spaceWidth = (containerWidth - count*viewWidth)/(count+1);

		if(placeHolderPlace>=0) {
			for(int i=0;i<mList.size();i++) {
				if(i<placeHolderPlace) {
					float tmpX =  (i+1)*spaceWidth + i*viewWidth;
					float tmpdpX = convertPixelsToDp(tmpX , mContext);
					mDraggableViews[i].setX(tmpdpX);

				} else {
					float tmpX =  (i+2)*spaceWidth + (i+1)*viewWidth;
					float tmpdpX = convertPixelsToDp(tmpX , mContext);
					mDraggableViews[i].setX(tmpdpX);
				}
			}
		} else {
			for(int i=0;i<mList.size();i++) {
				float tmpX =  (i+1)*spaceWidth + i*viewWidth;
				float tmpdpX = convertPixelsToDp(tmpX , mContext);
				mDraggableViews[i].setX(tmpdpX);
			}
		}
	}

	public void reCreateTheView() {
		init();
	}

	public static float convertPixelsToDp(float px, Context context){
		// Returns the value unchanged, so setX receives pixels.
		return px;
	}
	public void setRibbonHeightListener(RibbonHeightListener lis) {
		mRibbonHeightListener = lis;
	}
	

}
