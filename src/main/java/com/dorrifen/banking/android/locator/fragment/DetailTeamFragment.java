/*
 * Lists a branch's team as one inflated card per banker, taken from the DomesticBranchData passed
 * in the fragment arguments, and reports the view to the TrackingProvider. setTeamResults builds
 * each card's blurb, name, job title and email and call buttons, adds the card to the holder, and
 * then hides the last card's separator so separators sit only between cards. Banker photos are
 * fetched off the main thread by AsyncImageDownloader, which keeps only weak references to the
 * card's views. The buttons open tracked email and call dialogs through DialogUtil.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.commons.base.BaseFragment;
import com.dorrifen.banking.android.commons.util.DialogUtil;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.tracking.TrackingProvider;
import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.Location;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DetailTeamFragment extends BaseFragment {
    private static final String TAG = DetailTeamFragment.class.getName();

    private static final String LOCATION_BUNDLE_KEY = "location";
    private static final String BRANCH_DATA_BUNDLE_KEY = "branchData";

    private LinearLayout bankerLayoutHolder;

    /**
     * Both objects travel as Serializable arguments, and onViewCreated reads them back and needs
     * them present.
     */
    public static DetailTeamFragment newInstance(Location locationDetails, DomesticBranchData branchData) {
        DetailTeamFragment fragment = new DetailTeamFragment();
        Bundle args = new Bundle();
        args.putSerializable(LOCATION_BUNDLE_KEY, locationDetails);
        args.putSerializable(BRANCH_DATA_BUNDLE_KEY, branchData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locator_detail_team, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bankerLayoutHolder = view.findViewById(R.id.banker_layout);
        Bundle arguments = getArguments();
        DomesticBranchData branchData = (DomesticBranchData) arguments.getSerializable(BRANCH_DATA_BUNDLE_KEY);
        // bankerLayoutHolder must already be found because setTeamResults adds the cards into it;
        // the cards are built before tracking runs.
        setTeamResults(branchData);

        // Track branch details
        Location locationDetails = (Location) arguments.getSerializable(LOCATION_BUNDLE_KEY);
        final TrackingProvider mTrackingProvider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);
        mTrackingProvider.trackTeamDetails(locationDetails.getSuburb(), locationDetails.getState(), LocatorUtil.getLocationName(locationDetails), false);
    }

    @Override
    public boolean applyCustomFont() {
        return true;
    }

    /**
     * Uses the activity's inflater, so the fragment must be attached. Null bankers and bankers
     * failing LocatorUtil.isBankerDataValid are skipped without a card.
     */
    private void setTeamResults(DomesticBranchData branchData) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View lastSeparator = null;

        for (final DomesticBranchData.Banker banker : branchData.getBankers()) {
            if (banker == null || !LocatorUtil.isBankerDataValid(banker))
                continue;

            // Inflated with the holder as parent for its layout params but not attached; addView
            // at the end of the loop attaches it.
            ViewGroup bankerLayout = (ViewGroup) inflater.inflate(R.layout.view_banker_detail, bankerLayoutHolder, false);

            TextView jobTitleText = bankerLayout.findViewById(R.id.banker_detail_job_title);
            Button emailButton = bankerLayout.findViewById(R.id.banker_detail_email_button);
            Button phoneButton = bankerLayout.findViewById(R.id.banker_detail_phone_button);
            TextView employeeNameText = bankerLayout.findViewById(R.id.banker_detail_employee_name);
            TextView employeeBlurbText = bankerLayout.findViewById(R.id.banker_detail_blurb);
            final ImageView photo = bankerLayout.findViewById(R.id.banker_detail_photo);
            LinearLayout photoHolder = bankerLayout.findViewById(R.id.banker_detail_photo_holder);
            // Overwritten for every card, so after the loop it points at the last added card's
            // separator, or stays null when no card was added.
            lastSeparator = bankerLayout.findViewById(R.id.banker_detail_separator);

            // employee blurb
            StringBuilder blurb = new StringBuilder();
            // Joins the non-null Iam lines with newlines and no leading break. With Iam1 null,
            // Iam2 "A" and Iam3 "B" the blurb is "A\nB", and with all three null the blurb view is
            // hidden.
            if (banker.getIam1() != null) {
                blurb.append(banker.getIam1());
            }
            if (banker.getIam2() != null) {
                if (blurb.length() > 0)
                    blurb.append("\n");
                blurb.append(banker.getIam2());
            }
            if (banker.getIam3() != null) {
                if (blurb.length() > 0)
                    blurb.append("\n");
                blurb.append(banker.getIam3());
            }
            if (blurb.length() > 0) {
                employeeBlurbText.setText(blurb.toString());
            } else {
                employeeBlurbText.setVisibility(View.GONE);
            }

            // loads the large version, rather than the thumbnail
            if (!TextUtils.isEmpty(banker.getLargeImage())) {
                // The photo view is shown before the download finishes, and the holder is revealed
                // later in onPostExecute.
                photo.setVisibility(View.VISIBLE);
                AsyncImageDownloader imageDownloader = new AsyncImageDownloader(photo, photoHolder);
                imageDownloader.execute(banker.getLargeImage());
            }

            // email address
            if (!TextUtils.isEmpty(banker.getEmail())) {
                // Each button is only ever made visible here, when its value is non-empty;
                // otherwise it keeps its layout visibility. The click listeners below are attached
                // either way.
                emailButton.setVisibility(View.VISIBLE);
                emailButton.setText("Email me: " + banker.getEmail());
            }

            // mobile number
            if (!TextUtils.isEmpty(banker.getMobile())) {
                phoneButton.setVisibility(View.VISIBLE);
                phoneButton.setText("Call me: " + banker.getMobile());
            }

            jobTitleText.setText(banker.getType());

            // Email button
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final banker, so a click acts on that card's
                    // banker and not on the last one in the loop.
                    emailEmployee(banker);
                }
            });

            // Phone button
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callEmployee(banker);
                }
            });

            employeeNameText.setText(banker.getFirstName() + " " + banker.getLastName());

            // Adds to the listing
            bankerLayoutHolder.addView(bankerLayout);
        }

        // Remove the last separator
        if (lastSeparator != null) {
            lastSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Email Employee
     */
    public void emailEmployee(DomesticBranchData.Banker banker) {
        // Passes the banker's email, the fixed text "Enquires" and the branch name to the tracked
        // email dialog.
        DialogUtil.showEmailDialogTracked((BaseAppCompatActivity) getActivity(), banker.getEmail(), "Enquires", banker.getBranchName());
    }

    /**
     * Call Employee
     */
    public void callEmployee(DomesticBranchData.Banker banker) {
        DialogUtil.showCallDialogTracked((BaseAppCompatActivity) getActivity(), banker.getMobile(), banker.getBranchName(), "branch");
    }

    /**
     * Static and holding only weak references to the card's views, so a pending download does not
     * keep the fragment or its views alive. Any view already collected is skipped when the result
     * arrives.
     */
    private static class AsyncImageDownloader extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        private final WeakReference<LinearLayout> clickableLayoutRef;
        private String url;

        public AsyncImageDownloader(ImageView imageView, LinearLayout clickableLayout) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.clickableLayoutRef = new WeakReference<>(clickableLayout);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL is used, and it is kept in the field for the warning log.
            url = params[0];

            Bitmap bitmap = null;
            InputStream in = null;
            HttpURLConnection con = null;
            // Runs on a background thread. A malformed URL or any I/O failure is logged and yields
            // a null bitmap. The finally block closes the stream and then disconnects, however the
            // try ends.
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                in = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                Log.warn(TAG, "Malformed image URL: " + url, e);
            } catch (IOException e) {
                Log.warn(TAG, "Failed to download image resource", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.warn(TAG, "Failed to close resource stream", e);
                    }
                }

                if (con != null)
                    con.disconnect();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task sets a null bitmap instead of the downloaded one.
            if (isCancelled())
                bitmap = null;

            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }

            // The photo holder is made visible and clickable whatever the outcome, including a
            // null bitmap.
            LinearLayout clickableLayout = clickableLayoutRef.get();
            if (clickableLayout != null) {
                clickableLayout.setVisibility(View.VISIBLE);
                clickableLayout.setClickable(true);
            }
        }
    }
}
