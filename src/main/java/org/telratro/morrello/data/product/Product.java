/*
 * Builds a product node whose every child in _relatedList is built as a Tab, whatever class the
 * caller passes to the constructor.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseItem
{
	public static final String PRODUCT_TITLE = "product_title";

	public Product(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, Tab.class);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return Tab.class;
	}
}
