/*
 * Builds one page of business products for a family. It reads the family's items from
 * ProductService, renders each Group as a titled block of product rows and each standalone Product
 * as an untitled single-row block, and appends the blocks to a scroll container. A global layout
 * listener then picks one of two footers, depending on whether the content overflows the scroll
 * view, and hands it to ProductsFooterManager. Tapping a row builds a product-description link
 * from the row's title and the family.
 */
package org.telratro.base.businessconnect.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.ui.manager.ProductsFooterManager;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Group;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.service.ProductService;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/**
 * A generic fragment used to display the groups of each products based on their
 * target families.
 * 
 */
@SuppressLint("ValidFragment")
public class ProductGroupsFragment extends FragmentBase {

    private int mPagePosition = -1;
    /**Family of the product for which the group items to be displayed.*/
	private String mFamily = null;
	private ViewGroup mCurrentFooter;
    private ScrollView mProductGroupsScrollview = null;
    private LayoutInflater mLayLayoutInflater = null;
    private ViewGroup mProductGroupsContainer;

    /**
     * Page number and family go into the arguments bundle, not fields, so a fragment re-created
     * through the empty constructor still finds them in createView.
     */
    public ProductGroupsFragment(int pageNumber, String family) {
        Bundle arguments = new Bundle();
        arguments.putInt("page_number", pageNumber);
        arguments.putString("family", family);
        setArguments(arguments);
    }

    /**
     * Used when the framework recreates the page; the family comes back with the arguments.
     */
    public ProductGroupsFragment() {
    }

    /**
     * Requires arguments set by the two-argument constructor; both page number and family are read
     * from them here rather than in the constructor.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mPagePosition = getArguments().getInt("page_number");
        mFamily = getArguments().getString("family");
        mLayLayoutInflater = inflater;
        ViewGroup productGroupItem = null;
        View view = inflater.inflate(R.layout.product_groups_page, null);
        mProductGroupsScrollview = (ScrollView) view.findViewById(R.id.product_groups_scrollview);
        mProductGroupsContainer = (ViewGroup) view.findViewById(R.id.product_groups_container);
        // Items come from the "Business" node filtered by this page's family, in the order the
        // service returns them.
        List<BaseItem> groups = ProductService.getInstance()
                        .getAllProductsInList("Business",
                                mFamily);
        int groupsSize = groups.size();
        
        ViewGroup productGroupItemChild = null;
        for (int i = 0; i < groupsSize; i++) {
        	final BaseItem baseItem = groups.get(i);
        	
        	if (baseItem instanceof Group) {
        		
        		Group group = (Group) baseItem;
				productGroupItem =
                        (ViewGroup) inflater.inflate(R.layout.product_groups_page_item, null);
                ViewGroup itemsContainer = (ViewGroup) productGroupItem
                        .findViewById(R.id.product_group_items_container);

                // A non-empty title is shown in upper case using the app locale, while the
                // accessibility description uses the original title; with no title, both the
                // header and its divider are hidden.
                if (group.mTitle != null && group.mTitle.length() > 0) {
                    ((TextView) productGroupItem.findViewById(R.id.product_group_name_tv))
                            .setText(group.mTitle.toUpperCase(Environment.getLocale()));
                    ((TextView) productGroupItem.findViewById(R.id.product_group_name_tv))
                            .setContentDescription(getString(R.string.group_of_products, group.mTitle));
                } else {
                	productGroupItem.findViewById(R.id.group_divider).setVisibility(View.GONE);
                    ((TextView) productGroupItem.findViewById(R.id.product_group_name_tv))
                            .setVisibility(View.GONE);
                }
                
                // Loop for children
                List<BaseItem> children = group.getChildren();
                // Every child of a group is cast to Product, so a group must contain only
                // products.
                for (int j = 0; j < children.size(); j++) {
                    Product product = (Product) children.get(j);
                    productGroupItemChild = getProductView(product.mTitle, product.mSubtitle);
                    productGroupItemChild.setOnClickListener(mProductClickListener);
                    itemsContainer.addView(productGroupItemChild);
                }
                // hide the divider of this group's last child
                if (!children.isEmpty()) {
            	productGroupItemChild.findViewById(R.id.prod_divider).setVisibility(View.GONE);
                }
				
			}else if (baseItem instanceof Product) {
				// A standalone product gets the same block layout with its header and divider
				// hidden and a single row that has no divider.
				productGroupItem =
                       (ViewGroup) inflater.inflate(R.layout.product_groups_page_item, null);
                ViewGroup itemsContainer = (ViewGroup) productGroupItem
                       .findViewById(R.id.product_group_items_container);

            	productGroupItem.findViewById(R.id.group_divider)
            			.setVisibility(View.GONE);
            	((TextView) productGroupItem.findViewById(R.id.product_group_name_tv))
                        .setVisibility(View.GONE);
            	
            	Product product = (Product) baseItem;
            	productGroupItemChild = getProductView(product.mTitle, product.mSubtitle);
            	productGroupItemChild.setOnClickListener(mProductClickListener);
            	productGroupItemChild.findViewById(R.id.prod_divider).setVisibility(View.GONE);
            	itemsContainer.addView(productGroupItemChild);
            } 
            mProductGroupsContainer.addView(productGroupItem);
        }
        
        ViewTreeObserver viewTreeObserver = null;
        viewTreeObserver = mProductGroupsScrollview.getViewTreeObserver();
        // Runs after each global layout pass, so the footer choice is made again whenever the
        // layout changes.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Child 0 is the scroll content. If it is taller than the viewport, for example
				// 1800 px inside 1200 px, products_footer is shown; otherwise products_footer1 is.
				if (mProductGroupsScrollview.getChildAt(0).getHeight() > mProductGroupsScrollview.getHeight()) {
				mCurrentFooter = (ViewGroup)mProductGroupsScrollview.findViewById(R.id.products_footer);
				mCurrentFooter.setVisibility(View.VISIBLE);
				mProductGroupsScrollview.findViewById(R.id.products_footer1).setVisibility(View.GONE);
				} else {
					mCurrentFooter = (ViewGroup)mProductGroupsScrollview.findViewById(R.id.products_footer1);
					mCurrentFooter.setVisibility(View.VISIBLE);
					mProductGroupsScrollview.findViewById(R.id.products_footer).setVisibility(View.GONE);
				}
				new ProductsFooterManager(getActivity(), mCurrentFooter);
			}
        });
        return view;
    }

    /**
     * This method is use to get the product view based on the title and
     * subtitle.
     * 
     * @param title
     * @param subTitle
     * @return the product row view
     */
    private ViewGroup getProductView(String title, String subTitle) {
        // Uses the inflater stored in createView, so rows can only be built after createView has
        // run.
        ViewGroup productItemChild =
                (ViewGroup) mLayLayoutInflater.inflate(R.layout.product_groups_page_item_child, null);
        ((TextView) productItemChild.findViewById(R.id.prod_title_tv)).setText(title);
        ((TextView) productItemChild.findViewById(R.id.tv_prod_row_subtitle)).setText(subTitle);
        
        return productItemChild;
    }
    
    
    /**
     * This is a click listener to view the details of a product.
     * Launches the product description activity inside.
     */
    private View.OnClickListener mProductClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View clickedView) {
			// Rows are identified by their visible title. For example, title "X" in family "F"
			// yields "?product_title=X&family_id=F", both values escaped, appended to the
			// product-description link.
			StringBuffer buffer = new StringBuffer();
			buffer.append("?").append("product_title")
				.append("=")
					.append(AppInternalLinkage.CharEncoding.escape(((TextView) clickedView.findViewById(R.id.prod_title_tv)).getText().toString()));
			buffer.append("&").append("family_id").append("=").append(AppInternalLinkage.CharEncoding.escape(mFamily));
			String intentParams = buffer.toString();

			// The escaped query is appended to the PRODUCTDESC link, and the internal link handler
			// opens the product page.
			AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.PRODUCTDESC.getLink() + intentParams);
		}
	};
}
