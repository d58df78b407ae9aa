package org.telratro.morrello.util;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces rate tags such as "<#Rate1 + Rate2#>" in content with the summed rate values.
 */
public class RegexHelper {
    private static final String NA = "n.a";
    private static final String ZERO = "0";

    private static final String PATTERN_RATE_ID = "Rate[0-9]+";
    /**
     * Matches one or more rate IDs joined by '+', with optional spaces, as in "Rate3+ Rate12".
     */
    private static final String PATTERN_COMPOSITE_RATE = String.format("%s(\\s*\\+\\s*%s)*", PATTERN_RATE_ID, PATTERN_RATE_ID);
    private static final String CHAR_LESS_THAN = "<";
    private static final String CHAR_GREATER_THAN = ">";
    private static final String ESCAPE_LESS_THAN = "&lt;";
    private static final String ESCAPE_GREATER_THAN = "&gt;";

    private static final String PATTERN_ENCLOSED_RATE = String.format("%s#(\\s*)%s(\\s*)#%s", CHAR_LESS_THAN, PATTERN_COMPOSITE_RATE, CHAR_GREATER_THAN);
    /**
     * The same tag with '<' and '>' HTML-escaped, as in "&lt;#Rate1#&gt;".
     */
    private static final String PATTERN_ESCAPE_ENCLOSED_RATE = String.format("%s#(\\s*)%s(\\s*)#%s", ESCAPE_LESS_THAN, PATTERN_COMPOSITE_RATE, ESCAPE_GREATER_THAN);

    /**
     * The start (inclusive) and end (exclusive) offsets of one tag match in the content.
     */
    static class Range {
        int mStartPos;
        int mEndPos;

        public Range(int startPos, int endPos) {
            mStartPos = startPos;
            mEndPos = endPos;
        }

        public int getStartPos() {
            return mStartPos;
        }

        public int getEndPos() {
            return mEndPos;
        }
    }

    public static String substituteRate(final String content, final Map rateValueMap) {
        return substituteRate(content, rateValueMap, true, true);
    }

    /**
     * Substitute rate associated with its rate ID with actual rate value. As substitution happens from last to fist, the original position
     * of these two need to be recored indirectly by string position (startPos and endPos), this is prevent erreonous replacement.
     *
     * @param content        original content with substitution tags enclosed by '<#' '#>'
     * @param rateValueMap   RateId and value pairs per each received response from API
     * @param escapeContent  whether or not original content is escaped.
     * @param finalSubstitue when substitue final value, return n.a instead of <#Rate +Rate2+Rate3#>
     * @return substituted content text with actual rate
     */
    public static String substituteRate(String content, final Map rateValueMap, boolean escapeContent, boolean finalSubstitue) {
        Pattern pattern;
        if (escapeContent) {
            pattern = Pattern.compile(PATTERN_ESCAPE_ENCLOSED_RATE, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } else {
            pattern = Pattern.compile(PATTERN_ENCLOSED_RATE, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        Matcher matcher = pattern.matcher(content);

        // Record composite rate tag and its replace position to substitue with real value
        Stack<Range> stackRes = new Stack<Range>();
        // Matches are pushed in order, so popping handles the last tag first. Replacing from the
        // end keeps earlier offsets in the unchanged prefix valid.
        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();
            stackRes.push(new Range(startPos, endPos));
        }

        Pattern rateIdPattern = Pattern.compile(PATTERN_RATE_ID, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        String taggedRate = null;
        while (!stackRes.isEmpty()) {
            boolean corruptData = false;
            BigDecimal rate = new BigDecimal(ZERO);

            Range range = stackRes.pop();
            int startPos = range.getStartPos();
            int endPos = range.getEndPos();
            taggedRate = content.substring(startPos, endPos);

            Matcher rateIdMatcher = rateIdPattern.matcher(taggedRate);
            while (rateIdMatcher.find()) {
                int subStartPos = rateIdMatcher.start();
                int subEndPos = rateIdMatcher.end();
                String rateId = taggedRate.substring(subStartPos, subEndPos);

                // Map values must be numeric strings, or the cast or the BigDecimal parse throws.
                // For example, Rate1 "1.5" plus Rate2 "0.25" sums to "1.75".
                String tmpRate = (String) rateValueMap.get(rateId);
                if (tmpRate != null) {
                    rate = rate.add(new BigDecimal(tmpRate));
                } else {
                    // As one id map to multi-rates, if any corrupted, all need to be updated to default value
                    corruptData = true;
                }
            }

            if (!corruptData) {
                // A zero sum, such as "0.00", is shown as "n.a" rather than a number.
                if (rate.compareTo(BigDecimal.ZERO) == 0) {
                    content = replaceLast(content, taggedRate, NA);
                } else {
                    content = replaceLast(content, taggedRate, rate.toString());
                }
            } else if (finalSubstitue) {
                content = replaceLast(content, taggedRate, NA);
            }
        }

        return content;
    }

    /**
     * Replaces only the last occurrence. If toReplace is absent, the string is returned unchanged.
     */
    private static String replaceLast(String string, String toReplace, String replacement) {
        int pos = string.lastIndexOf(toReplace);
        if (pos > -1) {
            StringBuffer sb = new StringBuffer();
            sb.append(string.substring(0, pos)).append(replacement).append(string.substring(pos + toReplace.length()));
            return sb.toString();
        } else {
            return string;
        }
    }
}
