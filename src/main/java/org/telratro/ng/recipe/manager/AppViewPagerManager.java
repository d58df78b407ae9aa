/*
 * Builds a paged screen: a ViewPager whose pages are fragments made from PageDescriptor entries,
 * plus a scrollable tab strip that can sit on any one of four sides. The constructor inflates the
 * layout into the parent and finds all four candidate strips. setTabPosition then keeps one strip,
 * removes the rest and pads the pager on that side; it must run before setPageDescriptors, which
 * builds the adapter and fills the kept strip with one tab per descriptor between two spacer
 * views. A tap on a tab, or the strip being attached to a window, goes through selectTab, which
 * marks the tab, moves the pager to the matching page and scrolls the strip so the tab is centred.
 * When a scroll ends beyond the first or last tab, the strip snaps that end tab back to the
 * centre.
 */
package org.telratro.ng.recipe.manager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.view.HorizontalScrollView;
import org.telratro.ng.recipe.view.ScrollChangeListener;
import org.telratro.ng.recipe.view.ScrollView;
import org.telratro.ng.recipe.view.TouchDelegateLinearLayout;
import org.telratro.ng.recipe.view.WindowListener;

@SuppressLint("RtlHardcoded")
public class AppViewPagerManager {
    /**
     * Describes one page: the tab's title and icon, and the fragment class plus the string
     * parameters used to build the page; a descriptor with no fragment yields an empty page.
     */
    public static class PageDescriptor {
        private Drawable icon;
        private String title;
        private Class<FragmentBase> fragment;
        private List<Pair<String, String>> parameters;

        public PageDescriptor(String title, Drawable icon, Class<FragmentBase> fragment,
                              List<Pair<String, String>> parameters) {
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
            this.parameters = parameters;

            // With a fragment set, the parameter list is never null, which getPage relies on when
            // it copies the parameters into the fragment's arguments.
            if (this.fragment != null && this.parameters == null) {
                this.parameters = new ArrayList<Pair<String, String>>();
            }
        }

        public void addParameter(String name, String value) {
            // Null names or values are dropped silently, and so is every parameter when the
            // descriptor has no fragment and no list was passed, since the list then stays null.
            if (name == null || value == null || parameters == null) {
                return;
            }

            parameters.add(new Pair<>(name, value));
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setIcon(int resourceId) {
            this.icon = ActivityBase.getDrawableResource(resourceId);
        }

        public void setIcon(Bitmap icon) {
            // A null bitmap leaves the current icon unchanged; the drawable takes its density from
            // the current activity's resources.
            if (icon != null) {
                this.icon = new BitmapDrawable(ActivityBase.getCurrentActivity().getResources(), icon);
            }
        }
    }

    /**
     * Sets how each tab lays out its icon and label: VERTICAL switches the inflated tab's
     * orientation, while HORIZONTAL keeps the orientation from the layout.
     */
    public enum TAB_ARRANGEMENT {
        HORIZONTAL,
        VERTICAL,
    }

    public enum TAB_POSITION {
        LEFT, TOP, RIGHT, BOTTOM;

        private FrameLayout scroller;
    }

    private ViewGroup parent;
    private ViewGroup appViewPager;

    private PagerAdapter pagerAdapter;

    private HorizontalScrollView topScroller;
    private HorizontalScrollView bottomScroller;

    private ScrollView leftScroller;
    private ScrollView rightScroller;

    /**
     * The LinearLayout with id tabs inside the kept scroller; its children are a leading spacer,
     * one view per tab tagged 0..n-1, and a trailing spacer, so tab i sits at child i + 1.
     */
    private LinearLayout activeScroller;

    /**
     * Filled with all four scrollers in the constructor; setTabPosition keeps only the chosen one
     * and maps the others to null.
     */
    private final Map<TAB_POSITION, FrameLayout> scrollers = new EnumMap<TAB_POSITION, FrameLayout>(TAB_POSITION.class);

    private ViewPager viewPager;

    private List<PageDescriptor> pageDescriptors;

    private TAB_POSITION tabPosition;
    private TAB_ARRANGEMENT tabArrangement = TAB_ARRANGEMENT.HORIZONTAL;

    /**
     * Each tab view carries its own position as tag, so a tap passes the very instance that
     * selectTab compares against, and the match always succeeds.
     */
    private View.OnClickListener tabItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectTab(v.getTag());
        }
    };
    /**
     * Larger screen side in pixels; each end spacer is half of it long, so even the first and last
     * tabs can be scrolled to the centre.
     */
    private int maxSize;
    /**
     * Scroll offset that centres tab 0, recorded on the first showing; it stays 0 until then and
     * serves as the bound for the scroll-end snapping.
     */
    private int maxScroll;

    private TouchDelegateLinearLayout.TouchDelegateListner scrollingDelegateListener;

    /**
     * Chooses the adapter type in setPageDescriptors, so it must be set before that call to take
     * effect.
     */
    private boolean optimiseSpeed;

    private WindowListener windowListener = new WindowListener() {

        @Override
        public void onDetached() {
        }

        // Every attach to a window resets the selection to the first tab and makes the next
        // centring jump instead of animate.
        @Override
        public void onAttached() {
            firstTimeShowing = true;
            selectFirstTab();
        }
    };

    /**
     * Once set, later setTabPosition calls are ignored, because the other scrollers have already
     * been removed from the layout.
     */
    private boolean tabPositionSet;

    private boolean firstTimeShowing;

    public AppViewPagerManager(ViewGroup parent) {
        this.parent = parent;

        if (this.parent != null) {
            // Inflated without attaching, so the cast gets the layout's own root rather than the
            // parent; it is added to the parent explicitly below.
            appViewPager = (ViewGroup) ActivityBase.getCurrentActivity().getLayoutInflater()
                    .inflate(R.layout.app_view_pager, this.parent, false);

            topScroller = (HorizontalScrollView) appViewPager.findViewById(R.id.top_tabs);
            bottomScroller = (HorizontalScrollView) appViewPager.findViewById(R.id.bottom_tabs);

            leftScroller = (ScrollView) appViewPager.findViewById(R.id.left_tabs);
            rightScroller = (ScrollView) appViewPager.findViewById(R.id.right_tabs);

            viewPager = (ViewPager) appViewPager.findViewById(R.id.view_pager);

            // Each manager keeps its own scrollers, keyed by tab position.
            scrollers.put(TAB_POSITION.LEFT, leftScroller);
            scrollers.put(TAB_POSITION.TOP, topScroller);
            scrollers.put(TAB_POSITION.RIGHT, rightScroller);
            scrollers.put(TAB_POSITION.BOTTOM, bottomScroller);

            this.parent.addView(appViewPager);
        }
    }

    /**
     * A null or empty list only replaces the stored field, leaving the adapter and tabs as they
     * were. The kept strip must already exist, so setTabPosition has to be called first.
     */
    public void setPageDescriptors(List<PageDescriptor> pageDescriptors) {
        this.pageDescriptors = pageDescriptors;

        if (this.pageDescriptors != null && this.pageDescriptors.size() > 0) {

            // FragmentPagerAdapter keeps visited fragments in the fragment manager, while
            // FragmentStatePagerAdapter destroys off-screen ones and keeps only their saved state.
            if (optimiseSpeed) {
                pagerAdapter = getPagerAdapter(pageDescriptors);
            } else {
                pagerAdapter = getStatePagerAdapter(pageDescriptors);
            }


            if (pagerAdapter != null) {
                viewPager.setAdapter(pagerAdapter);
            }

            constructTabBar(pageDescriptors);
        }
    }

    /**
     * Tags are compared by identity; this works for the Integer tags here because autoboxing and
     * Integer.valueOf share one instance for small values such as 0.
     */
    public void selectTab(Object tag) {
        if (activeScroller != null) {
            int childCount = activeScroller.getChildCount();
            // Starts at 1 to skip the leading spacer; a match at child i shows page i - 1.
            for (int i = 1; i < childCount; i++) {
                final View v = activeScroller.getChildAt(i);

                if (v.getTag() == tag) {
                    v.setSelected(true);
                    showSelectedFragment(i - 1);

                    // On the first showing the centring waits 800 ms and runs while
                    // firstTimeShowing is still true, so it jumps and can record maxScroll; only
                    // then is the flag cleared.
                    if (firstTimeShowing) {
                        activeScroller.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                scrollSelectionToTabCentre(v);
                                firstTimeShowing = false;
                            }
                        }, 800);
                    } else {
                        scrollSelectionToTabCentre(v);
                    }
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    private void showSelectedFragment(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Scrolls the strip so the view's centre lands in the middle of the viewport: offset = start -
     * ((viewport - size) >> 1), because >> binds looser than minus. Example: a tab at y 600 with
     * height 100 in a strip 500 high gives 600 - 200 = 400, so the tab spans 200..300 of the
     * visible 500.
     */
    private void scrollSelectionToTabCentre(View view) {
        int x = view.getLeft();
        int y = view.getTop();

        int w = view.getWidth();
        int h = view.getHeight();

        if (tabPosition == TAB_POSITION.LEFT || tabPosition == TAB_POSITION.RIGHT) {

            // The active strip's parent is the ScrollView or HorizontalScrollView chosen in
            // setTabPosition.
            ScrollView scroller = (ScrollView) activeScroller.getParent();

            if (firstTimeShowing) {
                scroller.scrollTo(0, y - (scroller.getHeight() - h >> 1));

                // The identity check against the shared Integer 0 picks out the first tab, whose
                // centring offset becomes the lower scroll bound.
                if (view.getTag() == Integer.valueOf(0)) {
                    maxScroll = scroller.getScrollY();
                }
            } else {
                scroller.smoothScrollTo(0, y - (scroller.getHeight() - h >> 1));
            }

        } else {

            HorizontalScrollView scroller = (HorizontalScrollView) activeScroller.getParent();

            if (firstTimeShowing) {
                scroller.scrollTo(x - (scroller.getWidth() - w >> 1), 0);

                if (view.getTag() == Integer.valueOf(0)) {
                    maxScroll = scroller.getScrollX();
                }
            } else {
                scroller.smoothScrollTo(x - (scroller.getWidth() - w >> 1), 0);
            }

        }
    }

    /**
     * Needs activeScroller and scrollingDelegateListener from setTabPosition; each call clears the
     * strip and rebuilds it from the list.
     */
    private void constructTabBar(List<PageDescriptor> pageDescriptors) {

        LayoutInflater lf = ActivityBase.getCurrentActivity().getLayoutInflater();

        activeScroller.removeAllViews();

        int position = 0;

        LinearLayout.LayoutParams braketLp;

        maxSize = Math.max(ActivityBase.getCurrentActivity().getDisplayMetrics().widthPixels,
                ActivityBase.getCurrentActivity().getDisplayMetrics().heightPixels);

        // Spacers are half the larger screen side along the scroll axis and the tab bar thickness
        // across it; on a 1920 by 1080 pixel screen, for example, each is 960 pixels long.
        if (tabPosition == TAB_POSITION.LEFT || tabPosition == TAB_POSITION.RIGHT) {
            braketLp = new LinearLayout.LayoutParams(ActivityBase.getDimensionResource(R.dimen.app_view_pager_size),
                    maxSize >> 1);
        } else {
            braketLp = new LinearLayout.LayoutParams(maxSize >> 1,
                    ActivityBase.getDimensionResource(R.dimen.app_view_pager_size));
        }

        ImageView braket = new ImageView(ActivityBase.getCurrentActivity());
        braket.setLayoutParams(braketLp);
        activeScroller.addView(braket);

        for (PageDescriptor pd : pageDescriptors) {
            TouchDelegateLinearLayout ll = (TouchDelegateLinearLayout) lf
                    .inflate(R.layout.app_view_pager_tab, activeScroller, false);

            if (tabArrangement == TAB_ARRANGEMENT.VERTICAL) {
                ll.setOrientation(LinearLayout.VERTICAL);
            }

            if (pd.title != null) {
                ((TextView) ll.findViewById(R.id.label)).setText(pd.title);
            } else {
                ll.findViewById(R.id.label).setVisibility(View.GONE);
            }
            if (pd.icon != null) {
                ((ImageView) ll.findViewById(R.id.icon)).setImageDrawable(pd.icon);
            } else {
                ll.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            // A tab with neither title nor icon still shows its label, set to Untitled, so no tab
            // is left empty.
            if (pd.title == null && pd.icon == null) {
                ((TextView) ll.findViewById(R.id.label)).setVisibility(View.VISIBLE);
                ((TextView) ll.findViewById(R.id.label)).setText("Untitled");
            }

            ll.setOnClickListener(tabItemClickListener);
            ll.setDelegateListener(scrollingDelegateListener);

            activeScroller.addView(ll);
            // Tags are set after adding and count from 0 to n-1 in list order, matching the
            // adapter positions.
            ll.setTag(position++);
        }

        ImageView endBraket = new ImageView(ActivityBase.getCurrentActivity());
        endBraket.setLayoutParams(braketLp);
        activeScroller.addView(endBraket);
    }

    /**
     * Pages are built on demand, one per position, by passing the matching descriptor to getPage.
     */
    private FragmentPagerAdapter getPagerAdapter(final List<PageDescriptor> pageDescriptors) {
        return new FragmentPagerAdapter(ActivityBase.getCurrentActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getPage(pageDescriptors.get(position));
            }

            @Override
            public int getCount() {
                return pageDescriptors.size();
            }
        };
    }

    private FragmentStatePagerAdapter getStatePagerAdapter(final List<PageDescriptor> pageDescriptors) {
        return new FragmentStatePagerAdapter(ActivityBase.getCurrentActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getPage(pageDescriptors.get(position));
            }

            @Override
            public int getCount() {
                return pageDescriptors.size();
            }
        };
    }

    // A page is its descriptor's fragment with the parameters as string arguments; without one, an empty page.
    private static Fragment getPage(PageDescriptor pd) {
        // Without a fragment class the page is a bare Fragment; otherwise each parameter becomes a
        // string argument, and a repeated name keeps its last value.
        if (pd.fragment == null) {
            return new Fragment();
        }
        Bundle arguments = new Bundle();
        for (Pair<String, String> parameter : pd.parameters) {
            arguments.putString(parameter.first, parameter.second);
        }
        // Fragment.instantiate creates the class by name through its no-argument constructor and
        // attaches the bundle as its arguments.
        return Fragment.instantiate(ActivityBase.getCurrentActivity(), pd.fragment.getName(), arguments);
    }

    /**
     * Shows the strip for the given side, removes the other three from their parent, pads the
     * pager, installs the scroll-end snapping and the attach listener, and takes the chosen
     * scroller's touch delegate listener for the tabs; returns this for chaining.
     */
    public AppViewPagerManager setTabPosition(TAB_POSITION position) {
        if (!tabPositionSet) {
            tabPosition = position;

            for (TAB_POSITION p : TAB_POSITION.values()) {
                FrameLayout scroller = scrollers.get(p);
                // A null position matches no side, so all four strips are removed and
                // activeScroller stays null.
                if (p == position) {
                    scroller.setVisibility(View.VISIBLE);
                    activeScroller = (LinearLayout) scroller.findViewById(R.id.tabs);

                    applyTabBarOffset(position);
                    applyTabBarScrollingBounds(position);

                    if (p == TAB_POSITION.LEFT || p == TAB_POSITION.RIGHT) {
                        ((ScrollView) scroller).setWindowListener(windowListener);
                        scrollingDelegateListener = ((ScrollView) scroller).getTouchDelegateListsner();
                    } else {
                        ((HorizontalScrollView) scroller).setWindowListener(windowListener);
                        scrollingDelegateListener = ((HorizontalScrollView) scroller).getTouchDelegateListsner();
                    }
                } else {
                    ((ViewGroup) scroller.getParent()).removeView(scroller);
                    scrollers.put(p, null);
                }
            }
        }

        tabPositionSet = true;

        return this;
    }

    private void selectFirstTab() {
        selectTab(Integer.valueOf(0));
    }

    public TAB_POSITION getTabPosition() {
        return tabPosition;
    }

    public boolean isTabPositionVertical() {
        return (tabPosition == TAB_POSITION.LEFT || tabPosition == TAB_POSITION.RIGHT);
    }

    public boolean isTabPositionHorizontal() {
        return (tabPosition == TAB_POSITION.TOP || tabPosition == TAB_POSITION.BOTTOM);
    }

    public boolean isTabPositionDefined() {
        return (tabPosition != null);
    }

    /**
     * When a scroll stops before the offset that centres the first tab, that tab is centred again;
     * when it stops past the mirrored bound at the far end (content length - viewport -
     * maxScroll), the last tab is centred.
     */
    private void applyTabBarScrollingBounds(TAB_POSITION position) {
        if (position == TAB_POSITION.LEFT || position == TAB_POSITION.RIGHT) {
            final ScrollView s = (ScrollView) scrollers.get(position);
            s.setScrollChangeListener(new ScrollChangeListener.DefaultScrollChangeListener() {

                @Override
                public void onScrollEnded(View scroller, int x, int y) {

                    int childCount = activeScroller.getChildCount();

                    // More than two children means at least one tab sits between the spacers, and
                    // child count - 2 is the last tab.
                    if (childCount > 2) {
                        if (y < maxScroll) {
                            scrollSelectionToTabCentre(activeScroller.getChildAt(1));
                        } else if (y > activeScroller.getHeight() - s.getHeight() - maxScroll) {
                            scrollSelectionToTabCentre(activeScroller.getChildAt(childCount - 2));
                        }
                    }
                }
            });
        } else {
            final HorizontalScrollView s = (HorizontalScrollView) scrollers.get(position);
            s.setScrollChangeListener(new ScrollChangeListener.DefaultScrollChangeListener() {

                @Override
                public void onScrollEnded(View scroller, int x, int y) {

                    int childCount = activeScroller.getChildCount();

                    if (childCount > 2) {
                        if (x < maxScroll) {
                            scrollSelectionToTabCentre(activeScroller.getChildAt(1));
                        } else if (x > activeScroller.getWidth() - s.getWidth() - maxScroll) {
                            scrollSelectionToTabCentre(activeScroller.getChildAt(childCount - 2));
                        }
                    }
                }
            });
        }
    }

    private void applyTabBarOffset(TAB_POSITION position) {
        if (position != null && viewPager != null) {
            // Pads the pager on the strip's side by the strip thickness, the same dimension used
            // across the spacers and tabs.
            int padding = ActivityBase.getDimensionResource(R.dimen.app_view_pager_size);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            if (position == TAB_POSITION.LEFT) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewPager.setPadding(padding, 0, 0, 0);
            } else if (position == TAB_POSITION.TOP) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewPager.setPadding(0, padding, 0, 0);
            } else if (position == TAB_POSITION.RIGHT) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                viewPager.setPadding(0, 0, padding, 0);
            } else if (position == TAB_POSITION.BOTTOM) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                viewPager.setPadding(0, 0, 0, padding);
            }
        }
    }

    public boolean doesOptimiseSpeed() {
        return optimiseSpeed;
    }

    public void setOptimiseSpeed(boolean optimiseSpeed) {
        this.optimiseSpeed = optimiseSpeed;
    }

    public List<PageDescriptor> getPageDescriptors() {
        return pageDescriptors;
    }

    public TAB_ARRANGEMENT getTabArrangement() {
        return tabArrangement;
    }

    /**
     * Read only while building tabs, so it must be set before setPageDescriptors to affect them.
     */
    public void setTabArrangement(TAB_ARRANGEMENT tabArrangement) {
        this.tabArrangement = tabArrangement;
    }
}
