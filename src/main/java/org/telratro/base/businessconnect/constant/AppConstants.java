/*
 * Shelf-menu labels for each brand's website link, paired as visible text and accessibility text.
 */
package org.telratro.base.businessconnect.constant;

public interface AppConstants {
	
	//Shelf menu constants
	public static final String BOM_SHELF_MENU_LABEL = "Visit Bank of Melb Website";
	/**
	 * The accessibility text spells out the abbreviated names so screen readers read them in full.
	 */
	public static final String BOM_SHELF_MENU_LABEL_ACCESSIBILITY = "Visit Bank of Melbourne Website";
	public static final String STG_SHELF_MENU_LABEL = "Visit St George Website";
	public static final String STG_SHELF_MENU_LABEL_ACCESSIBILITY = "Visit Saint George Website";
	public static final String BSA_SHELF_MENU_LABEL = "Visit BankSA Website";
	public static final String BSA_SHELF_MENU_LABEL_ACCESSIBILITY = "Visit Bank of South Australia Website";

}
