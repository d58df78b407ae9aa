/*
 * Maps bank codes, with an optional state suffix, to bank types through a lookup table built once
 * when the class loads.
 */
package com.dorrifen.banking.android.locator.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BankType {
    Dorrifen("WBC"),
    BankOfMelbourne("BOM"),
    StGeorge("STG"),
    /**
     * The code here is the two strings joined, giving "STGVIC", so this entry is looked up
     * separately from plain "STG".
     */
    StGeorgeMelbourne("STG", "VIC"),
    BankSA("BSA");

    private String code;
    public String getCode() {
        return code;
    }

    private static final Map<String, BankType> lookup;

    BankType(String code) {
        this.code = code;
    }

    BankType(String bankCode, String stateCode) {
        this.code = bankCode + stateCode;
    }

    static {
        lookup = new HashMap<>();
        // All five codes are distinct, so no entry overwrites another.
        for (BankType s : EnumSet.allOf(BankType.class))
            lookup.put(s.code, s);
    }

    /**
     * Tries the joined code first, then the bank code alone: ("STG","VIC") gives
     * StGeorgeMelbourne, while ("STG","NSW") or ("STG",null) misses "STGNSW"/"STGnull" and falls
     * back to StGeorge. An unknown bank code gives null.
     */
    public static BankType find(String bankCode, String stateCode) {
        BankType bankType = lookup.get(bankCode + stateCode);
        if (bankType == null) { //perhaps the stateCode is null or empty
            bankType = lookup.get(bankCode);
        }
        return bankType;
    }
}
