/*
 * Posts a SOAP payload to the NPS service URL on a background thread and parses the XML reply with
 * a SAX parser. The parser's handler reports the outcome to the listener. Network and parse
 * failures instead call onNPSFeedbackServiceError. Whenever a response was obtained, it is closed
 * in the finally block. The task returns no value; results reach the listener only through
 * callbacks, which run on the background thread.
 */
package org.telratro.base.businessconnect.nps;

import android.os.AsyncTask;

import com.dorrifen.banking.commons.http.HttpClient;
import com.dorrifen.banking.commons.http.HttpClientException;
import com.dorrifen.banking.commons.http.HttpClientFactory;
import com.dorrifen.banking.commons.http.HttpRequest;
import com.dorrifen.banking.commons.http.HttpResponse;

import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.telratro.base.businessconnect.base.BCActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.xml.sax.SAXException;

/**
 * AsyncTask handling communication to the NPS Service
 * 
 */
public class NPSServiceAsyncTask extends AsyncTask<Void, Void, Void> {
    /*** Debug **/
	private static final String TAG = NPSServiceAsyncTask.class.getSimpleName();
    /**
     * May be null; both this task and the handler check it before each call.
     */
    private final OnNPSFeedbackServiceResponseListener mOnNPSFeedbackServiceResponseListener;
    private final String mNPSServiceUrl;
    private final String mNPSServiceSOAPPayload;

    public NPSServiceAsyncTask(final OnNPSFeedbackServiceResponseListener onNPSFeedbackServiceResponseListener,
                               final String npsServiceUrl,
                               final String npsServiceSOAPPayload) {
        mOnNPSFeedbackServiceResponseListener = onNPSFeedbackServiceResponseListener;
        mNPSServiceUrl = npsServiceUrl;
        mNPSServiceSOAPPayload = npsServiceSOAPPayload;
    }

    @Override
	protected Void doInBackground(Void... params) {
        // The request is built outside the try, so a malformed URL makes URI.create throw an
        // unchecked exception from the task instead of reaching onNPSFeedbackServiceError.
        final HttpRequest request = new HttpRequest.Builder(URI.create(this.mNPSServiceUrl))
                .userAgent(BCActivityBase.getUserAgent())
                .header("Accept", "application/json, text/plain, */*")
                .header("Origin", "chrome-extension://hgmloofddffdnphfgcellkdfbfbjeloo")
                .header("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
                .post(this.mNPSServiceSOAPPayload, "text/xml; charset=utf-8")
                .build();
        // Declared before the try so the finally block can close it; it stays null if connect
        // throws.
        HttpResponse response = null;

        try {
            //Connect to the NPS Service.
            final HttpClient client = HttpClientFactory.newInstance().newHttpClient();
            response = client.connect(request);
            //Parse the response...
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handler matches localName, which only a namespace-aware parser reports
            // Turning off external general and parameter entities stops the parser from fetching
            // or expanding entities declared outside the received document.
            spf.setFeature(NPSConstants.FEATURE_EXTERNAL_GENERAL_ENTITIES, false);
            spf.setFeature(NPSConstants.FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
            SAXParser sp = spf.newSAXParser();
            final NPSServiceResponseHandler npsServiceResponseHandler =
                    new NPSServiceResponseHandler(this.mOnNPSFeedbackServiceResponseListener);
            // The outcome is reported from inside the parse: endElement reports success when the
            // expected result node is found, and endDocument reports false when it never was.
            sp.parse(response.getContentStream(), npsServiceResponseHandler);
        } catch (HttpClientException | IOException | ParserConfigurationException | SAXException e) {
            if (this.mOnNPSFeedbackServiceResponseListener != null) {
                this.mOnNPSFeedbackServiceResponseListener.onNPSFeedbackServiceError();
            }
            Environment.logError(TAG, e.getMessage(), e);
        } finally {
            // A failure to close is only logged; by then the listener has already been given an
            // outcome.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (HttpClientException e) {
                Environment.logError(TAG, e.getMessage(), e);
            }
        }

        return null;
	}

}
