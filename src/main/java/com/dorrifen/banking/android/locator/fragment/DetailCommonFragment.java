/*
 * Shows the detail panel for one location and one service type: an opening-hours note, a list of
 * services, weekly trading hours and, for branches, a call button. newInstance packs the service
 * type and Location into the fragment arguments. onViewCreated reads them back, looks up every
 * view and then calls loadContent, which fills and shows or hides each section from the matching
 * LocationService. Whether any provided service is flagged as open 24 hours decides between the
 * weekly table and the all-hours view. Each load also reports the viewed branch or ATM to the
 * registered TrackingProvider.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.base.BaseAppCompatActivity;
import com.dorrifen.banking.android.commons.base.BaseFragment;
import com.dorrifen.banking.android.commons.util.DialogUtil;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.tracking.TrackingProvider;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationService;
import com.dorrifen.banking.location.model.LocationServiceProvided;
import com.dorrifen.banking.location.model.LocationServiceType;

import java.util.Calendar;

public class DetailCommonFragment extends BaseFragment {

    private static final String TAG = DetailCommonFragment.class.getName();

    private static final String LOCATION_BUNDLE_KEY = "location";
    private static final String SERVICE_TYPE_BUNDLE_KEY = "serviceType";

    private View container;
    private TextView tradingHeading;

    private View tradingHoursLayout;

    private TextView tradingDayMonday, tradingDayTuesday, tradingDayWednesday, tradingDayThursday, tradingDayFriday, tradingDaySaturday, tradingDaySunday;

    private TextView tradingHoursMonday, tradingHoursTuesday, tradingHoursWednesday, tradingHoursThursday, tradingHoursFriday, tradingHoursSaturday, tradingHoursSunday;

    private TextView operatingHoursComment;
    private View openAllHoursView;

    private TextView servicesTitleTextView;
    private TextView servicesTextView;
    private TextView servicesDisabilityTextView;

    private Button callButton;

    /**
     * Shown for any day whose opening time is empty; see setHours.
     */
    private static final String TRADING_CLOSED = "Closed";

    /**
     * Joins the open and close times, so "9:00" and "17:00" become "9:00 - 17:00".
     */
    private static final String TRADING_HOURS_SEPARATOR = " - ";

    /**
     * Both fields are set from the arguments in onViewCreated before loadContent runs, and the
     * branch call listener reads mLocationDetails again when clicked.
     */
    private Location mLocationDetails;

    private LocationServiceType mLocationServiceType;

    /**
     * Both values are stored as Serializable under the two bundle keys so the fragment can be
     * recreated with them; onViewCreated expects both to be present.
     */
    public static DetailCommonFragment newInstance(LocationServiceType locationServiceType, Location locationDetails) {
        DetailCommonFragment fragment = new DetailCommonFragment();
        Bundle args = new Bundle();
        args.putSerializable(SERVICE_TYPE_BUNDLE_KEY, locationServiceType);
        args.putSerializable(LOCATION_BUNDLE_KEY, locationDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locator_detail_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance.
        mLocationServiceType = (LocationServiceType) arguments.getSerializable(SERVICE_TYPE_BUNDLE_KEY);
        mLocationDetails = (Location) arguments.getSerializable(LOCATION_BUNDLE_KEY);

        container = view.findViewById(R.id.locator_detail_container);
        tradingHeading = view.findViewById(R.id.trading_heading);

        // trading days / hours
        tradingHoursLayout = view.findViewById(R.id.trading_hours_layout);

        // monday
        tradingDayMonday = view.findViewById(R.id.trading_hours_monday_title);
        // tuesday
        tradingDayTuesday = view.findViewById(R.id.trading_hours_tuesday_title);
        // wednesday
        tradingDayWednesday = view.findViewById(R.id.trading_hours_wednesday_title);
        // thursday
        tradingDayThursday = view.findViewById(R.id.trading_hours_thursday_title);
        // friday
        tradingDayFriday = view.findViewById(R.id.trading_hours_friday_title);
        // saturday
        tradingDaySaturday = view.findViewById(R.id.trading_hours_saturday_title);
        // sunday
        tradingDaySunday = view.findViewById(R.id.trading_hours_sunday_title);

        // monday
        tradingHoursMonday = view.findViewById(R.id.trading_hours_monday_text);
        // tuesday
        tradingHoursTuesday = view.findViewById(R.id.trading_hours_tuesday_text);
        // wednesday
        tradingHoursWednesday = view.findViewById(R.id.trading_hours_wednesday_text);
        // thursday
        tradingHoursThursday = view.findViewById(R.id.trading_hours_thursday_text);
        // friday
        tradingHoursFriday = view.findViewById(R.id.trading_hours_friday_text);
        // saturday
        tradingHoursSaturday = view.findViewById(R.id.trading_hours_saturday_text);
        // sunday
        tradingHoursSunday = view.findViewById(R.id.trading_hours_sunday_text);
        // additional operating hours data
        operatingHoursComment = view.findViewById(R.id.trading_operating_hours_comment);

        // open 24 hours
        openAllHoursView = view.findViewById(R.id.trading_all_hours_text);

        // services available
        servicesTitleTextView = view.findViewById(R.id.services);
        servicesTextView = view.findViewById(R.id.features_field);
        servicesDisabilityTextView = view.findViewById(R.id.features_disability_text);

        // call button
        callButton = view.findViewById(R.id.call_button);

        // Runs last because loadContent writes into every view looked up above.
        loadContent();
    }

    @Override
    public boolean applyCustomFont() {
        return true;
    }

    /**
     * Fills the sections from the LocationService for mLocationServiceType. When there is no such
     * service, none of the hours, services or trading views are touched and they keep their layout
     * state, but the heading text, call button and tracking below still run.
     */
    private void loadContent() {
        LocationService service = mLocationDetails.getService(mLocationServiceType);

        if (service != null) {
            boolean isOpen24Hours = false;

            String operatingHoursText = service.getOperatingHoursComment();
            if (!TextUtils.isEmpty(operatingHoursText)) {
                // fix up the content to remove excessive whitespace.
                StringBuilder operatingHoursTextFixed = new StringBuilder();
                // Segments separated by three spaces become lines. For example, "Mon-Fri 9-5   Sat
                // 9-12" splits into two trimmed parts, giving "Mon-Fri 9-5\nSat 9-12". Empty
                // segments left by longer runs of spaces are dropped.
                String[] operatingHoursLines = operatingHoursText.split("   ");
                int length = operatingHoursLines.length;
                for (int i = 0; i < length; ++i) {
                    String line = operatingHoursLines[i].trim();
                    if (line.length() > 0) {
                        operatingHoursTextFixed.append(line);
                        // The newline follows every kept segment except the one at the last array
                        // index.
                        if (i < (length - 1))
                            operatingHoursTextFixed.append("\n");
                    }
                }
                operatingHoursComment.setText(operatingHoursTextFixed.toString());
                operatingHoursComment.setVisibility(View.VISIBLE);
            } else {
                operatingHoursComment.setVisibility(View.GONE);
            }

            // Services
            int servicesSize = 0;
            if (service.getServicesProvided() != null) {
                servicesSize = service.getServicesProvided().size();
            }

            if (servicesSize > 0) {
                StringBuilder atmServicesText = new StringBuilder();
                // A service whose name matches vc_enabled_key, ignoring case, is listed with the
                // vc_enabled text instead of its raw name.
                String vcEnabledKey = getString(R.string.vc_enabled_key);
                String vcEnabledValue = getString(R.string.vc_enabled);

                for (LocationServiceProvided serviceProvided : service.getServicesProvided()) {
                    // Each entry goes on its own line prefixed with "- ", and the newline is added
                    // before every entry but the first.
                    if (atmServicesText.length() != 0) {
                        atmServicesText.append("\n");
                    }

                    // Handle Virtual Card entry
                    if (StringUtil.equalsIgnoreCase(serviceProvided.getServiceName(), vcEnabledKey)) {
                        atmServicesText.append("- ").append(vcEnabledValue);
                    } else {
                        atmServicesText.append("- ").append(serviceProvided.getServiceName());
                    }

                    // service type 3 marks 24 hour access, 7 marks disability access
                    int serviceTypeId = serviceProvided.getServiceTypeId();
                    switch (serviceTypeId) {
                        // Disabled access marks the entry with "*" and shows the footnote, worded
                        // for branches or for any other service type.
                        case LocatorUtil.SERVICE_ID_DISABLED_ACCESS:
                            atmServicesText.append("*");
                            servicesDisabilityTextView.setVisibility(View.VISIBLE);
                            String disabilityText;
                            if (mLocationServiceType == LocationServiceType.Branch) {
                                disabilityText = getString(R.string.disability_text_branch);
                            } else {
                                disabilityText = getString(R.string.disability_text_atm);
                            }
                            servicesDisabilityTextView.setText(disabilityText);
                            break;

                        case LocatorUtil.SERVICE_ID_OPEN_24_HOURS:
                            // Only records the flag; it takes effect in the trading hours block
                            // below.
                            isOpen24Hours = true;
                            break;
                    }
                }
                servicesTextView.setText(atmServicesText);
            } else {
                // With no services, only the title is hidden here.
                servicesTitleTextView.setVisibility(View.GONE);
            }

            // Trading Hours
            if (!isOpen24Hours) {
                // |= does not short-circuit, so all seven days are filled even after one has
                // hours. isTimeSet ends true if at least one day has an opening time.
                boolean isTimeSet = setHours(tradingHoursMonday, service.getMondayOpenTime(), service.getMondayCloseTime());
                isTimeSet |= setHours(tradingHoursTuesday, service.getTuesdayOpenTime(), service.getTuesdayCloseTime());
                isTimeSet |= setHours(tradingHoursWednesday, service.getWednesdayOpenTime(), service.getWednesdayCloseTime());
                isTimeSet |= setHours(tradingHoursThursday, service.getThursdayOpenTime(), service.getThursdayCloseTime());
                isTimeSet |= setHours(tradingHoursFriday, service.getFridayOpenTime(), service.getFridayCloseTime());
                isTimeSet |= setHours(tradingHoursSaturday, service.getSaturdayOpenTime(), service.getSaturdayCloseTime());
                isTimeSet |= setHours(tradingHoursSunday, service.getSundayOpenTime(), service.getSundayCloseTime());

                // if there are no open hours, make the whole trading hour section 'GONE'
                if (isTimeSet) {
                    // select current weekday
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK comes from the device's default time zone and locale, and only
                    // today's row is set in bold.
                    switch (day) {
                        case Calendar.SUNDAY:
                            setSelectedDay(tradingDaySunday, tradingHoursSunday);
                            break;
                        case Calendar.MONDAY:
                            setSelectedDay(tradingDayMonday, tradingHoursMonday);
                            break;
                        case Calendar.TUESDAY:
                            setSelectedDay(tradingDayTuesday, tradingHoursTuesday);
                            break;
                        case Calendar.WEDNESDAY:
                            setSelectedDay(tradingDayWednesday, tradingHoursWednesday);
                            break;
                        case Calendar.THURSDAY:
                            setSelectedDay(tradingDayThursday, tradingHoursThursday);
                            break;
                        case Calendar.FRIDAY:
                            setSelectedDay(tradingDayFriday, tradingHoursFriday);
                            break;
                        case Calendar.SATURDAY:
                            setSelectedDay(tradingDaySaturday, tradingHoursSaturday);
                            break;
                    }
                    tradingHoursLayout.setVisibility(View.VISIBLE);
                    openAllHoursView.setVisibility(View.GONE);
                } else {
                    // No day has hours, so both the heading and the table are hidden, while
                    // openAllHoursView keeps whatever the layout gives it.
                    tradingHeading.setVisibility(View.GONE);
                    tradingHoursLayout.setVisibility(View.GONE);
                }
            } else {
                // Being open 24 hours replaces the weekly table with the all-hours view.
                tradingHoursLayout.setVisibility(View.GONE);
                openAllHoursView.setVisibility(View.VISIBLE);
            }
        }

        // Track location and if call button is available
        final TrackingProvider mTrackingProvider = CommonsRegistry.INSTANCE.lookup(TrackingProvider.class);
        // Branches get the trading hours heading and an optional call button. Every other service
        // type gets the operating hours heading, no call button, and ATM tracking that also sends
        // the location id.
        if (mLocationServiceType == LocationServiceType.Branch) {
            tradingHeading.setText(getString(R.string.trading_hours));

            // see if we can make a phone call
            final String phoneNumber = mLocationDetails.getPhoneNumber();
            // The button is made visible only when a phone number exists; otherwise its layout
            // visibility stands.
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Set Call Button
                callButton.setText("Call us: " + phoneNumber);
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs at click time, so the fragment must still be attached for
                        // getActivity to return the hosting BaseAppCompatActivity.
                        DialogUtil.showCallDialogTracked((BaseAppCompatActivity) getActivity(), phoneNumber, mLocationDetails.getName(), "branch");
                    }
                });
                callButton.setVisibility(View.VISIBLE);
            }

            // Track branch details
            mTrackingProvider.trackBranchDetails(mLocationDetails.getSuburb(), mLocationDetails.getState(), LocatorUtil.getLocationName(mLocationDetails), false);
        } else {
            tradingHeading.setText(getString(R.string.operating_hours));
            callButton.setVisibility(View.GONE);

            // Track ATM details
            mTrackingProvider.trackATMDetails(mLocationDetails.getSuburb(), mLocationDetails.getState(), LocatorUtil.getLocationName(mLocationDetails), mLocationDetails.getLocationId(), false);
        }
    }

    /**
     * Writes "open - close" into the view when the opening time is non-empty, or "Closed"
     * otherwise, and returns whether hours were written. Only the opening time is checked; the
     * closing time is appended as it is.
     */
    private boolean setHours(TextView textView, String openingTime, String closingTime) {
        boolean isTimeSet;
        if (!TextUtils.isEmpty(openingTime)) {
            textView.setText(openingTime + TRADING_HOURS_SEPARATOR + closingTime);
            isTimeSet = true;
        } else {
            textView.setText(TRADING_CLOSED);
            isTimeSet = false;
        }
        return isTimeSet;
    }

    /**
     * Bolds both the day label and its hours so the current day stands out.
     */
    private void setSelectedDay(TextView dayTextView, TextView hoursTextView) {
        dayTextView.setTypeface(null, Typeface.BOLD);
        hoursTextView.setTypeface(null, Typeface.BOLD);
    }
}
