/*
 * Builds HTTPS GET requests for each carousel call and sends them through ProxyHelper.doSimpleGet.
 * The host comes from the current SecurityContext environment on every call, so a changed
 * environment applies to the next request. Query strings are assembled by hand with a
 * StringBuilder or through URIBuilder parameters, depending on the method.
 */
package com.dorrifen.banking.carousel.services.proxy.impl;

import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.carousel.services.proxy.CarouselProxy;
import com.dorrifen.banking.commons.net.URIBuilder;
import com.dorrifen.banking.helper.ProxyHelper;
import com.dorrifen.banking.services.Environment;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.proxy.StreamProxyResult;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class DefaultCarouselProxy implements CarouselProxy {

  private String getAuthority(Environment env) {
    // PROD maps to the fixed public host; for any other environment, its toString value is used as
    // the host itself.
    return (env == Environment.PROD) ? "online.bank.example" : env.toString();
  }


  public StreamProxyResult getCampaignDetail(String context, String pageName, String[] placeHolders) throws ProxyException {
    // Example: context home, pageName login and placeHolders {a, b} give
    // Context=home&pageName=login&placeHolder=a&placeHolder=b; with only context set, the query is
    // Context=home& .
    StringBuilder queryParametersBuilder = new StringBuilder();

    if (context != null && context.length() > 0) {
      queryParametersBuilder.append("Context=" + context + "&");
    }

    if (pageName != null && pageName.length() > 0) {
      queryParametersBuilder.append("pageName=" + pageName);
    }
    if (placeHolders != null) {
      for (String param : placeHolders) {
        queryParametersBuilder.append("&placeHolder=");
        queryParametersBuilder.append(param);
      }
    }

    URI uri = new URIBuilder().scheme("https").authority(getAuthority(SecurityContext.INSTANCE.getEnvironment())).path("/secure/banking/targetmarketing/GetCampaignsLocalStorage").query(queryParametersBuilder.toString()).build();
    return ProxyHelper.doSimpleGet(uri);

  }


  public StreamProxyResult getPublicCampaigns(String campaignDetail) throws ProxyException {
    String encodedCampaignDetail;
    try {
      // Only the detail is encoded in this method; the Java platform requires UTF-8 support, so
      // this catch is reached only in principle.
      encodedCampaignDetail = URLEncoder.encode(campaignDetail, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      throw new ProxyException(ex);
    }
    // isLocalStorage and isMobileDevice are fixed to true on every request.
    return ProxyHelper.doSimpleGet("https://" + getAuthority(SecurityContext.INSTANCE.getEnvironment()) +
        "/wbc/banking/authentication/getpubliccampaigns?isLocalStorage=true&isMobileDevice=true&campaignDetail=" +
        encodedCampaignDetail);
  }


  public StreamProxyResult getAuthCampaigns(String context, String pageName, String[] placeHolders) throws ProxyException {
    // Unlike getCampaignDetail, pageName comes first: pageName login, context home and
    // placeHolders {a} give pageName=login&Context=home&placeHolder=a, and without a pageName the
    // query starts with &Context=.
    StringBuilder queryParametersBuilder = new StringBuilder();

    if (pageName != null && pageName.length() > 0) {
      queryParametersBuilder.append("pageName=" + pageName);
    }

    if (context != null && context.length() > 0) {
      queryParametersBuilder.append("&Context=" + context);
    }

    if (placeHolders != null) {
      for (String param : placeHolders) {
        queryParametersBuilder.append("&placeHolder=");
        queryParametersBuilder.append(param);
      }
    }

    return ProxyHelper.doSimpleGet("https://" + getAuthority(SecurityContext.INSTANCE.getEnvironment()) + "/secure/banking/targetmarketing/getcampaigns?" + queryParametersBuilder.toString());
  }

  public StreamProxyResult getMessages() throws ProxyException {
    URI uri = new URIBuilder().scheme("https").authority(getAuthority(SecurityContext.INSTANCE.getEnvironment())).path("/wbc/banking/authentication/getcontentmessages").build();
    return ProxyHelper.doSimpleGet(uri);
  }

  public StreamProxyResult sendFeedback(CampaignAction campaignAction, String adSpace, String trackingId, String promoCode) throws ProxyException {
    // campaignAction must be non-null, since both name() and getActionId() are called on it. The
    // action is sent twice: as its constant name in ActionName and as its numeric id in
    // CampaignAction.
    URI uri = new URIBuilder().scheme("https").authority(getAuthority(SecurityContext.INSTANCE.getEnvironment())).path("/wbc/banking/authentication/setpubliccampaignfeedback").
        queryParameter("ActionName", campaignAction.name()).
        queryParameter("AdSpace", adSpace).
        queryParameter("CampaignAction", String.valueOf(campaignAction.getActionId())).
        queryParameter("TrackingId", trackingId).
        queryParameter("PromoCode", promoCode).
        build();
    return ProxyHelper.doSimpleGet(uri);
  }
}
