package com.dorrifen.banking.android.commons.util;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtil {
    /**
     * Makes every occurrence of target both bold and colored.
     */
    public static SpannableStringBuilder getBoldColorString(@NonNull String content,
                                                            @Nullable String target,
                                                            @ColorInt int colorInt) {

        List<Span> spans = new ArrayList<Span>();

        spans.add(new Span.Builder()
                .spanType(Span.SpanType.BOLD)
                .build());

        spans.add(new Span.Builder()
                .spanType(Span.SpanType.FOREGROUND_COLOR)
                .colorInt(colorInt)
                .build());

        return getSpannableStringBuilder(content, target, spans);
    }

    /**
     * Empty content gives an empty builder. A null, empty or absent target gives the content
     * without styling.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(@NonNull String content,
                                                                   @Nullable String target,
                                                                   Collection<Span> spans) {

        //Initialise string builder
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if(!TextUtils.isEmpty(content)) {
            //Add content to the builder
            builder.append(content);

            //If target content is not null or empty, does the content contain target string?
            if(!TextUtils.isEmpty(target) && content.contains(target)) {
                //Iterate through the content and find position indexes of target
                //Set the span for every instance matched
                int index = content.indexOf(target);
                final int length = target.length();
                while(index >= 0) {
                    //location range of the target string to set style span
                    int span_start = index;
                    int span_end = index + length;

                    //set style span for a matching string
                    for(Span span : spans) {
                        // A new span per match is needed, since reusing one attached object would
                        // move it to the last match.
                        ParcelableSpan parcelableSpan = span.getPacelableSpan();
                        if(parcelableSpan != null) {
                            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match
                            // unstyled.
                            builder.setSpan(parcelableSpan, span_start, span_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    //prepare for next iteration
                    index = content.indexOf(target, span_end);
                }
            }
        }

        return builder;
    }

    public static String emptyIfNull(String str) {
        if (str == null) return "";
        return str;
    }

}
