package org.telratro.ng.recipe.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.util.AsyncTask;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import android.content.Context;

/**
 * The framework's HTTP helper. A request is described by a {@link HttpTransport} and run in the
 * background by {@link #query(HttpTransport, HttpResponseListener, boolean)} (status, headers and
 * body) or {@link #queryHeader(HttpTransport, HttpResponseListener, boolean)} (status and headers
 * only; a later query on the same transport reads the body from the same connection). Progress and
 * the final response are handed to the {@link HttpResponseListener} on the UI thread.
 */
public class HttpBase
{
	/** Default time allowed to connect, in ms. */
	private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
	/** Default time allowed between two reads, in ms. */
	private static final int DEFAULT_READ_TIMEOUT = 60000;
	/** Status some servers (IIS) send when the client's session has expired. */
	private static final int HTTP_LOGIN_TIME_OUT = 440;
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Receives the progress and the end of a request.
	 */
	public static interface HttpResponseListener
	{
		/**
		 * Called once the request has ended, with or without errors.
		 */
		public void responseReceived(HttpTransport transport);

		/**
		 * Called while the body is read.
		 * 
		 * @param message The url being read.
		 * @param read The bytes read so far.
		 * @param total The length announced by the server, -1 when unknown.
		 */
		public void responseProgress(String message, int read, int total);
	}

	/**
	 * A named text value sent as a request parameter.
	 */
	public static class StringData
	{
		public final String name;
		public final String value;

		public StringData(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Recorded when the request was stopped by {@link HttpTransport#abort()}.
	 */
	public static class QueryUserAbortedException extends IOException
	{
		private static final long serialVersionUID = 1L;

		public QueryUserAbortedException(String url)
		{
			super("Request aborted by the user: " + url);
		}
	}

	/**
	 * Recorded when the server answers that the session has timed out (status 440).
	 */
	public static class SessionTimedOutException extends IOException
	{
		private static final long serialVersionUID = 1L;

		public SessionTimedOutException(String url)
		{
			super("Session timed out: " + url);
		}
	}

	/**
	 * One request and its response.
	 */
	public static class HttpTransport
	{
		public static enum METHOD
		{
			GET("GET"), POST("POST");

			public final String name;

			private METHOD(String name)
			{
				this.name = name;
			}
		}

		/**
		 * What the body is turned into: JSON and JSON_HTML a {@link JSONObject} (a body that is no
		 * JSON object, e.g. JSONP text, stays the raw text as a {@link StringBuffer}), XML the DOM
		 * document {@link org.w3c.dom.Element}, PLAIN a {@link String}, DOWNLOAD the path of the file
		 * the body was saved to.
		 */
		public static enum RESPONSE_FORMAT
		{
			JSON("application/json"), JSON_HTML("application/json, text/html"), XML("application/xml, text/xml"),
			PLAIN("*/*"), DOWNLOAD("*/*");

			public final String accept;

			private RESPONSE_FORMAT(String accept)
			{
				this.accept = accept;
			}
		}

		public static enum REQUEST_HEADER
		{
			USER_AGENT("User-Agent"), CONTENT_TYPE("Content-Type"), COOKIE("Cookie");

			public final String name;

			private REQUEST_HEADER(String name)
			{
				this.name = name;
			}
		}

		public static enum RESPONSE_HEADER
		{
			LAST_MODIFIED("Last-Modified");

			public final String name;

			private RESPONSE_HEADER(String name)
			{
				this.name = name;
			}
		}

		private final String url;
		private final METHOD method;
		private final RESPONSE_FORMAT format;
		private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
		private final Map<String, StringData> requestParameters = new LinkedHashMap<String, StringData>();
		private StringBuffer requestPayload;
		private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
		private int readTimeout = DEFAULT_READ_TIMEOUT;

		private HttpURLConnection connection;
		/** Whether the connection holds a response whose body has not been read yet. */
		private boolean responsePending;
		private int responseCode = -1;
		private Map<String, List<String>> responseHeaders;
		private Object payload;
		private final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
		private volatile boolean aborted;

		public HttpTransport(String url, METHOD method, RESPONSE_FORMAT format)
		{
			this.url = url;
			this.method = method;
			this.format = format;
		}

		public String getUrl()
		{
			return url;
		}

		public RESPONSE_FORMAT getResponseFormat()
		{
			return format;
		}

		public void setConnectTimeout(int timeout)
		{
			this.connectTimeout = timeout;
		}

		public void setRequestHeader(REQUEST_HEADER header, String value)
		{
			requestHeaders.put(header.name, value);
		}

		public void setRequestHeaderContentType(String contentType)
		{
			setRequestHeader(REQUEST_HEADER.CONTENT_TYPE, contentType);
		}

		public void setRequestHeaderCookie(String cookie)
		{
			setRequestHeader(REQUEST_HEADER.COOKIE, cookie);
		}

		/**
		 * Sets a parameter: sent in the query string of a GET, form-encoded in the body of a POST
		 * that has no payload of its own.
		 */
		public void setRequestParameter(String name, StringData data)
		{
			requestParameters.put(name, data);
		}

		/**
		 * Sets the body of a POST.
		 */
		public void setRequestPayload(StringBuffer payload)
		{
			this.requestPayload = payload;
		}

		public HttpURLConnection getConnection()
		{
			return connection;
		}

		public List<Throwable> getErrors()
		{
			return errors;
		}

		public boolean containsErrorType(Class<? extends Throwable> type)
		{
			for (Throwable error : errors)
			{
				if (type.isInstance(error))
				{
					return true;
				}
			}
			return false;
		}

		public int getResponseCode()
		{
			return responseCode;
		}

		public String getResponseHeader(RESPONSE_HEADER header)
		{
			if (responseHeaders != null)
			{
				for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet())
				{
					if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(header.name)
							&& entry.getValue() != null && !entry.getValue().isEmpty())
					{
						return entry.getValue().get(0);
					}
				}
			}
			return null;
		}

		/**
		 * Gets the payload: before a DOWNLOAD query, a buffer holding the name to save the file
		 * under; after a query, the body in the form of the response format (null when none could
		 * be read).
		 * 
		 * @param create
		 *   true to create an empty buffer as the payload when there is none yet.
		 */
		public Object getResponsePayload(boolean create)
		{
			if (payload == null && create)
			{
				payload = new StringBuffer();
			}
			return payload;
		}

		/**
		 * Stops the request; it ends with a {@link QueryUserAbortedException}.
		 */
		public void abort()
		{
			aborted = true;
		}

		/**
		 * Releases the connection and what the transport holds. A downloaded file stays.
		 */
		public void destroy()
		{
			release();
			connection = null;
			payload = null;
			responseHeaders = null;
			requestPayload = null;
			requestParameters.clear();
		}

		private void release()
		{
			responsePending = false;
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		private String encodeParameters() throws UnsupportedEncodingException
		{
			StringBuilder sb = new StringBuilder();
			for (StringData data : requestParameters.values())
			{
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(URLEncoder.encode(data.name, DEFAULT_CHARSET)).append('=')
						.append(URLEncoder.encode(data.value == null ? "" : data.value, DEFAULT_CHARSET));
			}
			return sb.length() > 0 ? sb.toString() : null;
		}

		/**
		 * Sends the request and reads the status and headers.
		 */
		private void open() throws IOException
		{
			checkAborted();
			String form = encodeParameters();
			String target = url;
			if (method == METHOD.GET && form != null)
			{
				target += (target.indexOf('?') < 0 ? "?" : "&") + form;
			}
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method.name);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", format.accept);
			for (Map.Entry<String, String> header : requestHeaders.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (method == METHOD.POST)
			{
				byte[] body;
				if (requestPayload != null)
				{
					body = requestPayload.toString().getBytes(DEFAULT_CHARSET);
				}
				else
				{
					body = form != null ? form.getBytes(DEFAULT_CHARSET) : new byte[0];
					if (!requestHeaders.containsKey(REQUEST_HEADER.CONTENT_TYPE.name))
					{
						connection.setRequestProperty(REQUEST_HEADER.CONTENT_TYPE.name,
								"application/x-www-form-urlencoded; charset=" + DEFAULT_CHARSET);
					}
				}
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try
				{
					out.write(body);
				}
				finally
				{
					out.close();
				}
			}
			responseCode = connection.getResponseCode();
			responseHeaders = connection.getHeaderFields();
			responsePending = true;
			checkAborted();
			Environment.logDebug("HttpBase", method.name + " " + url + " -> " + responseCode);
			if (responseCode == HTTP_LOGIN_TIME_OUT)
			{
				throw new SessionTimedOutException(url);
			}
		}

		/**
		 * Reads the body from the connection and turns it into the payload.
		 */
		private void readBody(QueryTask task) throws Exception
		{
			InputStream in = connection.getInputStream();
			int total = connection.getContentLength();
			OutputStream out = null;
			File file = null;
			try
			{
				if (format == RESPONSE_FORMAT.DOWNLOAD)
				{
					file = downloadFile();
					out = new FileOutputStream(file);
				}
				else
				{
					out = new ByteArrayOutputStream(total > 0 ? total : 8192);
				}
				byte[] buffer = new byte[8192];
				int read = 0;
				int n;
				while ((n = in.read(buffer)) != -1)
				{
					checkAborted();
					out.write(buffer, 0, n);
					read += n;
					task.progress(read, total);
				}
				checkAborted();
				out.close();
				if (file != null)
				{
					payload = file.getAbsolutePath();
				}
				else
				{
					payload = toPayload(((ByteArrayOutputStream) out).toByteArray());
				}
				file = null;
			}
			finally
			{
				in.close();
				if (out != null)
				{
					out.close();
				}
				if (file != null)
				{
					// Partial download
					file.delete();
				}
			}
		}

		private File downloadFile()
		{
			String name = payload instanceof StringBuffer ? payload.toString().trim() : "";
			if (name.length() == 0)
			{
				String path = url;
				int end = path.length();
				if (path.indexOf('?') >= 0) end = path.indexOf('?');
				if (path.indexOf('#') >= 0 && path.indexOf('#') < end) end = path.indexOf('#');
				path = path.substring(0, end);
				String last = path.substring(path.lastIndexOf('/') + 1);
				name = System.currentTimeMillis() + "_" + (last.length() > 0 ? last : "download");
			}
			Context context = ActivityBase.getCurrentActivity() != null ? ActivityBase.getCurrentActivity()
					: ApplicationBase.getApplication();
			File dir = context.getExternalCacheDir();
			if (dir == null)
			{
				dir = context.getCacheDir();
			}
			return new File(dir, name);
		}

		private Object toPayload(byte[] body) throws Exception
		{
			String text = new String(body, charset());
			switch (format)
			{
				case JSON:
				case JSON_HTML:
					try
					{
						return new JSONObject(text);
					}
					catch (Exception notAnObject)
					{
						return new StringBuffer(text);
					}
				case XML:
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setIgnoringElementContentWhitespace(true);
					dbf.setExpandEntityReferences(false);
					dbf.setCoalescing(true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					db.setEntityResolver(new EntityResolver()
					{
						@Override
						public InputSource resolveEntity(String publicId, String systemId)
						{
							// External entities and DTDs are never loaded
							return new InputSource(new StringReader(""));
						}
					});
					return db.parse(new InputSource(new ByteArrayInputStream(body))).getDocumentElement();
				default:
					return text;
			}
		}

		private String charset()
		{
			String type = connection.getContentType();
			if (type != null)
			{
				for (String part : type.split(";"))
				{
					part = part.trim();
					if (part.toLowerCase(Locale.US).startsWith("charset="))
					{
						return part.substring(8).replace("\"", "").trim();
					}
				}
			}
			return DEFAULT_CHARSET;
		}

		private void checkAborted() throws QueryUserAbortedException
		{
			if (aborted)
			{
				throw new QueryUserAbortedException(url);
			}
		}

		@Override
		public String toString()
		{
			return "HttpTransport[" + method + " " + url + ", " + format + ", status " + responseCode + "]";
		}
	}

	/**
	 * Runs the request in the background: sends it (unless a {@link #queryHeader} on this
	 * transport already did) and reads the body. The listener is called on the UI thread.
	 * 
	 * @param keepConnection
	 *   true to keep the connection open afterwards, false to release it.
	 */
	public static void query(HttpTransport transport, HttpResponseListener listener, boolean keepConnection)
	{
		new QueryTask(transport, listener, true, keepConnection).execute();
	}

	/**
	 * Runs the request in the background and reads only the status and headers. The listener is
	 * called on the UI thread.
	 * 
	 * @param keepConnection
	 *   true to keep the connection open so that a {@link #query} on this transport reads the body
	 *   from it, false to release it.
	 */
	public static void queryHeader(HttpTransport transport, HttpResponseListener listener, boolean keepConnection)
	{
		new QueryTask(transport, listener, false, keepConnection).execute();
	}

	/**
	 * The background work of a query.
	 */
	private static class QueryTask extends AsyncTask<Void, Integer, Void>
	{
		private final HttpTransport transport;
		private final HttpResponseListener listener;
		private final boolean readBody;
		private final boolean keepConnection;

		QueryTask(HttpTransport transport, HttpResponseListener listener, boolean readBody, boolean keepConnection)
		{
			this.transport = transport;
			this.listener = listener;
			this.readBody = readBody;
			this.keepConnection = keepConnection;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			boolean failed = false;
			try
			{
				if (!transport.responsePending)
				{
					transport.open();
				}
				if (readBody)
				{
					transport.responsePending = false;
					transport.readBody(this);
				}
			}
			catch (Throwable error)
			{
				failed = true;
				if (transport.format == HttpTransport.RESPONSE_FORMAT.DOWNLOAD)
				{
					// No local file was made
					transport.payload = null;
				}
				transport.errors.add(transport.aborted && !(error instanceof QueryUserAbortedException)
						? new QueryUserAbortedException(transport.url) : error);
				Environment.logDebug("HttpBase", transport.url, error);
			}
			if (failed || !keepConnection)
			{
				transport.release();
			}
			return null;
		}

		void progress(int read, int total)
		{
			publishProgress(read, total);
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			listener.responseProgress(transport.url, progress[0], progress[1]);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			listener.responseReceived(transport);
		}
	}

	private HttpBase()
	{
	}
}
