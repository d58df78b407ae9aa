/*
 * Stores four campaign strings that are either passed in directly or computed by the subclass's
 * four extract hooks when Jackson supplies the raw property map. The Campaign getters then just
 * return the stored values.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Map;

/**
 * Base carousel element whose content, image URL, target URL and pid are
 * extracted from campaign properties.
 */
public abstract class AbstractCarouselElement implements CarouselElement {
    private String content = null;
    private String imageURL = null;
    private String targetURL = null;
    private String pid = null;

    /**
     * Used for copies; the values are stored as given and none are re-derived.
     */
    public AbstractCarouselElement(String content, String imageURL, String targetURL, String pid) {
        this.content = content;
        this.imageURL = imageURL;
        this.targetURL = targetURL;
        this.pid = pid;
    }

    /**
     * The hooks run from this constructor, before any subclass field initialisers, so an override
     * may rely only on its map argument and static members.
     */
    @JsonCreator
    public AbstractCarouselElement(Map<String, Object> props) {
        setJsonProperties(props);
    }

    /**
     * Runs the hooks in the order content, image, target URL, pid; each sees the same untouched
     * map.
     */
    void setJsonProperties(Map<String, Object> props) {
        content = extractContent(props);
        imageURL = extractImageURL(props);
        targetURL = extractTargetURL(props);
        pid = extractPID(props);
    }

    @Override
    public String getTargetURL() {
        return targetURL;
    }

    @Override
    public String extractTextContent() {
        return content;
    }

    @Override
    public String extractImageURL() {
        return imageURL;
    }

    @Override
    public String extractPID() {
        return pid;
    }

    // Protected methods -------------------------------------------------------------------------------------------------------

    protected abstract String extractContent(Map<String, Object> props);

    protected abstract String extractImageURL(Map<String, Object> props);

    protected abstract String extractPID(Map<String, Object> props);

    protected abstract String extractTargetURL(Map<String, Object> props);
}
