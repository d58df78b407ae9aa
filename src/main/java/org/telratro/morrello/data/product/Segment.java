/*
 * Builds a node whose related-list children are all built as Family nodes, which in turn type
 * their own children by label1; the constructor's class argument is ignored.
 */
package org.telratro.morrello.data.product;

import org.json.JSONException;
import org.json.JSONObject;

public class Segment extends BaseItem
{
	public static final String SEGMENT_BUSINESS = "Business";
	public static final String SEGMENT_CORPORATE = "Corporate";
	public static final String SEGMENT_PERSONAL = "personal";

	public Segment(JSONObject jsonContent, Class<? extends BaseItem> relatedListClassType) throws JSONException {
		super(jsonContent, Family.class);
	}

	@Override
	protected Class<? extends BaseItem> getChildType(JSONObject jsonChild) {
		return Family.class;
	}
}
