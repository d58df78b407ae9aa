/*
 * Builds a node whose related-list children are all Segment nodes, the same child typing
 * ProductsRoot uses; the constructor's class argument is ignored.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsRoot extends BaseItem
{

	public PromotionsRoot(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, Segment.class);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return Segment.class;
	}
}
