/*
 * Declares no fields, so any feedback response body binds to an empty object.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FeedbackData {
}
