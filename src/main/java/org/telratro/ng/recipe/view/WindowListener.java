package org.telratro.ng.recipe.view;

/**
 * Tracks windows events
 */
public interface WindowListener {
    /**
     * callback called when a view is attached into the current window
     */
    void onAttached();

    /**
     * callback called when a view is detached from the current window
     */
    void onDetached();
}
