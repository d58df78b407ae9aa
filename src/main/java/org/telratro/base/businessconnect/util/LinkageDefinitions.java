package org.telratro.base.businessconnect.util;

import java.util.HashMap;
import java.util.Map;

import org.telratro.base.businessconnect.nps.NRGiveFeedbackActivity;
import org.telratro.base.businessconnect.products.ui.activity.FXCalculatorActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductDescriptionActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductFamiliesActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductGroupsActivity;
import org.telratro.base.businessconnect.products.ui.activity.ProductsActivity;
import org.telratro.base.businessconnect.ui.activity.ApplicationHelpActivity;
import org.telratro.base.businessconnect.ui.activity.ContactUsActivity;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.MyBankerDetailsActivity;
import org.telratro.base.businessconnect.ui.activity.PersonalBankingActivity;
import org.telratro.base.businessconnect.ui.activity.SavingsAccountComparisonActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.activity.SpeakToBusinessExpertActivity;
import org.telratro.base.businessconnect.ui.activity.ToolsAndCalculatorsActivity;
import org.telratro.ng.recipe.util.AppInternalLinkage;

public class LinkageDefinitions {

    /**
     * Logout link: the MOBILE_BANKING_LOGOUT base, which maps to the same class as HOME, plus a
     * fragment_params parameter set to FRAGMENT_LOGOUT.
     */
    public static final String getMobileBankingLogoutLinkage() {

        StringBuffer link = new StringBuffer(Linkage.MOBILE_BANKING_LOGOUT.getLink());



        // firstParam starts false, so the single call here receives true as its last argument.
        boolean firstParam = false;

        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "fragment_params", "FRAGMENT_LOGOUT", !firstParam);

        return link.toString();

    }
    /**
     * Same as the mobile logout builder, but starts from BUSINESS_BANKING_LOGOUT and uses
     * FRAGMENT_LOGOUT_BUSINESS.
     */
    public static final String getBusinessBankingLogoutLinkage() {

        StringBuffer link = new StringBuffer(Linkage.BUSINESS_BANKING_LOGOUT.getLink());



        boolean firstParam = false;

        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "fragment_params", "FRAGMENT_LOGOUT_BUSINESS", !firstParam);

        return link.toString();

    }
    /**
     * Builds the PERSONAL_BANKING_LOGIN link with seven parameters in a fixed order, title first;
     * the boolean is written as "true" or "false".
     */
    public static final String getPersonalBankingAppLinkage(final String url,
                                                            final String title,
                                                            final String specialUrls,
                                                            final String specialUrlHandler,
                                                            final String requestMethod,
                                                            final String requestParams,
                                                            final boolean isNavigationBarVisible) {

        StringBuffer link = new StringBuffer(Linkage.PERSONAL_BANKING_LOGIN.getLink());


        // firstParam becomes true once any call returns true, and from then on each later call
        // receives false as its last argument; until then each receives true. If every call
        // returns true, only the title call receives true.
        boolean firstParam = false;
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "title", title, !firstParam);
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "url", url, !firstParam);
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "special_urls", specialUrls, !firstParam);
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "special_url_handler_class_name", specialUrlHandler, !firstParam);
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "request_method", requestMethod, !firstParam);
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "request_params", requestParams, !firstParam);
        firstParam |= AppInternalLinkage.appendLinkageParameter(link, "nav_bar_visible", String.valueOf(isNavigationBarVisible), !firstParam);
        return link.toString();

    }

    /**
     * Each constant pairs a link with an activity class; HOME and both logout links share
     * ShelfMenuBaseActivity, but their links differ.
     */
    public enum Linkage {

        HOME("app://home", ShelfMenuBaseActivity.class),
        FIRST_TIME_USER_EXP("app://first_time_user_exp",
                FirstTimeExperienceActivity.class),
        PERSONAL_BANKING_LOGIN("app://personal_banking_login",
                PersonalBankingActivity.class),
        MOBILE_BANKING_LOGOUT("app://mobilebankinglogout",
                ShelfMenuBaseActivity.class),
        BUSINESS_BANKING_LOGOUT("app://businessbankinglogout",
                ShelfMenuBaseActivity.class),
        APPLYFORCREDITCARD("app://applycreditcard",ProductsActivity.class),
        PRODUCTSFAMILY("app://productsfamily",ProductFamiliesActivity.class),
        PRODUCTGROUPS("app://product_groups",ProductGroupsActivity.class),
        PRODUCTDESC("app://product_desc_page",ProductDescriptionActivity.class),
        FEEDBACK("app://feedback",NRGiveFeedbackActivity.class),
        CONTACTUS("app://contactus",ContactUsActivity.class),
        MY_BANKER_DETAILS("app://my_banker_details",MyBankerDetailsActivity.class),
        SPEAK_TO_BUSINESS_EXPERT("app://speak_to_business_expert",SpeakToBusinessExpertActivity.class),
        TOOLS_AND_CALC("app://tools_and_calc",ToolsAndCalculatorsActivity.class),
        FX_CALCULATOR("app://fx_calculator",FXCalculatorActivity.class),
        SAVING_AC_COMPARIOSN_TOOL("app://savings_ac_comparison",SavingsAccountComparisonActivity.class),
        APPLICATION_HELP("app://app_help",ApplicationHelpActivity.class);


        /**
         * Set only by the constructor and read through the getters and getMappings.
         */
        private String link;
        private Class mappingClass;

        Linkage(final String link, final Class mappingClass) {
            this.link = link;
            this.mappingClass = mappingClass;
        }

        public String getLink() {
            return this.link;
        }

        public Class getMappingClass() {
            return this.mappingClass;
        }

        /**
         * Builds a new map on each call, keyed by link. All 17 links differ, so the map holds 17
         * entries, and callers can change it without touching the enum. If two constants shared a
         * link, the one declared later would replace the earlier entry.
         */
        public static Map<String, Class> getMappings() {

            Map<String, Class> retVal = new HashMap<>();

            for (final Linkage linkage : Linkage.values()) {
                retVal.put(linkage.link, linkage.mappingClass);
            }

            return retVal;
        }

    }
}
