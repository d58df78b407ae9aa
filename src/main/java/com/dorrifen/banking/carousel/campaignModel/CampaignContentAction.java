package com.dorrifen.banking.carousel.campaignModel;

/**
 * Read-only holder for a campaign action's type and link; no setters exist.
 */
public class CampaignContentAction {
	private String actionType;
	private String link;

	public String getLink() {
		return link;
	}

	public String getActionType() {
		return actionType;
	}

	
}
