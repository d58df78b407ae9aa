package com.dorrifen.banking.commons.cookies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and formats the PMData and PMData2 cookies of a cookie header.
 * <p/>
 * The format of the cookies is: PMData=cookie1; PMData2=cookie2 etc.
 */
@Deprecated
public class CookieUtil {

	private static final String	PM_DATA_COOKIE_NAME		= "PMData";
	private static final String	PM_DATA_2_COOKIE_NAME	= "PMData2";
	private static final String	PM_DATA_COOKIE_OPTIONS	= ";Domain=.bank.example;Path=/;Secure";
	private Pattern				pmDataPattern;
	private Pattern				pmData2Pattern;

	public CookieUtil() {
		// Captures up to the first ';' or the end of the header, ignoring case. The name is not
		// anchored, so it also matches as the tail of a
		// longer name.
		pmDataPattern = Pattern.compile(PM_DATA_COOKIE_NAME + "=([^;]*)", Pattern.CASE_INSENSITIVE);
		pmData2Pattern = Pattern.compile(PM_DATA_2_COOKIE_NAME + "=([^;]*)", Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Looks through the cookie header to find the PMData cookie.
	 * 
	 * @param cookie
	 *            cookie header to get the PMData cookie value from
	 * @return PMData cookie value
	 */
	@Deprecated
    public String extractPMDataCookie(String cookie) {
		String ret = null;
		if (cookie != null) {
			Matcher matcher = pmDataPattern.matcher(cookie);
			if (matcher.find()) {
				ret = matcher.group(1);
			}
		}
		return ret;
	}

	/**
	 * Looks through the cookie header to find the PMData2 cookie.
	 * 
	 * @param cookie
	 *            cookie header to get the PMData2 cookie value from
	 * @return PMData2 cookie value
	 */
	@Deprecated
    public String extractPMData2Cookie(final String cookie) {
		String ret = null;
		if (cookie != null) {
			final Matcher matcher = pmData2Pattern.matcher(cookie);
			if (matcher.find()) {
				ret = matcher.group(1);
			}
		}

		return ret;
	}

	/**
	 * Formats the PMData cookie with its cookie settings.
	 * 
	 * @param pmDataValue
	 *            value of the PMData cookie
	 */
	@Deprecated
    public String formatPMDataCookie(String pmDataValue) {
		String result = null;
		if (pmDataValue != null) {
			// The value is appended unescaped and followed by fixed domain, path and Secure
			// attributes. Null input gives null.
			result = PM_DATA_COOKIE_NAME + "=" + pmDataValue + PM_DATA_COOKIE_OPTIONS;
		}
		return result;
	}

	/**
	 * Formats the PMData2 cookie with its cookie settings.
	 * 
	 * @param pmData2Value
	 *            value of the PMData2 cookie
	 */
	@Deprecated
    public String formatPMData2Cookie(String pmData2Value) {
		String result = null;
		if (pmData2Value != null) {
			result = PM_DATA_2_COOKIE_NAME + "=" + pmData2Value + PM_DATA_COOKIE_OPTIONS;
		}
		return result;
	}

	@Deprecated
    public Collection<Cookie> parseRequestHeader(String rawCookie) {
		final Collection<Cookie> cookies = new ArrayList<Cookie>();
		if (rawCookie != null) {
			// Elements without '=' are skipped; a value is split at the first '=' only and may
			// itself contain '='. Names are trimmed but values are not.
			final String[] cookieElements = rawCookie.split(";");
			for (String cookieElement : cookieElements) {
				final String[] keyVal = cookieElement.split("=", 2);
				if (keyVal.length == 2) {
					cookies.add(CookieFactory.newInstance().newCookie(keyVal[0].trim(), keyVal[1]));
				}
			}
		}
		return cookies;
	}

}
