/*
 * Holds one parsed product tree and an optional promotions tree, and answers lookups against them.
 * populateContentFromJson clears both lists and then rebuilds them. Each lookup walks the same
 * path: the root at index 0, then a segment found by name, then a family, then that family's
 * children, which are groups or products. Most lookups catch any Throwable, log it and return null
 * or -1, so callers must expect those values. Readiness comes either from whether products are
 * loaded or from the builder set through setBuilder.
 */
package org.telratro.morrello.service;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Family;
import org.telratro.morrello.data.product.Group;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.data.product.ProductsRoot;
import org.telratro.morrello.data.product.PromotionsRoot;
import org.telratro.morrello.data.product.Segment;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsContent {

    public final static String SEGMENT_FAMILY = "family";
    /**
     * Family names passed as productFamilyName and matched against a segment's child names through
     * getChildWithName.
     */
    public final static String FAMILY_CREDIT_CARDS = "creditcards";
    public final static String FAMILY_BANK_ACCOUNTS = "bankaccounts";
    public final static String FAMILY_PERSONAL_LOANS = "personalloans";

    /**
     * Top-level keys of the JSON given to populateContentFromJson: products is required, while
     * promotions may be absent or null.
     */
    private final static String NODE_NAME_PRODUCTS = "products";
    private final static String NODE_NAME_PROMOTIONS = "promotions";

    private ProductsBuilder mProductsBuilder;
    /**
     * After populateContentFromJson each list holds at most one root, because it clears them
     * first, and every lookup reads only index 0.
     */
    private List<ProductsRoot> mProducts = new ArrayList<ProductsRoot>(1);
    private List<PromotionsRoot> mPromotions = new ArrayList<PromotionsRoot>();

    /**
     * Created lazily on the first getInstance call; every later call returns the same object.
     */
    private static ProductsContent instance;

    static ProductsContent getInstance() {
        if (instance == null)
            instance = new ProductsContent();

        return instance;
    }

    private ProductsContent() {
    }

    /**
     * getJSONObject throws JSONException when products is missing or is not an object. Because
     * clearItems has already run, that failure leaves both lists empty and isContentReady() false.
     */
    void populateContentFromJson(JSONObject jsonContent)
            throws JSONException {

        clearItems();

        JSONObject jsonObj = jsonContent.getJSONObject(NODE_NAME_PRODUCTS);
        mProducts.add(new ProductsRoot(jsonObj, null));

        // isNull is true for a missing key or a JSON null. In that case promotions stay empty and
        // both promotion getters return null.
        if (!jsonContent.isNull(NODE_NAME_PROMOTIONS))
            mPromotions.add(new PromotionsRoot(jsonContent.getJSONObject(NODE_NAME_PROMOTIONS), null));
    }

    private void addPromoRows() throws JSONException {

        String promoCC = "{\"label1\": \"product\",\"label2\": \"Find the Right Credit Card\",\"label3\": \"Low Purchase interest rate and low annual fee credit card\"}";
        Product productCC = new Product(new JSONObject(promoCC), null);

        getProductFamily(FAMILY_CREDIT_CARDS).addChild(productCC);

    }

    /**
     * The builder must be set before getMorelloServiceURL is called, because that method reads it
     * directly.
     */
    void setBuilder(ProductsBuilder productsBuilder) {
        mProductsBuilder = productsBuilder;
    }

    boolean isContentReady() {

        // mProducts is initialised where it is declared and only cleared, never set to null, so
        // the size test is what decides the result.
        return (mProducts != null && mProducts.size() > 0);
    }

    boolean isContentReady(BaseExpandableListAdapter adapter) {
        // Returns false when no builder has been set; otherwise the builder decides for this
        // adapter.
        return mProductsBuilder != null ? mProductsBuilder.isContentReady(adapter) : false;
    }

    /**
     * Always looks in the "personal" segment. The result is null in three logged cases: no content
     * is loaded (get(0) throws), the segment or family is missing (NullPointerException), or the
     * child has another type (ClassCastException).
     */
    Family getProductFamily(String productFamilyName) {

        Family productFamily = null;

        try {

            Segment personalSegment = (Segment) mProducts.get(0).getChildWithName("personal");
            productFamily = (Family) personalSegment.getChildWithName(productFamilyName);

        } catch (Throwable e) {
            Environment.logError(e);
        }

        return productFamily;

    }

    /**
     * Same "personal" lookup as above, then returns the first Product found depth-first in that
     * family.
     */
    Product getFirstProductInList(String productFamilyName) {

        Product product = null;
        Family productFamily = null;

        try {

            Segment personalSegment = (Segment) mProducts.get(0).getChildWithName("personal");
            productFamily = (Family) personalSegment.getChildWithName(productFamilyName);

            product = getFirstProductFromChildren(productFamily);

        } catch (Throwable e) {
            Environment.logError(e);
        }

        return product;
    }

    /**
     * Same as the single-argument form, but the segment is named by the caller instead of being
     * fixed to "personal".
     */
    Family getProductFamily(String segment, String productFamilyName) {
        Family productFamily = null;
        try {
            Segment segmentFoundWithTheName = (Segment) mProducts.get(0).getChildWithName(segment);
            productFamily = (Family) segmentFoundWithTheName.getChildWithName(productFamilyName);
        } catch (Throwable e) {
            Environment.logError(e);
        }
        return productFamily;
    }

    /**
     * Returns the segment's direct children, which are its families. On failure it returns null
     * and logs only at debug level, and it catches Exception rather than Throwable.
     */
    List<BaseItem> getAllProductFamilies(String segment) {

        if (mProducts == null) return null;

        Segment segmentItem = null;
        List<BaseItem> segmentBaseItems = null;

        try {
            segmentItem = (Segment) mProducts.get(0).getChildWithName(segment);
            segmentBaseItems = segmentItem.getChildren();
        } catch (Exception e) {
            Environment.logDebug("Exception while preparing all products list. " + e.toString());
        }
        return segmentBaseItems;
    }

    Product getFirstProductInList(String segment, String productFamilyName) {
        Product product = null;

        try {
            // getProductFamily already catches its own errors and may return null.
            // getFirstProductFromChildren then catches the resulting NullPointerException itself
            // and returns null.
            Family productFamily = getProductFamily(segment, productFamilyName);
            product = getFirstProductFromChildren(productFamily);
        } catch (Throwable e) {
            Environment.logError(e);
        }
        return product;
    }

    Product getProductInFamily(String segment, String productFamilyName, String productName) {
        Product prod = null;
        try {
            Family productFamily = getProductFamily(segment, productFamilyName);
            // With a null family, getProductFromChildren throws a NullPointerException, which this
            // catch logs before null is returned.
            prod = getProductFromChildren(productFamily, productName);
        } catch (Throwable e) {
            Environment.logError(e);
        }
        return prod;
    }

    /**
     * Depth-first search that needs an exact, case-sensitive title match. It descends only into
     * Group children, and the first match in child order wins. Example: for children [Group
     * [Product "A"], Product "B"] and the name "A", the Group is not a match, the recursion finds
     * "A", and it is returned before "B" is looked at.
     */
    Product getProductFromChildren(BaseItem group, String productName) {
        List<BaseItem> children = group.getChildren();

        for (BaseItem child : children) {
            if (child instanceof Product && (child.mTitle != null && child.mTitle.equals(productName)))
                return (Product) child;

            if (child instanceof Group) {
                Product prod = getProductFromChildren(child, productName);
                if (prod != null) return prod;
            }
        }
        return null;
    }

    /**
     * Returns the family's children, or null with a logged error when the family cannot be found.
     */
    List<BaseItem> getAllProductsInList(String segment, String productFamilyName) {
        try {
            Family productFamily = getProductFamily(segment, productFamilyName);
            return getAllProductsFromChildren(productFamily);
        } catch (Throwable e) {
            Environment.logError(e);
        }
        return null;
    }

    List<BaseItem> getAllProductsFromChildren(Family family) {

        return family.getChildren();
    }


    /**
     * Unlike getProductFromChildren, this descends into every child that is not a Product, not
     * only into Groups. Each recursive call catches its own errors and returns null, so a failing
     * subtree is skipped and the loop goes on to the next sibling.
     */
    private Product getFirstProductFromChildren(BaseItem group) {
        try {

            List<BaseItem> children = group.getChildren();
            for (BaseItem child : children) {
                if (child instanceof Product)
                    return (Product) child;
                else {
                    Product prod = getFirstProductFromChildren(child);
                    if (prod != null) return prod;
                }
            }
        } catch (Throwable e) {
            Environment.logError(e);
        }

        return null;
    }

    /**
     * Returns the children of the first child of the named promotion segment. This method has no
     * catch, so a missing segment throws a NullPointerException to the caller.
     */
    public List<BaseItem> getPromotionProducts(String segment) {
        if (mPromotions.size() == 0)
            return null;
        Segment segmentPromotion = (Segment) mPromotions.get(0).getChildWithName(segment);
        BaseItem group = segmentPromotion.getChildren().get(0);
        return group.getChildren();
    }

    /**
     * Uses child 0 when its node type matches nodeType, ignoring case, and otherwise child 1,
     * whose type is not checked. Example: child types ["savings","cards"] with "cards" gives index
     * 1; with a single non-matching child, index 1 >= size 1 gives null.
     */
    public List<BaseItem> getPromotionForNodeType(String segment, String nodeType) {
        if (mPromotions.size() == 0)
            return null;
        Segment segmentPromotion = (Segment) mPromotions.get(0).getChildWithName(segment);
        int index = 0;
        if (!segmentPromotion.getChildren().get(0).mProductNodeType.equalsIgnoreCase(nodeType)) {
            index = 1;
        }
        if (index >= segmentPromotion.getChildren().size()) {
            return null;
        }
        return segmentPromotion.getChildren().get(index).getChildren();
    }

    /**
     * Run before each repopulation so that the index-0 reads always see the newest roots.
     */
    private void clearItems() {
        mProducts.clear();
        mPromotions.clear();
    }

    /**
     * Reads mProductsBuilder without a null check, so setBuilder must have been called first.
     */
    public String getMorelloServiceURL() {
        return mProductsBuilder.getMorelloServiceURL();
    }

    /**
     * Searches families in segment order and, within each family, its products. For a Group entry
     * it checks only the Group's direct children, not the Group's own title. On a title match,
     * ignoring case, it returns the family's mProductNodeType rather than its title. A null
     * productName, or a failed family lookup, ends up in the catch and gives null.
     */
    public String getProductFamilyId(String segmentId, String productName) {

        try {
            List<BaseItem> productFamilyList = getAllProductFamilies(segmentId);

            for (BaseItem item : productFamilyList) {
                List<BaseItem> prodList = getAllProductsFromChildren((Family) item);
                for (BaseItem pr : prodList) {
                    if (pr instanceof Group) {
                        List<BaseItem> groupList = pr.getChildren();
                        for (BaseItem gr : groupList) {
                            if (productName.equalsIgnoreCase(gr.mTitle))
                                return item.mProductNodeType;
                        }
                    } else {
                        if (productName.equalsIgnoreCase(pr.mTitle))
                            return item.mProductNodeType;
                    }
                }
            }

        } catch (Throwable e) {
            Environment.logError(e);
        }

        return null;
    }

    /**
     * Returns the zero-based position of the first family whose title equals productFamilyId,
     * ignoring case. Example: for titles ["Cards","Loans"] and "loans", count goes 0 then 1, and 1
     * is returned. It returns -1 when nothing matches or on error.
     */
    public int getProductFamilyItemIndex(String segmentId, String productFamilyId) {

        try {
            List<BaseItem> productFamilyList = getAllProductFamilies(segmentId);

            int count = -1;
            for (BaseItem item : productFamilyList) {
                count += 1;
                if (productFamilyId.equalsIgnoreCase(item.mTitle))
                    return count;
            }
        } catch (Throwable e) {
            Environment.logError(e);
        }

        return -1;
    }

}
