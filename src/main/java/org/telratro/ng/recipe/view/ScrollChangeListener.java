package org.telratro.ng.recipe.view;

import android.view.View;

/**
 * Handles a scroll change listener on ScrollView or its children
 */
public interface ScrollChangeListener {

    /**
     * Called when a ScrollView has started moving. This will only be called once, even if
     * the ScrollView will continue to move, see {@link #onScrollEnded(View, int, int)}
     * to find out when the ScrollView stops moving
     *  @param scrollView The ScrollView that has started moving
     * @param x     int value after movement
     * @param y     int value after movement
     */
    void onScrollStarted(View scrollView, int x, int y);

    /**
     * Called when a ScrollView has stopped moving. This will only be called once, even if
     * the ScrollView has already stopped moving
     *  @param scrollView The ScrollView that has stopped moving
     * @param x     int value after movement
     * @param y     int value after movement
     */
    void onScrollEnded(View scrollView, int x, int y);

    /**
     * Called for every scroll change event which occurs after
     * {@link #onScrollStarted(View, int, int)} and
     * before {@link #onScrollEnded(View, int, int)}.
     *  @param scrollView The ScrollView that has started moving
     * @param l The current horizontal scroll origin.
     * @param t The current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);

    /**
     * Every method is empty, so a subclass overrides only the callbacks it needs. ScrollView
     * delivers no callbacks while its listener is null.
     */
    class DefaultScrollChangeListener implements ScrollChangeListener {

        @Override
        public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onScrollStarted(View scrollView, int x, int y) {

        }

        @Override
        public void onScrollEnded(View scrollView, int x, int y) {

        }
    }
}
