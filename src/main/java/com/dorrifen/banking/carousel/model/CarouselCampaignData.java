/*
 * Jackson passes the top-level object as a map, and the constructor rebinds its "Campaigns" entry
 * into CarouselCampaign objects through their @JsonCreator map constructor. getCampaigns hands
 * readers copies, while getCampaignByCarNumber searches the held array directly and returns the
 * stored object itself.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Holds an array of carousel campaigns read from the "Campaigns" property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarouselCampaignData {

    private CarouselCampaign[] campaigns;

    public CarouselCampaign[] getCampaigns() {
        // returns clones so callers cannot modify the held campaigns
        final CarouselCampaign[] temp = new CarouselCampaign[campaigns.length];
        // Walks from the end but writes by index, so the copy keeps the original order; null slots
        // stay null.
        for (int i = temp.length - 1; i >= 0; i--) {
            final CarouselCampaign campaign = campaigns[i];
            if (campaign != null) {
                temp[i] = campaign.clone();
            }
        }
        return temp;
    }

    // CarouselCampaignData methods -------------------------------------------------------------------------------------------------------

    @JsonCreator
    public CarouselCampaignData(Map<String, Object> props) {

        ObjectMapper mapper = new ObjectMapper();
        JsonNode campaignNode = mapper.valueToTree(props).get("Campaigns");
        try {
            campaigns = mapper.readValue(campaignNode.traverse(), CarouselCampaign[].class);
        } catch (final IOException e) {
            // Bind failures surface unchecked, so the whole read fails instead of leaving
            // campaigns null.
            throw new RuntimeException(e);
        }

    }

    public CarouselCampaign getCampaignByCarNumber(final int carNumber) {
        CarouselCampaign campaign = null;
        if ((campaigns != null) && (campaigns.length != 0)) {
            for (final CarouselCampaign now : campaigns) {
                final Integer matchingNumber = now.getCarNumber();
                // The loop does not stop at a match, so when two campaigns share a number the
                // later one wins; no match returns null.
                if ((matchingNumber != null) && (matchingNumber == carNumber)) {
                    campaign = now;
                }
            }
        }
        return campaign;
    }
}
