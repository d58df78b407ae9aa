package org.telratro.ng.recipe.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telratro.ng.recipe.environment.Environment;

/**
 * 
 * <code>ImageLoader</code> simple class that
 * is used to load resources obtained through a
 * {@link ResourceCache} as bitmaps into views.
 * 
 * This class is used to resolve pending images 
 * and update all owner views which have been waiting 
 * for them when done.
 */
public class ImageLoader {

	public static final char IL = '\n';
	
	private static ImageLoader instance;
	
	private ResourceCache cache;
	
	private Resources applicationResources;
	
	private Map<String,List<View>> pendingTasks;
	
	private ImageLoader( final ResourceCache cache, final Resources applicationResources ) {
		this.cache = cache;
		this.applicationResources = applicationResources;
		this.pendingTasks = new HashMap<String,List<View>>();
	}
	
	public static final ImageLoader getInstance( final ResourceCache cache, final Resources applicationResources ) {
		// This is a singleton: the cache and resources given on later calls are ignored.
		if( instance == null ) {
			instance = new ImageLoader(cache,applicationResources); 
		}
		return instance;
	}
	
	/**
	 * 
	 * Loads a cached or downloaded image into a view,
	 * without a placeholder image.
	 * 
	 * @param url
	 * the url of the image.
	 * 
	 * @param view
	 * the view to be updated.
	 * 
	 * @param displayDecodeDensity
	 * the density used to decode 
	 * the image.
	 * 
	 */
	public void loadImageInto( final String url, final View view, 
							   final int displayDecodeDensity )
	{
		// -1 means no placeholder.
		loadImageInto( url, view, displayDecodeDensity, -1 );
	}
	
	/**
	 * 
	 * Loads a cached or downloaded image into a view.
	 * Views requesting an image that is already being 
	 * loaded are added to a pending list. When the target 
	 * image is loaded, the views are updated accordingly.
	 * 
	 * @param url
	 * the url of the image.
	 * 
	 * @param view
	 * the view to be updated.
	 * 
	 * @param displayDecodeDensity
	 * the density used to decode 
	 * the image.
	 * 
	 * @param placeholderIcon
	 * the Image resource of the 
	 * placeholder image, or -1 for none.
	 * 
	 */
	public void loadImageInto( 
			final String url, 
			final View view, 
			final int displayDecodeDensity, 
			final int placeholderIcon )
	{
		// Both url and view must be not null
		if( url == null || view == null ) return;
		
		// Only the first request for a url starts a load. Later requests for the same url are
		// appended to its list and get the same bitmap.
		List<View> queue = this.pendingTasks.get(url);
		
		if( queue == null ) { 
			this.pendingTasks.put(url, queue = new ArrayList<View>() );
			queue.add(view);
			// Long.MAX_VALUE as validUntil means a downloaded image never expires.
			this.cache.loadResource( 
					url, 
					Long.MAX_VALUE, 
					new ResourceCache.ResourceStreamListener() {
						public void resourceStreamReady(DataInputStream stream) {
							// The list is fetched when the callback runs. For an already cached
							// file the callback can run before loadImageInto returns, with only
							// this view in the list.
							final List<View> q = pendingTasks.get(url);
							synchronized (q) {
								try
								{
									Bitmap bitmap = null;
									
									if( stream != null ) {
		
										final BitmapFactory.Options options = new BitmapFactory.Options();
								        
									    // Equal source and target densities mean the bitmap is
									    // decoded without scaling.
									    options.inTargetDensity = displayDecodeDensity;
									    options.inDensity = displayDecodeDensity;
										
										try
										{
											bitmap = BitmapFactory.decodeStream( stream, null, options );
										}
										finally
										{
											stream.close();
										}
									} 
									else if( placeholderIcon != -1 )  {
										// The placeholder is used only when no stream is
										// available. It is decoded with the resources of the first
										// requesting view.
										bitmap = BitmapFactory.decodeResource( view.getResources(), placeholderIcon );
									}
									
									// If nothing was decoded and there is no placeholder, the
									// waiting views are left unchanged.
									if( bitmap != null ) { 
										for( View target: q ) {
											try
											{
												if( target instanceof ImageView ){
													// It's an image view
													((ImageView)target).setImageBitmap(bitmap);
												} 
												else {
													// Other type of view, set it as a background
													target.setBackgroundDrawable( new BitmapDrawable(bitmap) );
												}
											}
											catch( Throwable error )
											{
												Environment.logError( Environment.APPLICATION_LOG_TAG, error );
											}
										}										
									}
									
								}
								catch( Throwable error )
								{
									Environment.logError( Environment.APPLICATION_LOG_TAG, error );
								}
								finally
								{
									// Removing the entry lets a later request for this url start a
									// fresh load.
									pendingTasks.remove(url);
								}
							}
						}
					} 
			);
		}
		else queue.add(view);
	}
	
}
