/*
 * Turns one carousel message, parsed from a JSON property map or built from explicit values, into
 * text, URLs and a priority. On the map path, setJsonProperties reads MessageType to pick HIGH or
 * LOW priority and then hands the map to the base class. The four extract overrides take their
 * values from one regex match over the HTML in Content, which is cached in htmlContent after the
 * first call. clone rebuilds an instance through the five-argument constructor, so the copy starts
 * with no cached HTML.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dorrifen.banking.commons.logging.Log;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CarouselMessage extends AbstractCarouselElement implements Cloneable {
	private static final String TAG = CarouselCampaign.class.getSimpleName();
	
	// group 1: link target, group 2: alt text
	private static final String HTML_REGEX = "href=\"(.*?)\".*?alt=\"(.*)\"\\s*?src"; 
	private static final int TARGET_URL_HTML_INDEX = 1;
	private static final int CONTENT_HTML_INDEX = 0;
	/**
	 * Holds {alt text, href} after a match, or an empty array once parsing has failed; null means
	 * not parsed yet.
	 */
	private String[] htmlContent = null;

	private CarouselElementPriority priority;
	
	public CarouselMessage(String textContent, 
			String imageURL, 
			String targetURL, 
			String pid,
			CarouselElementPriority priority) {
		super(textContent, imageURL, targetURL, pid);
		this.priority = priority;
	}
	
	@JsonCreator
	public CarouselMessage(Map<String, Object> jsonProperties) {
		super(jsonProperties);
	}
	
	@Override
	void setJsonProperties(Map<String, Object> jsonProperties) {
		String messageType = (String)jsonProperties.get("MessageType");
		// Only the exact string HighPriorityMessage gives HIGH; a missing or different MessageType
		// gives LOW.
		if ("HighPriorityMessage".equals(messageType)) {
			priority = CarouselElementPriority.HIGH;
		} else {
			priority = CarouselElementPriority.LOW;
		}
		super.setJsonProperties(jsonProperties);
	}
	
	private void extractHtmlContent(Map<String, Object> jsonProperties) {
		// Parses once per instance: later calls keep the first result even when given a different
		// map.
		if (htmlContent == null) {
			try {
				String htmlString = (String)jsonProperties.get("Content");
				Pattern urlPattern = Pattern.compile(HTML_REGEX, Pattern.CASE_INSENSITIVE + Pattern.DOTALL + Pattern.MULTILINE);
				Matcher m = urlPattern.matcher(htmlString);
				if (m.find()) {
					String url = m.group(TARGET_URL_HTML_INDEX);
					String content = m.group(2);
					htmlContent = new String[] {content, url};
				} 
			} catch (Exception ex) {
				// A non-string Content (ClassCastException) or any other failure is logged and
				// then treated like no match.
				Log.warn(TAG, ex);
			}
			// An empty array rather than null stops later calls from retrying and makes every
			// extractor return an empty string.
			if (htmlContent == null) {
				htmlContent = new String[]{};
			}
		}
	}


	@Override
	protected String extractContent(Map<String, Object> jsonProperties) {
		extractHtmlContent(jsonProperties);
		return (htmlContent.length >= 1) ? htmlContent[CONTENT_HTML_INDEX] : "";
	}


	@Override
	protected String extractImageURL(Map<String, Object> jsonProperties) {
		extractHtmlContent(jsonProperties);
		// Index 1 holds the href, so the image URL, target URL and PID below all come back as that
		// same link, or as empty when fewer than two parts were found.
		return (htmlContent.length >= 2) ? htmlContent[1] : ""; 
	}


	@Override
	protected String extractTargetURL(Map<String, Object> jsonProperties) {
		extractHtmlContent(jsonProperties);
		return (htmlContent.length >= 2) ? htmlContent[1] : ""; 
	}


	@Override
	protected String extractPID(Map<String, Object> jsonProperties) {
		extractHtmlContent(jsonProperties);
		return (htmlContent.length >= 2) ? htmlContent[1] : ""; 
	}


	@Override
	public CarouselElementPriority getPriority() {
		return priority;
	}
	
	@Override
	public CarouselMessage clone() {
		return new CarouselMessage(extractTextContent(), extractImageURL(), getTargetURL(), extractPID(), priority);
	}
}
