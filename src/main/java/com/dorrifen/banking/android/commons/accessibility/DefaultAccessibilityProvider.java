/*
 * Android accessibility checks that take plain Objects and act only on a Context or a View; any
 * other argument yields false or makes no announcement.
 */
package com.dorrifen.banking.android.commons.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.dorrifen.banking.commons.accessibility.AccessibilityProvider;

public class DefaultAccessibilityProvider implements AccessibilityProvider {

	public DefaultAccessibilityProvider() {
		super();
	}
	
	@Override
	public boolean isInAccessibilityMode(Object contextObj) {
		
		boolean result = false;
		
		if (contextObj instanceof Context) {
			Context context = (Context) contextObj;
			AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Both the service and touch exploration must be enabled, so accessibility that is on
			// without touch exploration still gives false.
			if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void announceForAccessibility(Object viewObj, String text) {
		if (viewObj instanceof View && text != null) {
			View view = (View) viewObj;
			view.announceForAccessibility(text);
		}
	}
	
}
