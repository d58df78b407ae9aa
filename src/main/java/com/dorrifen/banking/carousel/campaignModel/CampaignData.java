package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson bean for a campaign's display fields: heading, subheading, two action text lines,
 * accessibility text, icon and the typeNba string.
 */
public class CampaignData {
	/**
	 * Bound from the JSON key "heading"; the fields without annotations bind by their own names.
	 */
	@JsonProperty("heading")
	private  CampaignHeading headerData;
	private String typeNba;
	private  String actionText;
	private String actionTextLine2;
	private  String accessibility;
	private CampaignIcon icon;
	/**
	 * Bound from the lower-case key "subheading", which differs from the camel-case property name
	 * subHeading.
	 */
	@JsonProperty("subheading")
	private String subHeading;
	public void setHeaderData(CampaignHeading headerData) {
		this.headerData = headerData;
	}

	public void setTypeNba(String typeNba) {
		this.typeNba = typeNba;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public void setActionTextLine2(String actionTextLine2) {
		this.actionTextLine2 = actionTextLine2;
	}

	public void setAccessibility(String accessibility) {
		this.accessibility = accessibility;
	}

	public void setIcon(CampaignIcon icon) {
		this.icon = icon;
	}

	public void setSubHeading(String subHeading) {
		this.subHeading = subHeading;
	}

	public CampaignHeading getHeaderData() {
		return headerData;
	}

	public String getTypeNba() {
		return typeNba;
	}

	public String getActionText() {
		return actionText;
	}

	public String getActionTextLine2() {
		return actionTextLine2;
	}

	public String getAccessibility() {
		return accessibility;
	}

	public CampaignIcon getIcon() {
		return icon;
	}

	public String getSubHeading() {
		return subHeading;
	}

	
}
