/*
 * Shared entry point for product catalogue data: the init variants choose where product JSON comes
 * from, and the queries read from the shared ProductsContent. Each init or loadProducts sets the
 * static base URL on BaseItem and then installs a new ProductsBuilder into ProductsContent, and
 * that builder starts its request as it is constructed. Overloads without a URL argument take the
 * domain and product service URL from PList using mSetting, so brand and environment must be set
 * before them. Product CSS is loaded separately through MorelloContentCSSBuilder, started by
 * initMorelloContentCSSDownloader and read by getMorelloProductsCSS.
 */
package org.telratro.morrello.service;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.io.InputStream;
import java.util.List;

import org.telratro.morrello.data.product.BaseItem;
import org.telratro.morrello.data.product.Family;
import org.telratro.morrello.data.product.Product;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.morrello.util.EnvironmentSetting;
import org.telratro.morrello.util.PList;

public class ProductService {
	/**
	 * Shared content taken when this service is created; every query below delegates to it.
	 */
	ProductsContent mContent = ProductsContent.getInstance();
	
	/**
	 * PList reads the brand and environment held here to pick URLs.
	 */
	EnvironmentSetting mSetting = new EnvironmentSetting();
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ProductService	mInstance;
	
	public static ProductService  getInstance(){
		if(mInstance == null){
			mInstance  = new ProductService();
		}
		return mInstance;
	}
	
	/**
	 * The builder treats productJsonFilePath as the address to fetch, and it starts fetching right
	 * away.
	 */
	public void init(Context context, String productJsonFilePath, String baseURL) {
		BaseItem.setBaseUrl(baseURL);
		mContent.setBuilder(new ProductsBuilder(context, productJsonFilePath));
	}
	
	/**
	 * Uses the CSS service URL for the current brand and environment and starts fetching; the text
	 * is read later through getMorelloProductsCSS.
	 */
	public void initMorelloContentCSSDownloader(Context context) {
		MorelloContentCSSBuilder mMorelloContentCSSBuilder	=	MorelloContentCSSBuilder.getInstance();
		String productCSSServiceUrl = PList.getProductsCSSServiceUrl(mSetting);
		mMorelloContentCSSBuilder.setMorelloContentCSSBuilder(context, productCSSServiceUrl);
	}

	public void init(InputStream in, String baseURL) {
		BaseItem.setBaseUrl(baseURL);
		// A stream goes through the stub proxy, so no network request is made.
		mContent.setBuilder(new ProductsBuilder(in));
	}


	public void init(InputStream in) {
		String baseURL = PList.getDomain(mSetting);
		BaseItem.setBaseUrl(baseURL);
		mContent.setBuilder(new ProductsBuilder(in));
	}
	
	public void init(Context context) {
		String baseURL = PList.getDomain(mSetting);
		BaseItem.setBaseUrl(baseURL);
		String prodURL = PList.getProductServiceUrl(mSetting);
		mContent.setBuilder(new ProductsBuilder(context, prodURL));
	}

	public void loadProducts(Context context, OnDataReceivedListener	onDataReceivedListener) {
		String baseURL = PList.getDomain(mSetting);
		BaseItem.setBaseUrl(baseURL);
		String prodURL = PList.getProductServiceUrl(mSetting);
		// Unlike init(Context), this passes a listener that the builder calls with true or false
		// once products load or the fallback finds nothing.
		mContent.setBuilder(new ProductsBuilder(context, onDataReceivedListener, prodURL));
	}

	public void init() {
		String baseURL = PList.getDomain(mSetting);
		BaseItem.setBaseUrl(baseURL);
		String prodURL = PList.getProductServiceUrl(mSetting);
		mContent.setBuilder(new ProductsBuilder(prodURL));
	}

	/// MORRELLO CONFIGURATION /////////////////////////////////////////////////////////
	public ProductService setCurrentBrand(String brandNode) {
		mSetting.setCurrentBrand(brandNode);
		// Returns the shared instance so calls can be chained.
		return mInstance;
	}
	
	public EnvironmentSetting.Brand getCurrentBrand() {
		return mSetting.getCurrentBrand();
	}
	//////////////////////////////////////////////////////////////////////////////////
	
	/// ENVIRONMENT CONFIGURATION /////////////////////////////////////////////////////////
	public ProductService setCurrentEnv(String envNode) {
		mSetting.setCurrentEnv(envNode);
		return mInstance;
	}

	public EnvironmentSetting.Env getCurrentEnv() {
		return mSetting.getCurrentEnv();
	}
	
	public boolean inStubMode() {
		return mSetting.inStubMode();
	}
	
	public boolean inSIT() {
		return mSetting.inSIT();
	}

	public boolean inProduction() {
		return mSetting.inProduction();
	}
	//////////////////////////////////////////////////////////////////////////////////
	
	public boolean isContentReady() {
		return mContent.isContentReady();
	}

	/**
	 * Also registers the adapter with the builder, so it is refreshed when products arrive later.
	 */
	public boolean isContentReady(BaseExpandableListAdapter adapter) {
		return mContent.isContentReady(adapter);
	}
	
	public Family getProductFamily(String productFamilyName) {
		return mContent.getProductFamily(productFamilyName);
	}
	
	public Product getFirstProductInList(String productFamilyName) {
		return mContent.getFirstProductInList(productFamilyName);
	}
	
	public Family getProductFamily(String productSegmentType, String productFamilyName) {
		return mContent.getProductFamily(productSegmentType, productFamilyName);
	}
	
	public String getProductFamilyId(String productSegmentType, String productFamilyName) {
		return mContent.getProductFamilyId(productSegmentType, productFamilyName);
	}
	
	public int getProductFamilyItemIndex(String productSegmentType, String productFamilyId) {
		return mContent.getProductFamilyItemIndex(productSegmentType, productFamilyId);
	}
	
	public List<BaseItem> getAllProductFamilies(String productSegmentType) {
		return mContent.getAllProductFamilies(productSegmentType);
	}
	
	public Product getFirstProductInList(String productSegmentType, String productFamilyId) {
		return mContent.getFirstProductInList(productSegmentType, productFamilyId);
	}
	
	public List<BaseItem> getAllProductsInList(String productSegmentType, String productFamilyId) {
		return mContent.getAllProductsInList(productSegmentType, productFamilyId);
	}
	
	public Product getProductInFamily(String segmentName, String familyName, String productName) {
		return mContent.getProductInFamily(segmentName, familyName, productName);
	}
	
	public List<BaseItem> getPromotionProducts(String productSegmentType) {
		return mContent.getPromotionProducts(productSegmentType);
	}
	
	public List<BaseItem> getPromotionForNodeType(String productSegmentType, String nodeType) {
		return mContent.getPromotionForNodeType(productSegmentType, nodeType);
	}
	
	public String  getMorelloProductsCSS(){
		// Null until the CSS download has delivered text.
		return MorelloContentCSSBuilder.getInstance().getMorelloProductsCSS();
	}
	
}
