/*
 * Holds one fixed set of sign-in settings: a target URI, halgm, brand, a redirect flag and a
 * cancel flag. Instances are made only through the nested Builder. newBuilder() starts a builder
 * with every field unset. newBuilder(copy) starts one filled from an existing instance, so a
 * caller can change a single setting and build a new object while the old one stays as it was.
 */
package com.dorrifen.banking.authentication.model;

import java.net.URI;

public class SignInOptions {

    private final URI uri;

    private final String halgm;

    private final String brand;

    private final boolean followRedirection;

    private final boolean allowCancel;

    /**
     * Copies each builder field once into a final field, so a built instance does not change when
     * the same builder is later changed and built again.
     */
    private SignInOptions(Builder builder) {
        uri = builder.uri;
        halgm = builder.halgm;
        brand = builder.brand;
        followRedirection = builder.followRedirection;
        allowCancel = builder.allowCancel;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Every field of copy goes into the new builder, so newBuilder(opts).uri(other).build() gives
     * a new instance that differs only in its URI. copy must not be null, because its fields are
     * read directly.
     */
    public static Builder newBuilder(SignInOptions copy) {
        Builder builder = new Builder();
        builder.uri = copy.uri;
        builder.halgm = copy.halgm;
        builder.brand = copy.brand;
        builder.followRedirection = copy.followRedirection;
        builder.allowCancel = copy.allowCancel;

        return builder;
    }

    /**
     * @return the uri
     */
    public URI getUri() {
        return uri;
    }

    /**
     * @return the halgm
     */
    public String getHalgm() {
        return halgm;
    }

    /**
     * @return the brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     * @return the followRedirection
     */
    public boolean isFollowRedirection() {
        return followRedirection;
    }

    /**
     * @return the allowCancel
     */
    public boolean isAllowCancel() {
        return allowCancel;
    }

    public final static class Builder {

        private URI uri;

        private String halgm;

        private String brand;

        private boolean followRedirection;

        private boolean allowCancel;

        /**
         * The constructor is private, so builders come only from the two newBuilder factories.
         */
        private Builder() {
        }

        public Builder uri(URI uri) {
            this.uri = uri;
            return this;
        }

        public Builder halgm(String halgm) {
            this.halgm = halgm;
            return this;
        }

        public Builder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder followRedirection(boolean followRedirection) {
            this.followRedirection = followRedirection;
            return this;
        }

        public Builder allowCancel(boolean allowCancel) {
            this.allowCancel = allowCancel;
            return this;
        }

        /**
         * Each call creates a new instance. Reference fields that were never set stay null, and
         * flags that were never set stay false.
         */
        public SignInOptions build() {
            return new SignInOptions(this);
        }
    }
}
