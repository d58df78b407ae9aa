/*
 * Builds either a list of bankers or an error name and message from a loosely typed map. Jackson
 * passes the raw properties to the constructor, which turns them into a JSON tree and checks which
 * wrapper key is present. The banker-data key yields Banker objects read through Jackson field
 * bindings, and the search-error key yields the two error strings. The nested Banker class is a
 * plain holder whose fields mostly come from capitalised JSON keys.
 */
package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomesticBranchData implements Serializable {
    /**
     * Set on every path through the constructor, and an empty list when the banker-data wrapper or
     * its bankers node is missing.
     */
    private List<Banker> bankers;
    /**
     * Filled only when the search-error wrapper is present and has an errorName node, and null
     * otherwise, including when banker data was found.
     */
    private String errorName;
    private String errorMessage;

    public List<Banker> getBankers() {
        return bankers;
    }

    public String getErrorName() {
        return errorName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The map is first converted to a JsonNode tree so the nested wrappers can be probed by key
     * without declaring wrapper classes.
     */
    @JsonCreator
    public DomesticBranchData(Map<String, Object> props) {
        ObjectMapper mapper = new ObjectMapper();
        final JsonNode data = mapper.valueToTree(props);
        // The banker-data wrapper wins: when it is present the error wrapper is never looked at,
        // even if both keys appear.
        JsonNode validResponse = data.get("au.com.dorrifen.web.locator.domain.bankerdetails.BankerData");
        try {
            if (validResponse != null) {
                JsonNode bankerData = validResponse.get("bankers");
                if (bankerData == null) {
                    bankers = new ArrayList<>();
                } else {
                    // This mapper keeps Jackson's default of failing on unknown properties, so a
                    // banker entry with a key not bound in Banker raises an exception, which is
                    // wrapped below.
                    bankers = mapper.readValue(bankerData.traverse(), new TypeReference<List<Banker>>(){});
                }
            } else {
                // When neither wrapper is present, bankers is empty and both error fields stay
                // null.
                bankers = new ArrayList<>();
                JsonNode errorResponse = data.get("au.com.dorrifen.revite.locator.services.search.dto.SearchError");
                if (errorResponse != null) {
                    JsonNode errorNameNode = errorResponse.get("errorName");
                    JsonNode errorMessageNode = errorResponse.get("errorMessage");

                    if (errorNameNode != null) {
                        // textValue gives null for a node that is not a JSON string, so a numeric
                        // or object errorName leaves the field null.
                        errorName = errorNameNode.textValue();
                    }
                    if (errorMessageNode != null) {
                        errorMessage = errorMessageNode.textValue();
                    }
                }
            }
        } catch (IOException ioe) {
            // Parse failures, including unknown banker keys, surface as an unchecked exception
            // thrown from the creator itself.
            throw new RuntimeException(ioe);
        }
    }

    public static class Banker implements Serializable {
        @JsonProperty("FirstName")
        private String firstName;

        @JsonProperty("LastName")
        private String lastName;

        @JsonProperty("Mobile")
        private String mobile;

        @JsonProperty("Iam1")
        private String iam1;

        @JsonProperty("Iam2")
        private String iam2;

        @JsonProperty("Iam3")
        private String iam3;

        @JsonProperty("Qual1")
        private String qual1;

        @JsonProperty("Qual2")
        private String qual2;

        @JsonProperty("Qual3")
        private String qual3;

        @JsonProperty("Address1")
        private String address1;

        @JsonProperty("BranchName")
        private String branchName;

        @JsonProperty("BranchPhone")
        private String branchPhone;

        @JsonProperty("Email")
        private String email;

        @JsonProperty("LargeImage")
        private String largeImage;

        private String bsb;

        private String type;

        public String getBsb() {
            return bsb;
        }

        public void setBsb(String bsb) {
            this.bsb = bsb;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIam1() {
            return iam1;
        }

        public String getIam2() {
            return iam2;
        }

        public String getIam3() {
            return iam3;
        }

        public String getQual1() {
            return qual1;
        }

        public String getQual2() {
            return qual2;
        }

        public String getQual3() {
            return qual3;
        }

        public String getAddress1() {
            return address1;
        }

        public String getBranchName() {
            return branchName;
        }

        public String getBranchPhone() {
            return branchPhone;
        }

        public String getEmail() {
            return email;
        }

        public String getLargeImage() {
            return largeImage;
        }
    }

}
