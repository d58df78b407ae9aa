package com.dorrifen.banking.android.commons.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrifen.banking.android.commons.R;
import com.dorrifen.banking.commons.logging.Log;

/**
 * Utility methods for working with fonts including getting the configured default font.
 * Also includes methods for applying consistent styling to TextViews.
 */
public final class FontUtil {

    private static final String TAG = FontUtil.class.getSimpleName();

    public static final String ARIAL_FONT = "Arial.ttf";
    public static final String ARIAL_BOLD_FONT = "ArialBold.ttf";

    public static final char FU = 0x00A0;
    public static final char ATM = 0x007F;

    /**
     * Both are null until setDefaultFont is called, and getDefaultFont returns null until then.
     */
    private static Typeface defaultTypeface;
    private static Typeface defaultBoldTypeface;

    // cannot be instantiated as all methods are static
    private FontUtil() {
    }

    /**
     * @return the default non-bold Typeface set via {@link #setDefaultFont(Typeface, Typeface)}.
     */
    public static Typeface getDefaultFont() {
        return defaultTypeface;
    }

    /**
     * Sets the default non-bold and bold font typefaces.
     *
     * @pre typeface       != null
     * @pre typefaceBold   != null
     *
     * @param typeface a non-bold typeface
     * @param typefaceBold a bold typeface
     */
    public static void setDefaultFont(Typeface typeface, Typeface typefaceBold) {
        defaultTypeface = typeface;
        defaultBoldTypeface = typefaceBold;
    }

    /**
     * Assigns the default font (or bold) to all TextView (and subclasses) including those in ViewGroups.
     * <p/>
     * This is useful to override any libraries that forcibly changes the font for TextView elements
     *
     * @pre view != null
     *
     * @param view the {@link View} element to apply to. All children elements that extend {@link TextView} will get updated.
     */
    public static void updateFonts(View view) {
        // Each recursive call has its own catch. A failure on one view is logged, and its siblings
        // are still processed.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    updateFonts(child);
                }
            } else if (view instanceof TextView) {
                TextView textview = (TextView) view;
                Typeface typeface = textview.getTypeface();
                // Only the exact BOLD style stays bold. BOLD_ITALIC (style 3) does not equal BOLD
                // (1), so it gets the regular font and loses both bold and italic.
                if (typeface != null && typeface.getStyle() == Typeface.BOLD) {
                    // Passing BOLD as well lets Android fake bold when the given typeface has no
                    // bold face.
                    textview.setTypeface(defaultBoldTypeface, Typeface.BOLD);
                } else {
                    textview.setTypeface(defaultTypeface);
                }
            }
        } catch (Throwable e) {
            Log.warn(TAG, "Failed to update fonts", e);
        }
    }


    /**
     * Sets the textview to show html with URLSpan clickable hyperlinks with no underline.
     * <p/>
     * Also performs a {@link String#replaceAll(String, String)} replacing \n with <br/> to make it compatible with
     * java and Android new line standards.
     *
     * @pre textView != null
     * @pre html != null
     *
     * @param textView the {@link android.widget.TextView} to apply the html to.
     * @param html the html content to set
     */
    public static void setTextViewHtmlContent(Context context, TextView textView, String html) {
        setTextViewHtmlContent(context, textView, html, R.color.btn_selector_link);
    }

    /**
     * Sets the textview to show html with URLSpan clickable hyperlinks with no underline.
     * <p/>
     * Also performs a {@link String#replaceAll(String, String)} replacing \n with <br/> to make it compatible with
     * java and Android new line standards.
     *
     * @pre textView != null
     * @pre html != null
     *
     * @param textView the {@link android.widget.TextView} to apply the html to.
     * @param html the html content to set
     * @param linkColorResId the link color resource identifier
     */
    public static void setTextViewHtmlContent(Context context, TextView textView, String html, @ColorRes int linkColorResId) {
        /*
		 * Replace newline with the html newline.
		 * This makes any incoming strings compatible whether they have javas newline or html newline.
		 */
        html = html.replaceAll("\n", "<br/>");

        // Html.fromHtml collapses raw whitespace, which is why newlines were turned into <br/>
        // first.
        final Spannable htmlTextSpan = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(html));

        // Each link span is swapped for one without underline over the same start and end, so link
        // ranges are unchanged. The array is taken before the loop, so the new spans are not
        // revisited.
        URLSpan[] spans = htmlTextSpan.getSpans(0, htmlTextSpan.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = htmlTextSpan.getSpanStart(span);
            int end = htmlTextSpan.getSpanEnd(span);
            htmlTextSpan.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            htmlTextSpan.setSpan(span, start, end, 0);
        }
        textView.setLinkTextColor(context.getResources().getColorStateList(linkColorResId));
        // Without LinkMovementMethod the links do not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHintTextColor(Color.TRANSPARENT);
        // A transparent highlight hides the background drawn behind a pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(htmlTextSpan);
    }

    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint drawState) {
            super.updateDrawState(drawState);
            drawState.setUnderlineText(false);
            // Link text is forced to sans-serif, which overrides any font that updateFonts set on
            // this view.
            drawState.setTypeface(Typeface.SANS_SERIF);
        }
    }
}
