/*
 * Builds one node of a product content tree from a JSON object and, through its _relatedList
 * array, builds its children by reflection, which in turn build their own children. Each subclass
 * decides the child class: the class handed to this constructor serves the first child, and
 * getChildType picks the type for each later one, so a null from getChildType means that child is
 * skipped. Text fields come from fixed JSON keys, with absent keys giving empty strings, and the
 * node's icon comes from _inlineList.
 */
package org.telratro.morrello.data.product;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base node of the product content tree
 */

public class BaseItem
{

	private static final String NODE_NAME_STATUS = "status";
	private static final String NODE_NAME_NODE_TYPE = "label1";
	private static final String NODE_NAME_TITLE = "label2";
	private static final String NODE_NAME_SUBTITLE = "label3";
	private static final String NODE_NAME_SKILL = "label4";
	private static final String NODE_NAME_CODE = "label5";
	private static final String NODE_NAME_IMAGE = "image";
	private static final String NODE_NAME_RELATEDLIST = "_relatedList";
	private static final String NODE_NAME_INLINELIST = "_inlineList";
	private static final String NODE_NAME_PRODUCT_DETAIL_URL = "url1";
	private static final String NODE_NAME_PRODUCT_APPLY_URL = "url2";
	private static final String NODE_NAME_HTML_CONTENT = "markup1";

	private static String BASE_URL;

	public String mStatus;
	public String mProductNodeType;
	public String mTitle;
	public String mSubtitle;
	public String mFamilySkill;
	public String mProductCode;
	public String mTabHtmlContent;
	public String mProductDetailUrl;
	public String mProductApplyUrl;
	public String mIconUrl;
	public boolean mIsActiveInUI;
	private List<BaseItem> mRelatedList;

	/**
	 * @param jsonContent JSONObject corresponding to a node from the content bundle
	 * @throws JSONException
	 */
	protected BaseItem(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
		mRelatedList = new ArrayList<BaseItem>();

		mTitle = jsonContent.optString(NODE_NAME_TITLE);
		mSubtitle = jsonContent.optString(NODE_NAME_SUBTITLE);
		mFamilySkill = jsonContent.optString(NODE_NAME_SKILL);
		mProductCode = jsonContent.optString(NODE_NAME_CODE);
		mStatus = jsonContent.optString(NODE_NAME_STATUS);
		mProductNodeType = jsonContent.optString(NODE_NAME_NODE_TYPE);
		mTabHtmlContent = jsonContent.optString(NODE_NAME_HTML_CONTENT);
		// Turns a double-escaped non-breaking space back into "&nbsp;". replaceAll takes a regex,
		// but this pattern has no special characters.
		if (!mTabHtmlContent.isEmpty() && mTabHtmlContent.contains("&amp;nbsp;")) {
			mTabHtmlContent = mTabHtmlContent.replaceAll("&amp;nbsp;", "&nbsp;");
		}
		mProductDetailUrl = jsonContent.optString(NODE_NAME_PRODUCT_DETAIL_URL);
		mProductApplyUrl = jsonContent.optString(NODE_NAME_PRODUCT_APPLY_URL);

		mIsActiveInUI = false;

		Class<? extends BaseItem> defaultChildClassType = relatedListClass;

		// Child items from the related list; the child type is resolved per item once the default is used up
		JSONArray relatedListArray = jsonContent.optJSONArray(NODE_NAME_RELATEDLIST);
		if (relatedListArray != null) {
			JSONObject item;
			int itemArraySize = relatedListArray.length();

			for (int i = 0; i < itemArraySize; i++) {
				item = relatedListArray.getJSONObject(i);
				try {
					// getChildType is called from inside the superclass constructor, so an
					// override runs before the subclass's own instance fields are set and must
					// rely only on its argument and constants.
					if (defaultChildClassType == null) {
						defaultChildClassType = getChildType(item);
					}
					if (defaultChildClassType != null) {
						// Every node class needs a public (JSONObject, Class) constructor. A
						// missing one, or any exception it throws, is caught below and logged, and
						// that child is left out of the list. Children always receive null as the
						// second argument; the shown subclasses ignore it and pass their own child
						// class to super.
						Constructor<? extends BaseItem> ctor = defaultChildClassType.getConstructor(JSONObject.class, Class.class);
						BaseItem baseItem = ctor.newInstance(item, null);
						mRelatedList.add(baseItem);
						// Cleared so that the next child is typed by getChildType rather than by
						// the class passed in.
						defaultChildClassType = null;
					}
				}
				catch (Throwable ex) {
					Environment.logError(ex);
				}
			}
		}

		// Image Data Item Below Product Node
		JSONArray inlineListArray = jsonContent.optJSONArray(NODE_NAME_INLINELIST);
		if (inlineListArray != null) {
			JSONObject item;
			String iconUrl;
			// Use the length to loop.
			int itemArraySize = inlineListArray.length();
			for (int i = 0; i < itemArraySize; i++) {
				item = inlineListArray.getJSONObject(i);
				iconUrl = item.optString(NODE_NAME_IMAGE);
				// Each non-empty image path overwrites mIconUrl, so the last one in the array
				// wins; the path is appended directly to a fixed host prefix.
				if (iconUrl != null && iconUrl.length() > 0) {
					mIconUrl = "http://www.bank.example" + iconUrl;
				}
			}
		}
	}

	public static void setBaseUrl(String url) {
		BASE_URL = url;
	}

	public void addChild(BaseItem child) {
		mRelatedList.add(child);
	}

	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return null;
	}

	/**
	 * Scans the children in order and returns the first whose label1 node type equals name,
	 * ignoring case, or null when none matches.
	 */
	public BaseItem getChildWithName(String name) {
		for (BaseItem item : mRelatedList) {
			if (item != null && item.mProductNodeType.equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this node's children.
	 */
	public List<BaseItem> getChildren() {
		return mRelatedList;
	}

	public int getChildCount() {
		return mRelatedList != null ? mRelatedList.size() : 0;
	}
}
