/*
 * Holds one savings comparison result as display strings: an interest rate with a percent sign
 * added, an amount at maturity and a disclaimer.
 */
package org.telratro.morrello.data.savingscomparison;

public class SavingsComparisonDataItem {

    /**
     * Attributes
     */
    private String mInterestRate;

    private String mAmountAtMaturity;

    private String mDisclaimer;
    
    public String getInterestRate() {
        return mInterestRate;
    }
    public void setInterestRate(String interestRate) {
        // A rate of exactly "0" (case ignored) becomes "n.a.%"; any other value gets "%" appended,
        // so "2.5" is stored as "2.5%". A null argument throws NullPointerException.
        this.mInterestRate = interestRate.equalsIgnoreCase("0") ? "n.a.%"
                : interestRate + "%";

    }

    public String getAmountAtMaturity() {
        return mAmountAtMaturity;
    }
    
    public void setAmountAtMaturity(String amountAtMaturity) {
        this.mAmountAtMaturity = amountAtMaturity;
    }

    public String getDisclaimer() {
        return mDisclaimer;
    }   
    
    public void setDisclaimer(String disclaimer) {
        this.mDisclaimer = disclaimer;
    }

}
