package org.telratro.ng.recipe.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.telratro.ng.recipe.environment.Environment;

/**
 * 
 * <code>FontUtil</code> is a helper class to make sure that
 * all {@link TextView} elements are using the proper, default,
 * font family/face.
 * 
 */
public class FontUtil {
	/**
	 * 
	 * Attests the name of the file with the default non-bold font.
	 * 
	 */
	private static final String ARIAL_FONT = "Arial.ttf";

	/**
	 * The default fonts for this application using the typeface of the default font.
	 */
	private static Typeface defaultTypeface;
	
	/**
	 *
	 * The default fonts for this application using the typeface of the bold font.
	 *
	 */
	private static Typeface defaultBoldTypeface;

	/**
	 * 
	 * Attests the name of the file with the default bold font.
	 * 
	 */
	private static final String ARIAL_BOLD_FONT = "ArialBold.ttf";

	/**
	 * Get default font for this application.
	 */
	public static Typeface getDefaultFont() {
		return defaultTypeface;
	}

	/**
	 * Set default font for this application.
	 */
	public static void setDefaultFont(Typeface font, Typeface boldFont) {
		// Both fonts are replaced together. Passing null leaves that style without a default
		// typeface.
		defaultTypeface = font;
		defaultBoldTypeface = boldFont;
	}

	/**
	 * 
	 * Method that makes sure all 
	 * font families for {@link TextView} 
	 * elements are the default font.
	 * 
	 * @param viewToBeUpdated
	 * the view to be updated
	 * 
	 */
	public static void updateFonts( final View viewToBeUpdated )
	{
		try
		{
			// ViewGroup is checked first, so containers are walked recursively. Any TextView
			// subclass (buttons, edit fields) is handled by the second branch.
			if (viewToBeUpdated instanceof ViewGroup)
			{
				final ViewGroup vg = (ViewGroup) viewToBeUpdated;
				for (int i = 0; i < vg.getChildCount(); i++)
				{
					final View child = vg.getChildAt(i);
					updateFonts(child);
				}
			}
			else if ( viewToBeUpdated instanceof TextView )
			{
				final TextView textview = (TextView) viewToBeUpdated;

				final Typeface typeface = textview.getTypeface();
				// Only a style of exactly BOLD keeps bold. BOLD_ITALIC and ITALIC get the regular
				// default, which drops the italic.
				if (typeface != null && typeface.getStyle() == Typeface.BOLD)
				{
					textview.setTypeface(defaultBoldTypeface, Typeface.BOLD);
				}
				else
				{
					textview.setTypeface(defaultTypeface);					
				}
			}
		}
		catch ( Throwable error )
		{
			// Each recursive call has its own catch, so a failure on one child does not stop its
			// siblings.
			Environment.logError( error );
		}
	}
}
