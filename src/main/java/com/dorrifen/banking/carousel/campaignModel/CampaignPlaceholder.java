package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Screen slots a campaign can fill, each paired with the key string Jackson uses for it.
 */
public enum CampaignPlaceholder {
    SIGN_IN("MB_AppHome"),
    SERVICES("MB_Android_QuickZone_Pathways_Screen2_Targeted1_DISB"),
    PRODUCTS("MB_Android_QuickZone_Pathways_Screen2_Targeted2_DISB"),
    SIGN_OUT("MB_SignOut_panel");


   /**Should match the campaign's "AdSpacName" value*/
    private String insertionKey;

    CampaignPlaceholder(String insertionKey) {
        this.insertionKey = insertionKey;
    }

    /**
     * Jackson matches incoming JSON against this value, so a key must equal one of these strings
     * exactly.
     */
    @JsonValue
    public String getInsertionKey() {
        return insertionKey;
    }

}
