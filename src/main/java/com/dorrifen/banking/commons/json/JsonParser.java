package com.dorrifen.banking.commons.json;

import java.io.InputStream;

/**
 * Reads a JSON document into an object; obtain one through {@link JsonParserFactory}.
 */
public interface JsonParser {

    /**
     * Reads the whole stream, closes it, and returns the document as an instance of the class.
     */
    <T> T parse(InputStream in, Class<T> cls) throws JsonParserException;

}
