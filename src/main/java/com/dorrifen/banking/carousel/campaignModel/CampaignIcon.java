package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Read from the "icon" key of CampaignData: the icon's name and the address of its image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampaignIcon {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
