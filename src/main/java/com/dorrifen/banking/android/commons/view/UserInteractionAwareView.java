/*
 * Contract for popups that can be shown, hidden and asked whether they are cancellable.
 */
package com.dorrifen.banking.android.commons.view;

public interface UserInteractionAwareView {

    void show();

    void hide();

    boolean isCancellable();
}
