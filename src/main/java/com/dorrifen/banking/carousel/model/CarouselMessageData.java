/*
 * Deserializes a response map whose data.Messages array holds carousel messages, and hands callers
 * copies of them. The constructor re-reads the map as a JSON tree and binds data.Messages to
 * CarouselMessage objects. It leaves the array null when data or Messages is absent.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarouselMessageData {

    private CarouselMessage[] messages;

    /**
     * Returns fresh clones on each call, keeping positions and null slots; a null array yields an
     * empty one.
     */
    public CarouselMessage[] getMessages() {
        if (messages == null) {
            return new CarouselMessage[0];
        }
        CarouselMessage[] temp = new CarouselMessage[messages.length];
        for (int i = temp.length - 1; i >= 0; i--) {
            CarouselMessage message = messages[i];
            if (message != null) {
                temp[i] = message.clone();
            }
        }
        return temp;
    }

    @JsonCreator
    public CarouselMessageData(Map<String, Object> jsonProperties) {
        ObjectMapper om = new ObjectMapper();
        JsonNode nodeTree = om.valueToTree(jsonProperties);
        JsonNode root = nodeTree.get("data");

        if (root != null) {
            if (root.has("Messages")) {
                try {
                    messages = om.readValue(root.get("Messages").traverse(), CarouselMessage[].class);
                } catch (IOException e) {
                    // A binding failure aborts construction as an unchecked exception that keeps
                    // the IOException as its cause.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
