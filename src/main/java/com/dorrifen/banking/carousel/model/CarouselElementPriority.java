package com.dorrifen.banking.carousel.model;

/**
 * Indicates a priority, with lower numbers being higher priority.
 * <p/>
 * Express priority relationships to other known priorities using <CODE>compareTo()</CODE>.
 */
public enum CarouselElementPriority {
    /**
     * Declaration order is the priority: HIGH has the lowest ordinal, so compareTo ranks it first,
     * and reordering changes the ranking.
     */
    HIGH, TARGETED, LOW
}
