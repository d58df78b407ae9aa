/*
 * Jackson hands the whole object to the constructor as a map; only its "Campaigns" entry is
 * rebound into AuthCampaign objects and kept in a public final array.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Holds an array of campaigns read from the "Campaigns" property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthCampaignData {
    public final AuthCampaign[] campaigns;

    @JsonCreator
    public AuthCampaignData(Map<String, Object> props) {

        ObjectMapper mapper = new ObjectMapper();
        JsonNode campaignNode = mapper.valueToTree(props).get("Campaigns");
        try {
            campaigns = mapper.readValue(campaignNode.traverse(), AuthCampaign[].class);
        } catch (final IOException e) {
            // A bind failure is rethrown unchecked, so construction fails rather than leaving
            // campaigns unset.
            throw new RuntimeException(e);
        }

    }

}
