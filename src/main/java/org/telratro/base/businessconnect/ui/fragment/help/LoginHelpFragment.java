package org.telratro.base.businessconnect.ui.fragment.help;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.ng.recipe.base.FragmentBase;

/**
 * Help page of the login selector (FRAGMENT_LOGIN_HELP), shown in the home screen's main content: the logon help
 * topics as expandable rows, built as HelpHomeFragment builds its topics. The home screen's back button and back key
 * return to the selector.
 */
public class LoginHelpFragment extends FragmentBase {

    private View mRootView;
    private LayoutInflater mLayoutInflater;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;

        AnalyticsManager.track(getActivity(), "LoginHelp");

        mRootView = inflater.inflate(R.layout.login_help_layout, container, false);

        ViewGroup itemsContainer = (ViewGroup) mRootView.findViewById(R.id.login_help_items_container);
        // Titles and contents are paired by index.
        String[] titles = getResources().getStringArray(R.array.login_help_titles_array);
        String[] contents = getResources().getStringArray(R.array.login_help_content_array);
        for (int i = 0; i < titles.length; i++) {
            itemsContainer.addView(getHelpAccordianItemView(titles[i], contents[i]));
        }
        return mRootView;
    }

    private View getHelpAccordianItemView(final String itemTitle, String itemContent) {
        final View itemView = mLayoutInflater.inflate(R.layout.application_help_accordian_item, null);

        final TextView titleView = (TextView) itemView.findViewById(R.id.help_item_title_TV);
        titleView.setText(itemTitle);
        titleView.setContentDescription(itemTitle + "\n" + getString(R.string.tap_to_expand));
        ((TextView) itemView.findViewById(R.id.help_item_content_TV)).setText(Html.fromHtml(itemContent));

        // Toggles the topic's content, its arrow and its spoken hint
        itemView.findViewById(R.id.help_item_row_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View content = itemView.findViewById(R.id.help_accordion_content_layout);
                boolean expand = content.getVisibility() == View.GONE;
                content.setVisibility(expand ? View.VISIBLE : View.GONE);
                ((ImageView) itemView.findViewById(R.id.img_row_arrow))
                        .setImageResource(expand ? R.drawable.arrow_up : R.drawable.arrow_down);
                titleView.setContentDescription(itemTitle + "\n"
                        + getString(expand ? R.string.tap_to_collapse : R.string.tap_to_expand));
            }
        });
        return itemView;
    }
}
