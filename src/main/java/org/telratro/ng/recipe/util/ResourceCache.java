package org.telratro.ng.recipe.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.environment.Environment;

/**
 * Caches downloaded resources on disk and keeps a url-to-ResourceInfo index. read() and write()
 * move that index to and from the file rep.obj under appDataPath.
 */
public class ResourceCache {

	public static interface ResourceStreamListener {
		public void resourceStreamReady( DataInputStream stream );
	}
	
	public static final char RC = '\u001E';
	
	private static ResourceCache instance;
		
	
	private static final String RESOURCE_DB_FILE = "rep.obj";
	
	/**
	 * 
	 * The content is a String (key: url) that maps to 
	 * a ResourceInfo object stored in memory.
	 * 
	 */
	private Map<String,ResourceInfo> resourceMap;
	
	private String appDataPath;

	/**
	 * 
	 * The downloads in progress, keyed by resource url.
	 * 
	 */
	private Map<String,ResourceLoadInfo> downloadingTasks;
	
	/**
	 * 
	 * Private constructor that takes the app cache dir for initialization.
	 * 
	 * @param dataPath
	 * 	The data path to the resource DB.
	 * 	It is an absolute path to be used
	 * 	with {@link java.io.File File} and 
	 * 	related (for example, {@link java.io.FileWriter},
	 * 	{@link java.io.FileReader}, {@link java.io.FileOutputStream},
	 * 	{@link java.io.FileInputStream}. 
	 * 
	 */
	private ResourceCache( final String dataPath ) {
		this.appDataPath = dataPath;
		this.downloadingTasks = new HashMap<String,ResourceLoadInfo>();
	}
	
	/**
	 * Only the first path is kept, unless appDataPath is null. init runs on every call but reads
	 * the index file only once.
	 */
	public static final ResourceCache getInstance( final String defaultAppCacheDir ) {
		if( instance == null ) instance = new ResourceCache( defaultAppCacheDir );
		if( instance.appDataPath == null ) instance.appDataPath = defaultAppCacheDir; 
		instance.init(); return instance;
	}
	
	/**
	 * resourceMap must exist before read(), because read() synchronizes on it.
	 */
	private void init() {
		if( this.resourceMap == null )
		{
			this.resourceMap = new HashMap<String,ResourceInfo>();
			this.read();
		}
	}
	
	public void read(){
		
		synchronized( this.resourceMap ) {
			
			ObjectInputStream reader = null;
			try
			{
				/*
				 * Read the stored data base.
				 */
				final String dbFilePath = ( appDataPath.endsWith("/") ? appDataPath : appDataPath + "/" ) + RESOURCE_DB_FILE;
				// A missing or unreadable index file is logged and leaves the map empty, so every
				// resource is downloaded again.
				reader = new ObjectInputStream(new FileInputStream( new File( dbFilePath ) ) );
				@SuppressWarnings("unchecked")
				final Map<String,ResourceInfo> map = (Map<String,ResourceInfo>) reader.readObject();

				final Set<String> keySet = map.keySet();
				
				for( String key: keySet ) {
					// Entries from the file are merged into the map, overwriting existing keys.
					this.resourceMap.put(key, map.get(key));
				}
			}
			catch( Throwable error )
			{
				Environment.logError( Environment.APPLICATION_LOG_TAG, error );
			}
			finally
			{
				if( reader != null )
				{
					try
					{
						reader.close();
					}
					catch( Throwable error )
					{
						/*
						 * Ignore
						 */
					}
				}
			}
		}
		
	}
	
	public void write(){
		
		if( resourceMap != null ) {
			
			synchronized( this.resourceMap ) {
				
				ObjectOutputStream writer = null;
				try
				{
					/*
					 * Write the new data base.
					 */
					final String dbFilePath = ( appDataPath.endsWith("/") ? appDataPath : appDataPath + "/" ) + RESOURCE_DB_FILE;
					// The whole index file is rewritten each time.
					writer = new ObjectOutputStream(new FileOutputStream( new File( dbFilePath ) ));
					writer.writeObject(this.resourceMap);
					writer.flush();
				}
				catch( Throwable error )
				{
					Environment.logError( Environment.APPLICATION_LOG_TAG, error.getMessage(), error );
				}
				finally
				{
					if( writer != null )
					{
						try
						{
							writer.close();
						}
						catch( Throwable error )
						{
							/*
							 * Ignore
							 */
						}
					}
				}
			}	
		}
	}

	/**
	 * 
	 * Gets the path to the cached resource.
	 * 
	 * @param url
	 * the url of the resource that is cached.
	 * 
	 * @return
	 * the path of the cached resource.
	 * 
	 */
	public String getCachePathFor( final String url ) {
		final ResourceInfo info = this.resourceMap.get(url);
		if( info != null ) {
			// validUntil of -1 never expires. An expired entry has its file and index entry
			// deleted, and null is returned so the caller downloads again.
			if( info.validUntil != -1 && info.validUntil < System.currentTimeMillis() ) {
				deleteCachedResource(url);
			}
			else return info.resourcePath;
		}
		return null;
	}	
	
	/**
	 * 
	 * Loads the resource with specified url from the cache. If the 
	 * cached resource is not found or is obsolete, then it is 
	 * downloaded from network.
	 * 
	 * @param url
	 * the url of the resource that is 
	 * cached.
	 * 
	 * @param validUntil
	 * the absolute timestamp when the 
	 * new cached version of the resource 
	 * expires.
	 * 
	 * @param listener
	 * the listener to be notified when 
	 * the resource is ready, even on any
	 * error or if it's not available.
	 * 
	 */
	public void loadResource( final String url, final long validUntil, final ResourceStreamListener listener ) {

		if( listener != null ) {
			final String path = getCachePathFor( url );
			if( path != null ) {
				try {
					// The listener receives an open stream and is responsible for closing it. If
					// the file cannot be opened, it gets null instead.
					listener.resourceStreamReady( new DataInputStream( new FileInputStream(new File(path)) ) );
				} 
				catch ( Throwable th ) {
					Environment.logError( Environment.APPLICATION_LOG_TAG, th.getMessage(), th );
					if( !new File( path ).exists() ) deleteCachedResource( url );
					listener.resourceStreamReady( null );
				}
			}
			else if( listener != null ) {
				
				// A request for a url that is already downloading joins that download. Its own
				// validUntil is ignored.
				ResourceLoadInfo info = this.downloadingTasks.get(url);
				if( info != null ) {
					info.addListener(listener);
				} else {
					info = new ResourceLoadInfo( new ResourceInfo( url, null, validUntil ) );
					info.addListener(listener);
					// Registers itself in downloadingTasks before querying, so requests made
					// during the download attach to it.
					info.loadResource();
				}
			}
		}
	}	
	
	/**
	 * Flush the cache.
	 */
	public void flush() {
		synchronized( this.resourceMap ) {
			if( this.resourceMap != null ) {
				
				// Iterate over a copy, since entries are removed inside the loop
				final List<String> keys = new ArrayList<String>( this.resourceMap.keySet() );
				
				// Deletes each cached file and its entry. The index file on disk is not changed
				// until write() is called.
				for( String key: keys ) {
					try {
						final ResourceInfo ri = this.resourceMap.get(key);
						final File file = new File( ri.resourcePath );
						file.delete();
					} catch( Throwable th ) {
						Environment.logError( Environment.APPLICATION_LOG_TAG, th.getMessage(), th );						
					}
					this.resourceMap.remove(key);
				}
				
			}
		}		
	}
	
	/**
	 * 
	 * Deletes an obsolete resource from cache 
	 * having the specified url.
	 * 
	 * @param url
	 * the url of the resource that is 
	 * cached.
	 * 
	 */
	private void deleteCachedResource( final String url ) {
		synchronized( this.resourceMap ) {
			try {
				final ResourceInfo ri = this.resourceMap.get(url);
				final File file = new File( ri.resourcePath );
				file.delete();
			} catch( Throwable th ) {
				Environment.logError( Environment.APPLICATION_LOG_TAG, th.getMessage(), th );						
			}
			// The entry is removed even if deleting the file failed or the entry was missing.
			this.resourceMap.remove(url);
		}		
	}
	
	private static class ResourceInfo implements Serializable, Comparable<ResourceInfo> {

		/**
		 * A fixed id keeps rep.obj readable across builds. Changing it makes old index files fail
		 * to load, which leaves the cache empty.
		 */
		private static final long serialVersionUID = -4510203289606226762L;

		public String resourceUrl;
		
		public String resourcePath;
		
		public long validUntil;
		
		/**
		 * Set when the download is requested, not when the file is saved. Only compareTo uses it.
		 */
		private final long savedTime;
		
		public ResourceInfo( final String resourceUrl, final String resourcePath, final long validUntil ) { 
			this.resourceUrl = resourceUrl;
			this.resourcePath = resourcePath;
			this.validUntil = validUntil;
			this.savedTime = System.currentTimeMillis();
		}
		
		@Override
		public int compareTo(ResourceInfo another) {
			// A null entry sorts before any entry.
			if( another != null ) {
				if( this.savedTime > another.savedTime ) {
					return 1;
				} else if( this.savedTime < another.savedTime ) {
					return -1;
				} else return 0;
			}
			else return 1;
		}
	}
	
	private class ResourceLoadInfo {
		
		public ResourceInfo info; 
		
		public List<ResourceStreamListener> listeners;
		
		/**
		 * 
		 * Creates a download entry for the given
		 * resource info, with no listeners yet.
		 * 
		 */
		public ResourceLoadInfo( final ResourceInfo info ) {
			this.info = info;
			this.listeners = new ArrayList<ResourceStreamListener>();
		}
		
		public void addListener( final ResourceStreamListener listener ) {
			synchronized( this.listeners ) {
				this.listeners.add( listener );
			}
		}
		
		public void notifyListeners( final String path ) {
			synchronized( this.listeners ) {
				for( ResourceStreamListener l: this.listeners ){
					try {
						if( path != null ) {
							// The path argument only signals success. Every listener opens its own
							// stream on info.resourcePath.
							l.resourceStreamReady( new DataInputStream( new FileInputStream(new File(this.info.resourcePath)) ) );
						}
						else { 
							l.resourceStreamReady( null );
						}
					}
					catch( Throwable th ) {
						Environment.logError( Environment.APPLICATION_LOG_TAG, th.getMessage(), th );	
						l.resourceStreamReady( null );
					}
				}
			}
		}
		
		/**
		 * Downloads the resource and notifies
		 * the registered listeners.
		 */
		public void loadResource() {

			downloadingTasks.put( info.resourceUrl, this );
			
			Environment.logDebug( "Downloading resource " + info.resourceUrl );
			
			HttpBase.query( 
					new HttpBase.HttpTransport( 
							info.resourceUrl, 
							HttpBase.HttpTransport.METHOD.GET, 
							HttpBase.HttpTransport.RESPONSE_FORMAT.DOWNLOAD
					), 
					new HttpBase.HttpResponseListener() {

						@Override
						public void responseReceived( final HttpBase.HttpTransport transport ) {
							
							// With the DOWNLOAD format, the payload is the local file path, and
							// null means the download failed.
							final String localpath = (String) transport.getResponsePayload( false );
							
							if( localpath != null ) {
								info.resourcePath = localpath;
								// The index is updated in memory only; it reaches rep.obj on the
								// next write().
								resourceMap.put( info.resourceUrl, info ); // Flag as saved.
								notifyListeners( info.resourcePath );
							} 
							else {
								notifyListeners( null );
							}
							
							// Removed only after all listeners have been notified.
							downloadingTasks.remove( info.resourceUrl );
							transport.destroy();
						}

						@Override
						public void responseProgress( final String message, final int read, final int total ) {
						}
				
			}, false );
		}
	}
}
