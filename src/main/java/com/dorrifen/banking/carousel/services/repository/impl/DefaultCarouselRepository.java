/*
 * Implements the carousel repository by calling the matching CarouselProxy method and passing the
 * returned stream, with a target class, to RepositoryHelper.getSimpleResult for parsing. Every
 * method follows the same shape: a ProxyException is logged under TAG and rethrown wrapped in
 * RepositoryException, while anything else thrown propagates unchanged. The proxy is obtained
 * once, at construction, and reused for all calls.
 */
package com.dorrifen.banking.carousel.services.repository.impl;

import com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData;
import com.dorrifen.banking.carousel.model.AuthCampaignData;
import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.carousel.model.CampaignDetail;
import com.dorrifen.banking.carousel.model.CarouselCampaignData;
import com.dorrifen.banking.carousel.model.CarouselMessageData;
import com.dorrifen.banking.carousel.model.FeedbackData;
import com.dorrifen.banking.carousel.services.proxy.CarouselProxy;
import com.dorrifen.banking.carousel.services.proxy.impl.DefaultCarouselProxy;
import com.dorrifen.banking.carousel.services.repository.CarouselRepository;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.helper.RepositoryHelper;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.proxy.ProxyException;
import com.dorrifen.banking.services.repository.AbstractOTPRepository;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

public class DefaultCarouselRepository extends AbstractOTPRepository implements CarouselRepository
{		
		private static final String TAG = DefaultCarouselRepository.class.getSimpleName();
		
		private CarouselProxy proxy;
		
		/**
		 * Looks up the CarouselProxy through ServiceLocator, offering a new DefaultCarouselProxy
		 * as the second argument. A null result stops construction with IllegalStateException.
		 */
		public DefaultCarouselRepository()
		{		proxy = ServiceLocator.INSTANCE.lookup(CarouselProxy.class, new DefaultCarouselProxy());
		 
				if (proxy==null)
				{ 		throw new IllegalStateException("Lookup of Proxy failed.");
				} 
		}
		
		/**
		 * Uses the given proxy as is, with no null check; a null proxy only fails later, with a
		 * NullPointerException on the first call.
		 */
		public DefaultCarouselRepository(CarouselProxy proxy)
		{		this.proxy = proxy;
		}

		///////////////////////////////////////////////////////////////////////
		////////// CarouselRepository Implementation ////////////////////////
		///////////////////////////////////////////////////////////////////////
		public RepositoryResult<CampaignDetail> getCampaignDetail(String context, String pageName, String[] placeHolders) throws RepositoryException
        {    	try
        	{    	return RepositoryHelper.getSimpleResult(proxy.getCampaignDetail(context, pageName, placeHolders), CampaignDetail.class);
        	}
        	catch (ProxyException ex)
        	{		Log.error(TAG, ex);
        	
                // Wrapping keeps the proxy error as the cause, so callers deal with one exception
                // type. A failed request also skips parsing entirely.
                throw new RepositoryException(ex);
        	} 
        }

		public RepositoryResult<AuthCampaignData> getAuthCampaigns(String context, String pageName, String[] placeHolders) throws RepositoryException{
            try
            {   return RepositoryHelper.getSimpleResult(proxy.getAuthCampaigns(context, pageName, placeHolders), AuthCampaignData.class);
            }
            catch (ProxyException e)
            {   Log.error(TAG, e);

                throw new RepositoryException(e);
            }		
		}

		/**
		 * getNewPublicCampaigns below sends this same proxy request and differs only in binding
		 * the response to NBACampaignComponentData.
		 */
		public RepositoryResult<CarouselCampaignData> getPublicCampaigns(String campaignDetail) throws RepositoryException
		{		try
			{		return RepositoryHelper.getSimpleResult(proxy.getPublicCampaigns(campaignDetail), CarouselCampaignData.class);
				
			}
			catch (ProxyException ex)
			{		Log.error(TAG, ex);
			
					throw new RepositoryException(ex);
			} 
		}
		
		//get public campaigns
		public RepositoryResult<NBACampaignComponentData> getNewPublicCampaigns(String campaignDetail) throws RepositoryException
		{		try
			{		return RepositoryHelper.getSimpleResult(proxy.getPublicCampaigns(campaignDetail), NBACampaignComponentData.class);
				
			}
			catch (ProxyException ex)
			{		Log.error(TAG, ex);
			
					throw new RepositoryException(ex);
			} 
		}
		
		
		
		/**
		 * The bound CarouselMessageData reads data.Messages through its JSON creator, so a
		 * response without that path yields an empty message list.
		 */
		public RepositoryResult<CarouselMessageData> getMessages() throws RepositoryException
		{		try
			{		return RepositoryHelper.getSimpleResult(proxy.getMessages(), CarouselMessageData.class);
			}
			catch (ProxyException ex)
			{		Log.error(TAG, ex);
			
					throw new RepositoryException(ex);
			} 
		}

		/**
		 * Feedback is sent as a GET. The reply is bound to FeedbackData, which keeps none of its
		 * fields.
		 */
		public RepositoryResult<FeedbackData> sendFeedback(CampaignAction campaignAction, String adSpace, String trackingId, String promoCode) throws RepositoryException
		{		try
			{		return RepositoryHelper.getSimpleResult(proxy.sendFeedback(campaignAction, adSpace, trackingId, promoCode), FeedbackData.class);
			}
			catch (ProxyException ex)
			{		Log.error(TAG, ex);
			
					throw new RepositoryException(ex);
			}
		}

		
}
