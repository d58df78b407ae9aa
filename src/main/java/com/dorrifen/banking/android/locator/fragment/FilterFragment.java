/*
 * Builds a checklist of service filters grouped into ATM, Branch and General sections, one
 * checkbox per entry returned by LocatorUtil.getProvidedServices. One integer key links each
 * service across providedServices, filterCheckboxes, previousFilterStates and its FilterKey
 * preference. Callers enable or disable sections with toggleFilters, read choices with
 * getSelectedFilters, persist them with saveFilters and loadFilters, and detect edits by calling
 * snapshot and then hasFilterChanged. The public methods rely on the maps built in onViewCreated.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.model.LocatorFilterType;
import com.dorrifen.banking.android.locator.model.ServiceProvided;
import com.dorrifen.banking.android.locator.store.FilterKey;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.commons.preferences.Preferences;
import com.dorrifen.banking.location.model.LocationServiceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterFragment extends Fragment {
    private static final String TAG = FilterFragment.class.getName();
    /**
     * Used both as the value of a filter with no stored preference and as the enabled state of the
     * General section when no other section is enabled.
     */
    private static final boolean FILTER_TOGGLE_DEFAULT = false;
    private Map<LocatorFilterType, FilterSection> filterSections;
    /**
     * Insertion order is kept, so checkboxes appear in the order the services are returned.
     */
    private LinkedHashMap<Integer, ServiceProvided> providedServices;
    private SparseBooleanArray previousFilterStates;
    private SparseArray<CheckBox> filterCheckboxes;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locator_filters, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout filterContainer = (LinearLayout) view.findViewById(R.id.locator_filter_container);

        // Each FilterSection appends its view to the container when constructed, so these lines
        // set the screen order ATM, Branch, General; the map's own order does not matter.
        filterSections = new HashMap<LocatorFilterType, FilterSection>();
        filterSections.put(LocatorFilterType.Atm, new FilterSection(filterContainer, "ATM"));
        filterSections.put(LocatorFilterType.Branch, new FilterSection(filterContainer, "Branch"));
        filterSections.put(LocatorFilterType.Misc, new FilterSection(filterContainer, "General"));

        init();
    }

    private void init() {
        providedServices = LocatorUtil.getProvidedServices();
        previousFilterStates = new SparseBooleanArray();
        filterCheckboxes = new SparseArray<CheckBox>();

        for (Map.Entry<Integer, ServiceProvided> serviceProvidedEntry : providedServices.entrySet()) {
            final ServiceProvided serviceProvided = serviceProvidedEntry.getValue();
            // The filter type of every provided service must be one of the three section keys put
            // above.
            FilterSection filterSection = filterSections.get(serviceProvided.getLocatorFilterType());
            final CheckBox checkBox;
            // Business services go to a separate container whose heading and container become
            // visible only when the section has at least one business service.
            if (serviceProvided.isBusinessService()) {
                filterSection.businessOptionsTextView.setVisibility(View.VISIBLE);
                filterSection.businessFiltersContainer.setVisibility(View.VISIBLE);
                checkBox = createCheckbox(serviceProvided, filterSection.businessFiltersContainer);
            } else {
                checkBox = createCheckbox(serviceProvided, filterSection.standardFiltersContainer);
            }
            filterCheckboxes.put(serviceProvidedEntry.getKey(), checkBox);
        }
    }

    private CheckBox createCheckbox(final ServiceProvided serviceProvided, final ViewGroup viewGroup) {
        final CheckBox checkBox = (CheckBox) View.inflate(getActivity(), R.layout.view_filter_checkbox, null);
        checkBox.setText(serviceProvided.getName());

        viewGroup.addView(checkBox);

        return checkBox;
    }

    /**
     * Enables or disables, without changing checked state, the checkboxes of every section whose
     * service type equals type, and records that on the section. General is then enabled whenever
     * any other section is enabled and falls back to FILTER_TOGGLE_DEFAULT otherwise, so turning
     * ATM off while Branch is on keeps General usable, but turning both off disables it.
     */
    public void toggleFilters(final LocationServiceType type, final boolean isChecked) {
        boolean isMiscDisabled = true;
        for (final LocatorFilterType locatorFilterType : LocatorFilterType.values()) {
            final LocationServiceType locationServiceType = locatorFilterType.getLocationServiceType();

            FilterSection filterSection = filterSections.get(locatorFilterType);

            if (locationServiceType == type) {

                toggleFilters(locatorFilterType, isChecked);
                filterSection.isEnabled = isChecked;
            }

            if (locatorFilterType != LocatorFilterType.Misc && filterSection.isEnabled) {
                isMiscDisabled = false;
            }
        }

        final boolean miscEnabled = !isMiscDisabled ? true : FILTER_TOGGLE_DEFAULT;
        toggleFilters(LocatorFilterType.Misc, miscEnabled);
    }

    /**
     * Only checkboxes whose service belongs to the given filter type are touched.
     */
    private void toggleFilters(final LocatorFilterType locatorFilterType, final boolean isChecked) {
        for (Map.Entry<Integer, ServiceProvided> serviceProvidedEntry : providedServices.entrySet()) {
            final int filterSectionKey = serviceProvidedEntry.getKey();
            final ServiceProvided serviceProvided = providedServices.get(filterSectionKey);
            if (serviceProvided.getLocatorFilterType() == locatorFilterType) {
                filterCheckboxes.get(filterSectionKey).setEnabled(isChecked);
            }
        }
    }

    /**
     * Records each checkbox's checked state under its service key, overwriting the previous
     * snapshot.
     */
    public void snapshot() {
        for (int snapShotIndex = 0; snapShotIndex < filterCheckboxes.size(); snapShotIndex++) {
            final int key = filterCheckboxes.keyAt(snapShotIndex);
            previousFilterStates.put(key, filterCheckboxes.get(key).isChecked());
        }
    }

    /**
     * Returns true as soon as one snapshotted checkbox differs from its current state; with no
     * snapshot taken yet the loop is empty and the result is false.
     */
    public boolean hasFilterChanged() {
        if (previousFilterStates != null) {
            for (int i = 0; i < previousFilterStates.size(); i++) {
                final int key = previousFilterStates.keyAt(i);
                if (previousFilterStates.get(key) != filterCheckboxes.get(key).isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAnyFiltersEnabled() {
        for (int i = 0; i < filterCheckboxes.size(); i++) {
            final int key = filterCheckboxes.keyAt(i);
            if (filterCheckboxes.get(key).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A checked General filter is always returned; a checked filter from another section is
     * returned only when its service type equals the requested one, and a null request returns
     * every checked filter. For example, asking for the ATM type leaves out checked Branch
     * filters.
     */
    public List<ServiceProvided> getSelectedFilters(final LocationServiceType requestedServiceType) {
        final List<ServiceProvided> serviceProvidedList = new ArrayList<ServiceProvided>();

        for (int i = 0; i < filterCheckboxes.size(); i++) {
            final int key = filterCheckboxes.keyAt(i);
            Boolean addFilter = filterCheckboxes.get(key).isChecked();

            ServiceProvided serviceProvided = providedServices.get(key);
            LocatorFilterType locatorFilterType = serviceProvided.getLocatorFilterType();
            if (addFilter && locatorFilterType != LocatorFilterType.Misc && requestedServiceType != null) {
                final LocationServiceType locationServiceType = locatorFilterType.getLocationServiceType();
                addFilter = requestedServiceType.equals(locationServiceType);
            }

            if (addFilter) {
                serviceProvidedList.add(serviceProvided);
            }
        }

        return serviceProvidedList;
    }

    public boolean loadFilters() {
        // The first snapshot captures what was on screen, so the return value says whether the
        // stored preferences differ from it.
        snapshot();
        for (Map.Entry<Integer, ServiceProvided> serviceProvidedEntry : providedServices.entrySet()) {
            final int key = serviceProvidedEntry.getKey();
            final boolean enabled = Preferences.getValue(new FilterKey(key), FILTER_TOGGLE_DEFAULT);
            filterCheckboxes.get(key).setChecked(enabled);
        }
        final boolean hasChanged = hasFilterChanged();
        // Make sure we have a snapshot of the filters states again
        snapshot();
        return hasChanged;
    }

    /**
     * Stores each checkbox's checked state under a FilterKey built from its service key, the same
     * key loadFilters reads.
     */
    public void saveFilters() {
        for (Map.Entry<Integer, ServiceProvided> serviceProvidedEntry : providedServices.entrySet()) {
            final int key = serviceProvidedEntry.getKey();
            Preferences.setValue(new FilterKey(key), filterCheckboxes.get(key).isChecked());
        }
    }

    /**
     * Holds one section's inflated view and its containers; isEnabled starts false and is changed
     * only by toggleFilters.
     */
    private class FilterSection {

        private ViewGroup standardFiltersContainer;
        private ViewGroup businessFiltersContainer;
        private TextView businessOptionsTextView;
        private boolean isEnabled;

        public FilterSection(final ViewGroup container, final String label) {
            final View view = View.inflate(getActivity(), R.layout.view_locator_filter_section, null);

            standardFiltersContainer = (ViewGroup) view.findViewById(R.id.filter_standard_container);
            businessFiltersContainer = (ViewGroup) view.findViewById(R.id.filter_business_container);

            businessOptionsTextView = (TextView) view.findViewById(R.id.filter_business_options_text);

            TextView filterTitle = (TextView) view.findViewById(R.id.filter_title_text);

            filterTitle.setText(label);

            container.addView(view);
        }
    }
}
