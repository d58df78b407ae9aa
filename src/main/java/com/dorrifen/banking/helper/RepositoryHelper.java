package com.dorrifen.banking.helper;

import com.dorrifen.banking.commons.json.JsonParser;
import com.dorrifen.banking.commons.json.JsonParserException;
import com.dorrifen.banking.commons.json.JsonParserFactory;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.services.proxy.StreamProxyResult;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

import java.io.IOException;

/**
 * This class is used to transform a proxy result into a repository result.
 */
public class RepositoryHelper {

    private static final String TAG = RepositoryHelper.class.getSimpleName();

    /**
     * This is a generic method for returning the results of a repository. It parses the content of the proxy
     * result into the requested class and places that result in a RepositoryResult response.
     *
     * @param proxyResult the content to parse supplied from the proxyResult result.
     * @param cls         the class of the data to be parsed from the contentStream.
     * @return the RepositoryResult object.
     * @throws RepositoryException if there is a problem obtaining the content or parsing the result.
     */
    public static <T> RepositoryResult<T> getSimpleResult(final StreamProxyResult proxyResult, final Class<T> cls)
            throws RepositoryException {

        // This overload uses the factory from JsonParserFactory.newInstance(); the other overload
        // takes the factory to use.
        return getSimpleResult(proxyResult, cls, JsonParserFactory.newInstance());
    }

    /**
     * This is a generic method for returning the results of a repository. It parses the content of the proxy
     * result into the requested class and places that result in a RepositoryResult response.
     *
     * @param proxyResult the content to parse supplied from the proxyResult result.
     * @param cls         the class of the data to be parsed from the contentStream.
     * @param jpf         the Json Parser Factory used to create a parser.
     * @return the RepositoryResult object.
     * @throws RepositoryException if there is a problem obtaining the content or parsing the result.
     */
    public static <T> RepositoryResult<T> getSimpleResult(final StreamProxyResult proxyResult, final Class<T> cls,
                                                          final JsonParserFactory jpf) throws RepositoryException {

        // Create a repository result to return ...
        return new RepositoryResult<T>(parseSimpleResult(proxyResult, cls, jpf));
    }

    /**
     * Parse the result using a parser from the given factory. The proxy result is always closed afterwards.
     *
     * @param proxyResult the content to parse supplied from the proxyResult result.
     * @param cls         the class of the object to construct from the result.
     * @param jpf         the Json Parser Factory used to create a parser.
     * @return a representation of the class.
     */
    private static <T> T parseSimpleResult(final StreamProxyResult proxyResult, final Class<T> cls, final JsonParserFactory jpf)
            throws RepositoryException {

        // This is checked before the try, so a null result is neither parsed nor closed.
        if (proxyResult == null) {
            throw new RepositoryException("Attempting to parse null proxy result");
        }
        final JsonParser parser = jpf.newJsonParser();
        try {
            // I/O and parse failures are both logged, then rethrown as RepositoryException
            // carrying the cause.
            return parser.parse(proxyResult.getContentStream(), cls);
        } catch (IOException e) {
            Log.error(TAG, e);
            throw new RepositoryException(e);
        } catch (JsonParserException e) {
            Log.error(TAG, e);
            throw new RepositoryException(e);
        } finally {
            // The finally runs on success and on each failure above, so callers must not read
            // proxyResult again after this method.
            try {
                proxyResult.close();
            } catch (IOException ioe) {
                // A failing close only logs a warning, so it never replaces the parsed value or an
                // exception already thrown.
                Log.warn(TAG, "Failed to close stream resource");
            }
        }
    }
}
