/*
 * Builds and runs a slide-in navigation menu out of views it finds inside one container passed to
 * the constructor. That container holds a trigger bar (trigger with logo, icon and label, plus
 * rows of shortcuts and actions) and a drawer with a scrollable item list between an optional
 * header and footer. Items, shortcuts and actions are inflated from layouts, appended to their
 * rows, and removed again by tag identity. toggleTrigger is the single path that opens or closes
 * the drawer: it flips isTriggerOpen, marks the trigger parts selected and starts an animation.
 * The animation listeners then report progress and hide the drawer once closing ends. Most setters
 * return this so calls can be chained, and every member besides the constructor assumes the
 * constructor got a non-null container.
 */
package org.telratro.ng.recipe.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.event.AnimationListener;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class AppNavigationMenuManager {

    // Called from toggleTrigger with the new state right after the drawer animation has been
    // started, so it fires before that animation finishes.
    public interface TriggerToggleListener {
        void triggerToggled(boolean isOpen);
    }

    // Show callbacks come from showAnimationListener and hide callbacks from
    // hideAnimationListener, each started/finished pair bracketing one drawer animation.
    public interface NavigationMenuTransitionListener {
        void menuStartedShowing();
        void menuFinishedShowing();
        void menuStartedHiding();
        void menuFinishedHiding();
    }

    // No-op implementation, so callers can subclass it and override only the callbacks they need.
    public static class DefaultNavigationMenuTransitionListener implements NavigationMenuTransitionListener {
        public void menuStartedShowing() {}
        public void menuFinishedShowing() {}
        public void menuStartedHiding() {}
        public void menuFinishedHiding() {}
    }

    // Root container; its own click handler closes an open menu, and it is clickable only while
    // the menu is open or closing.
    private ViewGroup control;
    private View triggerBar;
    private View trigger;
    private ViewGroup shortcuts;
    private ViewGroup actions;
    private ImageView triggerLogo;
    private ImageView triggerIcon;
    private TextView triggerLabel;
    // The animated panel; it is VISIBLE from the start of opening until the hide animation ends.
    private ViewGroup menuDrawer;
    private ScrollView menuScroller;
    // Parent of the inflated menu item views, nested inside menuScroller.
    private ViewGroup menuBar;
    private TextView header;
    private TextView footer;

    // Logical open state, flipped the moment a toggle starts, so it is already false while the
    // hide animation is still running.
    private boolean isTriggerOpen;
    // Defaults to false, so clicking an item leaves the menu open unless this is enabled.
    private boolean autohideAfterItemClick;
    private View.OnClickListener menuItemClickListener;
    private TriggerToggleListener triggerToggleListener;
    private NavigationMenuTransitionListener menuTransitionListener;

    // Looks up every child view once. The lookups are chained (trigger parts under trigger,
    // scroller under drawer, item bar under scroller), so the layout must nest these ids the same
    // way or a lookup returns null.
    public AppNavigationMenuManager(final ViewGroup control) {
        if(control != null) {
            this.control = control;

            triggerBar = this.control.findViewById(R.id.app_navigation_menu_trigger_bar);
            trigger = triggerBar.findViewById(R.id.app_navigation_menu_trigger);
            shortcuts = triggerBar.findViewById(R.id.app_navigation_menu_shortcuts);
            actions = triggerBar.findViewById(R.id.app_navigation_menu_actions);
            triggerLogo = trigger.findViewById(R.id.app_navigation_menu_trigger_logo);
            triggerIcon = trigger.findViewById(R.id.app_navigation_menu_trigger_icon);
            triggerLabel = trigger.findViewById(R.id.app_navigation_menu_trigger_label);

            menuDrawer = this.control.findViewById(R.id.app_navigation_menu_drawer);
            menuScroller = menuDrawer.findViewById(R.id.app_navigation_menu_scroller);
            menuBar = menuScroller.findViewById(R.id.app_navigation_menu_bar);
            header = menuDrawer.findViewById(R.id.header);
            footer = menuDrawer.findViewById(R.id.footer);

            trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTrigger();
                }
            });

            // Clicks that reach the container itself, and not a child that handles them, close an
            // open menu; when closed this does nothing.
            this.control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTriggerOpen) {
                        toggleTrigger();
                    }
                }
            });

            // setOnClickListener makes a view clickable, so this resets it; a closed menu then
            // does not catch clicks meant for what lies under the container.
            this.control.setClickable(false);

        }
    }

    // Header text is parsed as HTML. Null hides the header and drops the scroller's top margin to
    // 0; otherwise the header is shown and, 200 ms later, once it has been laid out with the new
    // text, its measured height becomes the scroller's top margin so the list starts below it.
    public AppNavigationMenuManager setHeader(final String headerText) {
        if(headerText == null) {
            header.setVisibility(View.GONE);
            setMenuScrollerTopPadding(0);
        }
        else {
            header.setVisibility(View.VISIBLE);
            header.setText(Html.fromHtml(headerText));
            header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMenuScrollerTopPadding(header.getHeight());
                }
            }, 200);
        }
        return this;
    }


    // Mirror of setHeader for the bottom edge: null hides the footer with a 0 bottom margin,
    // otherwise the footer's height is applied as the scroller's bottom margin after 200 ms.
    public AppNavigationMenuManager setFooter(final String footerText) {
        if(footerText == null) {
            footer.setVisibility(View.GONE);
            setMenuScrollerBottomPadding(0);
        }
        else {
            footer.setVisibility(View.VISIBLE);
            footer.setText(Html.fromHtml(footerText));
            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setMenuScrollerBottomPadding(footer.getHeight());
                }
            }, 200);
        }
        return this;
    }

    // Despite the name this sets the top margin, keeping the other three; the cast requires the
    // scroller's parent to be a RelativeLayout.
    private void setMenuScrollerTopPadding(final int topPadding) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuScroller.getLayoutParams();
        lp.setMargins(lp.leftMargin, topPadding, lp.rightMargin, lp.bottomMargin);
        menuScroller.setLayoutParams(lp);
    }

    private void setMenuScrollerBottomPadding(final int bottomPadding) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuScroller.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, bottomPadding);
        menuScroller.setLayoutParams(lp);
    }

    // Matches tags with ==, so only the very object passed to addMenuItem removes it; an equal but
    // distinct object does not. Only the first match is removed, and the break also stops the loop
    // from indexing past children shifted by the removal. A null tag does nothing.
    public AppNavigationMenuManager removeMenuItem(final Object tag) {
        if(tag != null) {
            final int childCount = menuBar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = menuBar.getChildAt(i);
                if(view.getTag() == tag) {
                    menuBar.removeView(view);
                    break;
                }
            }
        }
        return this;
    }

    // Wraps the bitmap in a BitmapDrawable using the current activity's resources; a null bitmap
    // adds an item without an icon. This and all other three-argument overloads end in the
    // four-argument form with a null description.
    public AppNavigationMenuManager addMenuItem(final Bitmap icon,
                                                final String label,
                                                final Object tag) {
        if(icon != null) {
            addMenuItem(new BitmapDrawable(ActivityBase.getCurrentActivity().getResources(), icon), label, tag, null);
        }
        else {
            addMenuItem((Drawable) null, label, tag, null);
        }
        return this;
    }

    // The icon id is resolved through ActivityBase.getDrawableResource before delegating.
    public AppNavigationMenuManager addMenuItem(final int iconResource,
                                                final String label,
                                                final Object tag) {
        return addMenuItem(ActivityBase.getDrawableResource(iconResource), label, tag, null);
    }

    // Same as the bitmap-and-string form, but the label comes from a string resource.
    public AppNavigationMenuManager addMenuItem(final Bitmap icon,
                                                final int labelResource,
                                                final Object tag) {
        if(icon != null) {
            addMenuItem(new BitmapDrawable(ActivityBase.getCurrentActivity().getResources(), icon), ActivityBase.getStringResource(labelResource), tag, null);
        }
        else {
            addMenuItem((Drawable) null, ActivityBase.getStringResource(labelResource), tag, null);
        }
        return this;

    }

    public AppNavigationMenuManager addMenuItem(final int iconResource,
                                                final int labelResource,
                                                final Object tag) {
        return addMenuItem(ActivityBase.getDrawableResource(iconResource), ActivityBase.getStringResource(labelResource), tag, null);
    }

    public AppNavigationMenuManager addMenuItem(final Drawable icon,
                                                final int labelResource,
                                                final Object tag) {
        return addMenuItem(icon, ActivityBase.getStringResource(labelResource), tag, null);
    }

    // A null label adds nothing and still returns this. The view is inflated with menuBar as
    // parent only for its layout params, then appended, so items appear in call order. A missing
    // icon is set GONE so the label takes its space, and clicks go through
    // internalMenuItemClickListener, never straight to the caller's listener.
    public AppNavigationMenuManager addMenuItem(final Drawable icon,
                                                final String label,
                                                final Object tag,
                                                final String description) {
        if(label != null) {
            final View item = ActivityBase.getCurrentActivity().getLayoutInflater().inflate(R.layout.app_navigation_menu_item, menuBar, false);

            if (icon != null) {
                ((ImageView) item.findViewById(R.id.icon)).setImageDrawable(icon);
            } else {
                item.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            ((TextView) item.findViewById(R.id.label)).setText(label);
            item.setContentDescription(description);

            item.setTag(tag);
            item.setOnClickListener(internalMenuItemClickListener);
            menuBar.addView(item);
        }
        return this;
    }

    // Not chainable, unlike the other setters; the argument is a color resource id used as the
    // drawer background.
    public void setMenuDrawerBackground(final @ColorRes int colorResId) {
        if(menuDrawer != null) {
            menuDrawer.setBackgroundResource(colorResId);
        }
    }

    // -1 means no icon here: nothing is added and no lookup is made.
    public AppNavigationMenuManager addShortcut(final int iconResource,
                                                final View.OnClickListener listener,
                                                final Object tag) {
        if(iconResource != -1) {
            addShortcut(ActivityBase.getDrawableResource(iconResource), listener, tag);
        }
        return this;
    }

    public AppNavigationMenuManager addShortcut(final Bitmap icon,
                                                final View.OnClickListener listener,
                                                final Object tag) {
        if(icon != null) {
            addShortcut(new BitmapDrawable(ActivityBase.getCurrentActivity().getResources(), icon), listener, tag);
        }
        return this;
    }

    // A null icon adds nothing. Without a tag, the shortcut is tagged with its index just after
    // adding (getChildCount minus 1), e.g. the third shortcut gets Integer 2. Such tags are not
    // renumbered after a removal, so a later shortcut can reuse a tag that is still present, and
    // removeShortcut then removes only the first one.
    public AppNavigationMenuManager addShortcut(final Drawable icon,
                                                final View.OnClickListener listener,
                                                final Object tag) {
        if(icon != null) {
            final View shortcut = ActivityBase.getCurrentActivity().getLayoutInflater().inflate(R.layout.app_navigation_menu_shortcut, shortcuts, false);
            ((ImageView) shortcut.findViewById(R.id.shortcut_icon)).setImageDrawable(icon);
            shortcuts.addView(shortcut);
            if(tag != null) {
                shortcut.setTag(tag);
            }
            else {
                shortcut.setTag(shortcuts.getChildCount() - 1);
            }
            shortcut.setOnClickListener(listener);
        }
        return this;
    }

    // Same -1 rule as addShortcut.
    public AppNavigationMenuManager addAction(final int iconResource,
                                              final View.OnClickListener listener,
                                              final Object tag) {
        if(iconResource != -1) {
            addAction(ActivityBase.getDrawableResource(iconResource), listener, tag);
        }
        return this;
    }

    public AppNavigationMenuManager addAction(final Bitmap icon,
                                              final View.OnClickListener listener,
                                              final Object tag) {
        if(icon != null) {
            addAction(new BitmapDrawable(ActivityBase.getCurrentActivity().getResources(), icon), listener, tag);
        }
        return this;
    }

    // Same as addShortcut but for the actions row: a null tag becomes the action's index in that
    // row at the time it is added.
    public AppNavigationMenuManager addAction(final Drawable icon, final View.OnClickListener listener, final Object tag) {
        if(icon != null) {
            final View action = ActivityBase.getCurrentActivity().getLayoutInflater().inflate(R.layout.app_navigation_menu_action, actions, false);
            ((ImageView) action.findViewById(R.id.action_icon)).setImageDrawable(icon);
            actions.addView(action);
            if(tag != null) {
                action.setTag(tag);
            }
            else {
                action.setTag(actions.getChildCount() - 1);
            }
            action.setOnClickListener(listener);
        }
        return this;
    }

    // Identity match as in removeMenuItem; an autoboxed small int such as 2 matches an
    // auto-assigned index tag, since both come from the Integer cache.
    public AppNavigationMenuManager removeShortcut(final Object tag) {
        if(tag != null) {
            final int childCount = shortcuts.getChildCount();
            for(int i = 0; i < childCount; i ++) {
                final View view = shortcuts.getChildAt(i);
                if(view.getTag() == tag) {
                    shortcuts.removeView(view);
                    break;
                }
            }
        }
        return this;
    }

    // Same identity rule and first-match-only removal as removeShortcut, applied to the actions
    // row.
    public AppNavigationMenuManager removeAction(final Object tag) {
        if(tag != null) {
            final int childCount = actions.getChildCount();
            for(int i = 0; i < childCount; i ++) {
                final View view = actions.getChildAt(i);
                if(view.getTag() == tag) {
                    actions.removeView(view);
                    break;
                }
            }
        }
        return this;
    }

    // Hiding uses GONE on the whole container, so trigger bar and drawer both leave the layout.
    public AppNavigationMenuManager setVisible(final boolean isVisible) {
        setViewVisible(control, isVisible);
        return this;
    }

    // The visibility getters report true only for VISIBLE; INVISIBLE or a null view count as not
    // visible.
    public boolean isTriggerBarVisible() {
        return isViewVisibie(triggerBar);
    }

    public AppNavigationMenuManager setTriggerBarVisible(final boolean isVisible) {
        setViewVisible(triggerBar, isVisible);
        return this;
    }

    public boolean isTriggerVisible() {
        return isViewVisibie(trigger);
    }

    public AppNavigationMenuManager setTriggerVisible(final boolean isVisible) {
        setViewVisible(trigger, isVisible);
        return this;
    }

    public boolean areShortcutsVisible() {
        return isViewVisibie(shortcuts);
    }

    public AppNavigationMenuManager setShortcutsVisible(final boolean isVisible) {
        setViewVisible(shortcuts, isVisible);
        return this;
    }

    public boolean areActionsVisible() {
        return isViewVisibie(actions);
    }

    public AppNavigationMenuManager setActionsVisible(final boolean isVisible) {
        setViewVisible(actions, isVisible);
        return this;
    }

    public boolean isTriggerLogoVisible() {
        return isViewVisibie(triggerLogo);
    }

    public AppNavigationMenuManager setTriggerLogoVisible(final boolean isVisible) {
        setViewVisible(triggerLogo, isVisible);
        return this;
    }

    public boolean isTriggerIconVisible() {
        return isViewVisibie(triggerIcon);
    }

    public AppNavigationMenuManager setTriggerIconVisible(final boolean isVisible) {
        setViewVisible(triggerIcon, isVisible);
        return this;
    }

    public boolean isTriggerLabelVisible() {
        return isViewVisibie(triggerLabel);
    }

    public AppNavigationMenuManager setTriggerLabelVisible(final boolean isVisible) {
        setViewVisible(triggerLabel, isVisible);
        return this;
    }

    // Tracks the drawer's actual visibility, which stays true during the hide animation, unlike
    // isTriggerOpen.
    public boolean isMenuVisible() {
        return isViewVisibie(menuDrawer);
    }

    // Sets visibility directly, with no animation, no change to isTriggerOpen and no listener
    // calls.
    public AppNavigationMenuManager setMenuVisible(final boolean isVisible) {
        setViewVisible(menuDrawer, isVisible);
        return this;
    }

    // -1 hides the trigger icon instead of setting an image.
    public AppNavigationMenuManager setTriggerIcon(final int iconResource) {
        setImageResource(triggerIcon, iconResource);
        return this;
    }

    public AppNavigationMenuManager setTriggerIcon(final Drawable icon) {
        setImageDrawable(triggerIcon, icon);
        return this;
    }

    public AppNavigationMenuManager setTriggerIcon(final Bitmap icon) {
        setImageBitmap(triggerIcon, icon);
        return this;
    }

    // Same -1 rule as setTriggerIcon, applied to the logo.
    public AppNavigationMenuManager setTriggerLogo(final int iconResource) {
        setImageResource(triggerLogo, iconResource);
        return this;
    }

    public AppNavigationMenuManager setTriggerLogo(final Drawable icon) {
        setImageDrawable(triggerLogo, icon);
        return this;
    }

    public AppNavigationMenuManager setTriggerLogo(final Bitmap icon) {
        setImageBitmap(triggerLogo, icon);
        return this;
    }

    // A null, empty or whitespace-only label hides the label view.
    public AppNavigationMenuManager setTriggerLabel(final int labelResource) {
        setTextTo(triggerLabel, ActivityBase.getStringResource(labelResource));
        return this;
    }

    public AppNavigationMenuManager setTriggerLabel(final String label) {
        setTextTo(triggerLabel, label);
        return this;
    }

    public TriggerToggleListener getTriggerToggleListener() {
        return triggerToggleListener;
    }

    public void setTriggerToggleListener(TriggerToggleListener triggerToggleListener) {
        this.triggerToggleListener = triggerToggleListener;
    }

    public boolean isTriggerOpen() {
        return isTriggerOpen;
    }

    // Applied to all three trigger parts; toggleTrigger uses it so selector drawables can show the
    // open state.
    public AppNavigationMenuManager setTriggerSelcted(final boolean isSelected) {
        triggerLogo.setSelected(isSelected);
        triggerIcon.setSelected(isSelected);
        triggerLabel.setSelected(isSelected);
        return this;
    }

    // Disables only the trigger's own clicks; the container click and
    // openNavigationMenu/closeNavigationMenu still toggle the menu.
    public AppNavigationMenuManager setTriggerEnabled(final boolean isEnabled) {
        trigger.setEnabled(isEnabled);
        return this;
    }

    // Idempotent: does nothing when already open, so no extra animation or listener call.
    public AppNavigationMenuManager openNavigationMenu() {
        if(!isTriggerOpen) {
            toggleTrigger();
        }
        return this;
    }

    // Idempotent counterpart of openNavigationMenu: toggles only when currently open.
    public AppNavigationMenuManager closeNavigationMenu() {
        if(isTriggerOpen) {
            toggleTrigger();
        }
        return this;
    }

    // State is flipped first so setTriggerSelcted and the animation choice both see the new value.
    // Opening makes the drawer visible and the container clickable before animating, so the
    // slide-in is seen and outside taps can close it. Closing leaves both as they are until
    // hideAnimationListener runs at the end, so the drawer stays on screen while sliding out.
    public AppNavigationMenuManager toggleTrigger() {
        isTriggerOpen = !isTriggerOpen;
        setTriggerSelcted(isTriggerOpen);

        final android.view.animation.Animation animation;

        if(isTriggerOpen) {
            animation = ActivityTransitionManager.getAnimation(R.anim.activity_transition_enter_from_left);
            animation.setAnimationListener(showAnimationListener);
            menuDrawer.setVisibility(View.VISIBLE);
            control.setClickable(true);

        }
        else {
            animation = ActivityTransitionManager.getAnimation(R.anim.activity_transition_leave_into_left);
            animation.setAnimationListener(hideAnimationListener);
        }

        menuDrawer.startAnimation(animation);

        if(triggerToggleListener != null) {
            triggerToggleListener.triggerToggled(isTriggerOpen);
        }

        return this;
    }

    // Hiding uses GONE, not INVISIBLE, so hidden views give up their layout space.
    private void setViewVisible(final View view, final boolean isVisible) {
        if(isVisible) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    private boolean isViewVisibie(final View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // A null drawable hides the view and leaves its previous image in place.
    private void setImageDrawable(final ImageView view, final Drawable icon) {
        if(icon == null) {
            setViewVisible(view, false);
        }
        else {
            view.setImageDrawable(icon);
            setViewVisible(view, true);
        }
    }

    private void setImageBitmap(final ImageView view, final Bitmap icon) {
        if(icon == null) {
            setViewVisible(view, false);
        }
        else {
            view.setImageBitmap(icon);
            setViewVisible(view, true);
        }
    }

    // Trims only for the emptiness test; non-blank text is set untrimmed.
    private void setTextTo(final TextView view, final String text) {
        if(text == null || text.trim().length() == 0) {
            setViewVisible(view, false);
        }
        else {
            view.setText(text);
            setViewVisible(view, true);
        }
    }

    // -1 hides the view, as in setTriggerIcon and setTriggerLogo.
    private void setImageResource(final ImageView view, final int iconResource) {
        if(iconResource == -1) {
            setViewVisible(view, false);
        }
        else {
            view.setImageResource(iconResource);
            setViewVisible(view, true);
        }
    }

    public boolean isAutohideAfterItemClick() {
        return autohideAfterItemClick;
    }

    public void setAutohideAfterItemClick(boolean autohideAfterItemClick) {
        this.autohideAfterItemClick = autohideAfterItemClick;
    }

    public void setMenuItemClickListener(View.OnClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setMenuTransitionListener(NavigationMenuTransitionListener menuTransitionListener) {
        this.menuTransitionListener = menuTransitionListener;
    }

    // The caller's listener runs first, while isTriggerOpen is still true, and the menu is then
    // closed only if it is open and autohide is on.
    private View.OnClickListener internalMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(menuItemClickListener != null) {
                menuItemClickListener.onClick(v);
            }
            if(isTriggerOpen && autohideAfterItemClick) {
                toggleTrigger();
            }
        }
    };

    // Only reports start and end; drawer visibility and container clickability were already set by
    // toggleTrigger.
    private AnimationListener showAnimationListener = new AnimationListener() {

        @Override
        public void onAnimationEnd(android.view.animation.Animation animation) {
            if(menuTransitionListener != null) {
                menuTransitionListener.menuFinishedShowing();
            }
        }

        @Override
        public void onAnimationStart(android.view.animation.Animation animation) {
            if(menuTransitionListener != null) {
                menuTransitionListener.menuStartedShowing();
            }
        }

    };

    // At the end of the slide-out the drawer goes GONE and the container stops taking clicks, and
    // only then is menuFinishedHiding reported.
    private AnimationListener hideAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(android.view.animation.Animation animation) {
            menuDrawer.setVisibility(View.GONE);
            control.setClickable(false);
            if (menuTransitionListener != null) {
                menuTransitionListener.menuFinishedHiding();
            }
        }

        @Override
        public void onAnimationStart(android.view.animation.Animation animation) {
            if (menuTransitionListener != null) {
                menuTransitionListener.menuStartedHiding();
            }
        }

    };

}
