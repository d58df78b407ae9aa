/*
 * Keeps one shared copy of product CSS text fetched through a proxy, plus a flag that says whether
 * it has arrived. A URL goes through MorrelloServiceProxy and a stream through MorrelloProxyStub,
 * and both deliver to the same string handler. That handler stores the text and, when asked,
 * schedules a write to a private cache file. When the handler gets null, it replays the cache file
 * through the stream path, so a context must be set before then.
 */
package org.telratro.morrello.service;

import android.content.Context;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.InputStream;

import org.telratro.morrello.proxy.MorrelloProxy;
import org.telratro.morrello.proxy.MorrelloProxyStub;
import org.telratro.morrello.proxy.MorrelloServiceProxy;
import org.json.JSONObject;

public class MorelloContentCSSBuilder
{
	private static MorelloContentCSSBuilder mMorelloContentCSSBuilder = null;
	/**
	 * Static, so every caller of getMorelloProductsCSS sees the latest text received.
	 */
	protected static String mMorelloProductsCSS = null;
	private static boolean mIsProductsCSSDownloaded = false;
	private static final String PRODUCTS_CSS_CACHE_FILE = "PRODUCTS_CSS_CACHE_FILE";
	private Context mContetx;
	
	public static MorelloContentCSSBuilder getInstance(){
		if(mMorelloContentCSSBuilder == null){
			mMorelloContentCSSBuilder = new MorelloContentCSSBuilder();
		}
		return mMorelloContentCSSBuilder;
	}
	
	private MorelloContentCSSBuilder(){
		
	}
		
	public void setMorelloContentCSSBuilder(Context context, String contentCSSServiceURL){
		mContetx = context;
		requestProductsCSS(contentCSSServiceURL);
	}
		
	/**
	 * Sets only the context, without fetching; the cache save and the fallback read both need it.
	 */
	public void setMorelloContentCSSBuilder(Context context){
		mContetx = context;
	}
	
		
	/**
	 * Leaves the context unset, so a null reply on this path cannot reach the cache file.
	 */
	public void setMorelloContentCSSBuilder(InputStream in){
		requestProductsCSS(in);
	}
	
	private void requestProductsCSS(String contentCSSServiceURL){
		MorrelloProxy proxy = getMorrelloProxy(contentCSSServiceURL);
		parseProductsCSS(proxy);
	}
	
	private void requestProductsCSS(InputStream in){
		MorrelloProxy proxy = getMorrelloProxy(in);
		parseProductsCSS(proxy);
	}
	
	private MorrelloProxy getMorrelloProxy(String contentURL){
		return MorrelloServiceProxy.getInstance().setMorelloCSSContentURL(contentURL);
	}
	
	private MorrelloProxy getMorrelloProxy(InputStream in){
		return MorrelloProxyStub.getInstance().setInputStream(in);
	}
	
	boolean isContentReady(){
		return mIsProductsCSSDownloaded;
	}
	
	private void parseProductsCSS(MorrelloProxy proxy){
		proxy.requestProductsCSS(new ProductsBuilder.MorrelloResponseHandler() {
			public void responseReceived(String json, boolean needCache) { 
				if(json != null){
					mMorelloProductsCSS	= json;
					mIsProductsCSSDownloaded	= true;
					if(needCache){
						// new Handler() binds to the calling thread's Looper, so this callback
						// needs a thread with one; the 20 ms delay runs the save after the current
						// work finishes.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								saveProductsCSSForOffilneUsage(json);
							}
						}, 20);
					}
				}else{
					// Fall back to the cached copy when nothing was received
					FileInputStream fis = getInputStreamFromProductsCacheFile();
					// With no cache file, nothing is stored and the ready flag keeps its previous
					// value.
					if(fis != null){
						requestProductsCSS(fis);
					}
				}
			}

			// Object replies are ignored, because only string replies carry CSS here.
			public void responseReceived(org.json.JSONObject jsonResponse, boolean needCache) {
			}
		});
	}
	
	
	private void saveProductsCSSForOffilneUsage(String data){
		MorrelloServiceProxy.getInstance().saveProductsCSSForOffilneUsage(mContetx, PRODUCTS_CSS_CACHE_FILE, data);
	}

	
	/**
	 * Returns null when the file cannot be opened, including when no CSS was ever cached.
	 */
	protected FileInputStream getInputStreamFromProductsCacheFile() {
		FileInputStream fis = null;
		try {
			fis = mContetx.openFileInput(PRODUCTS_CSS_CACHE_FILE);
		} catch (Exception e) {
		}
		return fis;
	}
	
	protected boolean isProductsCSSAvailable() {
		return mIsProductsCSSDownloaded;
	}
	
	public String getMorelloProductsCSS(){
		return mMorelloProductsCSS;
	}
	
}
