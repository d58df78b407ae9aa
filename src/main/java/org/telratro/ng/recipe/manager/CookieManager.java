/*
 * Keeps one shared in-memory cookie store, keyed by domain, and moves cookies between it and
 * WebViews, HttpURLConnection requests and responses, and the app's HttpBase transports. Incoming
 * cookie text (Set-Cookie headers, document.cookie sent back through a JavaScript bridge, or the
 * platform cookie store) goes through Cookie.parseCookies and then updateCookie, which merges on
 * domain plus name. Outgoing, the cookies for one domain, or all of them when the domain is null,
 * become "name=value" pairs in a request header, or full cookie strings assigned to
 * document.cookie. prepareWebView must run first for getCookiesFrom(WebView), because it registers
 * the "CMJSAPI" bridge object that the injected script calls. Methods that read or change the map
 * are synchronized on the instance.
 */
package org.telratro.ng.recipe.manager;

import android.annotation.SuppressLint;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;

@SuppressLint("SimpleDateFormat")
public class CookieManager
{
	public static final char CM = '&';
	
	@SuppressLint("SimpleDateFormat")
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
	
	private final static DateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	
	private static final String DELIMITER_SPACE = " ";

	private static final String DELIMITER_EQUALS = "=";

	private static final String DELIMITER_SEMICOLON = ";";

	/**
	 * Domain string to the cookies stored for it; cookies parsed without a Domain attribute sit
	 * under "". Because updateCookie merges on name, a name appears at most once in each list it
	 * builds.
	 */
	private Map<String, List<Cookie>> domainMap = new HashMap<String, List<Cookie>>();
	
	private static CookieManager instance = null;

	private CookieInterceptorListener cookieInterceptorListener;

	private CookieManager()
	{
	
	}
	
	public static CookieManager getInstance()
	{
		// Lazily created on first call; every later call returns the same store.
		if(instance == null)
		{
			instance = new CookieManager();
		}
		
		return instance;
	}
	
	public synchronized List<Cookie> getCookiesByDomain(String domain)
	{
		// Returns the stored list itself, not a copy, or null for a domain never seen.
		return domainMap.get(domain);
	}
	
	public synchronized List<Cookie> getCookies()
	{
		final List<Cookie> allCookies = new ArrayList<Cookie>();
		
		for( final String key: domainMap.keySet() )
		{
			// Concatenates every domain's list into a fresh list, so the result may hold the same
			// name more than once when it was stored under different domains.
			allCookies.addAll(domainMap.get(key));
		}
		
		return allCookies;
	}
	
	public synchronized List<Cookie> getCookiesByName(String name)
	{
		final List<Cookie> retVal = new ArrayList<Cookie>();
		
		for( final String key: domainMap.keySet() )
		{
			final List<Cookie> domainCookies = domainMap.get(key);
			
			for( final Cookie cookie: domainCookies )
			{
				if( cookie.name.equals(name) )
				{
					retVal.add(cookie);
				}
			}
			
		}
		
		return retVal;
	}
	
	/**
	 * Linear scan of one domain's list by exact, case-sensitive name; null when the domain or the
	 * name is absent.
	 */
	public synchronized Cookie getCookieByDomainAndName(String domain, String name)
	{
		Cookie retVal = null;
		
		List<Cookie> domainCookies = domainMap.get(domain);
		
		if( domainCookies != null )
		{
			for( final Cookie cookie: domainCookies )
			{
				if( cookie.name.equals(name) )
				{
					retVal = cookie;
					break;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Merges one cookie into the store. A match on domain and name is updated in place, so callers
	 * holding that Cookie see the new value. Otherwise the cookie is appended and the domain's
	 * list is created on first use.
	 */
	public synchronized void updateCookie(Cookie cookie)
	{
		Cookie current = getCookieByDomainAndName(cookie.domain, cookie.name);
		
		if( current != null )
		{
			current.updateFrom(cookie);
		}
		else
		{
			List<Cookie> domainCookies = domainMap.get(cookie.domain);
			
			if( domainCookies == null )
			{
				domainCookies = new ArrayList<Cookie>();
				
				domainMap.put(cookie.domain, domainCookies);
			}
			
			domainCookies.add(cookie);
		}
	}
	
	public void parseCookies(final String listCookies)
	{
		if( listCookies != null )
		{
			// Set-Cookie text such as "id=7; Path=/; Secure" becomes a single cookie with path "/"
			// and secure set, stored under "" because it names no domain.
			final List<Cookie> cookies = Cookie.parseCookies(listCookies);
			
			for( final Cookie kookie: cookies )
			{
				updateCookie(kookie);
			}
		}
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void prepareWebView(final WebView webView, final WebViewPrepareListener listener)
	{
		if( webView != null )
		{
			try
			{
				CookieInterceptorJSAPI jsapi = new CookieInterceptorJSAPI();

				// The bridge is exposed to page script as "CMJSAPI"; the javascript: URL in
				// getCookiesFrom(WebView) calls interceptCookie on it.
				webView.addJavascriptInterface(jsapi, "CMJSAPI");

				webView.loadUrl("http://localhost/");
				
				if( listener != null )
				{
					// The listener is posted to run 500 ms after the load request, without waiting
					// for any page-load callback.
					webView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								listener.webViewPrepared(webView);
							}
						}
					,500);
					
				}
				
			}
			catch( final Throwable t )
			{
				Environment.logError(Environment.APPLICATION_LOG_TAG,t);
			}
		}
	}
	
	public void getCookiesFrom(final WebView webView)
	{
		if( webView != null )
		{
			try
			{		
				// Sends the page's document.cookie string back through the bridge. The result
				// arrives later in CookieInterceptorJSAPI.interceptCookie, not before this method
				// returns.
				String javascriptCode = "javascript:{CMJSAPI.interceptCookie(document.cookie);};";	
				
	            webView.loadUrl(javascriptCode);
			}
			catch( Throwable t )
			{
				Environment.logError(Environment.APPLICATION_LOG_TAG,t);
			}
		}
	}
	
	public void getCookiesFrom(final WebView webView, final String domain)
	{
		if( webView != null )
		{
			try
			{
				CookieSyncManager cookieSyncMan = CookieSyncManager.createInstance(webView.getContext());
				
				android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
				
				// Flushes the platform cookie store before it is read.
				cookieSyncMan.sync();
				
				// The web view's cookie string names no domain: its cookies are kept under the one asked for
				final String listCookies = cookieManager.getCookie(domain);
				
				if( listCookies != null )
				{
					for( final Cookie cookie: Cookie.parseCookies(listCookies) )
					{
						// Replaces the "" domain set by the parser, so these cookies are stored
						// and later looked up under the requested domain.
						cookie.domain = domain;
						updateCookie(cookie);
					}
				}
			}
			catch( Throwable t )
			{
				Environment.logError(Environment.APPLICATION_LOG_TAG,t);
			}
		}
	}
	
	public void getCookiesFrom(HttpURLConnection connection)
	{
		if( connection != null )
		{
			try
			{
				// Each Set-Cookie header value is parsed separately; a response with none leaves
				// the store unchanged.
				List<String> cookieStrings = connection.getHeaderFields().get("Set-Cookie");
				if(cookieStrings != null)
				{
					for(String cookie : cookieStrings)
					{
						parseCookies(cookie);
					}
				}
			}
			catch( Throwable t )
			{
				Environment.logError(Environment.APPLICATION_LOG_TAG,t);
			}
		}
	}
	
	public void setCookiesInto(final WebView webView, final String domain)
	{
		if( webView != null )
		{
			List<Cookie> cookies = null;
			
			if( domain == null )
			{
				// A null domain sends every stored cookie; an unknown domain yields null and
				// nothing is written.
				cookies = getCookies();
			}
			else
			{
				cookies = getCookiesByDomain(domain);
			}
			
			if( cookies != null )
			{
				for( final Cookie cookie: cookies )
				{
					// Escape the cookie so it stays inside the JavaScript string literal
					String escapedCookie = cookie.toString().replace("\\", "\\\\").replace("\"", "\\\"");
					
					// Each document.cookie assignment sets one cookie, so the cookies are written
					// one at a time with their Domain, Path, Expires and flags from toString.
					webView.loadUrl("javascript:{document.cookie=\"" + escapedCookie + "\";};");
				}
			}
			
		}
	}
	
	public void setCookiesInto(HttpURLConnection connection, String domain)
	{
		if( connection != null )
		{
			try
			{
				List<Cookie> cookies = null;
				
				if( domain == null )
				{
					cookies = getCookies();
				}
				else
				{
					cookies = getCookiesByDomain(domain);
				}
				
				StringBuffer sb = new StringBuffer();
				
				if( cookies != null )
				{
					for( final Cookie cookie: cookies )
					{
						// Only name and value go into a request header; attributes are left out.
						sb.append(cookie.getName()).append(DELIMITER_EQUALS).append(cookie.getValue()).append("; ");
					}
					
					if( sb.length() > 0)
					{
						String otherCookies = connection.getRequestProperty("Cookie");
						
						// With no earlier Cookie header the trailing "; " is cut: a=1, b=2 gives
						// "a=1; b=2". With an earlier header "c=3" it is appended after the
						// separator instead, giving "a=1; b=2; c=3".
						if( otherCookies == null || otherCookies.trim().length() <= 0)
						{
							sb.delete(sb.length()-2, sb.length());
						}
						else
						{
							sb.append(otherCookies);
						}
						
						connection.setRequestProperty("Cookie", sb.toString());	
					}
					
				}
				
			}
			catch( final Throwable t )
			{
				Environment.logError(Environment.APPLICATION_LOG_TAG,t);
			}
		}
	}
	
	public void setCookiesInto(HttpBase.HttpTransport transport, String domain)
	{
		if( transport != null )
		{
			try
			{
				List<Cookie> cookies = null;
				
				if( domain == null )
				{
					cookies = getCookies();
				}
				else
				{
					cookies = getCookiesByDomain(domain);
				}
				
				StringBuffer sb = new StringBuffer();
				
				if( cookies != null )
				{
					for( final Cookie cookie: cookies )
					{
						sb.append(cookie.getName()).append(DELIMITER_EQUALS).append(cookie.getValue()).append("; ");
					}
					
					if( sb.length() > 0)
					{
						// Always drops the trailing "; ", so cookies a=1 and b=2 are passed as
						// "a=1; b=2".
						transport.setRequestHeaderCookie(sb.delete(sb.length()-2, sb.length()).toString());
					}
					
				}
				
			}
			catch( final Throwable t )
			{
				Environment.logError(Environment.APPLICATION_LOG_TAG,t);
			}
		}
	}
	
	public synchronized void cleanupExpiredCookies()
	{
		synchronized(domainMap)
		{
            for( final String key: domainMap.keySet() )
              {
                  long now = System.currentTimeMillis();
                  
                  final List<Cookie> cookies = domainMap.get(key);
                  
                  // Walks each list backwards so removing index i does not shift entries that are
                  // still to be checked.
                  for( int i=cookies.size()-1; i>-1; i-- )
                  {
                      final Cookie cookie = cookies.get(i);
                      
                      // Cookies without an expiry date are kept; one expiring at or before now is
                      // dropped.
                      if( cookie.expires != null && cookie.expires.getTime() <= now )
                      {
                          cookies.remove(i);
                      }
                  }
                  
                  
            }	
		}
	}

	public void setCookieInterceptorListener(CookieInterceptorListener cookieInterceptorListener)
	{
		this.cookieInterceptorListener = cookieInterceptorListener;
	}
	
	//Classes
	public static final class Cookie
	{
		public static final String PARAM_SECURE = "Secure";

		public static final String PARAM_HTTPONLY = "HttpOnly";

		public static final String PARAM_DOMAIN = "Domain";

		public static final String PARAM_PATH = "Path";

		public static final String PARAM_EXPIRES = "Expires";

		private String name;
		
		private String value;
		
		private String domain;
		
		private String path;
		
		private Date expires;
		
		private boolean secure;
		
		private boolean httpOnly;

		public Cookie()
		{
			// The constructors and setDomain turn a null domain into "", which toString then
			// leaves out.
			this.domain = "";
		}
		
		public Cookie(String name, String value)
		{
			this.name = name;
			this.value = value;
			this.domain = "";
		}
		
		public Cookie(String name, String value, String domain, String path, Date expires, boolean secure, boolean httpOnly )
		{
			super();
			this.name = name;
			this.value = value;
			this.domain = domain;
			this.path = path;
			this.expires = expires;
			this.secure = secure;
			this.httpOnly = httpOnly;
			
			if( domain == null )
			{
				this.domain = "";
			}
		}
		
		/**
		 * Copies every field except the name, which matched already when called from updateCookie.
		 */
		public void updateFrom(Cookie cookie)
		{
			if( cookie != null )
			{
				this.value = cookie.value;
				this.domain = cookie.domain;
				this.path = cookie.path;
				this.expires = cookie.expires;
				this.secure = cookie.secure;
				this.httpOnly = cookie.httpOnly;
			}
		}
		
		/**
		 * Parses one cookie text into cookies. A section whose key is not a known attribute name
		 * (compared ignoring case) starts a new cookie, and each later attribute applies to the
		 * most recent one, so "a=1; Path=/; b=2" gives a with path "/" and b without. Returns null
		 * for null input.
		 */
		public static List<Cookie> parseCookies(final String cookie)
		{
			List<Cookie> cookies = null;
			
			if( cookie != null )
			{
				cookies = new ArrayList<CookieManager.Cookie>();
				
				String[] sections = cookie.split(DELIMITER_SEMICOLON);
				
				Cookie newCookie = null;
				
				for( final String section: sections )
				{
					// Splits on the first "=" only, so "t=x=y" keeps the value "x=y"; a section
					// without "=" gets a null value.
					String[] pairs = section.trim().split(DELIMITER_EQUALS, 2);
					
					for( int i=0; i<pairs.length; i++ )
					{
						pairs[i] = pairs[i].trim();
					}
					
					if( pairs.length == 1 )
					{
						pairs = new String[]{pairs[0],null};
					}
					
					// An attribute section that comes before any name=value pair has no cookie to
					// apply to; the exception is caught and logged and that section is dropped.
					try
					{
						if( pairs[0].equalsIgnoreCase(Cookie.PARAM_DOMAIN) )
						{
							newCookie.domain = pairs[1];
						}
						else if( pairs[0].equalsIgnoreCase(Cookie.PARAM_PATH) )
						{
							newCookie.path = pairs[1];
						}
						else if( pairs[0].equalsIgnoreCase(Cookie.PARAM_EXPIRES) )
						{
							try
							{
								// Tries "EEE, dd-MMM-yyyy" first and then the space-separated HTTP
								// form. If both fail, the outer catch logs the error and the
								// cookie stays without an expiry.
								newCookie.expires = DATE_FORMAT.parse(pairs[1]);
							}
							catch( final ParseException e )
							{
								newCookie.expires = HTTP_DATE_FORMAT.parse(pairs[1]);
							}
						}
						else if( pairs[0].equalsIgnoreCase(Cookie.PARAM_SECURE) )
						{
							newCookie.secure = true;
						}
						else if( pairs[0].equalsIgnoreCase(Cookie.PARAM_HTTPONLY) )
						{
							newCookie.httpOnly = true;
						}
						else
						{
							newCookie = new Cookie(pairs[0], pairs[1]);
							
							cookies.add(newCookie);
						}
						
					}
					catch( Throwable t )
					{
						Environment.logError(Environment.APPLICATION_LOG_TAG,t);
					}

				}
				
			}
			
			return cookies;
		}
		
		/**
		 * Builds Set-Cookie style text ending in ";": name a, value 1, domain example.com, secure
		 * gives "a=1; Domain=example.com; Secure;".
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append(name).append(DELIMITER_EQUALS).append(value);
			
			if( this.domain != null && this.domain.equals("") == false )
			{
				sb.append(DELIMITER_SEMICOLON).append(DELIMITER_SPACE).append(Cookie.PARAM_DOMAIN).append(DELIMITER_EQUALS).append(domain);	
			}
			
			if( this.path != null )
			{
				sb.append(DELIMITER_SEMICOLON).append(DELIMITER_SPACE).append(Cookie.PARAM_PATH).append(DELIMITER_EQUALS).append(path);		
			}
			
			if( this.expires != null )
			{
				try
				{
					// Written in the dashed date form, which the first parse attempt in
					// parseCookies reads back.
					String sExpires = DATE_FORMAT.format(this.expires);
					
					sb.append(DELIMITER_SEMICOLON).append(DELIMITER_SPACE).append(Cookie.PARAM_EXPIRES).append(DELIMITER_EQUALS).append(sExpires);
				}
				catch( Throwable t )
				{
					Environment.logError(Environment.APPLICATION_LOG_TAG,t);
				}
			}
			
			if( this.secure )
			{
				sb.append(DELIMITER_SEMICOLON).append(DELIMITER_SPACE).append(Cookie.PARAM_SECURE);	
			}
			
		    if( this.httpOnly )
		    {
		    	sb.append(DELIMITER_SEMICOLON).append(DELIMITER_SPACE).append(Cookie.PARAM_HTTPONLY);   	
		    }
			
			sb.append(DELIMITER_SEMICOLON);
			
			return sb.toString();
		}
		
		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		public String getDomain()
		{
			return domain;
		}

		public void setDomain(String domain)
		{
			this.domain = domain;
			
			if( this.domain == null )
			{
				this.domain = "";
			}
		}

		public String getPath()
		{
			return path;
		}

		public void setPath(String path)
		{
			this.path = path;
		}

		public Date getExpires()
		{
			return expires;
		}

		public void setExpires(Date expires)
		{
			this.expires = expires;
		}

		public boolean isSecure()
		{
			return secure;
		}

		public void setSecure(boolean secure)
		{
			this.secure = secure;
		}

		public boolean isHttpOnly()
		{
			return httpOnly;
		}

		public void setHttpOnly(boolean httpOnly)
		{
			this.httpOnly = httpOnly;
		}
		
	}
	
	//Inner Classes
	public final class CookieInterceptorJSAPI
	{
		@JavascriptInterface
	    public void interceptCookie(String cookie)
		{
			// Runs when page script calls the bridge method, then notifies the registered listener
			// after the store has been updated.
			CookieManager.this.parseCookies(cookie);
			
			if( cookieInterceptorListener != null )
			{
				cookieInterceptorListener.cookiesIntercepted();
			}
	    } 
	}
	
	//Interfaces
	public interface WebViewPrepareListener
	{
		public void webViewPrepared(WebView webView);
	}
	
	public static interface CookieInterceptorListener
	{
		public void cookiesIntercepted();
	}

}
