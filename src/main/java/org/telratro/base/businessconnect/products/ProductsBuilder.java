/*
 * Downloads the product feed through ResourceCache and hands the parsed JSON to ProductsContent. A
 * single instance is built on the first getInstance call. It reads three URL parts from Config,
 * registers itself with ProductsContent and starts the request; reloadProducts repeats that
 * request. The callback reads the stream as UTF-8 text, parses it, sets a downloaded flag and then
 * notifies whatever adapter isContentReady last stored.
 */
package org.telratro.base.businessconnect.products;

import android.content.Context;
import android.util.Log;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.dorrifen.banking.commons.config.Config;

import java.io.DataInputStream;
import java.io.IOException;

import okio.Okio;
import okio.Source;

import org.telratro.base.businessconnect.util.Utils;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.ResourceCache;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsBuilder {
	private static final String LOG_TAG = "ProductsContent";
	private BaseExpandableListAdapter mAdapter;
	private static ProductsBuilder mInstance;
	/**
	 * Stays false until a feed has been read and parsed as JSON; it is never reset, so a reload
	 * keeps it true.
	 */
	private boolean mIsContentDownloaded = false;
	private Context mContext;
	/**
	 * The request URL is the three Config values joined in order: base, services, app.
	 */
	public final String SERVER_URL_BASE, SERVER_URL_SERVICES, SERVER_URL_APP;


	private ProductsBuilder(Context ctx) {
		mContext = ctx;
		SERVER_URL_BASE = Config.get("kTitan2BUrlBase");
		SERVER_URL_SERVICES = Config.get("kTitan2BUrlServices");
		SERVER_URL_APP = Config.get("kTitan2BUrlApp");
		// Registered before the request starts, so ProductsContent.isContentReady(adapter) can
		// delegate here.
		ProductsContent.getInstance().setBuilder(this);
		requestProducts(SERVER_URL_BASE + SERVER_URL_SERVICES + SERVER_URL_APP);
	}

	public void reloadProducts() {
		requestProducts(SERVER_URL_BASE + SERVER_URL_SERVICES + SERVER_URL_APP);
	}

	/**
	 * Only the first call builds the instance and starts a download; later calls return it and
	 * ignore their context, though each call still shows a toast.
	 */
	public static ProductsBuilder getInstance(Context ctx) {
		Toast.makeText(ctx, "@ProductsBuilder --> getInstance", Toast.LENGTH_SHORT).show();
		if (null == mInstance) {
			mInstance = new ProductsBuilder(ctx);
		}
		
		return mInstance;
	}

	public static ProductsBuilder getCurrentInstance() {
		return mInstance;
	}

	/**
	 * Stores the adapter even when returning false, so the download callback can notify it once
	 * the data arrives.
	 */
	public boolean isContentReady(BaseExpandableListAdapter adapter) {
		setAdapter(adapter);
		
		if (!mIsContentDownloaded){
			return false;
		}
		
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
		return true;
	}
	
	private void setAdapter(BaseExpandableListAdapter adapter){
		mAdapter = adapter;
	}

	private void requestProducts(String URL) {
		Environment.logDebug("load products JSON Feed");
		Toast.makeText(mContext, "@ProductsBuilder --> requestProducts and URL: " + URL, Toast.LENGTH_SHORT).show();

		// The second argument is the current time plus 1000*60*60 = 3,600,000 ms, one hour ahead.
		ResourceCache.getInstance(null).loadResource(URL, System.currentTimeMillis() + 1000 * 60 * 60,
				new ResourceCache.ResourceStreamListener() {
					@Override
					public void resourceStreamReady(DataInputStream stream) {
						Source source = null;
						// A null stream does nothing, so the flag stays false and no adapter is
						// notified.
						if (stream != null) {
							try {
								source = Okio.source(stream);

                                String inputStr = Okio.buffer(source).readUtf8();
								Toast.makeText(mContext, "@ProductsBuilder --> requestProducts and inputStr: " + inputStr, Toast.LENGTH_SHORT).show();

								JSONObject jsonContent = new JSONObject(inputStr);
								populateContentFromJson(jsonContent);
								// populateContentFromJson swallows its own errors, so this turns
								// true once the text parses as JSON, even if the products tree
								// could not be built.
								mIsContentDownloaded = true;
								if (null != mAdapter) {
									mAdapter.notifyDataSetChanged();
								}
							} catch (IOException e) {
								Environment.logError(e);
							} catch (JSONException e) {
								Environment.logError(e);
							} finally {
								// Runs on success and on both caught failures; the source is still
								// null if Okio.source was never reached.
								Utils.closeQuietly(source);
							}
						}
					}
				});
	}

	/**
	 * Catches every Throwable and only logs it, so callers never see a failure here.
	 */
	public void populateContentFromJson(JSONObject jsonContent) {
		try {
			ProductsContent.getInstance().populateContentFromJson(jsonContent);
			Log.d("JSON", "populateContentFromJson");
		} catch (Throwable e) {
			Environment.logError(e);
		}
	}
}
