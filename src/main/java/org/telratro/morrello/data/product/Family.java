/*
 * Builds a family node whose children are typed one by one from their label1 value: group kinds
 * become Group, and product and promotion kinds become Product. Because it passes null to the
 * superclass, even the first child goes through getChildType.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class Family extends BaseItem
{
	public static final String FAMILY_ID = "family_id";
	private static final String NODE_NAME_NODE_TYPE = "label1";
	private static final String NODE_NAME_PROMOTION_TITLE = "promotiontile";
	private static final String NODE_NAME_PRODUCT_GROUP = "productgroup";
	private static final String NODE_NAME_FAMILY_GROUP = "familygroup";
	private static final String NODE_NAME_PRODUCT = "product";

	public Family(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, null);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		// A missing label1 makes getString throw, and an unmatched label returns null; either way
		// the base constructor adds nothing for that child.
		try {
			String jsonNodeType = jsonChild.getString(NODE_NAME_NODE_TYPE);
			if (jsonNodeType.equalsIgnoreCase(NODE_NAME_PRODUCT_GROUP)
					|| jsonNodeType.equalsIgnoreCase(NODE_NAME_FAMILY_GROUP)) {
				return Group.class;
			}

			if (jsonNodeType.equalsIgnoreCase(NODE_NAME_PRODUCT)
					|| jsonNodeType.equalsIgnoreCase(NODE_NAME_PROMOTION_TITLE)) {
				return Product.class;
			}
		}
		catch (Throwable ex) {
			System.out.println(ex);
		}
		return null;

	}
}
