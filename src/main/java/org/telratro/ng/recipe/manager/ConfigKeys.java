/*
 * Shared string constants naming the configuration keys for debug mode, per-device debug enabling
 * and the mint settings.
 */
package org.telratro.ng.recipe.manager;

public class ConfigKeys {
    public final static String DEBUG_ENABLED = "kDebugEnabled";
    public final static String MINT_LEVELS = "kMintLevels";
    public final static String MINT_ENABLED = "kMintEnabled";
    public final static String DEBUG_ENABLED_FOR_DEVICES = "kDebugEnabledForDevices";

}
