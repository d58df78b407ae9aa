/*
 * Static helpers for the branch and ATM locator. They sort coordinates into a domestic or global
 * region, build display text and brand icons for a location, and load partner and service filter
 * definitions from Config. They also turn filter selections into comma separated request strings
 * and test opening hours against a given time. addAtmPartners must run before any partner lookup,
 * because it creates the static brand map that getGlobalAtmResource, getLocationName and
 * setBrandIcon read. Detail rows use a view holder: createLocationDetailView inflates a layout,
 * keeps the found child views in the view's tag, and fills them through updateLocationDetailView,
 * which later calls can reuse on the same view.
 */
package com.dorrifen.banking.android.locator.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dorrifen.banking.android.commons.util.FontUtil;
import com.dorrifen.banking.android.commons.util.ImageLoader;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.model.LocatorFilterType;
import com.dorrifen.banking.android.locator.model.LocatorRegionType;
import com.dorrifen.banking.android.locator.model.ServiceProvided;
import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.util.StringUtil;
import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.GlobalAtm;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationService;
import com.dorrifen.banking.location.model.LocationServiceType;
import com.dorrifen.banking.location.model.LocationType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LocatorUtil {

    private static final String TAG = LocatorUtil.class.getSimpleName();

    /**
     * Search radius limits in kilometres. getMaxDistanceAllowanceKm picks one by region, and
     * getInvalidDistanceMessage formats the same number into its message, so the limit and the
     * text always agree.
     */
    public static final int MAX_DISTANCE_KM_DOMESTIC = 500;
    public static final int MAX_DISTANCE_KM_GLOBAL = 1000;

    /**
     * Service filters keyed by service id, in the order they were read from Config: ATM, then
     * branch, then misc. It stays null until getProvidedServices first builds it.
     */
    private static LinkedHashMap<Integer, ServiceProvided> providedServices;
    /**
     * Maps a partner brand code to its display name and image URLs. Each addAtmPartners call
     * creates it afresh, and getGlobalAtmResource throws a NullPointerException if it runs before
     * that.
     */
    private static Map<String, GlobalAtmResource> globalAtmResourceMap;
    /**
     * Entry returned for brand codes that have no entry of their own. It is null when any of the
     * three unknown partner keys is missing, and then lookups for unlisted codes return null.
     */
    private static GlobalAtmResource globalAtmResourceUnknown;

    private static GlobalAtmResource globalAtmResourceFallback;

    public static final int SERVICE_ID_DISABLED_ACCESS = 7;

    public static final int SERVICE_ID_OPEN_24_HOURS = 3;

    // Prevent instantiation
    private LocatorUtil() {
    }

    /**
     * Any region other than Domestic, including null, gets the global limit.
     */
    public static int getMaxDistanceAllowanceKm(LocatorRegionType regionType) {
        return regionType == LocatorRegionType.Domestic ? MAX_DISTANCE_KM_DOMESTIC : MAX_DISTANCE_KM_GLOBAL;
    }

    /**
     * Formats the no-results message with the kilometre limit for the region; as in
     * getMaxDistanceAllowanceKm, anything but Domestic takes the global branch.
     */
    public static String getInvalidDistanceMessage(Resources res, LocatorRegionType regionType) {
        if (regionType == LocatorRegionType.Domestic) {
            return res.getString(R.string.locator_no_results_domestic, MAX_DISTANCE_KM_DOMESTIC);
        } else {
            return res.getString(R.string.locator_no_results_global, MAX_DISTANCE_KM_GLOBAL);
        }
    }

    public static LocatorRegionType getRegionType(LatLng newLocationLatLng) {
        return getRegionType(newLocationLatLng.latitude, newLocationLatLng.longitude);
    }

    /**
     * A point that MapUtil.isLatLngWithinAustralia accepts is Domestic; every other point is
     * Global.
     */
    public static LocatorRegionType getRegionType(double latitude, double longitude) {
        return MapUtil.isLatLngWithinAustralia(latitude, longitude) ? LocatorRegionType.Domestic : LocatorRegionType.Global;
    }

    /**
     * Domestic names are returned unchanged. Global ATM names get the partner brand name and a
     * space prepended, e.g. brand "X" and name "Central" give "X Central". When neither the brand
     * nor the unknown fallback is configured, a fixed partner label is prepended instead.
     */
    public static String getLocationName(Location location) {
        String locationName = location.getName();
        if (location instanceof GlobalAtm) {
            GlobalAtmResource res = getGlobalAtmResource(location.getBrandCode());
            if (res == null) {
                locationName = "Examplebank Global Partner: " + locationName;
            } else {
                String brandCodeName = res.getBrandName();
                locationName = brandCodeName + " " + locationName;
            }
        }
        return locationName;
    }

    public static String getAddressLine1(Location location) {
        return location.getStreet();
    }

    /**
     * Joins suburb, state and postcode with single spaces and skips null parts, e.g. "PARRAMATTA",
     * "NSW", "2150" give "PARRAMATTA NSW 2150". If all three are null the result is an empty
     * string.
     */
    public static String getAddressLine2(Location location) {
        StringBuilder addressLine = new StringBuilder();
        if (location.getSuburb() != null) {
            addressLine.append(location.getSuburb());
        }
        if (location.getState() != null) {
            addressLine.append(" ").append(location.getState());
        }
        if (location.getPostcode() != null) {
            addressLine.append(" ").append(location.getPostcode());
        }
        return addressLine.toString();
    }

    /**
     * Domestic locations get a bundled logo chosen by brand code, ignoring case. Global ATMs are
     * hidden, then shown once a bitmap is set: either the default logo or the partner logo that
     * ImageLoader fetches asynchronously. Any other location type leaves the view untouched.
     */
    public static void setBrandIcon(Context context, Location location, final ImageView imageView) {

        final Resources res = context.getResources();

        if (location instanceof DomesticLocation) {
            // -1 marks no match, so the view keeps whatever image it already had unless one of the
            // four codes matched.
            int resourceId = -1;
            String brandCode = location.getBrandCode();
            if (StringUtil.equalsIgnoreCase(brandCode, "STG")) {
                resourceId = R.drawable.logo_stg;
            } else if (StringUtil.equalsIgnoreCase(brandCode, "BSA")) {
                resourceId = R.drawable.logo_bsa;
            } else if (StringUtil.equalsIgnoreCase(brandCode, "BOM")) {
                resourceId = R.drawable.logo_bom;
            } else if (StringUtil.equalsIgnoreCase(brandCode, "WBC")) {
                resourceId = R.drawable.logo_dorrifen;
            }

            if (resourceId != -1) {
                imageView.setImageDrawable(res.getDrawable(resourceId));
            }
        } else if (location instanceof GlobalAtm) {

            // Hidden first so a logo left from an earlier call is not shown while the new one
            // loads; loadLogoImages makes it visible again.
            imageView.setVisibility(View.INVISIBLE);

            GlobalAtmResource globalAtmResource = getGlobalAtmResource(location.getBrandCode());
            // Null here only when the brand is unlisted and no unknown partner is configured.
            if (globalAtmResource == null) {
                // Default icon when no logo is available
                Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logo_ga_default);
                loadLogoImages(imageView, bitmap);
            } else {
                String logoUrl = globalAtmResource.getLogoUrl();
                // The listener runs after the download. A null bitmap from onLoadingComplete is
                // still set, which clears the image but still makes the view visible. A failure
                // falls back to the bundled default logo.
                ImageLoader.INSTANCE.getImage(context, logoUrl, new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                        Log.debug(TAG, "Downloaded global atm icon. Bitmap is null: " + String.valueOf(loadedImage == null));
                        loadLogoImages(imageView, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed() {
                        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logo_ga_default);
                        loadLogoImages(imageView, bitmap);
                    }
                });
            }
        }
    }

    private static void loadLogoImages(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the logo and pin URLs from the same icon name and stores the entry under brandId,
     * replacing any earlier entry with that id. If any argument is null, nothing is stored and
     * null is returned.
     */
    private static GlobalAtmResource addGlobalAtmResource(String brandId, String iconName, String displayName) {
        GlobalAtmResource brandResource = null;
        if (brandId != null && iconName != null && displayName != null) {
            String logoUrl = "http://www.bank.example/images/2953620/logo_global_" +
                    iconName + ".png";
            String pinUrl = "http://www.bank.example/images/2953620/map_pin_" +
                    iconName + ".png";
            brandResource = new GlobalAtmResource(displayName, logoUrl, pinUrl);
            globalAtmResourceMap.put(brandId, brandResource);
        }

        return brandResource;
    }

    /**
     * Reads three parallel Config arrays that are paired by index, so brandId[i], iconName[i] and
     * displayName[i] describe one partner. The unknown partner is read last, so it also replaces a
     * listed partner that has the same brand id.
     */
    public static void addAtmPartners() {
        globalAtmResourceMap = new HashMap<>();
        String[] PARTNER_CONFIG_DEFAULT = {};
        String partnerKeyPrefix = "locator.partner.";
        String[] brandIrArray = Config.get(partnerKeyPrefix + "brandId", PARTNER_CONFIG_DEFAULT);
        String[] iconNameArray = Config.get(partnerKeyPrefix + "iconName", PARTNER_CONFIG_DEFAULT);
        String[] displayNameArray = Config.get(partnerKeyPrefix + "displayName", PARTNER_CONFIG_DEFAULT);
        // Entries past the shortest array are dropped, e.g. lengths 5, 4 and 5 register four
        // partners.
        int arrayLength = Math.min(brandIrArray.length, Math.min(iconNameArray.length, displayNameArray.length));
        for (int i = 0; i < arrayLength; i++) {
            addGlobalAtmResource(brandIrArray[i], iconNameArray[i], displayNameArray[i]);
        }

        String unknownPartnerKeyPrefix = "locator.partner.unknown.";
        String brandId = Config.get(unknownPartnerKeyPrefix + "brandId");
        String iconName = Config.get(unknownPartnerKeyPrefix + "iconName");
        String displayName = Config.get(unknownPartnerKeyPrefix + "displayName");
        globalAtmResourceUnknown = addGlobalAtmResource(brandId, iconName, displayName);
    }

    /**
     * A miss, including a null brand code, falls back to the unknown partner entry, which may
     * itself be null.
     */
    public static GlobalAtmResource getGlobalAtmResource(String brandCode) {

        GlobalAtmResource globalAtmResource = globalAtmResourceMap.get(brandCode);
        if (globalAtmResource == null) {
            globalAtmResource = globalAtmResourceUnknown;
        }

        return globalAtmResource;
    }

    // ===================
    // Services provided
    // ===================

    public static LinkedHashMap<Integer, ServiceProvided> getProvidedServices() {
        // Built once on the first call and then cached, so later Config changes are not picked up.
        // Filter types are added in a fixed order, and the LinkedHashMap keeps that order when
        // iterated.
        if (providedServices == null) {
            providedServices = new LinkedHashMap<>();
            addProvidedServices(LocatorFilterType.Atm);
            addProvidedServices(LocatorFilterType.Branch);
            addProvidedServices(LocatorFilterType.Misc);
        }
        return providedServices;
    }

    /**
     * Config keys come from the lowercased enum name, e.g. Atm reads locator.filter.atm.ids,
     * .labels and .business. The arrays are paired by index and cut to the shortest.
     */
    private static void addProvidedServices(LocatorFilterType locatorFilterType) {
        String filterName = StringUtil.toLowerCase(locatorFilterType.name());
        String filterKeyPrefix = "locator.filter." + filterName + ".";
        String[] FILTER_CONFIG_DEFAULT = {};
        String[] idArray = Config.get(filterKeyPrefix + "ids", FILTER_CONFIG_DEFAULT);
        String[] labelArray = Config.get(filterKeyPrefix + "labels", FILTER_CONFIG_DEFAULT);
        String[] isBusinessArray = Config.get(filterKeyPrefix + "business", FILTER_CONFIG_DEFAULT);
        int lastLabelIndex = labelArray.length - 1;
        int lastBusinessIndex = isBusinessArray.length - 1;
        int arrayLength = Math.min(idArray.length, Math.min(labelArray.length, isBusinessArray.length));
        for (int i = 0; i < arrayLength; i++) {
            // A non-numeric id throws NumberFormatException out of getProvidedServices. The
            // services added before it stay in the already assigned map.
            int id = Integer.parseInt(idArray[i]);
            if ((i > lastLabelIndex) || (i > lastBusinessIndex)) {
                break;
            }
            String label = labelArray[i];
            // Boolean.parseBoolean gives true only for "true" in any case; any other value, such
            // as "yes", means not a business service.
            boolean isBusinessService = Boolean.parseBoolean(isBusinessArray[i]);

            ServiceProvided serviceProviided = new ServiceProvided(id, locatorFilterType, label, isBusinessService);
            // A repeated id replaces the earlier service but keeps the earlier position in
            // iteration order.
            providedServices.put(id, serviceProviided);
        }
    }

    // ===================
    // Banker validation
    // ===================

    /**
     * Acts as a loose 'valid' check until a better judge comes along
     */
    public static boolean isBankerDataValid(DomesticBranchData.Banker banker) {
        // Only the first name is checked, so a banker with a non-empty first name passes whatever
        // else is missing.
        return !TextUtils.isEmpty(banker.getFirstName());
    }

    /**
     * True as soon as one banker passes isBankerDataValid; null data, a null list or an empty list
     * give false.
     */
    public static boolean branchHasValidBankers(DomesticBranchData branchData) {

        boolean isValid = false;

        if (branchData != null && branchData.getBankers() != null && branchData.getBankers().size() != 0) {
            for (DomesticBranchData.Banker banker : branchData.getBankers()) {
                if (isBankerDataValid(banker)) {
                    isValid = true;
                    break;
                }
            }
        }

        return isValid;
    }

    // ===================
    // Helper
    // ===================

    public static String getTypeFilterString(LocationServiceType locationServiceType) {
        // Null in gives null out; otherwise the result is the display name in lower case.
        String requestString = null;

        if (locationServiceType != null) {
            requestString = StringUtil.toLowerCase(locationServiceType.getDisplayName());
        }

        return requestString;
    }

    /**
     * Gets the filter string of the selected service ids, comma separated
     */
    public static String getServicesFilterString(List<ServiceProvided> mServicesProvidedFilter) {

        // Ids are joined in list order with commas and no spaces, e.g. services 3 and 7 give
        // "3,7". A null or empty list returns null, not an empty string.
        String servicesRequestString = null;
        if (mServicesProvidedFilter != null && mServicesProvidedFilter.size() > 0) {
            StringBuilder b = new StringBuilder();
            for (ServiceProvided selectedService : mServicesProvidedFilter) {
                if (b.length() > 0) {
                    b.append(",");
                }
                b.append(selectedService.getId());
            }
            servicesRequestString = b.toString();
        }

        return servicesRequestString;
    }

    /**
     * Gets the bank type matching the location's brand code and state
     */
    public static BankType getDomesticBankType(DomesticLocation domesticLocation) {

        // Both brand code and state are uppercased before the lookup, so the match does not depend
        // on the case the location data uses.
        String code = StringUtil.toUpperCase(domesticLocation.getBrandCode());
        String state = StringUtil.toUpperCase(domesticLocation.getState());
        return BankType.find(code, state);
    }

    /**
     * Only branches are filtered: ATMs and other types always pass, and a null allowed set lets
     * every location through. A branch passes only if its bank type is in the set.
     */
    public static boolean isDomesticLocationAllowed(DomesticLocation domesticLocation, Set<BankType> allowedBankBranches) {
        boolean allowed = true;
        BankType bankType = getDomesticBankType(domesticLocation);
        if (allowedBankBranches != null && domesticLocation.getLocationType() == LocationType.Branch) {
            allowed = allowedBankBranches.contains(bankType);
        }

        return allowed;
    }

    public static boolean isLocationServiceOpenNow(LocationService locationService) {
        return isLocationServiceOpen(locationService, new Date());
    }

    /**
     * Uses the open and close strings for the weekday of the given time and compares them on that
     * same day. A service with no hours for that weekday counts as closed.
     */
    public static boolean isLocationServiceOpen(LocationService locationService, Date openHoursNow) {
        boolean isOpen = false;

        // The calendar uses the default time zone, so the weekday and clock time are those of the
        // device.
        Calendar calOpenHoursChecked = Calendar.getInstance(Locale.ENGLISH);
        calOpenHoursChecked.setTime(openHoursNow);

        int dayOfWeek = calOpenHoursChecked.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getSundayOpenTime(), locationService.getSundayCloseTime());
                break;
            case Calendar.MONDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getMondayOpenTime(), locationService.getMondayCloseTime());
                break;
            case Calendar.TUESDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getTuesdayOpenTime(), locationService.getTuesdayCloseTime());
                break;
            case Calendar.WEDNESDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getWednesdayOpenTime(), locationService.getWednesdayCloseTime());
                break;
            case Calendar.THURSDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getThursdayOpenTime(), locationService.getThursdayCloseTime());
                break;
            case Calendar.FRIDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getFridayOpenTime(), locationService.getFridayCloseTime());
                break;
            case Calendar.SATURDAY:
                isOpen = isTimeWithinRange(calOpenHoursChecked, locationService.getSaturdayOpenTime(), locationService.getSaturdayCloseTime());
                break;
        }

        return isOpen;
    }

    @SuppressLint("SimpleDateFormat")
    private static boolean isTimeWithinRange(Calendar calOpenHoursCurrentDay, String openTime, String closeTime) {
        boolean isValid = false;

        // A null or empty open or close string means closed for the day.
        if (!TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(closeTime)) {

            // Expected time stamp format is hh:mma
            DateFormat formatter = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
            try {
                Calendar calParsedTime = Calendar.getInstance(Locale.ENGLISH);
                Calendar calOpenTime = Calendar.getInstance(Locale.ENGLISH);
                calOpenTime.setTime(calOpenHoursCurrentDay.getTime());
                // Parsing with hh:mma yields a time on a fixed default day. Only its hour and
                // minute are copied onto the checked day, e.g. "09:30AM" becomes 09:30:00.000 and
                // "05:30PM" becomes 17:30:00.000 of that day.
                calParsedTime.setTime(formatter.parse(openTime));

                calOpenTime.set(Calendar.HOUR_OF_DAY, calParsedTime.get(Calendar.HOUR_OF_DAY));
                calOpenTime.set(Calendar.MINUTE, calParsedTime.get(Calendar.MINUTE));
                calOpenTime.set(Calendar.SECOND, 0);
                calOpenTime.set(Calendar.MILLISECOND, 0);

                Calendar calCloseTime = Calendar.getInstance(Locale.ENGLISH);
                calCloseTime.setTime(calOpenHoursCurrentDay.getTime());
                calParsedTime.setTime(formatter.parse(closeTime));

                calCloseTime.set(Calendar.HOUR_OF_DAY, calParsedTime.get(Calendar.HOUR_OF_DAY));
                calCloseTime.set(Calendar.MINUTE, calParsedTime.get(Calendar.MINUTE));
                calCloseTime.set(Calendar.SECOND, 0);
                calCloseTime.set(Calendar.MILLISECOND, 0);

                // Both bounds are exclusive. With a 17:30 close, a check at exactly 17:30:00.000
                // fails before() and the service counts as closed; the exact opening instant
                // counts as closed too.
                isValid = calOpenHoursCurrentDay.after(calOpenTime) && calOpenHoursCurrentDay.before(calCloseTime);
            } catch (ParseException pe) {
                Log.debug(TAG, "Issue parsing the location service time stamp.");
            }
        }

        return isValid;
    }

    /**
     * A global ATM is valid only when it lies outside the domestic region, the opposite of
     * getRegionType's Domestic test.
     */
    public static boolean isValidGlobalAtm(GlobalAtm globalAtm) {
        return !MapUtil.isLatLngWithinAustralia(globalAtm.getLatitude(), globalAtm.getLongitude());
    }

    /**
     * Builds a row with no distance text and an empty location type label.
     */
    public static View createLocationDetailView(Context context, int layoutId, Location location) {
        return createLocationDetailView(context, layoutId, location, null, false);
    }

    /**
     * Child views are looked up once and kept in the view's tag, so updateLocationDetailView can
     * refill them without looking them up again. The distance view is looked up only when distance
     * text is given.
     */
    public static View createLocationDetailView(Context context, int layoutId, Location location, String distanceText, boolean showLocationTypeString) {
        View view = View.inflate(context, layoutId, null);
        FontUtil.updateFonts(view);

        LocationDetailViewHolderItem holder = new LocationDetailViewHolderItem();

        // Create view holder
        holder.brandIcon = (ImageView) view.findViewById(R.id.brand_icon);
        holder.brandLocationTypeTextView = (TextView) view.findViewById(R.id.brand_location_type);
        holder.nameTextView = (TextView) view.findViewById(R.id.atm_name_text);
        holder.address1TextView = (TextView) view.findViewById(R.id.atm_address1_text);
        holder.address2TextView = (TextView) view.findViewById(R.id.atm_address2_text);
        if (distanceText != null) {
            holder.distanceTextView = (TextView) view.findViewById(R.id.atm_distance_text);
        }
        view.setTag(holder);

        updateLocationDetailView(context, view, location, distanceText, showLocationTypeString);

        return view;
    }

    public static void updateLocationDetailView(Context context, View view, Location location) {
        updateLocationDetailView(context, view, location, null, false);
    }

    public static void updateLocationDetailView(Context context, View view, Location location, String distanceText, boolean showLocationTypeString) {
        // A view without a holder tag, such as one not built by createLocationDetailView, is left
        // unchanged, as is any call with a null location.
        if (view == null || view.getTag() == null || location == null) {
            return;
        }

        LocationDetailViewHolderItem holder = (LocationDetailViewHolderItem) view.getTag();
        holder.nameTextView.setText(getLocationName(location));
        holder.address1TextView.setText(getAddressLine1(location));
        holder.address2TextView.setText(getAddressLine2(location));

        if (distanceText != null) {
            holder.distanceTextView.setText(distanceText);
        }

        setBrandIcon(context, location, holder.brandIcon);

        // Branches that also have an ATM get the combined label, and every non-branch type is
        // labelled as an ATM. When the flag is off the label is cleared so a reused view does not
        // keep old text.
        if (showLocationTypeString) {
            String brandLocationStr;
            if (location.getLocationType() == LocationType.Branch) {
                boolean hasAtm = location.hasAtm();
                if (hasAtm) {
                    brandLocationStr = context.getString(R.string.branch_and_atm_caps);
                } else {
                    brandLocationStr = context.getString(R.string.branch_caps);
                }
            } else {
                brandLocationStr = context.getString(R.string.atm_caps);
            }
            holder.brandLocationTypeTextView.setText(brandLocationStr);
        } else {
            holder.brandLocationTypeTextView.setText("");
        }
    }

    /**
     * Joins the lowercased codes with commas in the set's iteration order and skips null elements.
     * A null or empty set returns null.
     */
    public static String bankTypeSetToString(Set<BankType> bankTypes) {
        //check if bank type set is null or empty
        if (bankTypes != null && !bankTypes.isEmpty()) {
            StringBuilder strBuilder = new StringBuilder();
            for (BankType bankType : emptyIfNull(bankTypes)) {
                if (bankType != null) {
                    if (strBuilder.length() > 0) {
                        strBuilder.append(",");
                    }
                    strBuilder.append(bankType.getCode().toLowerCase());
                }
            }
            return strBuilder.toString();
        } else {
            return null;
        }
    }

    // This is not part of the public API
    private static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * Child views of one detail row, stored as the row's tag. distanceTextView stays null unless
     * the row was created with distance text.
     */
    private static class LocationDetailViewHolderItem {
        ImageView brandIcon;
        TextView brandLocationTypeTextView;
        TextView nameTextView;
        TextView address1TextView;
        TextView address2TextView;
        TextView distanceTextView;
    }

    /**
     * Immutable partner data built by addGlobalAtmResource: a display name plus logo and map pin
     * image URLs derived from one icon name.
     */
    public static class GlobalAtmResource {
        private final String brandName;
        private final String logoUrl;
        private final String pinUrl;

        public GlobalAtmResource(String brandName, String logoUrl, String pinUrl) {
            this.brandName = brandName;
            this.logoUrl = logoUrl;
            this.pinUrl = pinUrl;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getPinUrl() {
            return pinUrl;
        }
    }
}
