package com.dorrifen.banking.commons.json;

/**
 * The JSON could not be read or did not fit the requested class.
 */
public class JsonParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonParserException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
