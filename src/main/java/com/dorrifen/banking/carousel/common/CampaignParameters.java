/*
 * Shared constants: the local-storage campaigns request path and the https scheme name.
 */
package com.dorrifen.banking.carousel.common;

public interface CampaignParameters {

	public static final String GET_CAMPAIGNS_LOCAL_STORAGE = "/secure/banking/targetmarketing/GetCampaignsLocalStorage";
	public static final String HTTPS = "https";

}
