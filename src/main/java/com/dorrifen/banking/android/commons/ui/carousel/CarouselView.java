/*
 * Draws a vertical list of card bitmaps and turns touch gestures into calls on a
 * CarouselWithMotion. That carousel is given this view as its event listener, so it reads the
 * screen size from the view and can ask it to reposition, redraw or post work. Setup is lazy: the
 * first onDraw after construction or resetView sizes the carousel for the current card count and
 * view size, then places the cards. Scrolls move the cards directly, while flings and plain
 * releases start an animated move. When the animation stops, the card whose centre lies in the
 * middle holder is reported as activated.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorrifen.banking.commons.logging.Log;

import java.util.LinkedList;
import java.util.ListIterator;

public class CarouselView extends View implements Carousel.CarouselEventListener {
    private static final String TAG = CarouselView.class.getSimpleName();

    private GestureDetector gestures;
    private boolean initialized = false;
    private boolean isFlingInitiated = false;

    /**
     * The index of the card present in the middle of the screen
     */
    private int cardIndexOnMidScreen = 0;
    /**
     * Mirrors cardsList.size(); addCard and resetView keep it in step.
     */
    protected int listSize;

    /**
     * Static, so it is shared by every view; addCard turns it on once the list holds more than
     * four cards, resetView leaves it unchanged, and CardTile reads it to wrap cards around.
     */
    static boolean shouldCycle = false;
    private boolean isLongPress = false;
    protected LinkedList<CardTile> cardsList;
    protected Carousel carousel;
    private CarouselViewListener carouselViewListener;


    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardsList = new LinkedList<>();
        gestures = new GestureDetector(context, new GestureListener());
        carousel = new CarouselWithMotion(this);
    }

    protected void initialize() {
        // The order matters: initialize first sets the static viewport and holder sizes that card
        // positioning uses. For example, a 900 px tall view gives HOLDER_HEIGHT 300 and 300 px
        // card images.
        carousel.initialize(listSize);
        setCardPositions();
        initialized = true;
    }

    @Override
    public int getScreenWidth() {
        return getWidth();
    }

    @Override
    public int getScreenHeight() {
        return getHeight();
    }


    @Override
    public void onAnimationStop() {
        CardTile activeCard = getActiveCard();
        // Nothing is reported when no card sits in the middle holder or no listener is set.
        if (activeCard != null && carouselViewListener != null) {
            carouselViewListener.onCardActivated(activeCard);
        }
    }

    private CardTile getActiveCard() {
        // The first card whose vertical centre maps to MIDDLE wins. For example, with
        // HOLDER_HEIGHT 300, a centre at 450 gives 450 / 300 = 1, and 1 * 2 + 1 = 3, which is
        // MIDDLE. Returns null when no card is there, including on an empty list.
        for (int i = 0; i < listSize; i++) {
            CardTile cardTile = cardsList.get(i);
            float posMidY = cardTile.cardMatrix.getY() + (CardTile.IMG_HEIGHT / 2);
            Carousel.HolderPosition pos = carousel.getHolderPosition(posMidY);
            if (pos == Carousel.HolderPosition.MIDDLE) {
                return cardTile;
            }
        }
        return null;
    }

    public void setActiveCard(int index) {
        Log.info(TAG, "Active card set: " + index);

        carousel.setActiveCard(index);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        post(runnable);
    }

    /*
     * Triggers when cards are moved or animated movement
     */
    @Override
    public void onMove() {
        setCardPositions();
        // invalidate schedules onDraw, so the new matrices get drawn.
        invalidate();
    }

    /**
     * Handle resetting the location of the coord of the cards
     */
    public void onResetLocation() {
        carousel.reset();
        invalidate();
    }

    public void resetView() {
        cardsList.clear();
        listSize = cardsList.size();
        // Clearing this makes the next onDraw recompute the sizes for whatever cards are added
        // afterwards.
        initialized = false;
        isFlingInitiated = false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Deferred until the first draw, so that getWidth and getHeight give the laid-out size.
        if (!initialized) {
            initialize();
        }
        drawAllCards(canvas);// Draw all cards
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Checked before the gesture detector sees the event, but the work is posted, so it runs
        // after any onFling for this same release has set its flag.
        checkAndProcessActionUp(ev.getAction());
        return (gestures == null) ? false : gestures.onTouchEvent(ev);

    }

    /**
     * All motions move, down, up will call this method; on up, settles the cards unless a long press or fling
     * handled it.
     */
    private void checkAndProcessActionUp(int action) {
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Each flag is consumed by one release. A release that was neither a long
                        // press nor a fling starts a zero-distance, non-fling animated move
                        // lasting 400 ms.
                        if (isLongPress) {
                            isLongPress = false;
                        } else if (isFlingInitiated) {
                            isFlingInitiated = false;
                        } else {
                            isFlingInitiated = false;
                            carousel.onAnimateMove(0f, 400l, false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Add card on the carousel
     */
    public void addCard(CardTile cardTile) {
        cardsList.add(cardTile);
        listSize = cardsList.size();
        // Positioning and drawing restart from the first card after every add.
        cardIndexOnMidScreen = 0;
        // For example, cycling turns on when the fifth card is added.
        if (listSize > 4) {
            shouldCycle = true;
        }
    }


    /*
     * Set the position of the cards from the list in the given screens
     */
    private void setCardPositions() {
        carousel.setCardPositions(cardsList.listIterator(cardIndexOnMidScreen));
    }

    private void drawAllCards(Canvas canvas) {
        ListIterator<CardTile> iterator = cardsList.listIterator(cardIndexOnMidScreen);
        while (iterator.hasNext()) {
            CardTile currentCard = iterator.next();
            Bitmap bitmap = currentCard.getImage();
            // getImage scales the bitmap once and caches it; it returns null when the tile has no
            // bitmap.
            canvas.drawBitmap(bitmap, currentCard.cardMatrix, null);
        }
    }

    private class GestureListener implements GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDown(MotionEvent e) {
            CarouselView.this.carousel.onDown();
            // Returning true lets onTouchEvent claim the down event, so the view keeps receiving
            // the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                               final float velocityX, final float velocityY) {

            // The distance is one fifteenth of the velocity; for example, 3000 px/s gives a
            // totalDy of 200.
            float totalDy = (0.4f * velocityY) / 6f;
            CarouselView.this.isFlingInitiated = true;
            carousel.onAnimateMove(totalDy, 400l, true);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.info(TAG, "onDoubleTap");
            onResetLocation();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.info(TAG, "onLongPress");
            isLongPress = true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous position minus the current one, so negating it makes a
            // downward finger movement a positive dy.
            CarouselView.this.carousel.move(-distanceY);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.info(TAG, "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps count only inside the middle band, strictly between one and two holder heights;
            // for example, HOLDER_HEIGHT 300 accepts y values in (300, 600).
            if (CarouselView.this.carousel.isWithinActiveHolder(e.getX(), e.getY())) {
                CardTile clickedCard = getActiveCard();
                if (clickedCard != null && carouselViewListener != null) {
                    carouselViewListener.onCardClicked(clickedCard);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.info(TAG, "onDoubleTapEvent");
            // Returns false and leaves double-tap events unconsumed; onDoubleTap has already reset
            // the carousel.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * Called once when the animation ends with a card in the middle holder, and once when that
     * middle card is tapped.
     */
    public interface CarouselViewListener {
        void onCardActivated(CardTile card);

        void onCardClicked(CardTile card);

    }

    public void setCarouselViewListener(CarouselViewListener carouselViewListener) {
        this.carouselViewListener = carouselViewListener;
    }

}
