package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Read from the "control" key of CampaignContent: which template shows the campaign.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampaignControl {

	/**
	 * Bound through CampaignTemplate, so the value must be "template_1" to "template_4".
	 */
	private CampaignTemplate template;

	public CampaignTemplate getTemplate() {
		return template;
	}

	public void setTemplate(CampaignTemplate template) {
		this.template = template;
	}
}
