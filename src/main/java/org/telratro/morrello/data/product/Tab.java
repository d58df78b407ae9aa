/*
 * Builds a tab node whose children are again Tab nodes, so nested _relatedList arrays recurse to
 * any depth with the same type.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab extends BaseItem
{

	public Tab(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, Tab.class);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return Tab.class;
	}
}
