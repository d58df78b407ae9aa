/*
 * Carries one parsed deep link: its type, its path, and the label, screen, profile and extra query
 * values taken from a banking link. Each field is final and is set once by the private constructor
 * from a Builder. The params map is stored as the same reference the builder held, so the link has
 * no copy of its own.
 */
package com.dorrifen.banking.commons.deeplink;

import java.io.Serializable;
import java.util.Map;

public class DeepLink implements Serializable {

    private final DeepLinkType type;

    private final String path;

    private final String label;

    private final String screenId;

    private final String profileId;

    private final String profileType;

    /**
     * Holds the query pairs that match no named field, keyed by their decoded names. It is null
     * when no params map was given to the builder.
     */
    private final Map<String, String> params;

    /**
     * Private, so Builder.build is the only way to make an instance.
     */
    private DeepLink(DeepLink.Builder builder) {
        this.type = builder.type;
        this.path = builder.path;
        this.label = builder.label;
        this.screenId = builder.screenId;
        this.profileId = builder.profileId;
        this.profileType = builder.profileType;
        this.params = builder.params;
    }

    public DeepLinkType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileType() {
        return profileType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Each setter returns the same builder, so calls can be chained. Any field left unset stays
     * null. Each call to build makes a new DeepLink, and every link built this way shares the
     * builder's current params map.
     */
    public static class Builder {

        private DeepLinkType type;

        private String path;

        private String label;

        private String screenId;

        private String profileId;

        private String profileType;

        private Map<String, String> params;

        public Builder() {
        }

        public Builder type(DeepLinkType val) {
            type = val;
            return this;
        }

        public Builder path(String val) {
            path = val;
            return this;
        }

        public Builder label(String val) {
            label = val;
            return this;
        }

        public Builder screenId(String val) {
            screenId = val;
            return this;
        }

        public Builder profileId(String val) {
            profileId = val;
            return this;
        }

        public Builder profileType(String val) {
            profileType = val;
            return this;
        }

        public Builder params(Map<String, String> val) {
            params = val;
            return this;
        }

        public DeepLink build() {
            return new DeepLink(this);
        }
    }
}
