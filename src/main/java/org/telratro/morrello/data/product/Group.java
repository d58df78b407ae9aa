/*
 * Builds a group node whose children, including the first, are all built as Product nodes; the
 * class passed in is ignored.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class Group extends BaseItem
{

	public Group(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, Product.class);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return Product.class;
	}
}
