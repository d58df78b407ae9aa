/*
 * Connects the app's brand setting to a bank branch locator library through a single lazily
 * created instance. registerBrand maps the brand string to a BankType, stores it as the only
 * allowed branch type in a static set, and registers the locator service for that brand.
 * startMapView later passes that set to MapActivity, so it relies on registerBrand having run
 * first. It also sends a "LocateUs" analytics event shortly after the map is launched.
 */
package org.telratro.base.businessconnect.ui.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dorrifen.banking.android.locator.activity.MapActivity;
import com.dorrifen.banking.android.locator.model.BankType;

import java.io.IOException;
import java.util.HashSet;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.config.LocateUsServiceRegistration;
import org.telratro.base.businessconnect.util.AnalyticsManager;
import org.telratro.ng.recipe.environment.Environment;

public class LocateUsAdapter {
    private String TAG = LocateUsAdapter.class.getName();
    private static LocateUsAdapter instance = null;
    private static HashSet<BankType> allowedBankBranches;

    private LocateUsAdapter(){

    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static LocateUsAdapter getInstance(){
        if (null == instance) {
            instance = new LocateUsAdapter();
        }
        return instance;
    }

    /**
     * Returns the mapped BankType's code in lower case, using the app's locale.
     */
    public String brandToBrandCode(String brand) {
        return this.brandToBankType(brand).getCode().toLowerCase(Environment.getLocale());
    }

    /**
     * A null brand is treated as "stg", and the brand is lower-cased before matching. "bsa" or
     * "banksa" gives BankSA, "bom" or "bankofmelbourne" gives BankOfMelbourne, and anything else,
     * "stg" included, gives StGeorge. For example, "BankSA" becomes "banksa" and maps to BankSA.
     */
    private BankType brandToBankType(String brand) {
        BankType bankType;
        if (brand == null) {
            brand = "stg";
        }
        brand = brand.toLowerCase(Environment.getLocale());
        if (brand.equals("bsa") || brand.equals("banksa")) {
            bankType = BankType.BankSA;
        } else if (brand.equals("bom") || brand.equals("bankofmelbourne")) {
            bankType = BankType.BankOfMelbourne;
        } else {
            bankType = BankType.StGeorge;
        }
        return bankType;
    }

    public void registerBrand(Application application, boolean prodConfig) throws IOException {
        String brand = application.getString(R.string.brand_package);
        Log.d(TAG, "registering brand " + brand);
        BankType bankType = this.brandToBankType(brand);

        // Each registration builds a new set holding only the current brand, so a later call
        // replaces the earlier brand instead of adding to it.
        allowedBankBranches = new HashSet<BankType>();
        allowedBankBranches.add(bankType);

        LocateUsServiceRegistration.registerForBrand(brand, prodConfig);
    }

    public void startMapView(Activity parentActivity, boolean branch) {
        triggerLocateUsTagging(parentActivity);
        // The branch flag is passed straight through to the locator; the allowed set is null if
        // registerBrand has not run yet.
        Intent intent = MapActivity.createIntent(parentActivity,
                allowedBankBranches, false, branch, null, null, null, null);
        parentActivity.startActivity(intent);
    }

    private void triggerLocateUsTagging(final Activity parentActivity) {
        // The Handler posts to the calling thread's looper, so the event is tracked about 200 ms
        // after the map activity is started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.track(parentActivity, "LocateUs");
            }
        }, 200);
    }
}
