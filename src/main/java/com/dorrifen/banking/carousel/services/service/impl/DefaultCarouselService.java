/*
 * Runs each carousel request on a background thread and hands the caller a Future. Every public
 * method wraps its arguments and listener in a private RepositoryCallable subclass and submits it
 * to the shared parallel executor from Concurrency. On the executor thread, each callable's
 * getRepositoryResult takes one static lock and saves the global SecurityContext application type.
 * It then forces HYBRID, calls the matching CarouselRepository method, and restores the saved type
 * in a finally block. The repository field and the lock are the only state the callables share
 * with the service.
 */
package com.dorrifen.banking.carousel.services.service.impl;

import com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData;
import com.dorrifen.banking.carousel.model.AuthCampaignData;
import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.carousel.model.CampaignDetail;
import com.dorrifen.banking.carousel.model.CarouselCampaignData;
import com.dorrifen.banking.carousel.model.CarouselMessageData;
import com.dorrifen.banking.carousel.model.FeedbackData;
import com.dorrifen.banking.carousel.services.repository.CarouselRepository;
import com.dorrifen.banking.carousel.services.repository.impl.DefaultCarouselRepository;
import com.dorrifen.banking.carousel.services.service.CarouselService;
import com.dorrifen.banking.commons.concurrent.Concurrency;
import com.dorrifen.banking.services.ApplicationType;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.ServiceLocator;
import com.dorrifen.banking.services.concurrent.RepositoryCallable;
import com.dorrifen.banking.services.event.ServiceListener;
import com.dorrifen.banking.services.repository.RepositoryException;
import com.dorrifen.banking.services.repository.RepositoryResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DefaultCarouselService implements CarouselService {

	/**
	 * Set once by either constructor and read by every inner callable through the enclosing
	 * instance.
	 */
	private CarouselRepository repository;

	/**
	 * Static, so one lock is shared by every instance of this class. Because it is held across the
	 * repository call, these repository calls run one at a time even though they go through a
	 * parallel executor.
	 */
	private static final Object APPLICATION_TYPE_LOCK = new Object();

	/**
	 * Asks ServiceLocator for the CarouselRepository, passing a newly built
	 * DefaultCarouselRepository as the second argument. That object is created on every call to
	 * this constructor, whether or not it is used.
	 */
	public DefaultCarouselService() {

		repository = ServiceLocator.INSTANCE.lookup(CarouselRepository.class, new DefaultCarouselRepository());
		// Fails fast at construction, rather than letting each callable hit a NullPointerException
		// later on an executor thread.
		if (repository == null) {
			throw new IllegalStateException("Lookup of Service failed.");
		}
	}

	/**
	 * Injection constructor with no null check, so a null repository only surfaces when a callable
	 * runs getRepositoryResult.
	 */
	public DefaultCarouselService(CarouselRepository repository) {
		this.repository = repository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<CampaignDetail> getCampaignDetail(final ServiceListener<CampaignDetail> listener, final String context,
			final String pageName, final String[] placeHolders) {

		// Returns at once; the Future completes only after the callable has run, and it waits
		// behind any other callable holding APPLICATION_TYPE_LOCK.
		final ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new CampaignDetailsCallable(listener, context, pageName, placeHolders));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<AuthCampaignData> getAuthCampaigns(final String context, final String pageName,
			final String[] placeHolders, final ServiceListener<AuthCampaignData> listener) {

		// The listener is the last parameter here, unlike getCampaignDetail, where it comes first;
		// callers must keep to each order.
		final ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new CampaignsCallable(context, pageName, placeHolders, listener));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<CarouselCampaignData> getPublicCampaigns(final String campaignDetail,
			final ServiceListener<CarouselCampaignData> listener) {
		final ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new PublicCampaignsCallable(campaignDetail, listener));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<NBACampaignComponentData> getNewPublicCampaigns(final String campaignDetail,
			final ServiceListener<NBACampaignComponentData> listener) {
		final ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new NewPublicCampaignsCallable(campaignDetail, listener));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<CarouselMessageData> getMessages(final ServiceListener<CarouselMessageData> listener) {
		final ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new MessagesCallable(listener));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<FeedbackData> sendFeedback(final ServiceListener<FeedbackData> listener,
			final CampaignAction campaignAction, final String adSpace, final String trackingId,
			final String promoCode) {
		// The four feedback values are captured now and read later on the executor thread.
		final ExecutorService executor = Concurrency.INSTANCE.getParallelExecutorService();
		return executor.submit(new FeedbackCallable(listener, campaignAction, adSpace, trackingId, promoCode));
	}

	/**
	 * Holds the feedback arguments until the executor runs it; the enclosing service is passed to
	 * the superclass together with the listener.
	 */
	private class FeedbackCallable extends RepositoryCallable<FeedbackData> {
		private CampaignAction campaignAction;
		private String adSpace;
		private String trackingId;
		private String promoCode;

		public FeedbackCallable(ServiceListener<FeedbackData> listener, CampaignAction campaignAction, String adSpace,
				String trackingId, String promoCode) {
			// DefaultCarouselService.this is the enclosing instance, whose repository field
			// getRepositoryResult uses.
			super(DefaultCarouselService.this, listener);
			this.campaignAction = campaignAction;
			this.adSpace = adSpace;
			this.trackingId = trackingId;
			this.promoCode = promoCode;
		}

		@Override
		public RepositoryResult<FeedbackData> getRepositoryResult() throws RepositoryException {
			// Taking the lock before reading the type makes the read, force and restore steps run
			// as one unit with respect to every other callable in this class.
			synchronized (APPLICATION_TYPE_LOCK) {
			// The type saved here is put back in finally, even when the repository throws
			// RepositoryException or a runtime exception.
			final ApplicationType type = SecurityContext.INSTANCE.getApplicationType();
			try {
				// Force HYBRID mode
				SecurityContext.INSTANCE.setApplicationType(ApplicationType.HYBRID);
				return repository.sendFeedback(campaignAction, adSpace, trackingId, promoCode);

			} finally {
				// Without this restore, HYBRID would stay set on SecurityContext for code that
				// runs after this callable.
				SecurityContext.INSTANCE.setApplicationType(type);
			}
			}
		}

		/**
		 * The error content is null; all six callables return null here.
		 */
		@Override
		public FeedbackData getErrorContent() {
			return null;
		}
	}
	
	/**
	 * Same pattern as FeedbackCallable, but carries the context, the page name and the
	 * place-holder array for getAuthCampaigns.
	 */
	private class CampaignsCallable extends RepositoryCallable<AuthCampaignData> {
		private String context;
		private String pageName;
		private String[] placeHolders;

		public CampaignsCallable(String context, String pageName, String[] placeHolders,
				ServiceListener<AuthCampaignData> listener) {
			super(DefaultCarouselService.this, listener);
			this.context = context;
			this.pageName = pageName;
			// Only the array reference is kept, so changes the caller makes before the task runs
			// are seen by the repository call.
			this.placeHolders = placeHolders;
		}

		@Override
		public RepositoryResult<AuthCampaignData> getRepositoryResult() throws RepositoryException {
			synchronized (APPLICATION_TYPE_LOCK) {
			final ApplicationType type = SecurityContext.INSTANCE.getApplicationType();
			try {
				// Force HYBRID mode
				SecurityContext.INSTANCE.setApplicationType(ApplicationType.HYBRID);
				return repository.getAuthCampaigns(context, pageName, placeHolders);

			} finally {
				SecurityContext.INSTANCE.setApplicationType(type);
			}
			}
		}

		@Override
		public AuthCampaignData getErrorContent() {
			return null;
		}
	}

	/**
	 * Needs no request data; only the listener is passed on.
	 */
	private class MessagesCallable extends RepositoryCallable<CarouselMessageData> {
		public MessagesCallable(ServiceListener<CarouselMessageData> listener) {
			super(DefaultCarouselService.this, listener);
		}

		@Override
		public RepositoryResult<CarouselMessageData> getRepositoryResult() throws RepositoryException {
			synchronized (APPLICATION_TYPE_LOCK) {
			final ApplicationType type = SecurityContext.INSTANCE.getApplicationType();
			try {
				// Force HYBRID mode
				SecurityContext.INSTANCE.setApplicationType(ApplicationType.HYBRID);
				// Runs under HYBRID like the other callables, although it takes no arguments.
				return repository.getMessages();

			} finally {
				SecurityContext.INSTANCE.setApplicationType(type);
			}
			}
		}

		@Override
		public CarouselMessageData getErrorContent() {
			return null;
		}
	}

	/**
	 * Carries the campaignDetail string for getNewPublicCampaigns and yields
	 * NBACampaignComponentData.
	 */
	private class NewPublicCampaignsCallable extends RepositoryCallable<NBACampaignComponentData> {
		private String campaignDetail;

		public NewPublicCampaignsCallable(String campaignDetail,
				ServiceListener<NBACampaignComponentData> listener) {
			super(DefaultCarouselService.this, listener);
			this.campaignDetail = campaignDetail;
		}

		@Override
		public RepositoryResult<NBACampaignComponentData> getRepositoryResult() throws RepositoryException {
			synchronized (APPLICATION_TYPE_LOCK) {
			final ApplicationType type = SecurityContext.INSTANCE.getApplicationType();
			try {
				// Force HYBRID mode
				SecurityContext.INSTANCE.setApplicationType(ApplicationType.HYBRID);
				// The result is returned from inside the try, so the finally restore still runs
				// before the lock is released.
				return repository.getNewPublicCampaigns(campaignDetail);

			} finally {
				SecurityContext.INSTANCE.setApplicationType(type);
			}
			}
		}

		@Override
		public NBACampaignComponentData getErrorContent() {
			return null;
		}
	}

	/**
	 * Same shape as NewPublicCampaignsCallable, but calls getPublicCampaigns and yields
	 * CarouselCampaignData.
	 */
	private class PublicCampaignsCallable extends RepositoryCallable<CarouselCampaignData> {
		private String campaignDetail;

		public PublicCampaignsCallable(String campaignDetail,
				ServiceListener<CarouselCampaignData> listener) {
			super(DefaultCarouselService.this, listener);
			this.campaignDetail = campaignDetail;
		}

		@Override
		public RepositoryResult<CarouselCampaignData> getRepositoryResult() throws RepositoryException {
			synchronized (APPLICATION_TYPE_LOCK) {
			final ApplicationType type = SecurityContext.INSTANCE.getApplicationType();
			try {
				// Force HYBRID mode
				SecurityContext.INSTANCE.setApplicationType(ApplicationType.HYBRID);
				return repository.getPublicCampaigns(campaignDetail);

			} finally {
				SecurityContext.INSTANCE.setApplicationType(type);
			}
			}
		}

		@Override
		public CarouselCampaignData getErrorContent() {
			return null;
		}
	}

	/**
	 * Constructor parameters are ordered listener, context, pageName, placeHolders, matching
	 * getCampaignDetail rather than CampaignsCallable.
	 */
	private class CampaignDetailsCallable extends RepositoryCallable<CampaignDetail> {
		private String context;
		private String pageName;
		private String[] placeHolders;

		public CampaignDetailsCallable(ServiceListener<CampaignDetail> listener, String context, String pageName,
				String[] placeHolders) {
			super(DefaultCarouselService.this, listener);
			this.context = context;
			this.pageName = pageName;
			this.placeHolders = placeHolders;
		}

		@Override
		public RepositoryResult<CampaignDetail> getRepositoryResult() throws RepositoryException {
			synchronized (APPLICATION_TYPE_LOCK) {
			final ApplicationType type = SecurityContext.INSTANCE.getApplicationType();
			try {
				// Force HYBRID mode
				SecurityContext.INSTANCE.setApplicationType(ApplicationType.HYBRID);
				// The placeHolders array is held by reference, as in CampaignsCallable.
				return repository.getCampaignDetail(context, pageName, placeHolders);

			} finally {
				SecurityContext.INSTANCE.setApplicationType(type);
			}
			}
		}

		/**
		 * A null error content is returned here as in the other callables, so any change to error
		 * handling has to be made in all six.
		 */
		@Override
		public CampaignDetail getErrorContent() {
			return null;
		}
	}
}
