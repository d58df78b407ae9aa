package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Read from the "heading" key of CampaignData: the heading text, over one or two lines.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampaignHeading {

	private String text;
	private String textLine2;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTextLine2() {
		return textLine2;
	}

	public void setTextLine2(String textLine2) {
		this.textLine2 = textLine2;
	}
}
