/*
 * Fetches product JSON through a proxy and loads it into the shared ProductsContent, tracking
 * whether loading succeeded. Each constructor that gets a URL or a stream starts the request at
 * once; a URL goes through MorrelloServiceProxy and a stream through MorrelloProxyStub. On a
 * reply, the code fills the content, sets the download flag when a products key exists, optionally
 * caches the reply to a private file, and then notifies the adapter and the listener. On a null
 * reply, it replays the cache file through the stub, which reports to the listener but leaves the
 * download flag untouched.
 */
package org.telratro.morrello.service;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseExpandableListAdapter;

import java.io.FileInputStream;
import java.io.InputStream;

import org.telratro.morrello.proxy.MorrelloProxy;
import org.telratro.morrello.proxy.MorrelloProxyStub;
import org.telratro.morrello.proxy.MorrelloServiceProxy;
import org.telratro.morrello.proxy.OnDataReceivedListener;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class ProductsBuilder {
	/**
	 * Static, so each builder that sets a URL replaces it for all instances.
	 */
	private static String	mMorelloServiceURL;
	/**
	 * Static and shared across builders; isContentReady reports it.
	 */
	private static boolean mIsContentDownloaded = false;
	private static final String PRODUCTS_CACHE_FILE = "PRODUCTS_CACHE_FILE";
	private BaseExpandableListAdapter mAdapter;
	private	Context mContext;
	private	OnDataReceivedListener	mOnDataReceivedListener;

	
	ProductsBuilder(Context context, String productJsonFilePath) {
		mContext	=	context;
		mMorelloServiceURL =	productJsonFilePath;
		requestProducts(productJsonFilePath);
	}
	
	ProductsBuilder(Context context) {
		mContext	=	context;
	}
	
	/**
	 * Builders made without a context cannot save to the cache file or read from it.
	 */
	ProductsBuilder(String productJsonFilePath) {
		mMorelloServiceURL =	productJsonFilePath;
		requestProducts(productJsonFilePath);
	}

	ProductsBuilder(InputStream in) {
		requestProducts(in);
	}
	
	public ProductsBuilder(Context context, OnDataReceivedListener	 onDataReceivedListener, String prodURL) {
		mContext = context;
		mOnDataReceivedListener = onDataReceivedListener;
		requestProducts(prodURL);
	}
	
	private void requestProducts(String productJsonFilePath){
		MorrelloProxy proxy = getMorrelloProxy(productJsonFilePath);
		parseProducts(proxy);
	}
	
	private void requestProducts(InputStream in){
		MorrelloProxy proxy = getMorrelloProxy(in);
		parseProducts(proxy);
	}
	
	private void requestProductsFromInputStream(InputStream in){
		MorrelloProxy proxy = getMorrelloProxy(in);
		parseProductsFromInputStream(proxy);
	}
	
	private MorrelloProxy getMorrelloProxy(String urlProducts){
		return MorrelloServiceProxy.getInstance().setURL(urlProducts);
	}
	
	private MorrelloProxy getMorrelloProxy(InputStream in){
		return MorrelloProxyStub.getInstance().setInputStream(in);
	}
	
	boolean isContentReady(BaseExpandableListAdapter adapter){
		setAdapter(adapter);
		// The adapter is stored even when content is not ready, so parseProducts can refresh it
		// once the reply arrives.
		if (!mIsContentDownloaded) {
			return false;
		} else {
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
			return true;
		}
	}
	

	private void setAdapter(BaseExpandableListAdapter adapter) {
			mAdapter = adapter;
	}
	
	private void parseProducts(MorrelloProxy proxy){
		proxy.requestProducts(new MorrelloResponseHandler() {
			public void responseReceived(org.json.JSONObject jsonResponse, boolean needCache) { 
				// Reset first so that a reply without products reports false even after an earlier
				// success.
				mIsContentDownloaded = false;
				if(jsonResponse != null){
					populateContentFromJson(jsonResponse);
					if (jsonResponse.has("products")){
						mIsContentDownloaded = true;
					}
					if(needCache){
						// Handler binds to the current thread's Looper; the 100 ms delay runs the
						// file write after this callback.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								saveProductsForOffilneUsage(jsonResponse.toString());
							}
						}, 100);
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					if(mOnDataReceivedListener != null){
						mOnDataReceivedListener.onDataReceived(mIsContentDownloaded);
					}
				}else{
					// Fall back to the cached copy when nothing was received
					FileInputStream	fis	=	getInputStreamFromProductsCacheFile();
					if(fis != null){
						requestProductsFromInputStream(fis);
					}else{
						if(mOnDataReceivedListener != null){
							mOnDataReceivedListener.onDataReceived(false);
						}
					}
				}
			}

			public void responseReceived(String jsonResponse, boolean needCache) {
			}
		});

	}
	
	private void parseProductsFromInputStream(MorrelloProxy proxy){
		proxy.requestProducts(new MorrelloResponseHandler() {
			public void responseReceived(org.json.JSONObject jsonResponse, boolean needCache) { 
				// Assumes a non-null object, since a null reply here would throw on the has call.
				populateContentFromJson(jsonResponse);
				// Cache replay only tells the listener whether the cached JSON had products,
				// without touching the download flag or the adapter.
				if (jsonResponse.has("products")){
					if(mOnDataReceivedListener != null){
						mOnDataReceivedListener.onDataReceived(true);
					}
				}else{
					if(mOnDataReceivedListener != null){
						mOnDataReceivedListener.onDataReceived(false);
					}
				}
			}

			public void responseReceived(String jsonResponse, boolean needCache) {
			}
		});
	}
	
	private void populateContentFromJson(org.json.JSONObject jsonResponse) {
		try {
			// Parse errors are logged and swallowed so the caller can still set flags and notify
			// listeners.
			ProductsContent.getInstance().populateContentFromJson(jsonResponse);
		} catch (Throwable t) {
			Environment.logError(t);
		}
	}
	
	private void saveProductsForOffilneUsage(String json){
		if(mContext != null && json != null){
			MorrelloServiceProxy.getInstance().saveProductsForOffilneUsage(mContext, PRODUCTS_CACHE_FILE, json);
		}
	}
	
	/**
	 * Any failure, including a null context or no cached file, yields null.
	 */
	protected FileInputStream getInputStreamFromProductsCacheFile() {
		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput(PRODUCTS_CACHE_FILE);
		} catch (Exception e) {
		}
		return fis;
	}
	
	/**
	 * Proxies call one of these two overloads; this class handles only the JSONObject form, and
	 * MorelloContentCSSBuilder only the String form.
	 */
	public interface MorrelloResponseHandler {
		public void responseReceived(JSONObject jsonResponse, boolean needCache);
		public void responseReceived(String jsonResponse, boolean needCache);
	}
	
	public String getMorelloServiceURL(){
		return mMorelloServiceURL;
	}
}
