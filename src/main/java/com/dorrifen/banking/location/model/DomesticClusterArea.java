/*
 * Reads a map response made of named sections into a list of locations and a list of clusters. The
 * constructor receives the raw properties, turns them into a JSON tree and walks the "map" array.
 * Each entry of that array is a two-element array of a section name and its content, and each
 * entry is sent to a typed Jackson read. Cluster is a plain bean bound through its setters.
 */
package com.dorrifen.banking.location.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DomesticClusterArea {

    private static final String LOCATIONS_NODE_NAME = "locations";
    private static final String CLUSTERS_NODE_NAME = "clusters";

    /**
     * Both lists stay null when "map" is absent or empty, or when no entry has the matching name,
     * so callers cannot assume an empty list.
     */
    private List<DomesticLocation> locations;
    private List<Cluster> clusters;

    public List<DomesticLocation> getLocations() {
        return locations;
    }

    public List<Cluster> getClusters() {
        return clusters;
    }

    @JsonCreator
    public DomesticClusterArea(Map<String,Object> props) {
        final ObjectMapper mapper = new ObjectMapper();
        // Unknown keys are ignored, so fields not declared on DomesticLocation or Cluster do not
        // fail the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        final JsonNode data = mapper.valueToTree(props);
        // The cast assumes "map" is a JSON array, and any other node type makes the constructor
        // throw ClassCastException.
        final ArrayNode mapNode = (ArrayNode) data.get("map");
        if(mapNode != null && mapNode.size() > 0) {
            try {
                final int size = mapNode.size();
                for( int i = 0; i < size; i++) {
                    // Each entry must itself be an array with a text name at index 0. For example,
                    // ["clusters", [{"clusterId":"a","clusterSize":3}]] gives arrayName "clusters"
                    // and a one-element Cluster list.
                    final ArrayNode element = (ArrayNode) mapNode.get(i);
                    final String arrayName = element.get(0).textValue();
                    final JsonNode contentNode = element.get(1);
                    // Names other than the two constants are skipped, and if a name repeats, the
                    // later entry replaces the earlier list.
                    if (LOCATIONS_NODE_NAME.equals(arrayName)) {
                        locations = mapper.readValue(contentNode.traverse(), new TypeReference<List<DomesticLocation>>(){});
                    } else if (CLUSTERS_NODE_NAME.equals(arrayName)) {
                        clusters = mapper.readValue(contentNode.traverse(), new TypeReference<List<Cluster>>(){});
                    }
                }
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        }
    }

    /**
     * A cluster's centre, size and zoom bounds, filled by Jackson through the setters; numeric
     * fields stay zero when their keys are missing.
     */
    public static class Cluster {
        private String clusterId;
        private int clusterSize;
        private double latitude;
        private double longitude;
        private int maxZoomLevel;
        private int minZoomLevel;

        public String getClusterId() {
            return clusterId;
        }

        public void setClusterId(String clusterId) {
            this.clusterId = clusterId;
        }

        public int getClusterSize() {
            return clusterSize;
        }

        public void setClusterSize(int clusterSize) {
            this.clusterSize = clusterSize;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public int getMaxZoomLevel() {
            return maxZoomLevel;
        }

        public void setMaxZoomLevel(int maxZoomLevel) {
            this.maxZoomLevel = maxZoomLevel;
        }

        public int getMinZoomLevel() {
            return minZoomLevel;
        }

        public void setMinZoomLevel(int minZoomLevel) {
            this.minZoomLevel = minZoomLevel;
        }
    }

}
