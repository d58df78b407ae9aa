package com.dorrifen.banking.carousel.model;

/**
 * Represents an item that can appear in a carousel.
 */
public interface CarouselElement extends Campaign {

    /**
     * Get the priority of the element. Indicates how this element compares with other elements of possibly different type.
     *
     * @return the priority of this element
     */
    CarouselElementPriority getPriority();
}
