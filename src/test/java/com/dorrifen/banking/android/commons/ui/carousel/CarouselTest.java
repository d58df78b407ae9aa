/*
 * Drives two card widgets under Robolectric. CarouselView lays out CardTiles in holders and
 * reports, through its listener, the card that moves into the middle. VerticalViewPager is fed by
 * a CardPagerAdapter subclass that makes Card fragments. Each test builds its view in an activity,
 * lays it out, replays a vertical drag as timed MotionEvents through touch, and runs the main
 * looper until something has been recorded in seen. Both listener kinds write to the seen list,
 * and the assertions compare its string form, so the exact text of each entry matters.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrifen.banking.android.commons.MainLooper;
import com.dorrifen.banking.android.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Cards shown in the carousel: a drag moves the next card into the middle, and the card pager
 * pages up and down through its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    /**
     * Entries from the carousel listener and from Cards.onPageSelectedInternal, in arrival order;
     * JUnit makes a new test instance for each test, so the list starts empty every time.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void dragBringsNextCardToTheMiddle() throws Exception {
        // setup takes the activity through create, start and resume so that its window can host
        // the carousel.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarouselView carousel = new CarouselView(activity);
        // Four blank 60 by 60 bitmaps, each named by a colour so that seen entries can be matched
        // to cards by index: blue 0, green 1, orange 2, red 3.
        for (String colour : new String[] {"blue", "green", "orange", "red"}) {
            carousel.addCard(new CardTile(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), colour));
        }
        carousel.setCarouselViewListener(new CarouselView.CarouselViewListener() {
            @Override
            public void onCardActivated(CardTile card) {
                seen.add("active " + card.cardName);
            }

            @Override
            public void onCardClicked(CardTile card) {
                seen.add("clicked " + card.cardName);
            }
        });
        activity.setContentView(carousel);
        // Measure, layout and one draw are done by hand at 1080 by 1200; with HOLDER_HEIGHT 400
        // that height gives 1200 / 400 = 3 holders, so the holder positions asserted next depend
        // only on these numbers.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 1080, 1200);
        carousel.draw(new Canvas(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888)));

        // three cards to a screen: the second card sits in the middle holder, enlarged
        assertEquals(400, Carousel.HOLDER_HEIGHT);
        // Before any drag, green (index 1) is in the middle holder and blue (index 0) is above it.
        assertEquals(Carousel.HolderPosition.MIDDLE, middleOf(carousel, 1));
        assertEquals(Carousel.HolderPosition.TOP, middleOf(carousel, 0));

        // drag up by one holder, slowly, and let go
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 700 and moves to 300, which is 400 pixels up, exactly one
        // HOLDER_HEIGHT; the lift comes 700 ms after the last move at the same y, so no movement
        // occurs in that final stretch.
        touch(carousel, t, t, MotionEvent.ACTION_DOWN, 700);
        touch(carousel, t, t + 100, MotionEvent.ACTION_MOVE, 500);
        touch(carousel, t, t + 200, MotionEvent.ACTION_MOVE, 300);
        touch(carousel, t, t + 900, MotionEvent.ACTION_UP, 300);
        // The carousel settles after the lift, so the looper runs until the listener has reported.
        MainLooper.idleUntil(() -> !seen.isEmpty());

        // Exactly one activation and no click: orange, index 2, the card after the one that was in
        // the middle before.
        assertEquals("[active orange]", seen.toString());
        assertEquals(Carousel.HolderPosition.MIDDLE, middleOf(carousel, 2));
    }

    @Test
    public void pagerPagesVerticallyThroughCards() throws Exception {
        // A FragmentActivity provides the support FragmentManager that Cards passes to its
        // superclass.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VerticalViewPager pager = new VerticalViewPager(activity);
        // The pager gets a generated id, which Cards receives as pagerId.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Cards cards = new Cards(activity, pager.getId());
        cards.setNumPages(3);
        pager.setAdapter(cards);
        // The adapter is also the page-change listener; its onPageSelectedInternal call is what
        // records "selected 1".
        pager.addOnPageChangeListener(cards);
        // Lets a layout pass run so the pager has a height before the swipe positions are computed
        // from it.
        idle();

        // a swipe up moves to the next card
        int height = pager.getHeight();
        long t = SystemClock.uptimeMillis();
        // The finger goes from three quarters of the height to one quarter in 60 ms, an upward
        // swipe of half the pager's height.
        touch(pager, t, t, MotionEvent.ACTION_DOWN, height * 3 / 4);
        touch(pager, t, t + 20, MotionEvent.ACTION_MOVE, height / 2);
        touch(pager, t, t + 40, MotionEvent.ACTION_MOVE, height / 4);
        touch(pager, t, t + 60, MotionEvent.ACTION_UP, height / 4);
        // the settle animation runs as frames are drawn; here the test draws them
        Canvas frame = new Canvas(Bitmap.createBitmap(pager.getWidth(), height, Bitmap.Config.ARGB_8888));
        // Each round draws the parent and stops once the fragment for page 2 has a root view,
        // meaning the pager has built the page after the newly selected page 1.
        MainLooper.idleUntil(() -> {
            ((View) pager.getParent()).draw(frame);
            return cards.getRootView(2) != null;
        });
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[selected 1]", seen.toString());
        // the selected card and the one before it are shown small
        assertEquals(CardPagerAdapter.SMALL_SCALE, alpha(cards.getRootView(0)), 0.001f);
        assertEquals(CardPagerAdapter.SMALL_SCALE, alpha(cards.getRootView(1)), 0.001f);
        // pages beyond the three cards repeat them
        assertEquals(1, ((Card) cards.getItem(4)).cardIndex);
    }

    /**
     * Takes the tile's vertical centre, its matrix Y plus half of IMG_HEIGHT, and asks the view's
     * Carousel which holder contains that point.
     */
    private Carousel.HolderPosition middleOf(CarouselView carousel, int card) {
        CardTile tile = carousel.cardsList.get(card);
        return carousel.carousel.getHolderPosition(tile.cardMatrix.getY() + CardTile.IMG_HEIGHT / 2);
    }

    /** One touch event of a gesture that went down at downTime, sent once the clock reaches time. */
    private static void touch(View view, long downTime, long time, int action, float y) {
        // Moves the paused looper clock forward to the event's own time, so the gaps between
        // events are real to the view; Math.max stops the wait from going negative if the clock
        // has already passed that time.
        shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, time - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        // The event is placed at the view's horizontal centre with meta state 0; only y changes
        // over a gesture.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool once dispatch is done.
        event.recycle();
    }

    private static void idle() {
        // long enough for a layout pass
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static float alpha(CardFragment card) {
        // Reads the alpha of the content image that Card.createViewInternal adds under
        // R.id.content.
        return card.getView().findViewById(R.id.content).getAlpha();
    }

    /**
     * getItemInternal makes a Card that keeps the mobileCardIndex it was given, and
     * onPageSelectedInternal records each selected position in seen.
     */
    private class Cards extends CardPagerAdapter {
        Cards(FragmentActivity activity, int pagerId) {
            super(activity.getSupportFragmentManager(), pagerId);
        }

        @Override
        protected Fragment getItemInternal(int positionId, int mobileCardIndex, float scale) {
            Card card = new Card();
            card.cardIndex = mobileCardIndex;
            return card;
        }

        @Override
        protected void onPageSelectedInternal(int position) {
            seen.add("selected " + position);
        }
    }

    /**
     * A Fragment subclass must be public and static with a no-argument constructor so the
     * FragmentManager can recreate it.
     */
    public static class Card extends CardFragment {
        int cardIndex;

        @Override
        protected View createViewInternal(LayoutInflater inflater, ViewGroup container) {
            // rootLayout is the field inherited from CardFragment; the ImageView with id
            // R.id.content added to it is what alpha looks up.
            rootLayout = new MyLinearLayout(inflater.getContext(), null);
            ImageView image = new ImageView(inflater.getContext());
            image.setId(R.id.content);
            rootLayout.addView(image);
            return rootLayout;
        }
    }
}
