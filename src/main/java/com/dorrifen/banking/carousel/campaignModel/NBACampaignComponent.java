package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * One campaign entry as Jackson reads it: capitalised JSON keys map onto display flags, a tracking
 * id, a promo code and an AdSpacName converted to CampaignPlaceholder. The Contents value is kept
 * as raw JSON text and is only parsed into a CampaignContent when getContents is called.
 */
public class NBACampaignComponent {

	@JsonProperty("ShowLearnMore")
	private boolean showLearnMore;
	@JsonProperty("ShowNeverAgain")
	private boolean showNeverAgain;
	@JsonProperty("ShowRemindMeLater")
	private boolean showRemindLater;
	@JsonProperty("Contents")
	private String contents;

	@JsonProperty("WebanalyticstrackingId")
	private String webanalyticsTrackingId;
	@JsonProperty("AdSpacName")
	private CampaignPlaceholder insertionPlaceholder;
	@JsonProperty("PromoCode")
	private String promoCode;

	public CampaignPlaceholder getInsertionPlaceholder() {
		return insertionPlaceholder;
	}

	public boolean isShowLearnMore() {
		return showLearnMore;
	}

	public boolean isShowRemindLater() {
		return showRemindLater;
	}

	public boolean isShowNeverAgain() {
		return showNeverAgain;
	}

	public CampaignContent getContents() {
        // Each call builds a new mapper and parses again, returning a separate CampaignContent; a
        // parse failure prints the stack trace and yields null.
        ObjectMapper mapper = new ObjectMapper();
		CampaignContent campaignContent = null;
        try {
        	campaignContent = mapper.readValue(this.contents, CampaignContent.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return campaignContent;
	}

	public String getWebanalyticsTrackingId() {
		return webanalyticsTrackingId;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setInsertionPlaceholder(CampaignPlaceholder insertionPlaceholder) {
		this.insertionPlaceholder = insertionPlaceholder;
	}

	public void setShowLearnMore(boolean showLearnMore) {
		this.showLearnMore = showLearnMore;
	}

	public void setShowRemindLater(boolean showRemindLater) {
		this.showRemindLater = showRemindLater;
	}

	public void setShowNeverAgain(boolean showNeverAgain) {
		this.showNeverAgain = showNeverAgain;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

}
