package com.dorrifen.banking.carousel.model;

/**
 * Represents a campaign.
 */
public interface Campaign {
    /**
     * Gets the text content of the campaign.
     *
     * @return the text content, or empty/null string
     */
    String extractTextContent();

    /**
     * Gets the URL of the campaign image.
     *
     * @return the image URL, or empty/null string
     */
    String extractImageURL();

    /**
     * Gets the placement ID for the associated media.
     *
     * @return the pid, or empty/null string
     */
    String extractPID();

    /**
     * A URL that the content item redirects to when clicked.
     *
     * @return URL string
     */
    String getTargetURL();
}
