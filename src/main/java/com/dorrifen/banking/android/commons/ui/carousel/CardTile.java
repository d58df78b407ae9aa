package com.dorrifen.banking.android.commons.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A carousel card: its bitmap and the matrix used to draw it at its current position and scale.
 */
public class CardTile {
    private static final String TAG = CardTile.class.getSimpleName();

    private static final float SCALEFACTOR_MAX = 1.3f;
    private static final float SCALEFACTOR_MIN = 0.6f;
    private static final float HOLDER_BOUNDS_DELTA = 0f;

    /**
     * Carousel.initialize overwrites both sizes with a third of the viewport height.
     */
    public static int IMG_WIDTH = 600;
    public static int IMG_HEIGHT = IMG_WIDTH;

    WMatrix cardMatrix = new WMatrix();

    private Bitmap image;
    private Bitmap bitmap;

    private float scaleFactor = 1f;

    public String cardName;

    public CardTile(Bitmap bmp, String colorDesc) {
        this.cardName = colorDesc;
        bitmap = bmp;
    }

    /**
     * Translates the bitmap based on the values and touches given
     *
     * @param dy - move the card in y-axis
     */

    void posit(WMatrix theMatrix, float dy) {

        float cardCenterY = theMatrix.getY();

        if (CarouselView.shouldCycle) {
            // When cycling, a card moving more than one holder beyond either edge wraps by the
            // full carousel height. With holders of 400, a viewport of 1200 and 6 cards (2400
            // total), a centre of 1590 with dy 20 reaches 1610, which is past 1600, so dy becomes
            // -2380.
            if (cardCenterY + dy > (Carousel.VIEWPORT_HEIGHT + Carousel.HOLDER_HEIGHT)) {
                dy -= Carousel.TOTAL_CAROUSEL_HEIGHT;
            } else if ((cardCenterY + dy) < (0 - Carousel.HOLDER_HEIGHT)) {
                dy += Carousel.TOTAL_CAROUSEL_HEIGHT;
            }
        }

        cardMatrix.set(theMatrix);
        // This must run before postTranslate, because getLeftX and getTopY depend on the
        // scaleFactor it sets.
        setScalingFactor(dy);
        cardMatrix.postTranslate(getLeftX(), getTopY() + dy);

    }

    /**
     * Sets the scaling factor of the image to be used for posit() method
     *
     * @param dy - move the card in y-axis
     */
    private void setScalingFactor(float dy) {

        float newCenter = cardMatrix.getY() + dy;

        if ((newCenter >= 0) && (newCenter < Carousel.HOLDER_HEIGHT - HOLDER_BOUNDS_DELTA)) {
            // The scale rises across the first holder. With a holder of 400, a centre of 200 gives
            // 0.6 + 0.5 = 1.1.
            scaleFactor = SCALEFACTOR_MIN + Math.abs(newCenter / Carousel.HOLDER_HEIGHT);
        } else if ((newCenter >= Carousel.HOLDER_HEIGHT - HOLDER_BOUNDS_DELTA) && (newCenter < Carousel.HOLDER_HEIGHT + HOLDER_BOUNDS_DELTA)) {
            scaleFactor = SCALEFACTOR_MAX;
        } else if ((newCenter >= Carousel.HOLDER_HEIGHT + HOLDER_BOUNDS_DELTA) && (newCenter < Carousel.HOLDER_HEIGHT * 2)) {
            // This mirrors the rise, falling across the next holder. A centre of 400 gives 1.6,
            // clamped to 1.3; a centre of 600 gives 1.1.
            float yy = (Carousel.HOLDER_HEIGHT * 2) - newCenter;
            scaleFactor = SCALEFACTOR_MIN + Math.abs(yy / Carousel.HOLDER_HEIGHT);
        } else {
            scaleFactor = SCALEFACTOR_MIN;
        }

        // This keeps the factor within 0.6..1.3 whatever branch ran.
        if (scaleFactor < SCALEFACTOR_MIN) {
            scaleFactor = SCALEFACTOR_MIN;
        } else if (scaleFactor > SCALEFACTOR_MAX) {
            scaleFactor = SCALEFACTOR_MAX;
        }

        cardMatrix.preScale(scaleFactor, scaleFactor);
    }


    private Bitmap decodeScaledBitmapFromResource(Context context, int imageRID) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imageRID, null);
        return createScaledBitmap(bmp, IMG_WIDTH, IMG_HEIGHT, false);
    }

    private Bitmap createScaledBitmap(Bitmap bmp, int width, int height, boolean useHighQuality) {
        return Bitmap.createScaledBitmap(bmp, width, height, useHighQuality);
    }

    /**
     * Get the leftmost corner of where the card should be
     */
    private float getLeftX() {
        // Centres the scaled card horizontally. With a width of 1080 and a card of 440, this gives
        // 540 - 220 = 320.
        return (Carousel.VIEWPORT_WIDTH / 2) - (getCardWidth() / 2.0f);
    }

    /**
     * Get the topmost corner of where the card should be
     */
    private float getTopY() {
        // Centres the card within the first holder. HOLDER_HEIGHT / 2 is integer division.
        return (Carousel.HOLDER_HEIGHT / 2) - (getCardHeight() / 2.0f);
    }

    /**
     * The width of the card present in the list
     */
    public float getCardWidth() {
        return IMG_WIDTH * scaleFactor;
    }

    /**
     * The height of the card present in the list
     */
    public float getCardHeight() {
        return IMG_HEIGHT * scaleFactor;
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap is ignored. Otherwise the cached scaled image is dropped, so the next
        // getImage rescales it.
        if (bitmap != null) {
            image = null;
            this.bitmap = bitmap;
        }
    }

    public Bitmap getImage() {
        // The image is scaled once, at the IMG size current at that moment, and stays cached until
        // setImage. This returns null while no bitmap is set.
        if (image == null && bitmap != null) {
            image = createScaledBitmap(bitmap, IMG_WIDTH, IMG_HEIGHT, false);
        }
        return image;
    }
}
