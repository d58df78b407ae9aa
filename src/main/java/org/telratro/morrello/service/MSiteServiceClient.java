/*
 * Fetches login detail flags from a remote endpoint in the background and stores three of them in
 * secure preferences, which later queries read back. init starts an AsyncTask whose background
 * step posts a small JSON body naming a key, the OS and the device type. Back on the main thread,
 * the reply (or debugResponse when debugging) is parsed and its SLLoginDetailsResult object is
 * taken. From it the version, blocking flag and blocking message are saved only when they changed.
 * isMB2, isMB3, isBlockingInitiated and getBlockingMessage read only the stored preferences, so
 * they reflect what was last stored, not a live call.
 */
package org.telratro.morrello.service;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.json.JSONObject;

public class MSiteServiceClient {
	/**
	 * These names key both the response's login detail object and the stored preferences, and
	 * MB_VER holds the version text that is compared with MB2 and MB3.
	 */
	private static final String MSITE_ROLLBACK = "RollBack";
	private static final String MSITE_CODE = "Code";
	private static final String MSITE_MB_VERSION = "MB_VER";
	private static final String MSITE_MB_VER_2 = "MB2";
	private static final String MSITE_MB_VER_3 = "MB3";
	private static final String MSITE_BLOCKING_INITIATED = "BlockingInitiated";
	private static final String MSITE_BLOCKING_MSG = "BlockingContent";
	private static final String MSITE_LOGIN_DETAIL = "SLLoginDetailsResult";
	
	/**
	 * These are the field names and values of the request body that postMSite builds.
	 */
	private static final String PARAM_DEVICE_TYPE = "DeviceType";
	private static final String PARAM_OS = "OS";
	private static final String PARAM_KEY = "Key";
    private static final String VALUE_DEVICE_PHONE = "P";
    private static final String VALUE_DEVICE_TABLET = "T";
    private static final String VALUE_OS_ANDROID = "Android";
    private static final String VALUE_OS_ANDROID_BUSINESS = "Business_Android";
    private static final String VALUE_KEY = "YOUR_MSITE_KEY";
    
    private static MSiteServiceClient mInstance;
    
    public static MSiteServiceClient getInstance(){
    	if(mInstance == null){
    		mInstance  = new MSiteServiceClient();
    	}
    	return mInstance;
    }
    
    private MSiteServiceClient(){
    	
    }
    
    /**
     * Drops the static reference so the next getInstance call builds a new client, while callers
     * still holding the old one can keep using it.
     */
    public void clear(){
    	mInstance  = null;
    }
    
    /**
     * Same as the five-argument init with isBusinessConnect set to false.
     */
    public	void init(final boolean debugging, final String debugResponse, final String urlMSite, final boolean isPhone){
    	init(debugging, debugResponse, urlMSite, isPhone, false);
    }
	
	public	void init(final boolean debugging, final String debugResponse, 
			final String urlMSite, final boolean isPhone, final boolean isBusinessConnect){
		new AsyncTask<Object, Object, Object>() {
			protected Object doInBackground(Object... args) {
				// Runs off the main thread; the result is the response body, or null when the
				// request failed.
				return getInstance().postMSite(urlMSite, isPhone, isBusinessConnect);
			}
			
			protected void onPostExecute(Object result) {
				Environment.logDebug("onPostExecute: "+result);
				try{
					Environment.logDebug("onPostExecute debugging: "+debugging+" response: "+debugResponse);
					// When debugging, the fetched result is ignored and debugResponse is parsed
					// instead. Any exception here is only logged, so any values not yet updated
					// keep their previous stored state.
					String	response = (String)((debugging)? debugResponse : result);
					JSONObject loginDetail = new JSONObject(response);
					// opt gives null for a missing key, and the optString call that follows then
					// throws; the catch below handles that.
					loginDetail = (JSONObject) loginDetail.opt(MSITE_LOGIN_DETAIL);
					updatePreferenceValue(loginDetail, MSITE_MB_VERSION);
					updatePreferenceValue(loginDetail, MSITE_BLOCKING_INITIATED);
					updatePreferenceValue(loginDetail, MSITE_BLOCKING_MSG);
				}catch(Exception exp){
					Environment.logDebug("onPostExecute exp: "+exp.getMessage());
				}
			}
		}.execute();
	}
	
	private void updatePreferenceValue(JSONObject loginDetail, String param){
		boolean update = false;
		String prevPMBValue = ActivityBase.getSecurePreference(param);
		// optString returns an empty string rather than null for a missing key, so a missing field
		// overwrites a stored value with empty text.
		String	currentPMBValue = loginDetail.optString(param);
		Environment.logDebug("updatePreferenceValue prev: "+prevPMBValue+" curr: "+currentPMBValue);
		// Saves only when the values differ; for example, stored MB2 and received MB3 saves MB3,
		// while equal values skip the save.
		if((prevPMBValue != null && !prevPMBValue.equals(currentPMBValue))
    			|| (currentPMBValue != null && !currentPMBValue.equals(prevPMBValue))){
			update  = true;
		}
		if(update){
			ActivityBase.setSecurePreference(param, currentPMBValue);
			ActivityBase.savePreferences();
			Environment.logDebug("updatePreferenceValue set "+param+" to "+currentPMBValue);
		}
	}
	
	public boolean isMB2(){
		return MSITE_MB_VER_2.equals(ActivityBase.getSecurePreference(MSITE_MB_VERSION));
	}

	public boolean isMB3(){
		return MSITE_MB_VER_3.equals(ActivityBase.getSecurePreference(MSITE_MB_VERSION));
	}

	
	public boolean isBlockingInitiated(){
		String blockingInitiated = ActivityBase.getSecurePreference(MSITE_BLOCKING_INITIATED);
		String currentMBVersion = ActivityBase.getSecurePreference(MSITE_MB_VERSION);
		// True when the stored blocking flag equals the stored version string (for example, both
		// MB3), or when the flag is the word true in any letter case, as Boolean.valueOf accepts;
		// a null flag gives false.
		return (currentMBVersion != null && currentMBVersion.equals(blockingInitiated)) ||
				Boolean.valueOf(blockingInitiated);
	}
	
	public String getBlockingMessage() {
		return ActivityBase.getSecurePreference(MSITE_BLOCKING_MSG);
	}

	/**
	 * Returns the response lines joined with their line breaks removed, or null on any exception,
	 * including an error status, where getInputStream throws an IOException.
	 */
	private String postMSite(String url, boolean isPhone, boolean isBusinessConnect){
		Environment.logDebug("postMSite: "+url);
		HttpURLConnection httpConnection = null;
		try{
			URL targetUrl = new URL(url);
			httpConnection = (HttpURLConnection) targetUrl.openConnection();
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("Content-Type", "application/json");

			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put(PARAM_KEY, VALUE_KEY);
			if (isBusinessConnect) {
				jsonRequest.put(PARAM_OS, VALUE_OS_ANDROID_BUSINESS);
			} else {
				jsonRequest.put(PARAM_OS, VALUE_OS_ANDROID);
			}
			jsonRequest.put(PARAM_DEVICE_TYPE, (isPhone)? VALUE_DEVICE_PHONE : VALUE_DEVICE_TABLET);
			
			String input = jsonRequest.toString();
			httpConnection.connect();
			OutputStream outputStream = httpConnection.getOutputStream();
			// getBytes uses the platform default charset.
			outputStream.write(input.getBytes());
			outputStream.flush();
			
			Environment.logDebug("postMSite Code: "+httpConnection.getResponseCode());
			BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(
					(httpConnection.getInputStream())));
	 
			String line;
			StringBuffer jsonResponse = new StringBuffer();
			while((line = responseBuffer.readLine()) != null) {
				Environment.logDebug("postMSite Response: "+line);
				if(line != null){
					jsonResponse.append(line);
				}
			}
			httpConnection.disconnect();
			return jsonResponse.toString();
			
		}catch(Exception exp){
			Environment.logDebug("postMSite exception: "+exp.getMessage());
		}finally{
			if(httpConnection != null){
				httpConnection.disconnect();
			}
		}
		return null;
	}
}
