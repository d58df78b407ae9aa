/*
 * Turns the product feed JSON into a tree of typed items and answers lookups on it.
 * populateContentFromJson clears the previous data, builds one ProductsRoot from the "products"
 * node and an optional PromotionsRoot, then appends a synthetic credit card finder item. Each
 * BaseItem reads its labels and URLs and builds its children from "_relatedList" by reflection.
 * The child class is either fixed by the parent subclass or chosen from the child's "label1".
 * Lookups walk from the root to the "personal" segment and then to the named family.
 */
package org.telratro.base.businessconnect.products;

import android.widget.BaseExpandableListAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Rules:
    Segment children are Family items
    Group children are Product items
    Family children are Group or Product items, chosen by node type
*/

public class ProductsContent {
    public static final String SEGMENT_FAMILY = "family";

    private static ProductsContent instance;

    public static ProductsContent getInstance() {
        if(instance == null) {
            instance=new ProductsContent();
        }
        return instance;
    }

    /**
     * After a successful populate this holds exactly one root, and every lookup reads index 0.
     */
    private List<ProductsRoot> mProducts = new ArrayList<ProductsRoot>(1);
    private List<PromotionsRoot> mPromotions = new ArrayList<PromotionsRoot>();
    private ProductsBuilder mProductsBuilder;

    private ProductsContent(){    
    }

    public void populateContentFromJson(JSONObject jsonContent) throws JSONException {
        // Clearing first makes repeated calls replace the data; if "products" is missing,
        // getJSONObject throws and both lists are left empty.
        clearItems();

    	// Populate products
        JSONObject jsonObj = jsonContent.getJSONObject(NODE_NAME_PRODUCTS);

        // ProductsRoot types every direct child as a Segment.
        ProductsRoot item = new ProductsRoot(jsonObj, null);
        mProducts.add(item);

        // Populate promotions
        if(!jsonContent.isNull(NODE_NAME_PROMOTIONS)) {
            PromotionsRoot promotionsRootItem = new PromotionsRoot(jsonContent.getJSONObject(NODE_NAME_PROMOTIONS), null);
            mPromotions.add(promotionsRootItem);
        }

        // Prepare promos
        preparePromos();
    }

    private static final String NODE_NAME_PRODUCTS = "products";
    private static final String NODE_NAME_PROMOTIONS = "promotions";
    private static final String NODE_NAME_RELATEDLIST = "_relatedList";
    private static final String NODE_NAME_INLINELIST = "_inlineList";
    private static final String NODE_NAME_TITLE = "label2";
    private static final String NODE_NAME_SUBTITLE = "label3";
    private static final String NODE_NAME_STATUS = "status";
    private static final String NODE_NAME_NODE_TYPE = "label1";
    private static final String NODE_NAME_PRODUCT_DETAIL_URL = "url1";
    private static final String NODE_NAME_PRODUCT_APPLY_URL = "url2";
    private static final String NODE_NAME_PRODUCT = "product";
    private static final String NODE_NAME_PRODUCT_GROUP = "productgroup";
    private static final String NODE_NAME_FAMILY_GROUP = "familygroup";
    private static final String NODE_NAME_IMAGE = "image";

    private static final String NODE_NAME_PRODUCT_SEGMENT_PERSONAL = "personal";
    
	public static final String FAMILY_CREDIT_CARDS = "creditcards";
	public static final String FAMILY_BANK_ACCOUNTS = "bankaccounts";
	public static final String FAMILY_HOME_LOANS = "homeloans";
	public static final String FAMILY_PERSONAL_LOANS = "personalloans";

    private void preparePromos() throws JSONException {
        // Has no "_relatedList", so the item has no children; label1 "product" makes it findable
        // as a product by node type.
        String promoCC = "{\"label1\": \"product\",\"label2\": \"Find the Right Product\",\"label3\": \"Help me select the right credit card\"}";
        Product productCC = new Product(new JSONObject(promoCC), null);
        // The only place an item gets a type other than DEFAULT.
        productCC.mItemType = BaseItem.ItemType.CREDIT_CARD_FINDING;

        Family creditCardsFamily = getProductFamily(FAMILY_CREDIT_CARDS);
        creditCardsFamily.addChild(productCC);
    }

    public void setBuilder(ProductsBuilder productsBuilder) {
        this.mProductsBuilder = productsBuilder;
    }

    /**
     * True as soon as a root was added, independent of the builder's downloaded flag.
     */
    public boolean isContentReady(){
    	return (null != mProducts && mProducts.size() > 0);
    }
    
    /**
     * Without a builder this returns false and the adapter is not stored anywhere.
     */
    public boolean isContentReady(BaseExpandableListAdapter adapter){
    	if (null != mProductsBuilder){
    		return mProductsBuilder.isContentReady(adapter);
    	}
    	return false;
    }

    /**
     * Matches on label1, ignoring case, at both levels. A missing family returns null from
     * getChildWithName; a missing root or segment, or an item of the wrong class, throws, and the
     * error is logged before null is returned.
     */
    public Family getProductFamily(String productFamilyName){
    	try {
    		Segment personalSegment = (Segment)mProducts.get(0).getChildWithName(NODE_NAME_PRODUCT_SEGMENT_PERSONAL);
        	return (Family)personalSegment.getChildWithName(productFamilyName);
        } catch (Throwable e) {
            Environment.logError(e);
        }
    	return null;
    }

    public Product getFirstProductInList(String productFamilyName) {
        try {
            Segment personalSegment = (Segment)mProducts.get(0).getChildWithName(NODE_NAME_PRODUCT_SEGMENT_PERSONAL);
            Family family = (Family)personalSegment.getChildWithName(productFamilyName);
            // Example: a family whose first child is a Group with one Product returns that
            // Product, because the search descends before moving on.
            return getFirstProductFromChildren(family);
        } catch (Throwable e) {
            Environment.logError(e);
        }
        return null;
    }

    /**
     * Searches children depth-first in order. Example: Family[Group[], Product A] gives Product A,
     * because the empty Group yields nothing.
     */
    private Product getFirstProductFromChildren(BaseItem parent) {
        // A null parent throws inside this try, is logged and yields null.
        try {
            List<BaseItem> baseItems = parent.getChildren();
            Iterator<BaseItem> iterator = baseItems.iterator();
            while(iterator.hasNext()) {
                BaseItem baseItem = iterator.next();
                if(baseItem instanceof Product) {
                    return (Product)baseItem;
                } else {
                    Product product = getFirstProductFromChildren(baseItem);
                    if(product != null) {
                        return product;
                    }
                }
            }
        } catch (Throwable e) {
            Environment.logError(e);
        }
        return null;
    }

    private void clearItems(){
        mProducts.clear();
        mPromotions.clear();
    }

    /***************Internal classes*****************/
    static public class BaseItem
    {
        /**
         * Read by code outside this class; preparePromos is the only place here that sets it.
         */
        public ItemType mItemType = ItemType.DEFAULT;
        private List<BaseItem> mRelatedList = new ArrayList<BaseItem>();

        public String mTitle;
        public String mSubtitle;
        public String mStatus;
        public String mProductNodeType;
        public String mProductDetailUrl;
        public String mProductApplyUrl;
        public boolean mIsActiveInUI;
        public String mIconUrl;

        /**
         * relatedListClass types every child of _relatedList; when it is null each child is typed
         * by getChildType. Example: under ProductsRoot every entry becomes a Segment.
         */
        protected BaseItem(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // optString returns "" for a missing key, so these fields are never null for items
            // built from JSON, which getChildWithName relies on.
            mTitle = jsonContent.optString(NODE_NAME_TITLE);
            mSubtitle = jsonContent.optString(NODE_NAME_SUBTITLE);
            mStatus = jsonContent.optString(NODE_NAME_STATUS);
            mProductNodeType = jsonContent.optString(NODE_NAME_NODE_TYPE);
            mProductDetailUrl = jsonContent.optString(NODE_NAME_PRODUCT_DETAIL_URL);
            mProductApplyUrl = jsonContent.optString(NODE_NAME_PRODUCT_APPLY_URL);
            mIsActiveInUI = false;

            Class<? extends BaseItem> defaultChildClassType = relatedListClass;

            // Each entry's errors are caught and logged per entry, so one bad child does not drop
            // its siblings. However, getJSONObject(i) runs outside the try, and a non-object entry
            // aborts the whole constructor.
            JSONArray itemsArray = jsonContent.optJSONArray(NODE_NAME_RELATEDLIST);
            if(null != itemsArray) {
            	int itemArraySize = itemsArray.length();
                for (int i = 0; i < itemArraySize; ++i) {
                    JSONObject item = itemsArray.getJSONObject(i);
                    try {
                        Class<? extends BaseItem> childClassType = defaultChildClassType;
                        if(null == childClassType) {
                            // getChildType returns null for an unknown label1, and that entry is
                            // silently skipped.
                            childClassType = getChildType(item);
                        }
                        if (childClassType != null) {
                            // Instantiate the child class
                            Constructor<? extends BaseItem> ctor = childClassType.getConstructor(JSONObject.class, Class.class);

                            BaseItem baseItem = ctor.newInstance(item, null);
                            mRelatedList.add(baseItem);
                        }
                    }
                    catch (Throwable e) {
                        Environment.logError(e);
                    }
                }
            }

            // Each entry with a non-empty "image" overwrites mIconUrl, so the last one wins.
            // Example: "a.png" then "b.png" gives SERVER_URL_BASE + "b.png". With no builder
            // instance, mIconUrl stays null.
            itemsArray = jsonContent.optJSONArray(NODE_NAME_INLINELIST);
            if(null != itemsArray) {
            	int itemArraySize = itemsArray.length();
                for (int i = 0; i < itemArraySize; ++i) {
                    JSONObject item = itemsArray.getJSONObject(i);
                    String iconUrl = item.optString(NODE_NAME_IMAGE);
                    if(null != iconUrl && iconUrl.length() > 0 && ProductsBuilder.getCurrentInstance() != null) {
                        mIconUrl =  ProductsBuilder.getCurrentInstance().SERVER_URL_BASE + iconUrl;
                    }
                }
            }
        }

        /**
         * Appends after parsing without any type check.
         */
        public void addChild(BaseItem item){
            mRelatedList.add(item);
        }
        
        /**
         * "productgroup" and "familygroup" map to Group and "product" maps to Product, ignoring
         * case. A missing label1 makes getString throw; the error is logged and null is returned.
         */
        protected Class<? extends BaseItem> getChildType(JSONObject jsonChild){
            try {
                String jsonNodeType = jsonChild.getString(NODE_NAME_NODE_TYPE);
                if (jsonNodeType.equalsIgnoreCase(NODE_NAME_PRODUCT_GROUP) || jsonNodeType.equalsIgnoreCase(NODE_NAME_FAMILY_GROUP)) {
                    return Group.class;
                } else if (jsonNodeType.equalsIgnoreCase(NODE_NAME_PRODUCT)) {
                    return Product.class;
                }
            } catch (Throwable e) {
                Environment.logError(e);
            }
            return null;
        }

        /**
         * Compares against label1, not the title; with duplicates, the first match in list order
         * wins.
         */
        public BaseItem getChildWithName(String name) {
            for(BaseItem item : mRelatedList) {
                if(null != item && item.mProductNodeType.equalsIgnoreCase(name)) {
                    return item;
                }
            }
            return null;
        }
        
        public List<BaseItem> getChildren() 
        {
        	return mRelatedList;
        }
        
        public int getChildCount()
        {
        	return null != mRelatedList ? mRelatedList.size() : 0;
        }

        public enum ItemType{
            DEFAULT,
            CREDIT_CARD_FINDING,
        }
    }

    static public class Segment extends BaseItem
    {
        public Segment(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // Ignores its argument, so every child becomes a Family whatever its label1.
            super(jsonContent, Family.class);
        }

        @Override
        protected Class<? extends BaseItem> getChildType(JSONObject jsonChild){
            return Family.class;
        }
    }
    
    static public class Family extends BaseItem
    {
        public Family(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // Passes null, so each child's label1 picks Group or Product through getChildType and
            // other labels are dropped.
            super(jsonContent, null);
        }
    }
    
    static public class Group extends BaseItem
    {
        public Group(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // Every child becomes a Product regardless of its label1.
            super(jsonContent, Product.class);
        }
    }

    static public class Product extends BaseItem
    {
        public Product(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // Children are typed by label1 as well, so a Product may hold nested Groups or
            // Products.
            super(jsonContent, null);
        }
    }

    static public class ProductsRoot extends BaseItem
    {
        protected ProductsRoot(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // The protected constructor keeps it out of reflective child creation; its children
            // are always Segments.
            super(jsonContent, Segment.class);
        }
    }

    static public class PromotionsRoot extends BaseItem
    {
        protected PromotionsRoot(JSONObject jsonContent, Class<? extends BaseItem> relatedListClass) throws JSONException {
            // Uses the same Segment typing as the products root.
            super(jsonContent, Segment.class);
        }
    }
}
