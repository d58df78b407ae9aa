/*
 * SAX handler that treats the reply as a success only when an element with the result local name,
 * compared case-insensitively, contains the expected text. Otherwise it reports failure when the
 * document ends. Text is gathered into currentTextNode, which is reset at each start tag, so the
 * comparison at an end tag sees only the text after the most recent opening tag.
 */
package org.telratro.base.businessconnect.nps;

import org.telratro.ng.recipe.environment.Environment;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NPSServiceResponseHandler extends DefaultHandler {
	/*** Debugging **/
	private static final String LOG_TAG = NPSServiceResponseHandler.class.getSimpleName();

    StringBuffer currentTextNode = null;
    private boolean mWasFeedbackSubmittedSuccessfully = false;

    private final OnNPSFeedbackServiceResponseListener mOnNPSFeedbackServiceResponseListener;

    public NPSServiceResponseHandler(final OnNPSFeedbackServiceResponseListener onNPSFeedbackServiceResponseListener) {
        super();
        this.mOnNPSFeedbackServiceResponseListener = onNPSFeedbackServiceResponseListener;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Resetting at every start tag means a leaf result element holds exactly its own text when
        // its end tag arrives.
        currentTextNode = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (ch != null && ch.length > 0) {
            // A parser may deliver one text node in several chunks; appending joins them before
            // endElement compares the text.
            currentTextNode.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.toLowerCase(Environment.getLocale()).equals(NPSConstants.INSERT_NPS_RATING_V3_RESULT_NODE) &&
                currentTextNode.toString().toLowerCase(Environment.getLocale()).equals(NPSConstants.INSERT_NPS_RATING_V3_RESULT_NODE_TEXT)) {
            if (this.mOnNPSFeedbackServiceResponseListener != null) {
                // The flag is set only when a listener exists. With a null listener, endDocument's
                // own listener check keeps anything from being reported.
                this.mWasFeedbackSubmittedSuccessfully = true;
                this.mOnNPSFeedbackServiceResponseListener.onNPSFeedbackServiceResponse(mWasFeedbackSubmittedSuccessfully);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        //Report a failure if no success response was found.
        if (!this.mWasFeedbackSubmittedSuccessfully && this.mOnNPSFeedbackServiceResponseListener != null) {
            this.mOnNPSFeedbackServiceResponseListener.onNPSFeedbackServiceResponse(false);
        }
    }
}
