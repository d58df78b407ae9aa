/*
 * Mutable data holder for one account's details as bound from JSON by Jackson: identifiers,
 * display strings, balances, status codes, product codes and many boolean flags. Accessors read
 * and assign fields directly with no validation, conversion or derived values, and object fields
 * such as Balance, BooleanMap and Attributes are returned as the stored instance itself. The
 * boolean fields named with an 'is' prefix have setters annotated with @JsonProperty so the
 * 'is'-prefixed JSON member names bind to them; the other fields follow Jackson's default bean
 * naming. Fields never set keep Java defaults: false, 0 or null.
 */
package com.dorrifen.banking.accounts.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorrifen.banking.model.BooleanMap;

import java.util.List;

/**
 * A representation of a user's account
 * 
 */
public class OTPAccount extends Account {
	
	/**
	 * Boolean fields default to false when the JSON omits the member, so an absent flag reads the
	 * same as an explicit false.
	 */
	private boolean isMasked;
	private boolean isHidden;
	private boolean canHide;
	/**
	 * Separate from viewAccountDetailedInformation below; the two flags are stored and set
	 * independently and nothing here combines them.
	 */
	private boolean hasViewAccountDetailedInformationEntitlement;
    /**
     * Free-form strings are kept exactly as received; no parsing or trimming happens in this
     * class.
     */
    private String statusReasonCode;
    private String repaymentNotification;
    /**
     * Shared instance: the getter hands back the same BooleanMap that was set, or null if none
     * was.
     */
    private BooleanMap eligibilities;
    private String displayName;
	private String displayNumber;
    private String displayAccountNumber;
	/**
	 * Available and current balances are independent Balance references; nothing here checks one
	 * against the other or against the foreign-currency strings.
	 */
	private Balance availableBalance;
	private Balance currentBalance;
	/**
	 * Wildcard element type: elements can only be read as Object, and callers can add only null
	 * through this reference.
	 */
	private List<?> accountNotifications;
	private String accountGlobalId;
	/**
	 * Local-currency amounts for foreign balances kept as text, not Balance objects; no currency
	 * conversion is done here.
	 */
	private String foreignAvailableBalanceInLocalCurrency;
	private String foreignCurrentBalanceInLocalCurrency;
	private String bankCode;
	/**
	 * Held as String, so any leading zeros or separators in the incoming value are kept as given.
	 */
	private String bsb;
	private String accountNumber;
	private boolean isExternalAccount;
	private String institutionId;
	private String institution;
	private String flyoutItems;
	private boolean isSso;
	/**
	 * Integer codes such as ssoType and accountStatusType are stored raw; 0 is also the value when
	 * the member was absent, so the two cases cannot be told apart here.
	 */
	private int ssoType;
	private int accountStatusType;	
	private boolean isInvestmentBalance;
	private boolean isThirdPartyAccount;   
	private boolean isVerifyOnlineInvestingLink;
	private String productName;
	private String warnings;
	/**
	 * Product codes are plain ints with no mapping to names in this class; this productGroup is
	 * separate from OTPDisplayGroup's own productGroup.
	 */
	private int productGroup;
	private String productFamily;
	private int productSystem;
	private String systemCode;
	private boolean isOffHost;
	private String cardLostNotification;
	/**
	 * closedDate and closedDateForSorting are separate strings; neither is derived from the other,
	 * so setting one leaves the other unchanged.
	 */
	private String closedDate;
	private boolean validForAvailableBalance;
	private boolean validForTransactionHistory;
	private boolean validForAccountDetail;
	private boolean viewAccountDetailedInformation;
	private boolean isInArrears; 
    private String closedDateForSorting;
    private boolean isMoneyValue; 
    private int maxHeaderLength;  
    /**
     * Null until setAttributes runs, so callers must check before calling getAttribute on it.
     */
    private Attributes attributes;
	private String suppressionIndexNotification;
	private String rewardsPointsDetails;
	private boolean isBtSuperForLife;
	private boolean isWoi;
	
	public String getDisplayNumber() {
		return displayNumber;
	}

	public void setDisplayNumber(String displayNumber) {
		this.displayNumber = displayNumber;
	}


	public String getWarnings() {
		return warnings;
	}

	public void setWarnings(String warnings) {
		this.warnings = warnings;
	}

    public String  getDisplayAccountNumber() {
		return displayAccountNumber;
	}

	public void setDisplayAccountNumber(String displayAccountNumber) {
		this.displayAccountNumber = displayAccountNumber;
	}

    public boolean isMasked() {
		return isMasked;
	}
    
	/**
	 * Binds the JSON member 'isMasked'; without this annotation Jackson's default naming would
	 * derive 'masked' from the setter name and the 'isMasked' member would not match.
	 */
	@JsonProperty("isMasked")
	public void setMasked(boolean masked) {
		this.isMasked = masked;
	}

	public boolean isInArrears() {
		return isInArrears;
	}

	/**
	 * Same 'is'-prefixed binding as setMasked, here for the JSON member 'isInArrears'.
	 */
	@JsonProperty("isInArrears")
	public void setInArrears(boolean isInArrears) {
		this.isInArrears = isInArrears;
	}
		
    public String getRepaymentNotification() {
		return repaymentNotification;
	}

	public void setRepaymentNotification(String repaymentNotification) {
		this.repaymentNotification = repaymentNotification;
	}

    public String getClosedDateForSorting() {
		return closedDateForSorting;
	}

	public void setClosedDateForSorting(String closedDateForSorting) {
		this.closedDateForSorting = closedDateForSorting;
	}

    public String getStatusReasonCode() {
		return statusReasonCode;
	}

	public void setStatusReasonCode(String statusReasonCode) {
		this.statusReasonCode = statusReasonCode;
	}

    public boolean isHidden() {
		return isHidden;
	}
    
	/**
	 * Binds the JSON member 'isHidden'; the flag is independent of canHide, so a hidden account is
	 * not checked against it.
	 */
	@JsonProperty("isHidden")
	public void setHidden(boolean hidden) {
		this.isHidden = hidden;
	}
		
	/**
	 * No annotation is needed here: both isCanHide and setCanHide give Jackson the name 'canHide',
	 * matching the field.
	 */
	public boolean isCanHide() {
		return canHide;
	}

	public void setCanHide(boolean canHide) {
		this.canHide = canHide;
	}
		
    public BooleanMap getEligibilities() {
		return eligibilities;
	}

	public void setEligibilities(BooleanMap eligibilities) {
		this.eligibilities = eligibilities;
	}

    public Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

    public String getAccountGlobalId() {
		return accountGlobalId;
	}

	public void setAccountGlobalId(String accountGlobalId) {
		this.accountGlobalId = accountGlobalId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBsb() {
		return bsb;
	}

	public void setBsb(String bsb) {
		this.bsb = bsb;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns the stored Balance itself, not a copy.
	 */
	public Balance getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(Balance availableBalance) {
		this.availableBalance = availableBalance;
	}

	public Balance getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(Balance currentBalance) {
		this.currentBalance = currentBalance;
	}

	public String getForeignAvailableBalanceInLocalCurrency() {
		return foreignAvailableBalanceInLocalCurrency;
	}

	/**
	 * Stores the text unchanged; a null argument clears the value.
	 */
	public void setForeignAvailableBalanceInLocalCurrency(
			String foreignAvailableBalanceInLocalCurrency) {
		this.foreignAvailableBalanceInLocalCurrency = foreignAvailableBalanceInLocalCurrency;
	}

	public String getForeignCurrentBalanceInLocalCurrency() {
		return foreignCurrentBalanceInLocalCurrency;
	}

	public void setForeignCurrentBalanceInLocalCurrency(
			String foreignCurrentBalanceInLocalCurrency) {
		this.foreignCurrentBalanceInLocalCurrency = foreignCurrentBalanceInLocalCurrency;
	}

    public boolean isSso() {
		return isSso;
	}

	/**
	 * Binds the JSON member 'isSso'; ssoType is set separately and nothing ties the two together.
	 */
	@JsonProperty("isSso")
	public void setSso(boolean sso) {
		this.isSso = sso;
	}

    public int getSsoType() {
		return ssoType;
	}

	public void setSsoType(int ssoType) {
		this.ssoType = ssoType;
	}

    public String getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(String closedDate) {
		this.closedDate = closedDate;
	}
		
	public boolean isInvestmentBalance() {
		return isInvestmentBalance;
	}
	
	/**
	 * Binds 'isInvestmentBalance'; the parameter shadows the field, which is why the assignment
	 * goes through this.
	 */
	@JsonProperty("isInvestmentBalance")
	public void setInvestmentBalance(boolean isInvestmentBalance) {
		this.isInvestmentBalance = isInvestmentBalance;
	}

	public boolean isThirdPartyAccount() {
		return isThirdPartyAccount;
	}
	
	@JsonProperty("isThirdPartyAccount")
	public void setThirdPartyAccount(boolean isThirdPartyAccount) {
		this.isThirdPartyAccount = isThirdPartyAccount;
	}

    public int getAccountStatusType() {
		return accountStatusType;
	}

	public void setAccountStatusType(int accountStatusType) {
		this.accountStatusType = accountStatusType;
	}

	/**
	 * Read through isViewAccountDetailedInformation, so Jackson names this property
	 * 'viewAccountDetailedInformation', distinct from
	 * 'hasViewAccountDetailedInformationEntitlement'.
	 */
	public boolean isViewAccountDetailedInformation() {
		return viewAccountDetailedInformation;
	}

	public void setViewAccountDetailedInformation(
			boolean viewAccountDetailedInformation) {
		this.viewAccountDetailedInformation = viewAccountDetailedInformation;
	}

    public int getMaxHeaderLength() {
		return maxHeaderLength;
	}

	public void setMaxHeaderLength(int maxHeaderLength) {
		// Stored as given; zero or negative values are accepted unchanged.
		this.maxHeaderLength = maxHeaderLength;
	}

    public boolean isValidForTransactionHistory() {
		return validForTransactionHistory;
	}

	public void setValidForTransactionHistory(boolean validForTransactionHistory) {
		this.validForTransactionHistory = validForTransactionHistory;
	}

    public boolean isValidForAccountDetail() {
		return validForAccountDetail;
	}

	public void setValidForAccountDetail(boolean validForAccountDetail) {
		this.validForAccountDetail = validForAccountDetail;
	}

    public boolean isVerifyOnlineInvestingLink() {
		return isVerifyOnlineInvestingLink;
	}

	@JsonProperty("isVerifyOnlineInvestingLink")
	public void setVerifyOnlineInvestingLink(boolean isVerifyOnlineInvestingLink) {
		this.isVerifyOnlineInvestingLink = isVerifyOnlineInvestingLink;
	}

	public String getCardLostNotification() {
		return cardLostNotification;
	}

	public void setCardLostNotification(String cardLostNotification) {
		this.cardLostNotification = cardLostNotification;
	}

	/**
	 * Returns the stored list itself, or null if no list was assigned.
	 */
	public List<?> getAccountNotifications() {
		return accountNotifications;
	}

	/**
	 * This one-argument overload assigns the list that the no-argument overload above returns.
	 */
	public void getAccountNotifications(List<?> accountNotifications) {
		this.accountNotifications = accountNotifications;
	}

	public String getFlyoutItems() {
		return flyoutItems;
	}

	public void setFlyoutItems(String flyoutItems) {
		this.flyoutItems = flyoutItems;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}


	public int getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(int productGroup) {
		this.productGroup = productGroup;
	}

    public String getProductFamily() {
		return productFamily;
	}

	public void setProductFamily(String productFamily) {
		this.productFamily = productFamily;
	}

    public int getProductSystem() {
		return productSystem;
	}

	public void setProductSystem(int productSystem) {
		this.productSystem = productSystem;
	}

    public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

    public boolean isExternalAccount() {
		return isExternalAccount;
	}

	/**
	 * Binds 'isExternalAccount'; institution and institutionId are plain strings set on their own,
	 * with no check that they accompany an external account.
	 */
	@JsonProperty("isExternalAccount")
	public void setExternalAccount(boolean isExternalAccount) {
		this.isExternalAccount = isExternalAccount;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getInstitutionId() {
		return institutionId;
	}

	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}

    public boolean isOffHost() {
		return isOffHost;
	}

	/**
	 * Binds 'isOffHost'; like the other flags it defaults to false when the member is missing.
	 */
	@JsonProperty("isOffHost")
	public void setOffHost(boolean isOffHost) {
		this.isOffHost = isOffHost;
	}

    public boolean isValidForAvailableBalance() {
		return validForAvailableBalance;
	}

	public void setValidForAvailableBalance(boolean validForAvailableBalance) {
		this.validForAvailableBalance = validForAvailableBalance;
	}

    public boolean isMoneyValue() {
		return isMoneyValue;
	}

	/**
	 * Binds the JSON member 'isMoneyValue' to this setter.
	 */
	@JsonProperty("isMoneyValue")
	public void setMoneyValue(boolean isMoneyValue) {
		this.isMoneyValue = isMoneyValue;
	}

	public String getSuppressionIndexNotification() {
		return suppressionIndexNotification;
	}

	public void setSuppressionIndexNotification(String suppressionIndexNotification) {
		this.suppressionIndexNotification = suppressionIndexNotification;
	}

	public String getRewardsPointsDetails() {
		return rewardsPointsDetails;
	}

	public void setRewardsPointsDetails(String rewardsPointsDetails) {
		this.rewardsPointsDetails = rewardsPointsDetails;
	}

	public boolean isBtSuperForLife() {
		return isBtSuperForLife;
	}

	/**
	 * Binds the JSON member 'isBtSuperForLife'.
	 */
	@JsonProperty("isBtSuperForLife")
	public void setBtSuperForLife(boolean isBtSuperForLife) {
		this.isBtSuperForLife = isBtSuperForLife;
	}

	public boolean isWoi() {
		return isWoi;
	}

	/**
	 * Binds the JSON member 'isWoi', the name used exactly as it stands.
	 */
	@JsonProperty("isWoi")
	public void setWoi(boolean isWoi) {
		this.isWoi = isWoi;
	}

	/**
	 * Jackson derives the name 'hasViewAccountDetailedInformationEntitlement' from this is-getter
	 * and the matching setter, so no annotation is needed.
	 */
	public boolean isHasViewAccountDetailedInformationEntitlement() {
		return hasViewAccountDetailedInformationEntitlement;
	}

	public void setHasViewAccountDetailedInformationEntitlement(
			boolean hasViewAccountDetailedInformationEntitlement) {
		this.hasViewAccountDetailedInformationEntitlement = hasViewAccountDetailedInformationEntitlement;
	}
	

}
