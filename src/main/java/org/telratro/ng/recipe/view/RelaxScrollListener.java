package org.telratro.ng.recipe.view;

// Marker interface; declares no methods.
public interface RelaxScrollListener  {
}
