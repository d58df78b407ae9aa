package com.dorrifen.banking.carousel.services.service;

import com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData;
import com.dorrifen.banking.carousel.model.AuthCampaignData;
import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.carousel.model.CampaignDetail;
import com.dorrifen.banking.carousel.model.CarouselCampaignData;
import com.dorrifen.banking.carousel.model.CarouselMessageData;
import com.dorrifen.banking.carousel.model.FeedbackData;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.service.Service;

import java.util.concurrent.Future;

/**
 * Each method only submits the work and returns at once. The result arrives through the returned
 * Future and through the listener. Listener position differs: it comes first in getCampaignDetail
 * and sendFeedback, and last in the other methods.
 */
public interface CarouselService extends Service {

	/**
	 * Retrieves {@link CampaignDetail} asynchronously, notifying the supplied
	 * <code>listener</code> on completion.
	 *
	 * @param listener
	 *            the {@link ServiceListener} to receive
	 *            {@link com.dorrifen.banking.carousel.model.CampaignDetail}
	 * @param context
	 *            the campaign context
	 * @param pageName
	 *            the page name to retrieve the campaign detail for
	 * @param placeHolders
	 *            the array of place holders passed on to the repository
	 * @return the {@link Future} of
	 *         {@link com.dorrifen.banking.carousel.model.CampaignDetail}
	 */
	Future<CampaignDetail> getCampaignDetail(final ServiceListener<CampaignDetail> listener, final String context,
			final String pageName, final String[] placeHolders);

	/**
	 * Retrieves {@link AuthCampaignData} asynchronously, notifying the supplied
	 * <code>listener</code> on completion.
	 *
	 * @param context
	 *            the campaign context
	 * @param pageName
	 *            the page name to retrieve the campaigns for
	 * @param placeHolders
	 *            the array of place holders passed on to the repository
	 * @param listener
	 *            the {@link ServiceListener} to receive
	 *            {@link com.dorrifen.banking.carousel.model.AuthCampaignData}
	 * @return the {@link Future} of
	 *         {@link com.dorrifen.banking.carousel.model.AuthCampaignData}
	 */

	Future<AuthCampaignData> getAuthCampaigns(final String context, final String pageName, final String[] placeHolders,
			final ServiceListener<AuthCampaignData> listener);

	/**
	 * Retrieves {@link CarouselCampaignData} asynchronously, notifying the
	 * supplied <code>listener</code> on completion.
	 *
	 * @param campaignDetail
	 *            the campaign detail passed on to the repository
	 * @param listener
	 *            the {@link ServiceListener} to receive
	 *            {@link com.dorrifen.banking.carousel.model.CarouselCampaignData}
	 * @return the {@link Future} of
	 *         {@link com.dorrifen.banking.carousel.model.CarouselCampaignData}
	 */
	Future<CarouselCampaignData> getPublicCampaigns(final String campaignDetail,
			final ServiceListener<CarouselCampaignData> listener);

	/**
	 * Retrieves {@link NBACampaignComponentData} asynchronously, notifying the
	 * supplied <code>listener</code> on completion.
	 *
	 * @param campaignDetail
	 *            the campaign detail passed on to the repository
	 * @param listener
	 *            the {@link ServiceListener} to receive
	 *            {@link com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData}
	 * @return the {@link Future} of
	 *         {@link com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData}
	 */
	Future<NBACampaignComponentData> getNewPublicCampaigns(final String campaignDetail,
			final ServiceListener<NBACampaignComponentData> listener);

	/**
	 * Retrieves {@link CarouselMessageData} asynchronously, notifying the
	 * supplied <code>listener</code> on completion.
	 *
	 * @param listener
	 *            the {@link ServiceListener} to receive
	 *            {@link com.dorrifen.banking.carousel.model.CarouselMessageData}
	 * @return the {@link Future} of
	 *         {@link com.dorrifen.banking.carousel.model.CarouselMessageData}
	 */
	Future<CarouselMessageData> getMessages(final ServiceListener<CarouselMessageData> listener);

	/**
	 * Sends feedback for a campaign action asynchronously, in the same way as the retrieval
	 * methods. The ad space, tracking id and promo code go along with the action, and the listener
	 * receives the resulting FeedbackData.
	 */
	Future<FeedbackData> sendFeedback(final ServiceListener<FeedbackData> listener,
			final CampaignAction campaignAction, final String adSpace, final String trackingId, final String promoCode);

}
