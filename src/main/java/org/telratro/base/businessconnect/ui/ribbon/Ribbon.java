/*
 * Runs a favorites ribbon with two states: a collapsed strip that shows favorite items, and an
 * expanded panel that shows the same favorites above a grid of other items, where items can be
 * dragged between the two. The constructor loads a JSON object with "Favorite" and "Apps" arrays,
 * asks the host to add the layout, then wires up the views. Drag-and-drop changes only set a flag.
 * The data is written back to the app's files directory when a collapse finishes, and the next
 * load prefers that saved file over the bundled asset. A one-time hint overlay stays visible until
 * the user closes it, and a preference records that choice.
 */
package org.telratro.base.businessconnect.ui.ribbon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okio.Okio;
import okio.Source;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.util.Utils;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Ribbon implements DraggableView.DragAndDropListener, FavoriteRibbonLayout.RibbonHeightListener{
    /**
     * Set by loadRibbonData and handed to the grid adapter as its last constructor argument. It is
     * the favorites count plus the other-items count minus one: 4 favorites and 2 others give 5.
     * With no other items, a placeholder is added but counted as 0, so 4 favorites give 3.
     */
    public static int intMaxItemCount;

    /**
     * Hooks into the host activity. addRibbonLayoutIntoActivity is called from the constructor
     * before any view lookup, so the layout's ids must exist by the time initRibbon runs.
     */
    public interface RibbonCallBack{
        public void ribbonExpandeded();
        public void ribbonItemClicked(String action);
        public void ribbonHeightChanged(float ribbonHeight);
        public void addRibbonLayoutIntoActivity(int ribbonLayoutResID);
    }

    private Activity mContainerActivity;
    private View vWholeExpandedMenu;
    private View vFavOnlyWithLip;

    private View hintForeground;
    private View hintArrowUp;
    private View hintText;
    private View hintClose;

    private DraggableDataAdapter mGridViewAdapter;
    private GridView gridViewAllItems;
    private FavoriteRibbonLayout vFavoriteAboveGrid;
    private FavoriteRibbonLayout vFavoriteOnly;

    /**
     * Set by any drop that moves an item. It is read and cleared only when a collapse completes,
     * and that is the only point where the data gets saved.
     */
    private boolean favoriteItemChanged = false;
    private RibbonCallBack mRibbonCallBack;

    private static final String TAG = "Ribbon-" + Ribbon.class.getSimpleName();
    /**
     * Preference key whose value defaults to "YES". It becomes "NO" once the hint is closed.
     */
    private static final String PARAM_SHOW_HINT = "show_ribbon_hint";

    /**
     * Stays null until the first load or save resolves it to the app's files directory. Both paths
     * then reuse the resolved value.
     */
    private String strRibbonFilePath;
    private String strRibbonFileName;

    /**
     * The order matters here. Data must load before initRibbon, which passes the static lists to
     * the views, and the layout must be added before initRibbon looks views up by id.
     * loadRibbonData does not use the callback, so assigning the callback after it is fine.
     */
    public Ribbon(Activity activity, RibbonCallBack ribbonCallBack, String ribbonConfigFile) {
        mContainerActivity = activity;
        strRibbonFileName = ribbonConfigFile;
        loadRibbonData();
        mRibbonCallBack = ribbonCallBack;

        mRibbonCallBack.addRibbonLayoutIntoActivity(getRibbonLayoutID());

        initRibbon();
    }

    private int getRibbonLayoutID() {
        return R.layout.ribbon_layout;
    }

    /**
     * Both FavoriteRibbonLayout instances receive the same favorites list. The standalone strip
     * gets a null drag-and-drop listener, while the layout above the grid reports item-on-item
     * drops back to this class.
     */
    private void initRibbon() {
        vFavoriteOnly = (FavoriteRibbonLayout) mContainerActivity.findViewById(R.id.favoriteStandAlone);
        vFavoriteOnly.setDragAndDropListener(null);
        vFavoriteOnly.setRibbonHeightListener(this);
        vFavoriteOnly.setRibbonCallBack(mRibbonCallBack);
        vFavoriteOnly.setData(mFavoriteApps);


        vFavoriteAboveGrid = (FavoriteRibbonLayout) mContainerActivity.findViewById(R.id.favoritesInAll);
        vFavoriteAboveGrid.setOnDragListener(new RibbonOnDragListener(vFavoriteAboveGrid));
        vFavoriteAboveGrid.setDragAndDropListener(this);
        vFavoriteAboveGrid.setRibbonCallBack(mRibbonCallBack);
        vFavoriteAboveGrid.setData(mFavoriteApps);


        gridViewAllItems = (GridView) mContainerActivity.findViewById(R.id.gridView_allapps);
        gridViewAllItems.setOnDragListener(new RibbonOnDragListener(gridViewAllItems));
        // The adapter is created only once. If this method ran again, it would reuse the existing
        // adapter and keep its current contents.
        if (null == mGridViewAdapter)
            mGridViewAdapter = new DraggableDataAdapter(mContainerActivity, mAllOtherApps, this, mRibbonCallBack,
                    DraggableData.Type.UNSELECTED, intMaxItemCount);
        gridViewAllItems.setAdapter(mGridViewAdapter);

        // Waits for a layout pass in which the grid has a nonzero height, then unregisters itself
        // and sizes the hint overlay to that height so the overlay covers the grid. Passes with
        // zero height leave the listener registered.
        final ViewTreeObserver gridViewObserver = gridViewAllItems.getViewTreeObserver();
        if (gridViewObserver.isAlive()) {
            gridViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int gridViewHeight = gridViewAllItems.getHeight();
                Environment.logDebug(TAG, "gridview.onGlobalLayout(), it height = " + gridViewHeight);
                if (0 != gridViewHeight) {
                    gridViewAllItems.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // hintForeground is looked up later in this method, so the null check covers a
                    // layout pass that could arrive before that lookup.
                    if(hintForeground != null) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hintForeground.getLayoutParams();
                        lp.height = gridViewHeight;
                        hintForeground.setLayoutParams(lp);
                    }
                }
            }
        });
        }

        // Tapping the expanded panel collapses it. The touch listener below also collapses it on a
        // downward swipe.
        vWholeExpandedMenu = mContainerActivity.findViewById(R.id.allInOneLayout);
        vWholeExpandedMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseRibbonMenu();
            }
        });
        vWholeExpandedMenu.setOnTouchListener(collapseListener);

        // The collapsed strip, including its lip, expands on a tap or on an upward swipe.
        vFavOnlyWithLip = mContainerActivity.findViewById(R.id.whole_favorite_stand_alone);
        vFavOnlyWithLip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandRibbonMenu();
            }
        });
        vFavOnlyWithLip.setOnTouchListener(expandListener);


        hintForeground = mContainerActivity.findViewById(R.id.iv_ribbon_hint_foreground);
        hintArrowUp =  mContainerActivity.findViewById(R.id.iv_tip_arrow);
        hintText = mContainerActivity.findViewById(R.id.tv_ribbon_hint);
        hintClose = mContainerActivity.findViewById(R.id.tv_close_ribbon_hint);

        // Registering a click listener makes the overlay consume taps, so they do not reach the
        // grid underneath it.
        hintForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if hint is visible, ignore it
            }
        });
        // The hint is shown by default. It is hidden only when the stored value is exactly "NO".
        String showHint = ActivityBase.getSecurePreference(PARAM_SHOW_HINT, "YES");
        if ("NO".equals(showHint)) {
            hintForeground.setVisibility(View.GONE);
            hintArrowUp.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            hintClose.setVisibility(View.GONE);
        }

        // Hides all four parts of the hint and stores "NO", so any later Ribbon instance starts
        // with the hint already hidden.
        hintClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintForeground.setVisibility(View.GONE);
                hintArrowUp.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                hintClose.setVisibility(View.GONE);
                ActivityBase.setSecurePreference(PARAM_SHOW_HINT, "NO");
            }
        });

        // The two lip views give explicit expand and collapse buttons, in addition to the swipe
        // gestures.
        mContainerActivity.findViewById(R.id.lip_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandRibbonMenu();
            }
        });

        mContainerActivity.findViewById(R.id.lip_up_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseRibbonMenu();
            }
        });
    }

    /**
     * Uses the visibility of the expanded panel as the only record of the ribbon's state.
     */
    public boolean isExpanded() {
        return vWholeExpandedMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * A one-shot flag: the next collapseRibbonMenu call skips the animation and resets the flag.
     */
    private boolean mIsCollapsemenuWithoutAnimation;
    public void setCcollapseRibbonMenuWithoutAnimation() {
        mIsCollapsemenuWithoutAnimation = true;
    }

    /**
     * Does nothing unless the panel is visible. Setting isRibbonMenuCollapsing lets the
     * end-of-animation handler tell whether an expand started in the meantime. In that case the
     * flag is false, and the handler only clears the animation and leaves the panel visible.
     */
    public void collapseRibbonMenu() {
        if (vWholeExpandedMenu.getVisibility() == View.VISIBLE) {
            isRibbonMenuCollapsing = true;
            Animation anim = AnimationUtils.loadAnimation(mContainerActivity, R.anim.ribbon_collaps);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Environment.logDebug(TAG, "onAnimationEnd, " + animation);
                    if(isRibbonMenuCollapsing) {
                        // The standalone strip shares the favorites list with the expanded panel,
                        // so it is rebuilt before saving. Clearing the flag prevents a later
                        // collapse with no changes from writing the file again.
                        if (favoriteItemChanged) {
                            Environment.logDebug(TAG, "Ribbon menu cllapsed, something changed.");
                            vFavoriteOnly.reCreateTheView();
                            saveRibbonData(vFavoriteOnly.getData(), mGridViewAdapter.getMeaningfulData());
                            favoriteItemChanged = false;
                        }

                        vFavOnlyWithLip.setVisibility(View.VISIBLE);
                        vWholeExpandedMenu.setVisibility(View.GONE);
                    }
                    vWholeExpandedMenu.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Environment.logDebug(TAG, "onAnimationRepeat, " + animation);
                }
            });

            // The immediate path runs the same finishing steps synchronously. The animation
            // prepared above is never started in this case.
            if (mIsCollapsemenuWithoutAnimation) {
                mIsCollapsemenuWithoutAnimation = false;
                if (isRibbonMenuCollapsing) {
                    if (favoriteItemChanged) {
                        Environment.logDebug(TAG, "Ribbon menu cllapsed, something changed.");
                        vFavoriteOnly.reCreateTheView();
                        saveRibbonData(vFavoriteOnly.getData(), mGridViewAdapter.getMeaningfulData());
                        favoriteItemChanged = false;
                    }

                    vFavOnlyWithLip.setVisibility(View.VISIBLE);
                    vWholeExpandedMenu.setVisibility(View.GONE);
                }
                vWholeExpandedMenu.clearAnimation();
            } else {
                vWholeExpandedMenu.startAnimation(anim);
            }
        }
    }

    /**
     * Does nothing if the panel is already visible. The host is notified first, then the
     * collapsing flag is cleared so a pending collapse animation will not hide the panel.
     * Visibility is swapped before the animation starts so the panel is shown while it animates.
     */
    private void expandRibbonMenu() {
        if (vWholeExpandedMenu.getVisibility() != View.VISIBLE) {
            mRibbonCallBack.ribbonExpandeded();
            isRibbonMenuCollapsing = false;

            Animation anim = AnimationUtils.loadAnimation(mContainerActivity, R.anim.ribbon_expand);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Environment.logDebug(TAG, "onAnimationEnd, " + animation);
                    vWholeExpandedMenu.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Environment.logDebug(TAG, "onAnimationRepeat, " + animation);
                }
            });

            vFavOnlyWithLip.setVisibility(View.GONE);
            vWholeExpandedMenu.setVisibility(View.VISIBLE);

            vWholeExpandedMenu.startAnimation(anim);
        }
    }

    private boolean isRibbonMenuCollapsing = false;
    /**
     * Swipe detection for the expanded panel. ACTION_DOWN records startY, and the first move below
     * that point collapses the panel. For example, a touch down at y=200 followed by a move to
     * y=201 collapses it. isActionStart is then cleared, so the rest of the same gesture cannot
     * trigger again. Returning true for every event keeps the gesture coming to this view.
     */
    private View.OnTouchListener collapseListener = new View.OnTouchListener() {
        private boolean isActionStart = false;
        float startY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Environment.logDebug(TAG, "ACTION = " + event.getAction() + ", event.Y = " + event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isActionStart = true;
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // do nothing
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isActionStart)
                        if (event.getY() > startY) {
                            collapseRibbonMenu();
                            isActionStart = false;
                        }
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    /**
     * The mirror of collapseListener: the first move above the starting y expands the ribbon, once
     * per gesture.
     */
    private View.OnTouchListener expandListener = new View.OnTouchListener() {
        private boolean isActionStart = false;
        float startY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Environment.logDebug(TAG, "ACTION = " + event.getAction() + ", event.Y = " + event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Environment.logDebug(TAG, "ACTION_DOWN, event.Y = " + event.getY());
                    isActionStart = true;
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // do nothing
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isActionStart)
                        if (event.getY() < startY) {
                            Environment.logDebug(TAG, "ACTION_MOVE, expand ribbon menu.");
                            expandRibbonMenu();
                            isActionStart = false;
                        }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Called by the favorites layout above the grid when an item is dropped onto another item. A
     * favorite as the source means a reorder within the favorites. A grid item as the source takes
     * the target's place in the favorites, and the displaced favorite moves into the grid. Both
     * cases mark the data as changed.
     */
    @Override
    public void dragDroped(DraggableData source, DraggableData target, DragEvent event) {
        Environment.logDebug("Alex-draggableView-ondrag", "dragDroped, target = [" + target
                + "], the source = " + source
                + ", event = " + event + "");
        if (source.getType() == DraggableData.Type.SELECTED) {
            vFavoriteAboveGrid.swapItem(source, target);
            favoriteItemChanged = true;
        }
        else {
            Environment.logDebug("Alex-draggableView-ondrag", "replace up with down");
            vFavoriteAboveGrid.replaceItem(target, source);
            mGridViewAdapter.removeItem(source);
            mGridViewAdapter.addItem(target);

            favoriteItemChanged = true;
        }
    }


    /**
     * Only shows an insertion gap while the favorites are below the maximum. The computed index is
     * kept in insertIdx so the later drop inserts at the same place.
     */
    public void dragLocation(float x) {
        if (vFavoriteAboveGrid.getAllSubViews().length < FavoriteRibbonLayout.MAX_FAVOIRTE_ITEM) {
            insertIdx = findInsertPosition(x);
            vFavoriteAboveGrid.insertTempSpace(insertIdx);
        }
    }

    /**
     * -1 means no position has been computed yet. It is reset after an accepted drop on the
     * favorites.
     */
    private int insertIdx = -1;

    /**
     * Returns the index of the first favorite whose left screen x is greater than x, or the count
     * when none is. With views at x 0, 100 and 200, x=150 gives 2 and x=250 gives 3.
     */
    private int findInsertPosition(float x) {
        int count;
        DraggableView[] views = vFavoriteAboveGrid.getAllSubViews();
        count = views.length;

        int insertPosition = -1;
        for (int i = 0; i < views.length; i++) {
            if (getViewRectFromView(views[i])[0] > x) {
                insertPosition = i;
                break;
            }
        }

        if (insertPosition == -1)
            insertPosition = count;
        return insertPosition;
    }

    /**
     * The constructor argument is not stored. Each event tells its target apart by comparing v
     * with the grid and favorites fields.
     */
    private class RibbonOnDragListener implements View.OnDragListener {

        public RibbonOnDragListener(View gridView) {
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The drag's local state is expected to be the DraggableData being dragged. Its type
            // tells whether the item came from the favorites or from the grid.
            DraggableData dragSource = (DraggableData) event.getLocalState();
            switch (event.getAction()) {

                // When a grid item leaves the favorites area, the temporary gap that dragLocation
                // inserted is removed.
                case (DragEvent.ACTION_DRAG_EXITED):
                    Environment.logDebug(TAG, v + ": ACTION_DRAG_EXITED");
                    if (v == vFavoriteAboveGrid) {
                        if(dragSource.getType() == DraggableData.Type.UNSELECTED) {
                            vFavoriteAboveGrid.removeTempSpace();
                        }
                    }
                    break;

                case (DragEvent.ACTION_DRAG_ENTERED):
                    break;
                case (DragEvent.ACTION_DRAG_LOCATION):
                    if (v == vFavoriteAboveGrid) {
                        if (dragSource.getType() == DraggableData.Type.UNSELECTED) {
                            dragLocation(event.getX());
                        }
                    }
                    break;
                case (DragEvent.ACTION_DRAG_STARTED):
                    break;

                case (DragEvent.ACTION_DROP):
                    Environment.logDebug("Alex-ribbon-ondrag", "DragEvent.ACTION_DROP, I am target = [" + v
                            + "], the source = " + event.getLocalState()
                            + ", event = " + event + "");

                    // A favorite dropped on the grid moves into the adapter and is removed from
                    // the favorites.
                    if (v == gridViewAllItems) {
                        if (dragSource.getType() == DraggableData.Type.SELECTED) {
                            mGridViewAdapter.addItem(dragSource);
                            vFavoriteAboveGrid.removeItem(dragSource);
                            favoriteItemChanged = true;
                        }
                    } else if (v == vFavoriteAboveGrid) {
                        if (vFavoriteAboveGrid.getAllSubViews().length < FavoriteRibbonLayout.MAX_FAVOIRTE_ITEM) {
                            if (dragSource.getType() == DraggableData.Type.UNSELECTED) {
                                Environment.logDebug("Alex-ribbon-ondrag", "FAVORITE ABOVE, add item from down part");
                                vFavoriteAboveGrid.addItem(dragSource, insertIdx);
                                mGridViewAdapter.removeItem(dragSource);

                                favoriteItemChanged = true;
                            }
                            insertIdx = -1;
                        } else {
                            Environment.logDebug("Alex-ribbon-ondrag", "DragEvent.ACTION_DROP, I can NOT accept more item. " + event);
                        }
                    }
                    break;

                case (DragEvent.ACTION_DRAG_ENDED):
                    break;

                default:
                    break;
            }

            // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
            // receiving the rest of the drag's events.
            return true;
        }
    }

    /**
     * Fallback icons for loaded favorites whose Icon value is zero or less, assigned by the item's
     * index modulo this array's length.
     */
    private Integer[] favAppsIcon = {
            R.drawable.fave_contact,
            R.drawable.fave_tools,
            R.drawable.fave_products,
            R.drawable.fave_payway};

    /**
     * The same fallback for grid items. With two entries, item index 3 gets the icon at index 1.
     */
    private Integer[] otherAppsIcon = {
            R.drawable.fave_locate_us,
            R.drawable.fave_personal,};


    /**
     * Static, so every Ribbon instance shares these lists. Each construction reloads them, and
     * both favorites layouts receive the same favorites list.
     */
    private static ArrayList<DraggableData> mFavoriteApps;
    private static ArrayList<DraggableData> mAllOtherApps;

    /**
     * Returns only the view's top-left corner in screen coordinates as [x, y], not its size.
     */
    private int[] getViewRectFromView(View v) {
        int[] viewRect = new int[2];
        v.getLocationOnScreen(viewRect);
        return viewRect;
    }

    /**
     * Prefers the saved file in the files directory and otherwise opens the bundled asset with the
     * same name. The whole stream is read as UTF-8 and must parse to an object with "Favorite" and
     * "Apps" arrays. A missing array throws a JSONException, which is caught and logged here.
     */
    private void loadRibbonData() {
        Source source = null;
        try {
            if(strRibbonFilePath == null)
                strRibbonFilePath = new ContextWrapper(mContainerActivity).getFilesDir().getPath();
            File f = new File(strRibbonFilePath +  "/" + strRibbonFileName);

            InputStream is;
            if (f.exists())
                is = new FileInputStream(f);
            else
                is = mContainerActivity.getAssets().open(strRibbonFileName);
            source = Okio.source(is);
            StringBuilder sb =  new StringBuilder(Okio.buffer(source).readUtf8());
            Environment.logDebug(TAG, "The ribbon data String load from file is:\n" + sb);
            JSONObject json = (JSONObject ) new JSONTokener(sb.toString()).nextValue();

            JSONArray favoriteArray = json.getJSONArray("Favorite");
            JSONArray appsArray = json.getJSONArray("Apps");


            // An empty or missing favorites array becomes an empty list. An empty apps array gets
            // a single blank DraggableData, so the grid always has at least one cell.
            mFavoriteApps = populateDataFromJsonArray(favoriteArray, DraggableData.Type.SELECTED, favAppsIcon);
            if (mFavoriteApps == null)
                mFavoriteApps = new ArrayList<DraggableData>();
            mAllOtherApps = populateDataFromJsonArray(appsArray, DraggableData.Type.UNSELECTED, otherAppsIcon);
            int allOtherItemCount = 0;
            if (mAllOtherApps == null || mAllOtherApps.size() == 0) {
                mAllOtherApps = new ArrayList<DraggableData>();
                DraggableData ddPlaceHolder = new DraggableData();
                mAllOtherApps.add(ddPlaceHolder);
            } else {
                allOtherItemCount = mAllOtherApps.size();
            }

            intMaxItemCount = mFavoriteApps.size() + allOtherItemCount - 1;
        } catch (JSONException e) {
            Environment.logError(TAG,e);
        }catch (IOException e) {
            Environment.logError(TAG,e);
        } finally {
            // Closing the okio source also closes the wrapped stream. The source stays null if
            // opening the stream failed before it was wrapped.
            Utils.closeQuietly(source);
        }
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Each element needs "Title",
     * "Action" and "Icon". A JSONException stops the loop, and the items parsed up to that point
     * are still returned.
     */
    private ArrayList<DraggableData> populateDataFromJsonArray(JSONArray array, DraggableData.Type type, Integer[] iconIds) {
        ArrayList<DraggableData> data = null;
        if (null != array && array.length() != 0) {
            data =new ArrayList<DraggableData>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);

                    DraggableData dd = new DraggableData(obj.getString("Title"), obj.getString("Action"), obj.getInt("Icon"));
                    if (dd.getIconId() <= 0) {
                        // For example, favorite index 5 with a stored Icon of 0 gets favAppsIcon[5
                        // % 4], the entry at index 1.
                        dd.setIconId(iconIds[i % iconIds.length]);
                        Environment.logDebug(TAG, "uninitiated icon [" + dd.getIconId() + "] will be " + iconIds[i % iconIds.length]);
                    } else {
                        Environment.logDebug(TAG, "restore saved icon id " + dd.getIconId());
                    }

                    dd.setType(type);
                    data.add(dd);
                }
            } catch (JSONException er) {
                Environment.logError(TAG, er);
            }
        }
        return data;
    }

    /**
     * Writes the same shape that loadRibbonData reads. Icon holds the resolved resource id, so on
     * the next load the value is above zero and is restored rather than reassigned by position. A
     * JSONException on one item skips only that item.
     */
    private void saveRibbonData(ArrayList<DraggableData> favorite, ArrayList<DraggableData> allOther) {
        JSONObject rootObj = new JSONObject();
        JSONArray favoritArray = new JSONArray();
        JSONArray allOtherArray = new JSONArray();


        for(int i=0; i<favorite.size(); i++)
        {
            try {
                DraggableData dd = favorite.get(i);
                JSONObject obj = new JSONObject();
                obj.put("Title", dd.getName());
                obj.put("Action", dd.getAction());
                obj.put("Icon", dd.getIconId());
                favoritArray.put(obj);
            } catch (JSONException er) {
                Environment.logError(TAG, er);
            }
        }

        for(int i=0; i<allOther.size(); i++)
        {
            try {
                DraggableData dd = allOther.get(i);
                JSONObject obj = new JSONObject();
                obj.put("Title", dd.getName());
                obj.put("Action", dd.getAction());
                obj.put("Icon", dd.getIconId());
                allOtherArray.put(obj);
            } catch (JSONException er) {
                Environment.logError(TAG, er);
            }
        }

        try {
            rootObj.put("Favorite", favoritArray);
            rootObj.put("Apps", allOtherArray);
        } catch (JSONException er) {
            Environment.logError(TAG, er);
        }
        saveRibbonDataToFile(rootObj.toString());
    }

    /**
     * Any existing file is deleted first, and if the delete fails nothing is written. The
     * directory is created when absent. Every Throwable is logged rather than rethrown, so a
     * failed save leaves the ribbon running with the previous file, or none.
     */
    private void saveRibbonDataToFile(String ribbonJsonString) {
        try {
            if(strRibbonFilePath == null)
                strRibbonFilePath = new ContextWrapper(mContainerActivity).getFilesDir().getPath();

            File f = new File(strRibbonFilePath +  "/" + strRibbonFileName);
            if(!f.exists() || f.delete()) {
                File dir = new File(strRibbonFilePath);
                if (dir.exists() || dir.mkdirs()) {
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        Environment.logDebug(TAG, "ribbon data file created");
                        fos.write(ribbonJsonString.getBytes("UTF-8"));
                    } finally {
                        fos.close();
                    }
                }
            }

        } catch (Throwable er) {
            Environment.logError(TAG, "ribbon data file created fail. " + er.getLocalizedMessage());
        }
    }

    /**
     * Forwards the new height to the host, then places the hint arrow's top margin at 80% of the
     * height: a height of 120 gives a margin of 96.
     */
    @Override
    public void onRibbonHeightChanged(float newHeight) {
        mRibbonCallBack.ribbonHeightChanged(newHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hintArrowUp.getLayoutParams();
        lp.topMargin = (int)(newHeight * 8 / 10);
        hintArrowUp.setLayoutParams(lp);
    }
}
