package com.dorrifen.banking.commons.json;

/**
 * Makes {@link JsonParser}s. Each {@link #newInstance()} is a new factory, so a setting made on
 * it stays with the parsers it makes.
 */
public class JsonParserFactory {

    private boolean failOnUnknownProperties = true;

    public static JsonParserFactory newInstance() {
        return new JsonParserFactory();
    }

    /**
     * With false, JSON fields the target class does not declare are skipped; by default they fail
     * the parse.
     */
    public void setFailOnUnknownProperties(final boolean failOnUnknownProperties) {
        this.failOnUnknownProperties = failOnUnknownProperties;
    }

    public JsonParser newJsonParser() {
        return new JacksonJsonParser(failOnUnknownProperties);
    }

}
