package com.dorrifen.banking.commons.deeplink;

/**
 * How a parsed deep link is to be opened.
 */
public enum DeepLinkType {

    /** A screen of the app itself. */
    NATIVE,

    /** A banking page shown in a web view after sign-in. */
    WEB_VIEW,

    /** A plain web address shown in a web view without sign-in. */
    NO_SIGN_IN_WEB_VIEW
}
