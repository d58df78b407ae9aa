/*
 * Shows the details of one Location passed in as a serialized argument: a summary header with
 * name, address, formatted BSB, map and directions buttons and brand icon, plus up to three tabbed
 * child fragments for branch, ATM and team details. On resume, loadData fills the header and
 * either lays out at once or, for a branch with a BSB, fetches DomesticBranchData through
 * DefaultLocateUsService. Service callbacks move to the UI thread and, when isFragmentStateValid
 * is false, park their result in outstandingOperation and outstandingBranchData for the next
 * onResume to replay once. updateLayout adds any missing child fragments and picks tabs or a
 * single section, and every show*DetailsFragment call hides all children and deselects all tabs
 * before revealing one.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.base.BaseFragment;
import com.dorrifen.banking.android.commons.util.Dialog;
import com.dorrifen.banking.android.commons.util.NetworkCheck;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.activity.LocationViewActivity;
import com.dorrifen.banking.android.locator.model.NetworkMonitor;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.android.locator.util.MapUtil;
import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.GlobalAtm;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationServiceType;
import com.dorrifen.banking.location.model.LocationType;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

public class DetailsFragment extends BaseFragment implements NetworkMonitor {

    public static final String TAG = DetailsFragment.class.getSimpleName();
    private static final String LOCATION_BUNDLE_KEY = "location";

    private ViewGroup tabsContainer;

    private TextView branchDetailsTab;
    private TextView atmTab;
    private TextView teamTab;

    private View viewOnMapButton;
    private View directionsButton;
    private ImageView icon;
    private ProgressBar progressbar;
    private View content;

    private View detailSeparator;
    private TextView detailDescriptionTextView;

    private TextView branchName;
    private TextView branchAddress;
    private TextView branchBSB;

    private DetailCommonFragment branchDetailFragment;
    private DetailCommonFragment atmDetailFragment;
    private DetailTeamFragment detailTeamFragment;

    /**
     * Branch data that arrived while the fragment state was not valid; onResume passes it to
     * updateLayout and then clears it.
     */
    private DomesticBranchData outstandingBranchData;

    /**
     * Stops loadData from repeating the header update and the service call, for example when
     * onNetworkReconnected fires after a successful load; the failure path leaves it false so a
     * later resume or reconnection retries.
     */
    private boolean dataLoaded = false;

    /**
     * Work deferred by a service callback that could not touch the layout at the time; onResume
     * runs it and resets it to NONE.
     */
    public enum OutstandingOperation {NONE, TEAM_DATA, NO_NETWORK_DIALOG}
    private OutstandingOperation outstandingOperation;

    /**
     * The location lives in the fragment arguments rather than a field, so onResume and loadData
     * read it back from the same key after the fragment is recreated.
     */
    public static DetailsFragment newInstance(Location location) {

        DetailsFragment df = new DetailsFragment();

        final Bundle b = new Bundle(1);
        b.putSerializable(LOCATION_BUNDLE_KEY, location);
        df.setArguments(b);

        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locator_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new view starts with nothing parked and with data not loaded, so the next onResume
        // takes the NONE branch and fills these new views through loadData.
        outstandingOperation = OutstandingOperation.NONE;
        dataLoaded = false;

        tabsContainer = (ViewGroup) view.findViewById(R.id.layout_tabs);

        branchDetailsTab = (TextView) view.findViewById(R.id.branch_details_tab);
        atmTab = (TextView) view.findViewById(R.id.atm_tab);
        teamTab = (TextView) view.findViewById(R.id.team_tab);

        viewOnMapButton = view.findViewById(R.id.view_map_button);
        directionsButton = view.findViewById(R.id.directions_button);
        icon = (ImageView) view.findViewById(R.id.icon);

        progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        content = view.findViewById(R.id.content);

        detailSeparator = view.findViewById(R.id.detail_separator);
        detailDescriptionTextView = (TextView) view.findViewById(R.id.detail_description);

        branchName = (TextView) view.findViewById(R.id.location_name);
        branchAddress = (TextView) view.findViewById(R.id.location_address);
        branchBSB = (TextView) view.findViewById(R.id.location_bsb);

        // Each tab switches the visible child fragment in a transaction of its own and restyles
        // the tabs.
        branchDetailsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBranchDetailsFragment();
            }
        });

        atmTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAtmDetailsFragment();
            }
        });

        teamTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTeamDetailsFragment();
            }
        });
    }

    @Override
    public boolean applyCustomFont() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Location locationDetails = (Location)getArguments().getSerializable(LOCATION_BUNDLE_KEY);

        // One path runs per resume: a parked team result is laid out without calling the service
        // again, a parked failure shows the network dialog, and otherwise loadData runs, which
        // does nothing once dataLoaded is true.
        switch (outstandingOperation) {
            case TEAM_DATA:
                updateLayout(locationDetails, outstandingBranchData);
                break;
            case NO_NETWORK_DIALOG:
                showNoNetwork(locationDetails);
                break;
            case NONE:
                loadData();
                break;
            default :
                //do nothing
        }

        // Cleared after the switch so parked work is replayed only once.
        outstandingOperation = OutstandingOperation.NONE;
        outstandingBranchData = null;
    }

    @Override
    public void onNetworkReconnected() {
        // Retries loading after connectivity returns; it has no effect if a load has already
        // succeeded.
        loadData();
    }

    private void loadData() {

        if (!dataLoaded) {
            final Location location = (Location)getArguments().getSerializable(LOCATION_BUNDLE_KEY);

            updateSummaryDetails(location);

            // Only a branch with a BSB needs remote team data; any other location is laid out at
            // once with null branch data.
            if (location != null && location.getLocationType() == LocationType.Branch && location.getBsb() != null) {
                loadTeamData(location);
            } else {
                dataLoaded = true;

                updateLayout(location, null);
            }
        }
    }

    /**
     * Hides the content behind the progress bar until a callback lays out the result; each
     * callback checks isAdded before calling getActivity, so a detached fragment ignores the
     * response.
     */
    private void loadTeamData(final Location locationDetails) {

        progressbar.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);

        LocateUsService locateUsService = new DefaultLocateUsService();
        locateUsService.getBranchData(locationDetails, null, new ServiceListener<DomesticBranchData>() {

            public void success(final ServiceEvent<DomesticBranchData> event) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Set even when the result is parked, so a reconnection before the
                            // next resume does not fetch the same data again.
                            dataLoaded = true;

                            DomesticBranchData data = event.getObject();

                            if (isFragmentStateValid()) {
                                updateLayout(locationDetails, data);
                            } else {
                                // The result is kept for onResume, which lays it out once
                                // transactions are allowed again.
                                outstandingBranchData = data;
                                outstandingOperation = OutstandingOperation.TEAM_DATA;
                            }
                        }
                    });
                }
            }

            public void failure(ServiceEvent<DomesticBranchData> event) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A failure leaves dataLoaded false, so the fetch is attempted again
                            // later.
                            if (isFragmentStateValid()) {
                                showNoNetwork(locationDetails);
                            } else {
                                outstandingBranchData = null;
                                outstandingOperation = OutstandingOperation.NO_NETWORK_DIALOG;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * After the error dialog the location is still laid out without team data, so the content
     * replaces the progress bar.
     */
    private void showNoNetwork(final Location locationDetails) {
        NetworkCheck.showNetworkErrorDialog(getActivity());
        updateLayout(locationDetails, null);
    }

    /**
     * A branch starts with three sections and loses one for each of no ATM and no valid bankers;
     * only a count of one hides the tabs. For example, a branch with an ATM but no bankers keeps
     * the branch and ATM tabs, while one with neither shows a single section labelled as a branch.
     * A non-branch adds only the ATM fragment and always uses the single-section layout.
     */
    private void updateLayout(final Location location, DomesticBranchData data) {

        progressbar.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);

        // Children are looked up by container id before being created, so fragments the child
        // manager restored are reused instead of being added a second time.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        boolean isBranch = location.getLocationType() == LocationType.Branch;
        boolean showSingleDetailSection = true; //show common (single) detail section
        boolean showAtmSection = !isBranch; //show atm section with atm details

        if (isBranch) {

            int sectionCount = 3; //branch details are always shown

            //add detail fragment
            branchDetailFragment = (DetailCommonFragment) fragmentManager.findFragmentById(R.id.branch_details_container);
            if (branchDetailFragment == null) {
                branchDetailFragment = DetailCommonFragment.newInstance(LocationServiceType.Branch, location);
                ft.add(R.id.branch_details_container, branchDetailFragment);
            }

            //check if branch has atm
            showAtmSection = location.hasAtm();
            if (!showAtmSection) {
                atmTab.setVisibility(View.GONE);
                sectionCount--;
            } else {
                atmTab.setVisibility(View.VISIBLE);
            }

            //check if branch has team data
            if (LocatorUtil.branchHasValidBankers(data)) {
                //add team fragment
                detailTeamFragment = (DetailTeamFragment) fragmentManager.findFragmentById(R.id.team_details_container);
                if (detailTeamFragment == null) {
                    detailTeamFragment = DetailTeamFragment.newInstance(location, data);
                    ft.add(R.id.team_details_container, detailTeamFragment);
                }
                teamTab.setVisibility(View.VISIBLE);
            } else {
                teamTab.setVisibility(View.GONE);
                sectionCount--;
            }

            //show single detail section if there is less than 2 sections
            showSingleDetailSection = (sectionCount == 1);
        }

        if (showAtmSection) {
            //add atm fragment
            atmDetailFragment = (DetailCommonFragment) fragmentManager.findFragmentById(R.id.atm_details_container);
            if (atmDetailFragment == null) {
                atmDetailFragment = DetailCommonFragment.newInstance(LocationServiceType.Atm, location);
                ft.add(R.id.atm_details_container, atmDetailFragment);
            }
        }

        //hide all
        hideFragments(ft);
        ft.commit();

        if (!showSingleDetailSection) {
            tabsContainer.setVisibility(View.VISIBLE);
        }

        if (showSingleDetailSection) {
            tabsContainer.setVisibility(View.GONE);

            detailSeparator.setVisibility(View.VISIBLE);
            // A GlobalAtm gets the separator but no description label.
            if (!(location instanceof GlobalAtm)) {
                //update detail description text view
                if (isBranch) {
                    detailDescriptionTextView.setText(getString(R.string.branch));
                } else {
                    detailDescriptionTextView.setText(getString(R.string.atm));
                }
                detailDescriptionTextView.setVisibility(View.VISIBLE);
            }
        }

        // The default tab is branch details for a branch and ATM details otherwise; the matching
        // fragment was assigned above on each path.
        if (isBranch) {
            showBranchDetailsFragment();
        } else {
            showAtmDetailsFragment();
        }
    }

    /**
     * The click listeners capture this location, so the map screen and the directions dialog use
     * the same location shown in the header.
     */
    private void updateSummaryDetails(final Location location) {
        branchName.setText(LocatorUtil.getLocationName(location));
        // Both address lines are joined with a comma and a space, for example "1 Main St, Sydney".
        branchAddress.setText(LocatorUtil.getAddressLine1(location) + ", " + LocatorUtil.getAddressLine2(location));

        if (location.getBsb() != null) {
            branchBSB.setText("BSB: " + formatBsb(location.getBsb()));
        } else {
            // The BSB row is hidden when the location has none; nothing in this class shows it
            // again.
            branchBSB.setVisibility(View.GONE);
        }

        viewOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), LocationViewActivity.class);
                i.putExtra(LOCATION_BUNDLE_KEY, location);
                startActivity(i);
            }
        });

        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Directions need a confirmation dialog before the coordinates are handed to
                // MapUtil.
                Dialog.Builder builder = new Dialog.Builder()
                        .title(Dialog.Type.INFO, getString(R.string.locator_directions_title))
                        .message(getString(R.string.locator_directions_message))
                        .positiveButton(getString(R.string.button_directions))
                        .negativeButton(getString(R.string.Cancel))
                        .listener(new Dialog.ConfirmDialogListener() {
                            @Override
                            public void dialogConfirmed(Dialog dialog) {
                                MapUtil.openGoogleMapsForDirections(getActivity(), location.getLatitude(), location.getLongitude());
                            }
                        });

                showDialog(builder, "directions-dialog");
            }
        });

        LocatorUtil.setBrandIcon(getActivity(), location, icon);
    }

    private String formatBsb(String bsb) {
        // Only a six-character BSB is split three and three, so "123456" becomes "123-456"; any
        // other length is returned unchanged, and the only caller checks for null first.
        return bsb.length() == 6 ? bsb.substring(0, 3) + "-" + bsb.substring(3, 6) : bsb;
    }

    private void showBranchDetailsFragment() {

        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        hideFragments(ft);

        ft.show(branchDetailFragment);
        ft.commit();

        setTabModeSelected(branchDetailsTab);
    }

    private void showAtmDetailsFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        hideFragments(ft);

        ft.show(atmDetailFragment);
        ft.commit();

        setTabModeSelected(atmTab);

    }

    private void showTeamDetailsFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        hideFragments(ft);

        ft.show(detailTeamFragment);
        ft.commit();

        setTabModeSelected(teamTab);
    }

    /**
     * Null checks are needed because which children exist depends on the location type and its
     * data; all three tabs are also deselected so the caller can select one.
     */
    private void hideFragments(final FragmentTransaction ft) {

        if (branchDetailFragment != null) {
            ft.hide(branchDetailFragment);
        }

        if (atmDetailFragment != null) {
            ft.hide(atmDetailFragment);
        }

        if (detailTeamFragment != null) {
            ft.hide(detailTeamFragment);
        }

        setTabModeDeselected(branchDetailsTab);
        setTabModeDeselected(atmTab);
        setTabModeDeselected(teamTab);
    }

    /**
     * Selected and deselected tabs differ only in background drawable and text colour.
     */
    private void setTabModeSelected(final TextView view) {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_selected));
        view.setTextColor(getResources().getColor(R.color.white_color));
    }

    private void setTabModeDeselected(final TextView view) {
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button));
        view.setTextColor(getResources().getColor(R.color.locator_text_light));
    }

}
