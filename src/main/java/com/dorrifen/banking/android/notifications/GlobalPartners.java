package com.dorrifen.banking.android.notifications;

import com.dorrifen.banking.commons.config.Config;
import com.dorrifen.banking.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GlobalPartners {

    private static final String TAG = GlobalPartners.class.getSimpleName();

    private Map<String, String> mapGlobalPartners;

    public GlobalPartners() {
        mapGlobalPartners = new HashMap<>();
    }

    public boolean load() {
        final String PARTNER_CONFIG_KEY_CODE = "global.partner.code";
        final String PARTNER_CONFIG_KEY_NAME = "global.partner.name";
        final String[] PARTNER_CONFIG_DEFAULT = new String[0];

        // Bootstrap collection of partner code and partner names.  Code needs to be two character upper case ISO country codes
        String[] gpCodeArray = Config.get(PARTNER_CONFIG_KEY_CODE, PARTNER_CONFIG_DEFAULT);
        String[] gpNameArray = Config.get(PARTNER_CONFIG_KEY_NAME, PARTNER_CONFIG_DEFAULT);

        // Loading fails when either list is missing or empty, and the map is then left as it was.
        if (gpCodeArray.length <= 0 || gpNameArray.length <= 0)
            return false;

        // Merge the size of the two arrays so we don't have to deal with arrays of different size
        int gpLength = Math.min(gpCodeArray.length, gpNameArray.length);

        // Populate internal map of global partner from config
        for (int i=0; i<gpLength; i++) {
            // Codes pair with names by position, and a repeated code keeps the later name.
            mapGlobalPartners.put(gpCodeArray[i], gpNameArray[i]);
        }

        return !mapGlobalPartners.isEmpty();
    }

    public boolean isPartnerAvailable(String countryCode) {
        // The code is upper-cased before lookup, so "nz" matches a stored "NZ".
        return mapGlobalPartners.containsKey(StringUtil.toUpperCase(countryCode));
    }

    public String getPartner(String countryCode) {
        return mapGlobalPartners.get(StringUtil.toUpperCase(countryCode));
    }

}
