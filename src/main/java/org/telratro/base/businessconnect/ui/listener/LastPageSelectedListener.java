/*
 * Callback telling a pager screen whether the newly selected page is its last one.
 */
package org.telratro.base.businessconnect.ui.listener;

public interface LastPageSelectedListener {
    void onLastPageSelected(boolean isLastPageSelected);
}
