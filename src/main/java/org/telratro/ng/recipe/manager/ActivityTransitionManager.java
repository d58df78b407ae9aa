package org.telratro.ng.recipe.manager;

import android.util.Pair;
import android.view.animation.AnimationUtils;

import java.util.Random;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;

/**
 * @see ActivityTransitionAnimationProvider<br>
 * <p/>
 * Enter Animations:<br>
 * R.anim.activity_transition_enter_from_backhorizon<br>
 * R.anim.activity_transition_enter_from_bottom<br>
 * R.anim.activity_transition_enter_from_horizon<br>
 * R.anim.activity_transition_enter_from_invisibility<br>
 * R.anim.activity_transition_enter_from_left<br>
 * R.anim.activity_transition_enter_from_right<br>
 * R.anim.activity_transition_enter_from_top<br>
 * R.anim.activity_transition_enter_from_zoombottom<br>
 * R.anim.activity_transition_enter_from_zoomleft<br>
 * R.anim.activity_transition_enter_from_zoomright<br>
 * R.anim.activity_transition_enter_from_zoomtop<br>
 * R.anim.activity_transition_enter_from_flipvertical<br>
 * R.anim.activity_transition_enter_from_fliphorizontal<br><br>
 * <p/>
 * Leave Animations:<br>
 * R.anim.activity_transition_leave_into_backhorizon<br>
 * R.anim.activity_transition_leave_into_bottom<br>
 * R.anim.activity_transition_leave_into_horizon<br>
 * R.anim.activity_transition_leave_into_invisibility<br>
 * R.anim.activity_transition_leave_into_left<br>
 * R.anim.activity_transition_leave_into_right<br>
 * R.anim.activity_transition_leave_into_top<br>
 * R.anim.activity_transition_leave_into_zoombottom<br>
 * R.anim.activity_transition_leave_into_zoomleft<br>
 * R.anim.activity_transition_leave_into_zoomright<br>
 * R.anim.activity_transition_leave_into_zoomtop<br>
 * R.anim.activity_transition_leave_into_fliphorizontal<br>
 * R.anim.activity_transition_leave_into_flipvertical<br>
 * <p/>
 * App defined:
 * R.anim.compound_animation_nexus_beam_1<br>
 * R.anim.compound_animation_nexus_beam_2<br>
 */
public class ActivityTransitionManager {
	public static final char ATM = '\u007f';
	/**
	 * Picked uniformly by getRandomEnterAnimation(). It is sampled independently of
	 * ANIMATION_LEAVE, so the two arrays need not stay aligned or equal in length.
	 */
	public final static int[] ANIMATION_ENTER = new int[]{
			R.anim.activity_transition_enter_from_backhorizon,
			R.anim.activity_transition_enter_from_bottom,
			R.anim.activity_transition_enter_from_horizon,
			R.anim.activity_transition_enter_from_invisibility,
			R.anim.activity_transition_enter_from_left,
			R.anim.activity_transition_enter_from_right,
			R.anim.activity_transition_enter_from_top,
			R.anim.activity_transition_enter_from_zoombottom,
			R.anim.activity_transition_enter_from_zoomleft,
			R.anim.activity_transition_enter_from_zoomright,
			R.anim.activity_transition_enter_from_zoomtop,
			R.anim.activity_transition_enter_from_flipvertical,
			R.anim.activity_transition_enter_from_fliphorizontal,
			R.anim.activity_transition_enter_from_bottom_expand,
			R.anim.activity_transition_enter_from_top_expand
	};
	/**
	 * Picked uniformly by getRandomLeaveAnimation(). The last two entries are the app-defined
	 * compound animations.
	 */
	public final static int[] ANIMATION_LEAVE = new int[]{
			R.anim.activity_transition_leave_into_backhorizon,
			R.anim.activity_transition_leave_into_bottom,
			R.anim.activity_transition_leave_into_horizon,
			R.anim.activity_transition_leave_into_invisibility,
			R.anim.activity_transition_leave_into_left,
			R.anim.activity_transition_leave_into_right,
			R.anim.activity_transition_leave_into_top,
			R.anim.activity_transition_leave_into_zoombottom,
			R.anim.activity_transition_leave_into_zoomleft,
			R.anim.activity_transition_leave_into_zoomright,
			R.anim.activity_transition_leave_into_zoomtop,
			R.anim.activity_transition_leave_into_flipvertical,
			R.anim.activity_transition_leave_into_fliphorizontal,
			R.anim.compound_animation_nexus_beam_1,
			R.anim.compound_animation_nexus_beam_2
	};
	/**
	 * Each pair holds (enter, leave) resource ids. getNextTransition() reads them in order, so
	 * reordering entries changes the order in which transitions appear. The first thirteen pair
	 * opposite directions and the rest pair matching directions; the two flips appear only as
	 * matching pairs. The array is created raw because Java forbids generic array creation, so the
	 * assignment is unchecked.
	 */
	public final static Pair<Integer, Integer>[] ANIMATION_PAIRS = new Pair[]{
			new Pair<>(R.anim.activity_transition_enter_from_backhorizon, R.anim.activity_transition_leave_into_horizon),
			new Pair<>(R.anim.activity_transition_enter_from_bottom, R.anim.activity_transition_leave_into_top),
			new Pair<>(R.anim.activity_transition_enter_from_horizon, R.anim.activity_transition_leave_into_backhorizon),
			new Pair<>(R.anim.activity_transition_enter_from_invisibility, R.anim.activity_transition_leave_into_invisibility),
			new Pair<>(R.anim.activity_transition_enter_from_left, R.anim.activity_transition_leave_into_right),
			new Pair<>(R.anim.activity_transition_enter_from_right, R.anim.activity_transition_leave_into_left),
			new Pair<>(R.anim.activity_transition_enter_from_top, R.anim.activity_transition_leave_into_bottom),
			new Pair<>(R.anim.activity_transition_enter_from_zoombottom, R.anim.activity_transition_leave_into_zoomtop),
			new Pair<>(R.anim.activity_transition_enter_from_zoomleft, R.anim.activity_transition_leave_into_zoomright),
			new Pair<>(R.anim.activity_transition_enter_from_zoomright, R.anim.activity_transition_leave_into_zoomleft),
			new Pair<>(R.anim.activity_transition_enter_from_zoomtop, R.anim.activity_transition_leave_into_zoombottom),
			new Pair<>(R.anim.activity_transition_enter_from_bottom_expand, R.anim.compound_animation_nexus_beam_1),
			new Pair<>(R.anim.activity_transition_enter_from_top_expand, R.anim.compound_animation_nexus_beam_2),

			new Pair<>(R.anim.activity_transition_enter_from_backhorizon, R.anim.activity_transition_leave_into_backhorizon),
			new Pair<>(R.anim.activity_transition_enter_from_bottom, R.anim.activity_transition_leave_into_bottom),

			new Pair<>(R.anim.activity_transition_enter_from_horizon, R.anim.activity_transition_leave_into_horizon),
			new Pair<>(R.anim.activity_transition_enter_from_left, R.anim.activity_transition_leave_into_left),
			new Pair<>(R.anim.activity_transition_enter_from_right, R.anim.activity_transition_leave_into_right),
			new Pair<>(R.anim.activity_transition_enter_from_top, R.anim.activity_transition_leave_into_top),
			new Pair<>(R.anim.activity_transition_enter_from_zoombottom, R.anim.activity_transition_leave_into_zoombottom),
			new Pair<>(R.anim.activity_transition_enter_from_zoomleft, R.anim.activity_transition_leave_into_zoomleft),
			new Pair<>(R.anim.activity_transition_enter_from_zoomright, R.anim.activity_transition_leave_into_zoomright),
			new Pair<>(R.anim.activity_transition_enter_from_zoomtop, R.anim.activity_transition_leave_into_zoomtop),
			new Pair<>(R.anim.activity_transition_enter_from_flipvertical, R.anim.activity_transition_leave_into_flipvertical),
			new Pair<>(R.anim.activity_transition_enter_from_fliphorizontal, R.anim.activity_transition_leave_into_fliphorizontal)
	};
	/**
	 * Shared by all activities. Null means no particular transition is requested.
	 */
	private static ActivityTransitionAnimationProvider animationProvider;
	/**
	 * Starts at -1 so that the first getNextTransition() call, which increments before reading,
	 * returns pair 0.
	 */
	private static int index = -1;
	private static Random random = new Random();

	/**
	 * Loads with the current activity as context, so it returns null whenever no activity is
	 * current, and callers must handle null. Every call loads a new Animation instance.
	 */
	public static android.view.animation.Animation getRandomEnterAnimation() {
		if (ActivityBase.getCurrentActivity() != null)
			return AnimationUtils.loadAnimation(
					ActivityBase.getCurrentActivity(),
					ANIMATION_ENTER[random.nextInt(ANIMATION_ENTER.length)]
			);
		return null;
	}

	public static android.view.animation.Animation getRandomLeaveAnimation() {
		if (ActivityBase.getCurrentActivity() != null)
			return AnimationUtils.loadAnimation(
					ActivityBase.getCurrentActivity(),
					ANIMATION_LEAVE[random.nextInt(ANIMATION_LEAVE.length)]
			);
		return null;
	}

	/**
	 * Follows the same null rule as the random variants. AnimationUtils.loadAnimation throws
	 * Resources.NotFoundException if id is not an animation resource.
	 */
	public static android.view.animation.Animation getAnimation(int id) {
		if (ActivityBase.getCurrentActivity() != null)
			return AnimationUtils.loadAnimation(
					ActivityBase.getCurrentActivity(),
					id);
		return null;
	}

	/**
	 * @return The next pair of {@link #ANIMATION_PAIRS}, cycling back to the first one after the last.
	 */
	public static Pair<Integer, Integer> getNextTransition() {
		index++;
		// Wraps to the first pair after the last. With 25 pairs, the call after index 24 returns
		// ANIMATION_PAIRS[0].
		if (index >= ANIMATION_PAIRS.length)
			index = 0;
		return ANIMATION_PAIRS[index];
	}

	/**
	 * @return The transition animation on the next activity launch or null if no specific
	 * transition is needed.
	 */
	public static Pair<Integer, Integer> getLaunchTrnasition() {
		// Null when no provider is set, and also whenever the provider itself returns null.
		return animationProvider != null ? animationProvider.getLaunchTrnasition() : null;
	}

	/**
	 * @return The transition animation on the next activity termination or null if no specific
	 * transition is needed.
	 */
	public static Pair<Integer, Integer> getTerminateTrnasition() {
		return animationProvider != null ? animationProvider.getTerminateTrnasition() : null;
	}

	/**
	 * @return Returns the current animation provider implementation, or null if none is set.
	 */
	public static ActivityTransitionAnimationProvider getAnimationProvider() {
		return animationProvider;
	}

	/**
	 * Sets an instance of {@link ActivityTransitionAnimationProvider} to be used as source for
	 * selecting particular transitions.
	 *
	 * @param animationProvider The {@link ActivityTransitionAnimationProvider} implementation that
	 *                          provides particular animation for activity transition or null.
	 */
	public static void setAnimationProvider(ActivityTransitionAnimationProvider animationProvider) {
		// Replaces the provider for every later launch and termination; passing null clears it.
		ActivityTransitionManager.animationProvider = animationProvider;
	}


	/**
	 * Provides animations for Launching and Terminating {@link ActivityBase}
	 * extended classes.
	 */
	public interface ActivityTransitionAnimationProvider {

		/**
		 * Gets a pair of animation resource ids for the activity transition.
		 *
		 * @return The transition animation on the next activity launch or null if no specific
		 * transition is needed.
		 */
		Pair<Integer, Integer> getLaunchTrnasition();

		/**
		 * Gets a pair of animation resource ids for the activity transition.
		 *
		 * @return The transition animation on the next activity termination or null if no specific
		 * transition is needed.
		 */
		Pair<Integer, Integer> getTerminateTrnasition();
	}
}
