package com.dorrifen.banking.android.commons.ui.carousel;

import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.dorrifen.banking.commons.logging.Log;

import java.util.ListIterator;

/**
 * Carousel whose position is one matrix. Animated moves replay from a snapshot of that matrix on
 * every frame.
 */
public class CarouselWithMotion extends Carousel {

	protected static final String TAG = CarouselWithMotion.class.getSimpleName();
	
	protected WMatrix carouselMatrix;

	protected long startTime, endTime;
	protected WMatrix animateStartMatrix;
	protected Interpolator animateInterpolator;
	protected float dyRemaining;
	
	private float yMoveStart = 0;

	public CarouselWithMotion(CarouselEventListener eventListener) {
		super(eventListener);

		carouselMatrix = new WMatrix();
	}

	/**
	 * Post translate the matrix while ensuring to wrap Y position when it's extended off the screen
	 */
	protected boolean postTranslate(float dx, float dy) {
		
		// The wrap applies only when cycling. It corrects once, so a dy beyond twice
		// TOTAL_CAROUSEL_HEIGHT is still out of range afterwards.
		if(CarouselView.shouldCycle){
			// Vertical position correction
			if (dy > TOTAL_CAROUSEL_HEIGHT) {
				dy -= TOTAL_CAROUSEL_HEIGHT;
			} else if (dy < -TOTAL_CAROUSEL_HEIGHT) {
				dy += TOTAL_CAROUSEL_HEIGHT;
			}
		}
		
		return carouselMatrix.postTranslate(dx, dy);
		
	}
	
	/**
	 * Wraps the Y translation of the carousel matrix back into range when
	 * cycling is enabled.
	 */
	public void checkAndResetTranslateMatrix() {
		
		if(CarouselView.shouldCycle){
			// Y translation
			float translateY = carouselMatrix.getY();
			if (translateY > TOTAL_CAROUSEL_HEIGHT) {
				carouselMatrix.postTranslate(0, -TOTAL_CAROUSEL_HEIGHT);
			} else if (translateY < -TOTAL_CAROUSEL_HEIGHT) {
				carouselMatrix.postTranslate(0, TOTAL_CAROUSEL_HEIGHT);
			}
		}
	}

	@Override
	public void setCardPositions(ListIterator<CardTile> cards) {		
		// Shifts by whole holders so the active card lands in slot 1. For example, with
		// activeCardIndex 3 the matrix moves by -2 * HOLDER_HEIGHT.
		carouselMatrix.postTranslate(0, (1 - activeCardIndex) * HOLDER_HEIGHT);

		// Reset active card index
		activeCardIndex = 1;

		// Checks the Y values of the carousel matrix and eventually resets it
		checkAndResetTranslateMatrix();

		int i = 0;
		while (cards.hasNext()) {
			CardTile card = cards.next();
			// Cards are stacked one holder apart (offsets 0, HOLDER_HEIGHT, 2 * HOLDER_HEIGHT,
			// ...) relative to the shared matrix.
			card.posit(carouselMatrix, HOLDER_HEIGHT * (i++));
		}
	}

	@Override
	public void setActiveCard(int cardIndex) {
		Log.info(TAG, "Active card set: " + cardIndex);
		activeCardIndex = cardIndex;
	}
	
	@Override
	public void reset() {
		carouselMatrix.reset();
	}
	
	public WMatrix getMatrix() {
		return carouselMatrix;
	}
	
	@Override
	public void onAnimateMove(float dyFlingRequired, long duration, boolean fromFling) {
		Log.info(TAG, "onAnimateMove on " + (fromFling ? "Fling" : "Drag"));

		startTime = System.currentTimeMillis();
		endTime = startTime + duration;
		// A copy, so each step can restore the start position instead of adding to the previous
		// frame.
		animateStartMatrix = new WMatrix(carouselMatrix);
		animateInterpolator = new OvershootInterpolator();

		Log.info(TAG, "dyFlingRequired: " + dyFlingRequired);

		// At this point, we do not really care if the card is on its
		// boundary, or traversing through two cards.
		// We just care and determine the y-coord of
		// a) the top of the carousel, and
		// b) the mid of the carousel
		float yCarouselTop = carouselMatrix.getY() + dyFlingRequired;
		// The holder under this midpoint decides which card the carousel settles on.
		float yCarouselMid = yCarouselTop + HOLDER_HEIGHT / 2;

		// We get the holder position id to check which is the effective
		// card the carousel will settle on
		int position = getHolderPosId(yCarouselMid);

		// Calculate the distance gap required for the mid-holder to
		// be aligned, inclusive of dragging and flinging
		dyRemaining = ((HOLDER_HEIGHT * position / 2) - yCarouselMid) + dyFlingRequired;
		Log.info(TAG, "normal  dyRemaining: " + dyRemaining);

		// Keep the destination within the carousel bounds, unless we wrap around
		if (!CarouselView.shouldCycle) {
			pruneRemainingDistance();
			Log.info(TAG, "correct dyRemaining: " + dyRemaining);
		}

		// Every frame is a separately posted runnable; the chain ends only when onAnimateStep
		// reaches the end time.
		eventListener.postRunnable(new Runnable() {
			@Override
			public void run() {
				onAnimateStep();
			}
		});
	}

	@Override
	public void onDown() {
		yMoveStart = carouselMatrix.getY();
		Log.info(TAG, "yMoveStart: " + yMoveStart);
	}
	
	@Override
	public void move(float dy) {		
		postTranslate(0, dy);
		eventListener.onMove();
	}
	
	/**
	 * Shortens dyRemaining so the destination sits exactly on the violated bound. For example, a
	 * destination 30 past CAROUSEL_LOWER_BOUND gives dyRemaining 30 smaller.
	 */
	protected void pruneRemainingDistance() {
		// Keep the destination within the carousel bounds
		float yDestination = carouselMatrix.getY() + dyRemaining;
		Log.info(TAG, "yDestination: " + yDestination);

		if (yDestination > CAROUSEL_LOWER_BOUND) {
			float delta = (yDestination - CAROUSEL_LOWER_BOUND);
			dyRemaining -= delta;
		} else if (yDestination < CAROUSEL_UPPER_BOUND) {
			float delta = (yDestination - CAROUSEL_UPPER_BOUND);
			dyRemaining -= delta;
		}
	}

	protected void onAnimateStep() {
		long curTime = System.currentTimeMillis();
		// The raw fraction can exceed 1 on the last frame because frames are posted, not timed
		// exactly, so it is capped at 1.
		float percentTime = Math.min(1.0f, (float) (curTime - startTime)
				/ (endTime - startTime));
		// OvershootInterpolator passes beyond 1 before settling, so mid-animation curDy can exceed
		// dyRemaining.
		float percentDistance = animateInterpolator.getInterpolation(percentTime);
		float curDy = percentDistance * dyRemaining;

		// Restoring the snapshot first makes curDy an absolute offset from the start, so skipped
		// frames do not add drift.
		carouselMatrix.set(animateStartMatrix);
		move(curDy);

		// The final frame still applies its movement before the stop is reported.
		if (percentTime < 1.0f) {
			eventListener.postRunnable(new Runnable() {
				@Override
				public void run() {
					onAnimateStep();
				}
			});
		} else {
			eventListener.onAnimationStop();
		}
	}
}
