/*
 * Static helpers that forward to View methods and do nothing when the view (or the context) is
 * null, despite the NonNull annotations.
 */
package com.dorrifen.banking.android.commons.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewCompatExt {

    public static void announceForAccessibility(@NonNull View view, CharSequence text) {
        if (view != null) {
            view.announceForAccessibility(text);
        }
    }

    public static void setBackground(@NonNull View view, @Nullable  Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Resolves the drawable resource through ContextCompat and then delegates to the Drawable
     * overload.
     */
    public static void setBackground(@NonNull Context context, @NonNull View view, @DrawableRes int drawableResId) {
        if (context != null && view != null) {
            setBackground(view, ContextCompat.getDrawable(context, drawableResId));
        }
    }

    /**
     * Removes the listener from the view's current ViewTreeObserver, which getViewTreeObserver
     * returns at the time of the call.
     */
    public static void removeOnGlobalLayoutListener(@NonNull View view, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
