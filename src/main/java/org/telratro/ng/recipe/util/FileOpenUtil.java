package org.telratro.ng.recipe.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.view.AlertView;

/**
 * 
 * <code>FileOpenUtil</code> is a utility class to open files from within the
 * application, using external apps for files of which format is not supported
 * internally.
 * 
 */
public class FileOpenUtil {
	/**
	 * 
	 * Attests the Android mime type associated with PDF files.
	 * 
	 */
	private static final String URI_TYPE_APPLICATION_PDF = "application/pdf";

	/**
	 * 
	 * Attests the log TAG to be used with logging requests done through
	 * {@link Environment#logError}.
	 * 
	 */
	private static final String TAG = FileOpenUtil.class.getSimpleName();

	/**
	 * 
	 * Fires a system activity for a view/preview of the specified PDF file.
	 * Tries to open it in an external app that can handle PDF content and if
	 * there is no such an option available it suggests the user to install
	 * Adobe's Acrobat Reader through the Play Store.
	 * 
	 * @param context
	 *            The context from which the external viewer can be launched.
	 * @param filePath
	 *            The path to the local file to be opened.
	 * @param chooserDialogTitle
	 *            The id of the string resource to be used as the title of the
	 *            Chooser Dialog that prompt the user to select which PDF viewer
	 *            to use. If not given, a default title will be used.
	 */
	public static void openPdfUsingAppChooser( final Context context, final String filePath, final Integer chooserDialogTitle )
	{
		// filePath must not be null, since new File(null) throws NullPointerException.
		final File pdfFile = new File( filePath );
		final Intent pdfViewIntent = new Intent( Intent.ACTION_VIEW );
		pdfViewIntent.setDataAndType( Uri.fromFile( pdfFile ), URI_TYPE_APPLICATION_PDF );
		// setFlags replaces all intent flags. NO_HISTORY keeps the viewer activity out of the back
		// stack once the user leaves it.
		pdfViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		/*
		 * Make it always an App Chooser Intent.
		 */
		final String dialogTitle = ( chooserDialogTitle != null ) ? context.getString( chooserDialogTitle ) : context.getString( R.string.pdf_chooser_title );
		// Wrapping in a chooser means the user is asked every time, even if a default PDF app is
		// set. This is the difference from openPdfUsingDefaultAppOrAppChooser.
		final Intent pdfViewerChooserIntent = Intent.createChooser( pdfViewIntent, dialogTitle );
		try
		{
			// Only ActivityNotFoundException is handled here; any other exception from
			// startActivity reaches the caller.
			if ( pdfViewIntent.resolveActivity( context.getPackageManager() ) == null )
			{
				throw new ActivityNotFoundException();
			}
			context.startActivity( pdfViewerChooserIntent );
		}
		catch ( final ActivityNotFoundException error )
		{
			/*
			 * Unable to find a PDF reader app
			 */
			Environment.logError( TAG, "Couldn't find any eligible apps to open a PDF.", error );

			showDownloadAcrobatReaderDialog();
		}
	}

	/**
	 * 
	 * Fires a system activity or app for a view/preview of the specified PDF
	 * file using the default app, or tries to open it in one of external PDF
	 * viewers if default app is not set. Tries to open it in an external app
	 * that can handle PDF content and if there is no such an option available
	 * it suggests the user to install Adobe's Acrobat Reader through the Play
	 * Store.
	 * 
	 * @param context
	 *            The context from which the external viewer can be launched.
	 * @param filePath
	 *            The path to the local file to be opened.
	 */
	public static void openPdfUsingDefaultAppOrAppChooser( final Context context, final String filePath )
	{
		File pdfFile = new File( filePath );
		Intent pdfViewIntent = new Intent( Intent.ACTION_VIEW );
		pdfViewIntent.setDataAndType( Uri.fromFile( pdfFile ), URI_TYPE_APPLICATION_PDF );
		pdfViewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try
		{
			// With no chooser, the system opens the default handler directly or shows its own
			// resolver.
			context.startActivity( pdfViewIntent );
		}
		catch ( ActivityNotFoundException error )
		{
			/*
			 * Unable to find a PDF reader app
			 */
			Environment.logError( TAG, "Couldn't find any eligible apps to open a PDF.", error );

			showDownloadAcrobatReaderDialog();
		}
	}
	
	/**
	 * 
	 * Asks the user, using a dialog, if they want to
	 * install Adobe's Acrobat Reader, using the Play Store.
	 * 
	 */
	 public static void  showDownloadAcrobatReaderDialog(){
		// The dialog uses the current activity, not the context given to the open methods. It must
		// be non-null when this runs.
		final ActivityBase currentActivity = ActivityBase.getCurrentActivity();
		String title =  currentActivity.getString( R.string.view_pdf );
		String message =  ActivityBase.getStringResource( R.string.adobe_reader_required );
		// Every response hides the popup content, and only a confirmation leads to the store link.
		currentActivity.alert(
				title,
				message,
				Error.LEVEL.INFO,
				new AlertView.AlertResponseConfiguration(
						currentActivity.getString( R.string.btn_yes ),
						currentActivity.getString( R.string.btn_no ),
						null,
						new AlertView.AlertListener() {
							@Override
							public void alertRejected() {
								currentActivity.setPopupContentVisibility( false );
							}

							@Override
							public void alertDismissed() {
								currentActivity.setPopupContentVisibility( false );
							}

							@Override
							public void alertConfirmed() {
								// The package name is escaped because it becomes a query parameter
								// of the store link.
								currentActivity.setPopupContentVisibility( false );
								// Go to installation.

								AppInternalLinkage.handleLink( AppInternalLinkage.Linkage.PLAY_STORE.getLink() + "?package=" + AppInternalLinkage.CharEncoding.escape( "com.adobe.reader" ) );
							}

							@Override
							public void alertCancelled() {
								currentActivity.setPopupContentVisibility( false );
							}
						},
						true )
		);
	}
}
