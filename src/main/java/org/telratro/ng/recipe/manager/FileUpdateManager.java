/*
 * Replaces a local file with a newer copy downloaded over HTTP, in two steps driven by a listener.
 * checkFileVersion sends a header query, compares its Last-Modified time with the version time
 * passed to the constructor, keeps the transport in updateConfig and reports through
 * fileUpdateExists. updateFile() has to come after that report, because it downloads with the
 * stored transport. The current file is copied to a numbered backup in the external storage root,
 * a download whose path contains "_zip." is unzipped first, and the result is copied over the
 * current file. If that copy fails the backup is copied back; either way the backup and the
 * copied-in file are then deleted.
 */
package org.telratro.ng.recipe.manager;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.telratro.ng.recipe.base.HttpBase;
import org.telratro.ng.recipe.base.HttpBase.HttpResponseListener;
import org.telratro.ng.recipe.base.HttpBase.HttpTransport;

@SuppressLint("DefaultLocale")
public class FileUpdateManager
{
	public static final char FUM = '©';
	/**
	 * External storage root, always given with a trailing "/" so file names can be appended
	 * directly.
	 */
	private static final String CACHE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + (Environment.getExternalStorageDirectory().getAbsolutePath().endsWith("/")==true?"":"/");
	
	/**
	 * Matched anywhere in the lower-cased download path, not just at its end, to decide whether to
	 * unzip.
	 */
	private static final String EXT_ZIP = "_zip.";
	private static final String EXT_BACKUP = ".bup";
	private static final String EXT_UNZIP = ".unzip";
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	
	private FileUpdateListener listener;
	
	private UpdateConfig updateConfig;
	
	private long currentVersionTime;
	private String currentFilePath;
	
	private String updateFileUrl;
	private long lastModifiedTime;
	
	public FileUpdateManager(String updateFileUri, String currentFilePath, long versionTime)
	{
		this.updateFileUrl = updateFileUri;
		this.currentFilePath = currentFilePath;
		this.currentVersionTime = versionTime;
	}
	
	public void checkFileVersion(FileUpdateListener listener)
	{
		// A null listener means no query is sent at all.
		if( listener != null )
		{
			this.listener = listener;
			
			HttpTransport transport = new HttpBase.HttpTransport(this.updateFileUrl, HttpTransport.METHOD.GET, HttpTransport.RESPONSE_FORMAT.DOWNLOAD);
			
			HttpBase.queryHeader(transport, new HttpResponseListener()
			{
				@Override
				public void responseReceived(HttpTransport transport)
				{
					if( FileUpdateManager.this.listener != null )
					{
						long lastModified = isNewer(transport.getResponseHeader(HttpTransport.RESPONSE_HEADER.LAST_MODIFIED));
						
						FileUpdateManager.this.updateConfig = new UpdateConfig(lastModified,transport);
						
						// isNewer gives -1 when the header is missing, unparsable or not newer.
						// Only in that case is the connection closed and the transport destroyed;
						// otherwise both are kept for updateFile().
						if( lastModified > -1 )
						{
							FileUpdateManager.this.listener.fileUpdateExists(true,FileUpdateManager.this);
						}
						else
						{
							FileUpdateManager.this.listener.fileUpdateExists(false,null);
							closeHttpConnection(transport.getConnection());
							transport.destroy();
						}

					}
				}
				
				@Override
				public void responseProgress(String message, int read, int total)
				{
					
				}
			}
			,true);
		}
	}
	
	public void updateFile()
	{
		if( this.listener != null )
		{
			String[] pathSections = this.updateFileUrl.split("/");
			// Last segment of the URL path, used only in progress messages: ".../data/a_zip.db"
			// gives "a_zip.db". "file" is used only when the split yields no segments.
			final String fileName = pathSections != null && pathSections.length > 0?pathSections[pathSections.length -1]:"file";
			
			HttpBase.query(this.updateConfig.transport, new HttpResponseListener()
			{
				@Override
				public void responseReceived(HttpTransport transport)
				{
					// The payload is treated as the path of the downloaded local file; null is
					// reported as a failure.
					String localpath = (String)transport.getResponsePayload(false);
					
					if( localpath != null )
					{
						try
						{
							FileUpdateManager.this.listener.beforeFileUpdateStarted(FileUpdateManager.this.currentFilePath);
							
							if( FileUpdateManager.this.updateFile(localpath) == true )
							{
								FileUpdateManager.this.listener.afterFileUpdateCompleted(FileUpdateManager.this.currentFilePath);
							}
							else
							{
								FileUpdateManager.this.listener.fileUpdateFailed(FileUpdateManager.this.currentFilePath);
							}
							
						}
						catch( final Throwable t )
						{
							org.telratro.ng.recipe.environment.Environment.logError(org.telratro.ng.recipe.environment.Environment.APPLICATION_LOG_TAG,t);
							FileUpdateManager.this.listener.fileUpdateFailed(FileUpdateManager.this.currentFilePath);
						}
					}
					else
					{
						FileUpdateManager.this.listener.fileUpdateFailed(FileUpdateManager.this.currentFilePath);
					}
					
					// The transport is destroyed on every path once the download has been handled.
					transport.destroy();
				}
				
				@Override
				public void responseProgress(String message, int read, int total)
				{
					FileUpdateManager.this.listener.fileDownloadProgress("Downloading " + fileName, read, total);
				}
			}
			,false);	
		}
	}
	
	private boolean updateFile(String downloadLocation)
	{
		boolean update = false;
		
		long currentTime = System.currentTimeMillis();

		// The backup and unzip names share one millisecond stamp: a stamp of 1234 gives "1234.bup"
		// and "1234.unzip" in the storage root.
		String backup = CACHE_DIRECTORY + currentTime + EXT_BACKUP;

		String unzippedFile = downloadLocation;

		// If the current file cannot be backed up, nothing is replaced and false is returned.
		if(backupFile(this.currentFilePath, backup) == true)
		{
			if( downloadLocation.toLowerCase(org.telratro.ng.recipe.environment.Environment.getLocale()).contains(EXT_ZIP) == true )
			{
				unzippedFile = unzip(downloadLocation, CACHE_DIRECTORY + currentTime + EXT_UNZIP);	
			}

			if(unzippedFile != null)
			{				
				update = copyFile(unzippedFile, this.currentFilePath);
				
				//restore file if failed
				if(update == false)
				{
					restoreFile(backup, this.currentFilePath);
				}
				
				cleanFile(backup);
				// For a plain download this deletes the downloaded file itself; for a zip it
				// deletes the unzipped copy and leaves the zip in place.
				cleanFile(unzippedFile);
			}
		}

		return update;
	}
	
	@SuppressWarnings("resource")
	private String unzip(String zipFile, String fileName)
	{
		String unzippedFile = fileName;
		
	    ZipInputStream zis = null;
	    DataOutputStream dos = null;
	    try
	    {
	        zis = new ZipInputStream(new FileInputStream(zipFile));
	        ZipEntry ze = null;

	        while( (ze = zis.getNextEntry()) != null )
	        {
	            // Each entry reopens the same output file, so a later entry overwrites an earlier
	            // one and the returned file holds the last entry's bytes.
	            dos = new DataOutputStream(new FileOutputStream(unzippedFile));

				byte[] buffer = new byte[32*1024];
				
				int n = 0;

				while(( n = zis.read(buffer) ) > -1)
				{
					dos.write(buffer,0,n);
				}

				dos.flush();
				dos.close();
				
	            zis.closeEntry();
	        }
	        
	        zis.close();

	    }
	    catch(Throwable t)
	    {
	    	org.telratro.ng.recipe.environment.Environment.logError(org.telratro.ng.recipe.environment.Environment.APPLICATION_LOG_TAG,t);
	    	// Any read or write error returns null, which updateFile treats as failure.
	    	unzippedFile = null;
	    }
	    finally
	    {
	    	closeQuietly(dos);
	    	closeQuietly(zis);
	    }
	    
	    return unzippedFile;
	}

	private boolean cleanFile(String fileName)
	{
		File file = new File(fileName);
		return file.delete();
	}

	private boolean backupFile(String fileName, String backupname)
	{
		return copyFile(fileName, backupname);
	}

	private boolean restoreFile(String backupname, String fileName)
	{
		return copyFile(backupname, fileName);
	}

	public static boolean copyFile(final String in, final String out)
	{
		boolean ok = false;

		DataInputStream dis = null;
		DataOutputStream dos = null;

		try
		{
			// The source is opened before the destination, so a missing source leaves the
			// destination file untouched.
			dis = new DataInputStream(new FileInputStream(new File(in)));
			dos = new DataOutputStream(new FileOutputStream(new File(out)));

			ok = copyStream(dis, dos);
		}
		catch(Throwable th)
		{
			org.telratro.ng.recipe.environment.Environment.logError(org.telratro.ng.recipe.environment.Environment.APPLICATION_LOG_TAG,th);
		}
		finally
		{
			closeQuietly(dos);
			closeQuietly(dis);
		}

		return ok;
	}

	private static void closeQuietly(Closeable c)
	{
		if( c != null )
		{
			try
			{
				c.close();
			}
			catch(Throwable th)
			{
				org.telratro.ng.recipe.environment.Environment.logError(org.telratro.ng.recipe.environment.Environment.APPLICATION_LOG_TAG,th);
			}
		}
	}

	/**
	 * Copies until read returns -1 and then closes both streams itself; true only when all of that
	 * finished without an exception.
	 */
	public static boolean copyStream(DataInputStream dis, DataOutputStream dos)
	{
		boolean ok = false;

		try
		{
			byte[] buffer = new byte[32*1024];

			int n = 0;

			while(( n = dis.read(buffer) ) > -1)
			{
				dos.write(buffer,0,n);
			}

			dos.flush();
			dos.close();
			dis.close();
			ok = true;
		}			
		catch(Throwable th)
		{
			org.telratro.ng.recipe.environment.Environment.logError(org.telratro.ng.recipe.environment.Environment.APPLICATION_LOG_TAG,th);
		}

		return ok;
	}

	private long isNewer(String lastModified)
	{
		try
		{
			// SimpleDateFormat is not thread-safe, so the shared instance is used under a lock.
			synchronized( SDF )
			{
				this.lastModifiedTime = SDF.parse(lastModified).getTime();
			}

			// lastModifiedTime is stored even when it is not newer. A header time of 2000 against
			// a current time of 1000 returns 2000; equal times return -1.
			if( this.lastModifiedTime > this.currentVersionTime )
			{
				return this.lastModifiedTime;
			}
		}
		catch(Throwable t)
		{
			//Do nothing just return -1 at the end
		}
		
		return -1;
	}
	
	private void closeHttpConnection(HttpURLConnection connection)
	{
		if( connection != null )
		{
			try
			{
				connection.disconnect();
			}
			catch(Throwable th)
			{
				org.telratro.ng.recipe.environment.Environment.logError(org.telratro.ng.recipe.environment.Environment.APPLICATION_LOG_TAG,th);
			}
		}
	}

	public UpdateConfig getUpdateConfig()
	{
		return updateConfig;
	}

	public void setUpdateConfig(UpdateConfig updateConfig)
	{
		this.updateConfig = updateConfig;
	}

	public long getCurrentVersionTime()
	{
		return currentVersionTime;
	}

	public void setCurrentVersionTime(long currentVersionTime)
	{
		this.currentVersionTime = currentVersionTime;
	}

	public String getCurrentFilePath()
	{
		return currentFilePath;
	}

	public void setCurrentFilePath(String currentFilePath)
	{
		this.currentFilePath = currentFilePath;
	}

	public String getUpdateFileUrl()
	{
		return updateFileUrl;
	}

	public void setUpdateFileUrl(String updateFileUrl)
	{
		this.updateFileUrl = updateFileUrl;
	}

	public long getLastModifiedTime()
	{
		return lastModifiedTime;
	}
	
	public static interface FileUpdateListener
	{
		public void fileUpdateExists(boolean hasUpdate, FileUpdateManager updateManager);
		public void beforeFileUpdateStarted(String filePath);
		public void fileUpdateFailed(String filePath);
		public void afterFileUpdateCompleted(String filePath);
		/**
		 * Receives the int byte counts passed by updateFile's progress callback.
		 */
		public void fileDownloadProgress(String message, double read, double total);
	}
	
	/**
	 * Pairs the parsed Last-Modified time (or -1) with the open transport from the header query,
	 * which updateFile() reuses to download.
	 */
	public static class UpdateConfig
	{
		public final long lastModified;
		public final HttpTransport transport;
		
		public UpdateConfig(long lastModified, HttpTransport transport)
		{
			super();
			this.lastModified = lastModified;
			this.transport = transport;
		}
	}

}
