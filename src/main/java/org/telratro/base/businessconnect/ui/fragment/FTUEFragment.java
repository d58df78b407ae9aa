/*
 * Builds one page of a first-use walkthrough from a fixed list of three layouts, picking the
 * layout by a 1-based page position kept in the fragment arguments. createView reads that
 * position, inflates the matching layout, sets a content description from the page number and page
 * count on its text view, then asks for focus on that view shortly afterwards.
 */
package org.telratro.base.businessconnect.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telratro.base.businessconnect.R;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.environment.Environment;

@SuppressLint("ValidFragment")
public class FTUEFragment extends FragmentBase {

    private final static String LOG_TAG = FTUEFragment.class.getSimpleName();
    private int mPagePosition = -1;
    private int[] FTUE_LAYOUTS = {
            R.layout.ftue_page_1, R.layout.ftue_page_3,
            R.layout.ftue_page_4,
    };

    /**
     * The position goes into the arguments, not just a field, so it survives recreation through
     * the no-argument constructor.
     */
    public FTUEFragment(int pagePosition) {
        Bundle arguments = new Bundle();
        arguments.putInt("page_position", pagePosition);
        setArguments(arguments);
    }

    /**
     * Used when the framework recreates the page; the position comes back with the arguments.
     */
    public FTUEFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPagePosition = getArguments().getInt("page_position");
        View view = null;
        // Positions are 1-based: position 3 picks FTUE_LAYOUTS[2], ftue_page_4, and any position
        // above 3 skips inflation and returns a null view.
        if (mPagePosition <= FTUE_LAYOUTS.length) {
            view = inflater.inflate(FTUE_LAYOUTS[mPagePosition - 1], null);
            // For position 2 the format receives "2" and "3".
            String contentDescription = String.format(getString(R.string.ftue_page_no_pages),
                    "" + mPagePosition, "" + FTUE_LAYOUTS.length);
            view.findViewById(R.id.general_text).setContentDescription(contentDescription);
            Environment.logDebug(LOG_TAG, view.findViewById(R.id.general_text).getContentDescription().toString());
            requestFocus(view.findViewById(R.id.general_text));
        }
        return view;
    }

    private void requestFocus(final View view) {
        Handler h = new Handler();
        // The focus request waits 200 ms, so it runs only after createView has returned the view.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
            }
        }, 200);
    }
}
