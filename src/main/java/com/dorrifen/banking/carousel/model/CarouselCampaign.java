/*
 * Builds a targeted carousel entry from a campaign's JSON map. The superclass constructor first
 * calls the three regex extractors and extractTargetURL, and this constructor then derives the
 * carousel slot number from AdSpacName. Parsing problems are logged and turned into fallbacks
 * instead of failing the Jackson read.
 */
package com.dorrifen.banking.carousel.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.util.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a targeted campaign shown in the carousel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarouselCampaign extends AbstractCarouselElement implements Cloneable {

    private static final String TAG = CarouselCampaign.class.getSimpleName();
    // car one uses the "_app_android" suffix; later cars put their number after the prefix.
    private static final String AD_SPAC_PREFIX = "mb_signin_mid_car";
    private static final String CAR_ONE_SUFFIX = "_app_android";
    /**
     * This initialiser runs only after super(props) returns; null means no slot number could be
     * found.
     */
    private Integer carNumber = null;

    public CarouselCampaign(String content, String imageURL, String targetURL, String pid, Integer carNumber) {
        super(content, imageURL, targetURL, pid);
        this.carNumber = carNumber;
    }

    // CarouselCampaign methods -------------------------------------------------------------------------------------------------------
    @JsonCreator
    public CarouselCampaign(Map<String, Object> props) {
        super(props);
        try {
            String adSpacName = (String) props.get("AdSpacName");
            Log.debug(TAG, "AdSpacName: " + adSpacName);
            if (adSpacName != null) {
                //lower-case

                adSpacName = StringUtil.toLowerCase(adSpacName);
                // Matching is done on the lower-cased name, so "MB_SignIn_Mid_Car3" also matches;
                // names without the prefix leave carNumber null.
                int carPrefixIndex = adSpacName.indexOf(AD_SPAC_PREFIX);
                // The prefix may sit anywhere in the name, and everything after it is the car
                // value: "mb_signin_mid_car_app_android" gives "_app_android" and
                // "mb_signin_mid_car3" gives "3".
                if (carPrefixIndex > -1) {
                    int carNumberStartIndex = carPrefixIndex + AD_SPAC_PREFIX.length();
                    String carValue = adSpacName.substring(carNumberStartIndex, adSpacName.length());

                    // are we carousel 1 eg '..._app_android'?
                    if (CAR_ONE_SUFFIX.equals(StringUtil.toLowerCase(carValue))) {
                        carNumber = 1;
                    } else { // later car numbers follow the prefix directly
                        // A value such as "x" or "" throws NumberFormatException here and ends
                        // with carNumber null via the catch.
                        carNumber = Integer.parseInt(carValue);
                    }

                }
            }
        } catch (final Exception ex) {
            Log.warn(TAG, ex);
            carNumber = null;
        }
    }

    @Override
    public CarouselElementPriority getPriority() {
        return CarouselElementPriority.TARGETED;
    }

    public Integer getCarNumber() {
        return carNumber;
    }

    @Override
    protected String extractContent(Map<String, Object> props) {
        // For Contents like <img alt="Save now" src="a.png"> this returns Save now; the greedy
        // group stops at the last quote that precedes optional spaces and src.
        String content = (String) props.get("Contents");

        try {
            // Get alt data from Contents field
            final Pattern pattern = Pattern.compile(".*?alt=\"(.*)\"\\s*?src", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                final String s = matcher.group(1);
                if (s!=null){
                    return s;
                }
            }
        } catch (final Exception ex) {
            Log.warn(TAG, ex);
        }

        // With no alt match the whole Contents string is used as text; a null Contents throws
        // inside the try and ends here as null.
        return content;
    }

    @Override
    protected String extractImageURL(Map<String, Object> props) {
        String content = (String) props.get("Contents");

        try {
            // Get image data from Contents field
            final Pattern pattern = Pattern.compile("\\s*?src=\"(.*?)\".*?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                final String s = matcher.group(1);
                if (s!=null){
                    return s;
                }
            }
        } catch (final Exception ex) {
            Log.warn(TAG, ex);
        }

        return "";
    }

    @Override
    protected String extractPID(Map<String, Object> props) {
        String content = (String) props.get("TargetUrl");

        try {
            // Get pid from TargetUrl field
            final Pattern pattern = Pattern.compile(".*?pid=(.*?)&.*?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                final String s = matcher.group(1);
                if (s!=null){
                    return s;
                }
            }
        } catch (final Exception ex) {
            Log.warn(TAG, ex);
        }

        return "";
    }

    @Override
    protected String extractTargetURL(Map<String, Object> props) {
        return (String) props.get("TargetUrl");
    }

    @Override
    public CarouselCampaign clone() {
        // Carries the stored fields and carNumber over unchanged; the copy is not re-parsed from a
        // map.
        return new CarouselCampaign(extractTextContent(), extractImageURL(), getTargetURL(), extractPID(), getCarNumber());
    }
}
