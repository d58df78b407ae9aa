/*
 * Immutable sign-in request holding a customer id, a password and options, created only through
 * its Builder. newBuilder() starts empty, while newBuilder(copy) preloads all three values so one
 * of them, such as the password, can be changed without touching the others. build() performs no
 * checks, so any field may be null.
 */
package com.dorrifen.banking.authentication.model;

/**
 * Data structure for sign in attempt.
 */
public class SignInData {
    private final String customerId;
    private final String password;
    /**
     * The options reference is shared with the builder and with any copy, not duplicated.
     */
    private final SignInOptions options;

    /**
     * Private, so instances come only from Builder.build().
     */
    private SignInData(Builder builder) {
        customerId = builder.customerId;
        password = builder.password;
        options = builder.options;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(SignInData copy) {
        Builder builder = new Builder();
        builder.customerId = copy.customerId;
        builder.password = copy.password;
        builder.options = copy.options;

        return builder;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getPassword() {
        return password;
    }

    public SignInOptions getOptions() {
        return options;
    }


    public static final class Builder {
        private String customerId;
        private String password;
        private SignInOptions options;

        private Builder() {
        }

        public Builder customerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder options(SignInOptions options) {
            this.options = options;
            return this;
        }

        public SignInData build() {
            return new SignInData(this);
        }
    }
}
