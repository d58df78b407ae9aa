/*
 * Builds a top node whose related-list children are all built as Segment nodes, ignoring the class
 * the caller passes in.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsRoot extends BaseItem
{

	public ProductsRoot(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, Segment.class);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return Segment.class;
	}
}
