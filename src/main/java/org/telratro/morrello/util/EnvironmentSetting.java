/*
 * Holds the app's current deployment environment and brand, starting at PROD and STG, and lets
 * callers set each one from an enum constant or from a name string. The string setters compare
 * against every constant name case-insensitively. When nothing matches, they leave the current
 * value unchanged and only log. Each in... check compares the current environment with one
 * constant.
 */
package org.telratro.morrello.util;

import android.util.Log;

public class EnvironmentSetting {
    public enum Env {PROD, UAT, SIT, STUB, TEST}

    public enum Brand {STG,BOM, BSA}

    private static final String TAG = EnvironmentSetting.class.getSimpleName();
    private Env mCurrentEnv;
    private Brand mCurrentBrand;

    public EnvironmentSetting() {
        // Set default value
        mCurrentEnv = Env.PROD;
        mCurrentBrand = Brand.STG;
    }

    /**
     * Setup current environment
     */
    public void setCurrentEnv(Env env) {
        mCurrentEnv = env;
    }

    /**
     * Accepts names such as "uat" or "Uat". On null or an unknown name no constant matches, so the
     * environment stays as it was and only a debug log records the failure.
     */
    public void setCurrentEnv(final String env) {
        Env[] environmentsDefined = Env.values();

        for (int i = 0; i < environmentsDefined.length; i++) {
            if (environmentsDefined[i].name().equalsIgnoreCase(env)) {
                // This is reached only after a case-insensitive match, so the matched constant is
                // the one named.
                mCurrentEnv = environmentsDefined[i];
                return;
            }
        }
        Log.d(TAG, "Fail to set environment: " + env);
    }

    public Env getCurrentEnv() {
        return mCurrentEnv;
    }

    public boolean inTestMode() {
        return mCurrentEnv == Env.TEST;
    }

    public boolean inStubMode() {
        return mCurrentEnv == Env.STUB;
    }

    public boolean inSIT() {
        return mCurrentEnv == Env.SIT;
    }

    public boolean inUAT() {
        return mCurrentEnv == Env.UAT;
    }

    public boolean inProduction() {
        return mCurrentEnv == Env.PROD;
    }

    public void setCurrentBrand(final Brand brand) {
        mCurrentBrand = brand;
    }

    /**
     * Matches like setCurrentEnv(String), but the constant is looked up again with valueOf on the
     * upper-cased input, so "bom" sets Brand.BOM. Unknown or null input keeps the current brand.
     */
    public void setCurrentBrand(final String brand) {
        Brand[] brandsDefined = Brand.values();

        for (int i = 0; i < brandsDefined.length; i++) {
            if (brandsDefined[i].name().equalsIgnoreCase(brand)) {
                mCurrentBrand = Brand.valueOf(brand.toUpperCase());
                return;
            }
        }
        Log.d(TAG, "Fail to set brand: " + brand);
    }

    public Brand getCurrentBrand() {
        return mCurrentBrand;
    }
}
