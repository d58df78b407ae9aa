package com.dorrifen.banking.android.commons.ui.carousel;

import com.dorrifen.banking.commons.logging.Log;

import java.util.ListIterator;

/**
 * Entity class for actual carousel functionality
 */


public abstract class Carousel {

    protected static final String TAG = Carousel.class.getSimpleName();

    public interface CarouselEventListener {

        int getScreenWidth();

        int getScreenHeight();

        void postRunnable(Runnable runnable);

        void onMove();

        void onAnimationStop();
    }

    /**
     * These are static, so all carousels share them. They stay 0 until initialize runs.
     */
    public static int VIEWPORT_WIDTH;
    public static int VIEWPORT_HEIGHT;
    public static int HOLDER_HEIGHT;
    public static int CAROUSEL_LOWER_BOUND;
    public static int CAROUSEL_UPPER_BOUND;
    public static int TOTAL_CAROUSEL_HEIGHT;

    public static final int CARDS_SHOWN = 3;

    protected int activeCardIndex = 1;

    protected CarouselEventListener eventListener;

    /**
     * Holder ids are odd, with MIDDLE as the active slot. Any id not listed maps to OUTSIDE.
     */
    public enum HolderPosition {

        ABOVE(-1),
        TOP(1),
        MIDDLE(3),
        BOTTOM(5),
        BELOW(7),
        OUTSIDE(0);

        protected int posId;
        /**
         * Only OUTSIDE gets this set. Because enum constants are shared, it holds the last
         * out-of-range id seen.
         */
        protected int actualPosId;

        HolderPosition(int posId) {
            this.posId = posId;
        }

        public int getPosId() {
            return posId;
        }

        public boolean compare(int otherPosId) {
            return posId == otherPosId;
        }

        public static HolderPosition getValue(int posId) {
            for (HolderPosition holderPos : HolderPosition.values()) {
                if (holderPos.compare(posId)) {
                    return holderPos;
                }
            }
            return HolderPosition.OUTSIDE;
        }

        public int getActualPos() {
            return actualPosId;
        }
    }

    public Carousel(CarouselEventListener eventListener) {
        this.eventListener = eventListener;
    }

    protected void initialize(int listSize) {
        VIEWPORT_WIDTH = eventListener.getScreenWidth();
        VIEWPORT_HEIGHT = eventListener.getScreenHeight();

        // For example, a 1200 px viewport gives 400 px cards and holders.
        CardTile.IMG_HEIGHT = CardTile.IMG_WIDTH = VIEWPORT_HEIGHT / CARDS_SHOWN;
        HOLDER_HEIGHT = VIEWPORT_HEIGHT / CARDS_SHOWN;
        TOTAL_CAROUSEL_HEIGHT = HOLDER_HEIGHT * listSize;

        Log.info(TAG, "HOLDER_HEIGHT: " + HOLDER_HEIGHT);

        CAROUSEL_LOWER_BOUND = HOLDER_HEIGHT;
        // For example, with 6 cards and holders of 400, this is -(400 * 4) = -1600.
        CAROUSEL_UPPER_BOUND = -(HOLDER_HEIGHT * (listSize - (CARDS_SHOWN - 1)));

        Log.info(TAG, "CAROUSEL_LOWER_BOUND: " + CAROUSEL_LOWER_BOUND);
        Log.info(TAG, "CAROUSEL_UPPER_BOUND: " + CAROUSEL_UPPER_BOUND);

    }


    /**
     * When touch happens
     */
    protected abstract void onDown();

    /**
     * Moves card based on the touch interaction made by the user
     *
     * @param dy: distance to move in the y-axis
     */
    protected abstract void move(float dy);

    /**
     * Animate the movement of the cards
     *
     * @param totalDy : the distance the card move in the y-axis
     * @param millis  : the number of milliseconds to animate the card movement
     * @param fling   : indicate whether it is a fling velocity
     */
    protected abstract void onAnimateMove(float totalDy, long millis, boolean fling);

    /**
     * Set the cards' position depending on the order on the listed card
     */
    protected abstract void setCardPositions(ListIterator<CardTile> iterator);

    /**
     * Reset the card's position once the card move have stopped
     */
    protected abstract void reset();

    /**
     * Sets the active card
     */
    protected abstract void setActiveCard(int index);

    /**
     * Maps a vertical position to an odd holder id: twice the holder index, offset by -1 above the origin and +1
     * otherwise.
     */
    protected int getHolderPosId(float posMidY) {
        int offsetNum = posMidY < 0 ? -1 : 1;
        // Integer division truncates toward zero, hence the separate sign offset. With holders of
        // 400: 100 gives 1 (TOP), 500 gives 3 (MIDDLE), 900 gives 5 (BOTTOM), -100 gives -1
        // (ABOVE) and -500 gives -3 (OUTSIDE). It throws ArithmeticException while HOLDER_HEIGHT
        // is 0.
        int holderPosID = (int) posMidY / HOLDER_HEIGHT;
        return (holderPosID * 2) + offsetNum;
    }

    public HolderPosition getHolderPosition(float posMidY) {
        int actualHolderPosID = getHolderPosId(posMidY);
        HolderPosition pos = HolderPosition.getValue(actualHolderPosID);
        if (pos == HolderPosition.OUTSIDE) {
            pos.actualPosId = actualHolderPosID;
        }
        return pos;
    }

    public boolean isWithinActiveHolder(float x, float y) {
        // This checks for the middle holder strictly, and x is not used.
        return ((y > HOLDER_HEIGHT) && (y < (HOLDER_HEIGHT * 2)));
    }


}
