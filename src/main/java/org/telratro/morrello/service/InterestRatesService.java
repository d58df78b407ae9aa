/*
 * Holds one shared instance that chooses where interest and comparison rates come from and hands
 * rate lookups to an InterestRatesBuilder. An init overload must run before getInterestRates or
 * getComparisonRates, because mBuilder stays null until then and those calls would throw a
 * NullPointerException. The no-argument and Context overloads read their URLs from PList using
 * mSetting, so setCurrentBrand and setCurrentEnv must be called before them to take effect.
 */
package org.telratro.morrello.service;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

import org.telratro.morrello.util.EnvironmentSetting;
import org.telratro.morrello.util.PList;

public class InterestRatesService {
	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static InterestRatesService sInstance;

	/**
	 * Each init call replaces this builder, and both rate getters read through it.
	 */
	InterestRatesBuilder mBuilder;
	EnvironmentSetting mSetting = new EnvironmentSetting();
	
	public static InterestRatesService getInstance() {
		if(sInstance == null) {
			sInstance = new InterestRatesService();
		}
		return sInstance;
	}

	private InterestRatesService() {
		// Nothing to do!
	}

	public void init(String interestRatesURL) {
		mBuilder = new InterestRatesBuilder(interestRatesURL);
	}

	public void init(String interestRatesURL, String comparisonRatesURL) {
		mBuilder = new InterestRatesBuilder(interestRatesURL, comparisonRatesURL);
	}
	
	public void init(InputStream interestRatesInputStream, InputStream comparisonRatesInputStream) {
		mBuilder = new InterestRatesBuilder(interestRatesInputStream, comparisonRatesInputStream);
	}

	/**
	 * Both URLs depend on the brand and environment held in mSetting at the moment of this call.
	 */
	public void init() {
		String interestRatesURL = PList.getInterestRatesUrl(mSetting);
		String comparisonRatesURL = PList.getComparisonRatesUrl(mSetting);
		mBuilder = new InterestRatesBuilder(interestRatesURL, comparisonRatesURL);
	}
	
	/**
	 * Unlike init(), this passes no comparison-rates URL, only the context and the interest-rates
	 * URL.
	 */
	public void init(Context context) {
		String interestRatesURL = PList.getInterestRatesUrl(mSetting);
		mBuilder = new InterestRatesBuilder(context, interestRatesURL);
	}

	public Map getInterestRates() {
		return mBuilder.getInterestRatesMap();
	}
	
	public Map getComparisonRates() {
		return mBuilder.getComparisonRatesMap();
	}
	
	/// MORRELLO CONFIGURATION /////////////////////////////////////////////////////////
	public InterestRatesService setCurrentBrand(String brandNode) {
		mSetting.setCurrentBrand(brandNode);
		// Returns the shared instance so calls can be chained, and it is the same object as this
		// once getInstance has run.
		return sInstance;
	}
	
	public EnvironmentSetting.Brand getCurrentBrand() {
		return mSetting.getCurrentBrand();
	}
	//////////////////////////////////////////////////////////////////////////////////
	
	/// ENVIRONMENT CONFIGURATION /////////////////////////////////////////////////////////
	public InterestRatesService setCurrentEnv(String envNode) {
		mSetting.setCurrentEnv(envNode);
		return sInstance;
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

}
