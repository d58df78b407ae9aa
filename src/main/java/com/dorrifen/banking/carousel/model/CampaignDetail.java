package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/***
 * JSON representation of campaign detail.
 */
public class CampaignDetail {

    /**
     * The whole detail arrives as one string under the "CampaignDetail" key.
     */
    @JsonProperty(value = "CampaignDetail")
    private String campaignDetail;

    public String getCampaignDetail() {
        return campaignDetail;
    }

    public void setCampaignDetail(String campaignDetail) {
        this.campaignDetail = campaignDetail;
    }
}
