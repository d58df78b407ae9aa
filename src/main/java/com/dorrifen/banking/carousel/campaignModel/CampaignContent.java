package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson bean for one campaign's parsed content: its name, template control block, display data
 * and click action.
 */
public class CampaignContent {

	private  String name;
	/**
	 * The JSON key is "control", not the field name; the annotation renames the whole property,
	 * getter and setter included.
	 */
	@JsonProperty("control")
	private  CampaignControl templateDetail;
	private  CampaignData content;
	private CampaignContentAction action;
	public void setTemplateDetail(CampaignControl templateDetail) {
		this.templateDetail = templateDetail;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(CampaignData content) {
		this.content = content;
	}

	public void setAction(CampaignContentAction action) {
		this.action = action;
	}

	public CampaignControl getTemplateDetail() {
		return templateDetail;
	}

	public String getName() {
		return name;
	}

	public CampaignData getContent() {
		return content;
	}

	public CampaignContentAction getAction() {
		return action;
	}

	
	
}
