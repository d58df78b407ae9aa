/*
 * Wraps a title bar view group: the constructor looks up the page icon, title, back button and
 * action-button row once, and chainable setters that return this then change them. Action buttons
 * are inflated into the row and later found again by scanning its children in order and comparing
 * tags with equals, so removing, hiding and reconfiguring act only on the first child whose tag
 * matches. Apart from the constructor, methods use these views without null checks, so the group
 * passed in must be non-null and contain all four views.
 */
package org.telratro.ng.recipe.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telratro.ng.recipe.R;

public class TitleBarManager {
	private ViewGroup control;

	private ImageView pageIcon;
	private TextView pageTitle;
	private ImageView backButton;
	private LinearLayout layoutActionButtons;

	/**
	 * A null group leaves every view field null. Lookups happen only here, so views swapped into
	 * the group later are never seen.
	 */
	public TitleBarManager(ViewGroup control) {
		this.control = control;
		if (this.control != null) {
			pageIcon = (ImageView) this.control.findViewById(R.id.page_icon);
			pageTitle = (TextView) this.control.findViewById(R.id.page_title);
			backButton = (ImageView) this.control.findViewById(R.id.back_btn);
			layoutActionButtons = (LinearLayout) this.control.findViewById(R.id.action_buttons_layout);
		}
	}

	/**
	 * A non-null title also becomes the content description, replacing any value set earlier
	 * through setPageTitleContentDescription. A null title hides the view with GONE, so it takes
	 * no space in the bar.
	 */
	public TitleBarManager setPageTitle(String title) {
		if (title != null) {
			pageTitle.setText(title);
			pageTitle.setContentDescription(title);
			pageTitle.setVisibility(View.VISIBLE);
		} else {
			pageTitle.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Ids of zero or below hide the icon instead of loading a resource, so passing 0 means no
	 * icon.
	 */
	public TitleBarManager setPageIcon(int iconId) {
		if (iconId > 0) {
			pageIcon.setImageResource(iconId);
			pageIcon.setVisibility(View.VISIBLE);
		} else {
			pageIcon.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * When the button is hidden, its click listener is cleared as well, so the hidden button no
	 * longer runs the previous handler.
	 */
	public TitleBarManager setBackButton(int iconResourceId, View.OnClickListener onClickListener) {
		if (iconResourceId > 0) {
			backButton.setImageResource(iconResourceId);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(onClickListener);
		} else {
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(null);
		}
		return this;
	}

	public TitleBarManager setVisible(boolean visible) {
		if (visible) {
			control.setVisibility(View.VISIBLE);
		} else {
			control.setVisibility(View.GONE);
		}
		return this;
	}

	public TitleBarManager setBackButtonContentDescription(String description) {
		backButton.setContentDescription(description);
		return this;
	}

	public TitleBarManager setPageIconContentDescription(String description) {
		pageIcon.setContentDescription(description);
		return this;
	}

	public TitleBarManager setPageTitleContentDescription(String description) {
		pageTitle.setContentDescription(description);
		return this;
	}

	/**
	 * Request to give focus to the back button or page title if such exists.
	 * 
	 * @return
	 */
	public TitleBarManager requestAccessibilityFocus() {
		// The visible title takes focus first. If the back button is also visible, focus links are
		// set so that moving down or right from the title reaches the button and moving up or left
		// returns. The back button requests focus itself only when the title is hidden.
		if (pageTitle.getVisibility() == View.VISIBLE) {
			pageTitle.requestFocus();
			pageTitle.requestFocusFromTouch();
		}
		if (backButton.getVisibility() == View.VISIBLE) {
			if (pageTitle.getVisibility() == View.VISIBLE) {
				pageTitle.setNextFocusDownId(backButton.getId());
				pageTitle.setNextFocusRightId(backButton.getId());
				backButton.setNextFocusUpId(pageTitle.getId());
				backButton.setNextFocusLeftId(pageTitle.getId());
			} else {
				backButton.requestFocus();
				backButton.requestFocusFromTouch();
			}
		}
		return this;
	}

	/**
	 * Sets the background resource (Use this or setBackgroundColor)
	 * 
	 * @param backgroundResource
	 * @return
	 */
	public TitleBarManager setBackgroundResource(int backgroundResource) {
		control.setBackgroundResource(backgroundResource);
		return this;
	}

	/**
	 * Sets the background color (Use this or setBackgroundResource)
	 * 
	 * @param backgroundColor
	 * @return
	 */
	public TitleBarManager setBackgroundColor(int backgroundColor) {
		control.setBackgroundColor(backgroundColor);
		return this;
	}

	public TitleBarManager setTitleColor(int textColor) {
		pageTitle.setTextColor(textColor);
		return this;
	}

	public TitleBarManager setPageTitleTypeface(Typeface typeface, int textStyle) {
		pageTitle.setTypeface(typeface, textStyle);
		return this;
	}

	/**
	 * Adds an action button tagged with its position among the action buttons.
	 * 
	 * @param context
	 *            used to inflate the button layout
	 * @param titleBarActionIconResourceId
	 * @param onClickActionListener
	 * @return
	 */
	public TitleBarManager addActionButton(Context context, int titleBarActionIconResourceId,
			View.OnClickListener onClickActionListener) {
		// The tag is set after addView, so the child count includes the new button: the first
		// button added gets Integer 1, the second gets 2. Removing buttons does not renumber the
		// tags already set. To match these tags, lookups need an Integer, because equals compares
		// type as well as value.
		if (titleBarActionIconResourceId > 0) {
			ViewGroup buttonView = (ViewGroup) View.inflate(context,
					R.layout.title_bar_action_button, null);
			((ImageView) buttonView.findViewById(R.id.action_icon))
					.setImageResource(titleBarActionIconResourceId);
			buttonView.setOnClickListener(onClickActionListener);
			layoutActionButtons.addView(buttonView);
			layoutActionButtons.setVisibility(View.VISIBLE);
			buttonView.setTag(layoutActionButtons.getChildCount());
		}
		return this;
	}

	/**
	 * @param context
	 *            used to inflate the button layout
	 * @param titleBarActionIconResourceId
	 * @param onClickActionListener
	 * @param tag
	 *            the tag identifying the button
	 * @return
	 */
	public TitleBarManager addActionButton(Context context, int titleBarActionIconResourceId,
			View.OnClickListener onClickActionListener, Object tag) {
		if (titleBarActionIconResourceId > 0) {
			ViewGroup buttonView = (ViewGroup) View.inflate(context,
					R.layout.title_bar_action_button, null);
			((ImageView) buttonView.findViewById(R.id.action_icon))
					.setImageResource(titleBarActionIconResourceId);
			buttonView.setOnClickListener(onClickActionListener);
			// The caller's tag is stored unchanged. If two buttons share a tag, later lookups
			// reach only the earlier button in the row.
			buttonView.setTag(tag);
			layoutActionButtons.addView(buttonView);
			layoutActionButtons.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * @param tag
	 *            the specified action button.
	 * @return
	 */
	public TitleBarManager removeActionButton(Object tag) {
		if (tag != null) {
			// The loop stops at the first match. Stopping also matters because removeView shifts
			// the later children while childCount keeps its old value.
			for (int i = 0, childCount = layoutActionButtons.getChildCount(); i < childCount; i++) {
				ViewGroup buttonView = (ViewGroup) layoutActionButtons.getChildAt(i);
				Object buttonTag = buttonView.getTag();
				if ((buttonTag != null) && (buttonTag.equals(tag))) {
					layoutActionButtons.removeView(buttonView);
					break;
				}
			}
		}
		return this;
	}

	/**
	 * @param tag
	 *            the specified action button.
	 * @return
	 */
	public TitleBarManager setActionButtonVisibility(Object tag, boolean visible) {
		if (tag != null) {
			for (int i = 0, childCount = layoutActionButtons.getChildCount(); i < childCount; i++) {
				ViewGroup buttonView = (ViewGroup) layoutActionButtons.getChildAt(i);
				Object buttonTag = buttonView.getTag();
				if ((buttonTag != null) && (buttonTag.equals(tag))) {
					if (visible) {
						buttonView.setVisibility(View.VISIBLE);
					} else {
						// GONE closes the gap left by the button. The row stays visible even when
						// every button in it is hidden.
						buttonView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
		return this;
	}

	/**
	 * @param iconResourceId
	 *            the icon resurce to set.
	 * @param onClickActionListener
	 *            what to do if someone touches the reconfigured button.
	 * @param tag
	 *            the specific button to reconfigure...
	 */
	public void setupActionButtonByTag(int iconResourceId,
			View.OnClickListener onClickActionListener, Object tag) {
		// Unlike the other tag lookups, a null tag is not rejected here, but it matches nothing
		// because equals(null) is false. An id of zero or below, or a null listener, keeps the
		// current icon or handler, so each can be changed alone. Nothing happens if no tag
		// matches.
		for (int i = 0, childCount = layoutActionButtons.getChildCount(); i < childCount; i++) {
			ViewGroup buttonView = (ViewGroup) layoutActionButtons.getChildAt(i);
			Object buttonTag = buttonView.getTag();
			if ((buttonTag != null) && (buttonTag.equals(tag))) {
				if (iconResourceId > 0) {
					ImageView actionButton = (ImageView) buttonView.findViewById(R.id.action_icon);
					actionButton.setImageResource(iconResourceId);
				}
				if (onClickActionListener != null) {
					buttonView.setOnClickListener(onClickActionListener);
				}
				break;
			}
		}
	}
}
