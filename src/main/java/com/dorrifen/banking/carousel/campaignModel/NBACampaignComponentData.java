package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Top-level wrapper whose "Campaigns" array becomes NBACampaignComponent objects; other keys are
 * ignored, and the array stays null if the key is missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NBACampaignComponentData {
	@JsonProperty("Campaigns")
	private NBACampaignComponent[] campaigns;

	public NBACampaignComponent[] getCampaigns() {
		return campaigns;
	}

	public void setCampaigns(NBACampaignComponent[] campaigns) {
		this.campaigns = campaigns;
	}

}
