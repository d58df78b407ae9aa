/*
 * Turns a JSON stream into an instance of the requested class through one Jackson ObjectMapper per
 * parser, configured once when the parser is made.
 */
package com.dorrifen.banking.commons.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link JsonParser} on Jackson's data binding, which reads the models' Jackson annotations.
 */
class JacksonJsonParser implements JsonParser {

    private final ObjectMapper mapper;

    JacksonJsonParser(final boolean failOnUnknownProperties) {
        mapper = new ObjectMapper();
        // With false, JSON fields that have no matching property are skipped instead of ending the
        // parse with an exception.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, failOnUnknownProperties);
    }

    @Override
    public <T> T parse(final InputStream in, final Class<T> cls) throws JsonParserException {
        try {
            return mapper.readValue(in, cls);
        } catch (IOException ex) {
            // Jackson's parse and mapping errors are IOExceptions, so each one surfaces as a
            // JsonParserException naming the target class and keeping the cause.
            throw new JsonParserException("Could not parse JSON into " + cls.getName(), ex);
        }
    }

}
