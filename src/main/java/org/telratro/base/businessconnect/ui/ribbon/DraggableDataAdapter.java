/*
 * Feeds an adapter view from a list of DraggableData that is kept sorted with real entries first,
 * by name, and padded or trimmed to exactly maxItemCount with placeholder entries. Adding
 * re-sorts, re-pads and notifies; removing re-pads and notifies. getView hides placeholder slots
 * and wires each newly inflated DraggableView to the shared drag listener and ribbon callback.
 * getMeaningfulData hands back the list without placeholders.
 */
package org.telratro.base.businessconnect.ui.ribbon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.environment.Environment;

public class DraggableDataAdapter extends BaseAdapter {

	private static final String TAG = "Ribbon-" + DraggableDataAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater = null;
	private Activity mContext;
	private ArrayList<DraggableData> mList;
	private DraggableView.DragAndDropListener mDragAndDropListener;
	private Ribbon.RibbonCallBack mRibbonCallBack;
	private int maxItemCount;
	private DraggableData.Type mType;
	public DraggableDataAdapter(Activity context,ArrayList<DraggableData> list,DraggableView.DragAndDropListener dragLis,Ribbon.RibbonCallBack cb,DraggableData.Type type,int maxItemCount) {
		mContext = context;
		this.maxItemCount = maxItemCount;
		mList = list;
		if(mList != null) {
			// Sorts the caller's list in place so placeholders go last; with maxItemCount 6 and 4
			// entries, two placeholders are then appended.
			Collections.sort(mList,myComparator);
			checkArrayLength();
		}
		mDragAndDropListener = dragLis;
		mType = type;
		mRibbonCallBack = cb;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		Environment.logDebug(TAG, "init Data. "+mList );
	}

	public void addItem(DraggableData dd) {
		if(mList==null) {
			mList = new ArrayList<DraggableData>();
		}
		mList.add(dd);
		// With 4 real entries and 2 placeholders at maxItemCount 6, the add gives 7, the sort puts
		// the new entry among the real ones and the trim drops one trailing placeholder.
		Collections.sort(mList,myComparator);
		checkArrayLength();
		// The type is set after sorting, so the sort saw the item's previous type.
		dd.setType(mType);
		notifyDataSetChanged();
	}

	public void removeItem(DraggableData dd) {
		if(mList !=null) {
			mList.remove(dd);
			// No re-sort is needed: removal keeps real entries ahead of placeholders, and padding
			// appends new placeholders at the tail.
			checkArrayLength();
			notifyDataSetChanged();
		}
	}
	/**
	 * Requires a non-null list. Trimming removes from the tail, which after sorting holds
	 * placeholders, so real entries are only dropped once no placeholder is left.
	 */
	private void checkArrayLength() {
		if(mList.size() < maxItemCount) {
			int c = maxItemCount - mList.size();
			for(int i=0;i<c;i++) {
				mList.add(new DraggableData());
			}
		}
		if(mList.size() > maxItemCount) {
			int c = mList.size() - maxItemCount;
			for(int i=0;i<c;i++) {
				mList.remove(mList.size()-1);
			}
		}
	}


	@Override
	public int getCount() {
		return mList!=null? mList.size(): 0;
	}
	public ArrayList<DraggableData> getMeaningfulData() {
		ArrayList<DraggableData> dataWithoutPlaceHolder = new ArrayList<DraggableData>();
		// Requires the list to be set; the result keeps the sorted order of the real entries.
		for(DraggableData dd : mList) {
			if(dd.getType() != DraggableData.Type.PLACEHOLDER) {
				dataWithoutPlaceHolder.add(dd);
			}
		}
		return dataWithoutPlaceHolder;
	}
	@Override
	public DraggableData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		// Listeners are attached only on inflation because a recycled view already carries them;
		// the holder caches the icon and label lookups.
		if (convertView==null) {
			v = mLayoutInflater.inflate(R.layout.draggable_view, null);
			((DraggableView)v).setDragAndDropListener(mDragAndDropListener); 
			((DraggableView)v).setRibbonCallBack(mRibbonCallBack);
			viewHolder = new ViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DraggableData dd = mList.get(position);
		if(dd.getType() != DraggableData.Type.PLACEHOLDER) {
			v.setContentDescription(dd.getName());
			v.setVisibility(View.VISIBLE);
			((DraggableView)v).setDraggableData(dd);
			viewHolder.mIVIcon.setImageResource(dd.getIconId());
			viewHolder.mTVItem.setText(dd.getName());
		} else {
			// Placeholder slots stay in the adapter so the count stays at maxItemCount, but take
			// no space on screen.
			v.setVisibility(View.GONE);
		}
		return v;
	}

	class ViewHolder {
		public ImageView mIVIcon;
		public TextView mTVItem;

		public ViewHolder(View base) {

			mIVIcon = (ImageView) base.findViewById(R.id.imageView_icon);
			mTVItem = (TextView) base.findViewById(R.id.textView_draggable);
		}

	}
	/**
	 * Non-placeholders sort before placeholders; otherwise names decide, and placeholders, all
	 * named empty, compare equal among themselves.
	 */
	Comparator<DraggableData> myComparator = new Comparator<DraggableData>() {
		@Override
		public int compare(DraggableData obj1, DraggableData obj2) {
			if (obj1.getType() == DraggableData.Type.PLACEHOLDER
					&& obj2.getType() != DraggableData.Type.PLACEHOLDER) {
				return 1;
			} else if (obj1.getType() != DraggableData.Type.PLACEHOLDER
					&& obj2.getType() == DraggableData.Type.PLACEHOLDER) {
				return -1;
			} else {
				return obj1.getName().compareTo(obj2.getName());
			}
		}
	};
}
