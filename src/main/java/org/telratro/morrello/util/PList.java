/*
 * Builds the service URLs the app calls from an EnvironmentSetting. Each getter asks a URL enum
 * for the environment's template and, where the template has a %s placeholder, fills it through
 * String.format with a brand segment from one of the two brand enums. Each URL enum maps TEST, SIT
 * and UAT to its TEST, SIT and E2E constant and sends every other environment, PROD and STUB
 * included, to PRODUCTION. The brand enums map BOM and BSA to their own constants and anything
 * else to STG. The getters hold no state and differ only in which URL enum and brand enum they
 * pair.
 */
package org.telratro.morrello.util;

import org.telratro.morrello.util.EnvironmentSetting.Brand;
import org.telratro.morrello.util.EnvironmentSetting.Env;
import org.telratro.ng.recipe.environment.Environment;

public class PList {
    public static String getDomain(EnvironmentSetting environmentSetting) {
        // Returns only the host part for the environment, without the content path or brand;
        // Env.TEST gives the TEST constant's domain.
        return PRODUCT_SERVICE_URL.getDomain(environmentSetting.getCurrentEnv());
    }

    public static String getProductServiceUrl(EnvironmentSetting environmentSetting) {
        String pathPattern = PRODUCT_SERVICE_URL.getUrl(environmentSetting.getCurrentEnv());
        String brandPath = PRODUCT_BRAND_STRING.getBrandString(environmentSetting.getCurrentBrand());
        // PATH ends in %s, so the lowercase product brand becomes the last path segment. For
        // Env.SIT and Brand.BOM the result is the SIT domain followed by the content path ending
        // in "bom".
        return String.format(pathPattern, brandPath);
    }

    public static String getInterestRatesUrl(EnvironmentSetting environmentSetting) {
        String baseUrlString = INTEREST_RATE_URL.getUrl(environmentSetting.getCurrentEnv());
        // Here %s sits in the host name, so the brand word from INTEREST_BRAND_STRING, not the
        // lowercase product code, is substituted. For Env.UAT and Brand.BSA that puts "brandthree"
        // into the uat-webapps host.
        String brandString = INTEREST_BRAND_STRING.getBrandString(environmentSetting.getCurrentBrand());
        return String.format(baseUrlString, brandString);
    }

    public static String getComparisonRatesUrl(EnvironmentSetting environmentSetting) {
        String baseUrlString = COMPARISON_RATE_URL.getUrl(environmentSetting.getCurrentEnv());
        // Shares INTEREST_BRAND_STRING with the interest rate URL, so both rate services resolve
        // to the same branded host for a given environment and brand.
        String brandString = INTEREST_BRAND_STRING.getBrandString(environmentSetting.getCurrentBrand());
        return String.format(baseUrlString, brandString);
    }

    public static String getFXRatesUrl(EnvironmentSetting environmentSetting) {
        // No brand is applied: the FX templates hold no placeholder, so every brand gets the same
        // URL for an environment.
        return FX_RATES_URL.getUrl(environmentSetting.getCurrentEnv());
    }

    public static String getProductsCSSServiceUrl(EnvironmentSetting environmentSetting) {
        String pathPattern = PRODUCT_CSS_SERVICE_URL.getUrl(environmentSetting.getCurrentEnv());
        // The brand code fills the file-name prefix of the stylesheet path, so Brand.STG yields a
        // file name starting with "stg-".
        String brandPath = PRODUCT_BRAND_STRING.getBrandString(environmentSetting.getCurrentBrand());
        return String.format(pathPattern, brandPath);
    }

    public static String[] getSavingsCompariosnUrlsList(EnvironmentSetting environmentSetting) {
        // getUrl returns the enum constant's own two-element array, not a copy, so the assignments
        // below store the formatted strings back into that constant and later calls see them.
        String[] baseUrlString = SAVINGS_COMPARISON_URLS.getUrl(environmentSetting.getCurrentEnv());
        String brandString = INTEREST_BRAND_STRING.getBrandString(environmentSetting.getCurrentBrand());
        // Both entries are formatted. The shown templates carry no %s, and String.format ignores
        // the unused brand argument, so they come back unchanged.
        baseUrlString[0] = String.format(baseUrlString[0], brandString);
        baseUrlString[1] = String.format(baseUrlString[1], brandString);

        Environment.logInfo("@getSavingsCompariosnUrlsList - URL-1 is: " + baseUrlString[0] + "url-2: " + baseUrlString[1]);
        return baseUrlString;

    }

    public enum PRODUCT_SERVICE_URL {
        TEST("http://www.morello-test-au.srv.parentbank.example/"),
        SIT("http://www.morello-preview-au.srv.parentbank.example/"),
        E2E("http://www.morello-svp-au.srv.parentbank.example/"),
        PRODUCTION("https://www.parentbank.example/");

        /**
         * Appended to whichever domain getDomain picks; the trailing %s is left for the caller to
         * fill with a brand path.
         */
        private static final String PATH = "_services/contentSerialiser/mobileapp/%s";
        private final String mDomain;

        PRODUCT_SERVICE_URL(final String domain) {
            mDomain = domain;
        }

        /**
         * Env.UAT maps to the E2E constant. PROD, STUB and null all fall through to PRODUCTION,
         * since no branch compares against them.
         */
        public static String getDomain(Env env) {
            return env == Env.TEST ? TEST.mDomain
                    : env == Env.SIT ? SIT.mDomain
                    : env == Env.UAT ? E2E.mDomain
                    : PRODUCTION.mDomain;
        }

        public static String getUrl(Env env) {
            return getDomain(env) + PATH;
        }
    }

    public enum PRODUCT_BRAND_STRING {
        STG("stg"),
        BOM("bom"),
        BSA("bsa");

        private final String mPath;

        PRODUCT_BRAND_STRING(final String path) {
            mPath = path;
        }

        /**
         * Brand.STG and a null brand both reach the final branch and yield "stg".
         */
        public static String getBrandString(Brand brand) {
            return brand == Brand.BOM ? BOM.mPath
                    : brand == Brand.BSA ? BSA.mPath
                    : STG.mPath;
        }
    }

    public enum INTEREST_RATE_URL {
        TEST("http://dev-webapps.%s.example/rates-net/jsonp-Rates.aspx"),
        SIT("http://dev-webapps.%s.example/rates-net/jsonp-Rates.aspx"),
        E2E("http://uat-webapps.%s.example/rates-net/jsonp-Rates.aspx"),
        PRODUCTION("https://webapps.%s.example/rates-net/jsonp-Rates.aspx");

        private final String mUrl;

        INTEREST_RATE_URL(final String url) {
            mUrl = url;
        }

        /**
         * Same environment mapping as PRODUCT_SERVICE_URL.getDomain, but it returns the whole
         * template with its host placeholder still unfilled.
         */
        public static String getUrl(Env env) {
            return env == Env.TEST ? TEST.mUrl
                    : env == Env.SIT ? SIT.mUrl
                    : env == Env.UAT ? E2E.mUrl
                    : PRODUCTION.mUrl;
        }
    }

    public enum COMPARISON_RATE_URL {
        TEST("http://dev-webapps.%s.example/rates-net/jsonp-compratefinal.aspx"),
        SIT("http://dev-webapps.%s.example/rates-net/jsonp-compratefinal.aspx"),
        E2E("http://uat-webapps.%s.example/rates-net/jsonp-compratefinal.aspx"),
        PRODUCTION("https://webapps.%s.example/rates-net/jsonp-compratefinal.aspx");

        private final String mUrl;

        COMPARISON_RATE_URL(final String url) {
            mUrl = url;
        }

        public static String getUrl(Env env) {
            return env == Env.TEST ? TEST.mUrl
                    : env == Env.SIT ? SIT.mUrl
                    : env == Env.UAT ? E2E.mUrl
                    : PRODUCTION.mUrl;
        }
    }

    public enum FX_RATES_URL {
        TEST("http://dev-webapps.brandone.example/webservice/ForeignExchangeRates.svc/FXRate"),
        SIT("http://dev-webapps.brandone.example/webservice/ForeignExchangeRates.svc/FXRate"),
        E2E("http://uat-webapps.trusted.brandone-internal.example/webservice/ForeignExchangeRates.svc/FXRate"),
        PRODUCTION("https://webapps.brandone.example/webservice/ForeignExchangeRates.svc/FXRate");

        private final String mUrl;

        FX_RATES_URL(final String url) {
            mUrl = url;
        }

        public static String getUrl(Env env) {
            return env == Env.TEST ? TEST.mUrl
                    : env == Env.SIT ? SIT.mUrl
                    : env == Env.UAT ? E2E.mUrl
                    : PRODUCTION.mUrl;
        }
    }

    public enum INTEREST_BRAND_STRING {
        /**
         * These words go into host names, unlike PRODUCT_BRAND_STRING's lowercase codes, which go
         * into paths.
         */
        STG("brandone"),
        BOM("brandtwo"),
        BSA("brandthree");

        private final String mBrand;

        INTEREST_BRAND_STRING(final String brand) {
            mBrand = brand;
        }

        public static String getBrandString(Brand brand) {
            return brand == Brand.BOM ? BOM.mBrand
                    : brand == Brand.BSA ? BSA.mBrand
                    : STG.mBrand;
        }
    }

    public enum PRODUCT_CSS_SERVICE_URL {
        TEST("http://www.morello-test-au.srv.parentbank.example/parentbank-mobile/content/mobile-css/%s-sme-android-mobile.css"),
        SIT("http://www.morello-preview-au.srv.parentbank.example/parentbank-mobile/content/mobile-css/%s-sme-android-mobile.css"),
        E2E("http://www.morello-svp-au.srv.parentbank.example/parentbank-mobile/content/mobile-css/%s-sme-android-mobile.css"),
        PRODUCTION("https://www.parentbank.example/parentbank-mobile/content/mobile-css/%s-sme-android-mobile.css");

        private final String mUrl;

        PRODUCT_CSS_SERVICE_URL(final String url) {
            mUrl = url;
        }

        public static String getUrl(Env env) {
            return env == Env.TEST ? TEST.mUrl
                    : env == Env.SIT ? SIT.mUrl
                    : env == Env.UAT ? E2E.mUrl
                    : PRODUCTION.mUrl;
        }

    }

    public enum SAVINGS_COMPARISON_URLS {
        TEST("http://dev-webapps.brandone.example/webservice/SavingsSelector.svc/GetFixedTermsSavings",
                "http://dev-webapps.brandone.example/webservice/SavingsSelector.svc/GetSavings"),
        SIT("http://dev-webapps.brandone.example/webservice/SavingsSelector.svc/GetFixedTermsSavings",
                "http://dev-webapps.brandone.example/webservice/SavingsSelector.svc/GetSavings"),
        E2E("http://uat-webapps.trusted.brandone-internal.example/webservice/SavingsSelector.svc/GetFixedTermsSavings",
                "http://uat-webapps.trusted.brandone-internal.example/webservice/SavingsSelector.svc/GetSavings"),
        PRODUCTION("https://webapps.brandone.example/webservice/SavingsSelector.svc/GetFixedTermsSavings",
                "https://webapps.brandone.example/webservice/SavingsSelector.svc/GetSavings");

        /**
         * Index 0 holds the first constructor argument and index 1 the second;
         * getSavingsCompariosnUrlsList reads and overwrites exactly these two slots.
         */
        private final String[] mUrl = new String[2];


        SAVINGS_COMPARISON_URLS(final String url1, final String url2) {
            mUrl[0] = url1;
            mUrl[1] = url2;
        }

        /**
         * Uses the same TEST, SIT and UAT-to-constant mapping as the other URL enums, with every
         * remaining environment getting PRODUCTION.
         */
        public static String[] getUrl(Env env) {
            return env == Env.TEST ? TEST.mUrl
                    : env == Env.SIT ? SIT.mUrl
                    : env == Env.UAT ? E2E.mUrl
                    : PRODUCTION.mUrl;
        }
    }
}
