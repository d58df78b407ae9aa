/*
 * An immutable description of one text style, set through Builder and turned into an Android span
 * on demand. StringUtil applies these to every match of a target string. getPacelableSpan makes a
 * new span object on each call, so one Span can style several ranges.
 */
package com.dorrifen.banking.android.commons.util;

import android.support.annotation.ColorInt;
import android.text.ParcelableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class Span {

    public enum SpanType {
        BOLD,
        FOREGROUND_COLOR
    }

    private final SpanType spanType;
    @ColorInt
    private final int colorInt;

    public Span(Builder builder) {
        this.spanType = builder.spanType;
        this.colorInt = builder.colorInt;
    }

    /**
     * A null spanType gives null, and callers skip it. FOREGROUND_COLOR with no colorInt set uses
     * 0, which is a fully transparent color.
     */
    public ParcelableSpan getPacelableSpan() {
        ParcelableSpan parcelableSpan = null;

        if(spanType != null) {
            switch(spanType) {
                case BOLD:
                    parcelableSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    break;
                case FOREGROUND_COLOR:
                    parcelableSpan = new ForegroundColorSpan(colorInt);
                    break;
            }
        }

        return parcelableSpan;
    }
    
    public static class Builder {
        private SpanType spanType;
        @ColorInt
        private int colorInt;

        public Builder spanType(SpanType val) {
            spanType = val;
            return this;
        }

        public Builder colorInt(@ColorInt int val) {
            colorInt = val;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
