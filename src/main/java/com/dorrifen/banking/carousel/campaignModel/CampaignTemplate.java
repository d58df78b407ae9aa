package com.dorrifen.banking.carousel.campaignModel;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Template identifiers; Jackson writes each constant as its lower-case template string and matches
 * incoming values against that same string.
 */
public enum CampaignTemplate {
    TEMPLATE_1("template_1"),
    TEMPLATE_2("template_2"),
    TEMPLATE_3("template_3"),
    TEMPLATE_4("template_4");

    private String templateType;


    CampaignTemplate(String templateType) {
        this.templateType = templateType;
    }


    @JsonValue
    public String getTemplateType() {
        return templateType;
    }


}
