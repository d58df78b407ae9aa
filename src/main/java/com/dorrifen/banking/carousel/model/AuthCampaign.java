/*
 * Plain Jackson bean for one authenticated campaign entry: each private field is bound from the
 * capitalised JSON key named in its annotation and exposed through a getter and setter pair, and
 * any key not listed is skipped. Every value, including the flag-like ones, is held as a String.
 * Only getTargetURL carries data into the Campaign contract; the three extract methods return
 * null, so callers needing text, image or pid must read raw fields such as contents.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthCampaign implements Campaign {

	/**
	 * Keys are matched exactly as written, so "Id" here and "TrackingId" below must keep their
	 * capitalisation.
	 */
	@JsonProperty("Id")
	private String id;

	/**
	 * Ad type
	 */
	@JsonProperty("MediaType")
	private String mediaType;

	/**
	 * Ad placement id
	 */
	@JsonProperty("AdSpacId")
	private String adSpacId;

	/**
	 * Holds the raw AdSpacName text; CarouselCampaign parses the same key to find a carousel
	 * number, while this class keeps it unparsed.
	 */
	@JsonProperty("AdSpacName")
	private String adSpacName;

	
	@JsonProperty("ApplicationId")
	private String applicationId;

	@JsonProperty("PageName")
	private String pageName;
	
	@JsonProperty("Context")
	private String context;

	@JsonProperty("TrackingId")
	private String trackingId;
	
	@JsonProperty("CompositionId")
	private String compositionId;

	@JsonProperty("Name")
	private String name;
	
	/**
	 * Campaign message
	 */
	@JsonProperty("Contents")
	private String contents;
	
	/**
	 * LearnMore, RemindMeLater and DoNotShowAgain arrive as strings rather than booleans, unlike
	 * the Show flags in NBACampaignComponent; any interpretation is left to callers.
	 */
	@JsonProperty("LearnMore")
	private String learnMore;

	@JsonProperty("RemindMeLater")
	private String remindMeLater;

	@JsonProperty("DoNotShowAgain")
	private String doNotShowAgain;
	
	/**
	 * URL the user is redirected to when clicking the ad.
	 */
	@JsonProperty("TargetUrl")
	private String targetUrl;
	
	/**
	 * The key is spelt "LearmoreText" and must stay that way to match incoming JSON; the getter
	 * and setter keep the same spelling.
	 */
	@JsonProperty("LearmoreText")
	private String learmoreText;
	
	@JsonProperty("DontShowAgainText")
	private String dontShowAgainText;
	
	@JsonProperty("RemindMeText")
	private String remindMeText;

	@JsonProperty("InterceptDisplayTitle")
	private String interceptDisplayTitle;
	
	/**
	 * IsEmulation is kept as text; nothing here turns it into a boolean.
	 */
	@JsonProperty("IsEmulation")
	private String isEmulation;
	
	@JsonProperty("PromoCode")
	private String promoCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getAdSpacId() {
		return adSpacId;
	}

	public void setAdSpacId(String adSpacId) {
		this.adSpacId = adSpacId;
	}

	public String getAdSpacName() {
		return adSpacName;
	}

	public void setAdSpacName(String adSpacName) {
		this.adSpacName = adSpacName;
	}

	public String getCompositionId() {
		return compositionId;
	}

	public void setCompositionId(String compositionId) {
		this.compositionId = compositionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLearnMore() {
		return learnMore;
	}

	public void setLearnMore(String learnMore) {
		this.learnMore = learnMore;
	}

	public String getRemindMeLater() {
		return remindMeLater;
	}

	public void setRemindMeLater(String remindMeLater) {
		this.remindMeLater = remindMeLater;
	}

	public String getDoNotShowAgain() {
		return doNotShowAgain;
	}

	public void setDoNotShowAgain(String doNotShowAgain) {
		this.doNotShowAgain = doNotShowAgain;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	/**
	 * Returns the TargetUrl value as the Campaign target URL; it is the only Campaign method here
	 * with real data.
	 */
	@Override
	public String getTargetURL() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getLearmoreText() {
		return learmoreText;
	}

	public void setLearmoreText(String learmoreText) {
		this.learmoreText = learmoreText;
	}

	public String getDontShowAgainText() {
		return dontShowAgainText;
	}

	public void setDontShowAgainText(String dontShowAgainText) {
		this.dontShowAgainText = dontShowAgainText;
	}
	
	public String getRemindMeText() {
		return remindMeText;
	}

	public void setRemindMeText(String remindMeText) {
		this.remindMeText = remindMeText;
	}

	public String getInterceptDisplayTitle() {
		return interceptDisplayTitle;
	}

	public void setInterceptDisplayTitle(String interceptDisplayTitle) {
		this.interceptDisplayTitle = interceptDisplayTitle;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}
	
	public String getIsEmulation() {
		return isEmulation;
	}

	public void setIsEmulation(String isEmulation) {
		this.isEmulation = isEmulation;
	}
	
	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}
	
	/**
	 * Returns null rather than parsing contents, so this type yields no carousel text.
	 */
	@Override
	public String extractTextContent() {
		// not implemented for this campaign type
		return null;
	}

	/**
	 * No image is derived either; callers get null.
	 */
	@Override
	public String extractImageURL() {
		// not implemented for this campaign type
		return null;
	}

	/**
	 * No pid is pulled from targetUrl here, unlike CarouselCampaign.
	 */
	@Override
	public String extractPID() {
		// not implemented for this campaign type
		return null;
	}

}
