/*
 * Declares the raw HTTP calls for carousel campaigns, content messages and campaign feedback. Each
 * returns the response stream for a repository to parse and signals failure with ProxyException.
 */
package com.dorrifen.banking.carousel.services.proxy;

import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.services.proxy.Proxy;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

public interface CarouselProxy extends Proxy {
  // Campaign Detail for Local Storage
  public StreamProxyResult getCampaignDetail(String context, String pageName, String[] placeHolders) throws ProxyException;

  // Public Campaign selection query (requests campaigns from server)
  public StreamProxyResult getPublicCampaigns(String campaignDetail) throws ProxyException;

  /**
   * Takes the same context, page and placeholder inputs as getCampaignDetail, but the default
   * implementation sends them to a different server path.
   */
  public StreamProxyResult getAuthCampaigns(String context, String pageName, String[] placeHolders) throws ProxyException;

  // Retrieve content messages
  public StreamProxyResult getMessages() throws ProxyException;

  // Campaign feedback
  public StreamProxyResult sendFeedback(CampaignAction campaignAction, String adSpace, String trackingId, String promoCode) throws ProxyException;
}
