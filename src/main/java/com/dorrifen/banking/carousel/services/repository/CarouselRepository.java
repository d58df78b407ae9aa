/*
 * Declares typed versions of the carousel proxy calls. Each method returns its server response
 * parsed into a model class inside a RepositoryResult and reports failures as RepositoryException.
 * DefaultCarouselRepository implements it by delegating to a CarouselProxy.
 */
package com.dorrifen.banking.carousel.services.repository;

import com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData;
import com.dorrifen.banking.carousel.model.AuthCampaignData;
import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.carousel.model.CampaignDetail;
import com.dorrifen.banking.carousel.model.CarouselCampaignData;
import com.dorrifen.banking.carousel.model.CarouselMessageData;
import com.dorrifen.banking.carousel.model.FeedbackData;
import com.dorrifen.banking.services.repository.Repository;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

public interface CarouselRepository extends Repository
{		public RepositoryResult<CampaignDetail> getCampaignDetail(String context, String pageName, String[] placeHolders) throws RepositoryException;
		
		public RepositoryResult<AuthCampaignData> getAuthCampaigns(String context, String pageName, String[] placeHolders) throws RepositoryException;
		
		public RepositoryResult<CarouselCampaignData> getPublicCampaigns(String campaignDetail) throws RepositoryException;
		
		/**
		 * Takes the same campaign detail string as getPublicCampaigns; the default implementation
		 * sends the same request and only parses the response into NBACampaignComponentData
		 * instead.
		 */
		public RepositoryResult<NBACampaignComponentData> getNewPublicCampaigns(String campaignDetail) throws RepositoryException;

		public RepositoryResult<CarouselMessageData> getMessages() throws RepositoryException;

		/**
		 * The parsed FeedbackData has no fields, so callers get no data back from the response
		 * body.
		 */
		public RepositoryResult<FeedbackData> sendFeedback(CampaignAction campaignAction, String adSpace, String trackingId, String promoCode) throws RepositoryException;
}
