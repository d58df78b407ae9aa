/*
 * Contract for showable, hideable views reporting cancellable, modal and dimmable behaviour.
 */
package org.telratro.ng.recipe.view;

public interface UserInteractionAwareView {
    boolean isCancellable();

    boolean isUIModal();

    boolean isDimmable();

    void show();

    void hide();
}
