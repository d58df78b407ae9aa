/*
 * Parses and formats dates for display. It reads either .NET "/Date(millis±offset)/" strings or
 * strings in a caller-given pattern. Every formatter uses Locale.ENGLISH, so month and AM/PM text
 * do not depend on the device's locale. Australia/Sydney is the zone used when parsing patterned
 * input and the fallback when no display zone is given. The formatTimeString overloads chain
 * parsing into formatting.
 */
package com.dorrifen.banking.android.commons.util;

import com.dorrifen.banking.commons.logging.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WBCDateUtil {
    private static final String TAG = WBCDateUtil.class.getName();

    /**
     * @param dotNetDateString format "/Date(unixInMills+0|-offset)/"
     * @return date
     */
    public static Date extractDateFromDotNetFormat(String dotNetDateString) {
        Date date = null;
        if (dotNetDateString != null && dotNetDateString.length() != 0) {

            // Group 1 is the millisecond value and is the only part used. The signed offset in
            // group 2 is matched but ignored, so "/Date(1500000000000+1000)/" becomes new
            // Date(1500000000000).
            Pattern pattern = Pattern.compile("/Date\\((\\d*)[+-](\\d*)\\)/");
            Matcher matcher = pattern.matcher(dotNetDateString);

            // matches() requires the whole string to fit, so a value with no sign or with extra
            // characters gives null.
            if (matcher.matches()) {// check if date format is fine

                long unixMils = Long.parseLong(matcher.group(1));
                date = new Date(unixMils);
            }
        }

        return date;
    }

    public static Date getDateTime(String datetime, String dateFormatString) {

        if (datetime != null && dateFormatString != null) {
            
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString, Locale.ENGLISH);
            // Input with no zone of its own is read as Sydney local time.
            sdf.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
            
            try {
                return sdf.parse(datetime);
            } catch (ParseException e) {
                // A parse failure is logged and the method returns null.
                Log.warn(TAG, "received ParseException: " + e.getMessage());
            }
        }

        return null;
    }

    public static String createDateString(Date date, String timezoneString) {
        String timeString = null;
        if (date == null) {

        } else {
            TimeZone localTimeZone = TimeZone.getTimeZone(timezoneString);
            // Output has a two-digit day, a three-letter English month and a four-digit year, in
            // the given zone. TimeZone.getTimeZone falls back to GMT for an unknown ID.
            String formatPattern = "dd MMM yyyy";
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, Locale.ENGLISH);
            dateFormat.setTimeZone(localTimeZone);
            timeString = dateFormat.format(date);
        }
        return timeString;
    }

    public static String createTimeString(Date date, String timezoneString) {
        String timeString = null;
        if (date == null) {

        } else {
            TimeZone localTimeZone;

            // A null or empty zone falls back to Sydney. The pattern gives a 12-hour clock with
            // AM/PM and the zone's short name.
            if (timezoneString == null || timezoneString.length() == 0) {
                localTimeZone = TimeZone.getTimeZone("Australia/Sydney");
            } else {
                localTimeZone = TimeZone.getTimeZone(timezoneString);
            }
            String formatPattern = "dd MMM yyyy hh:mm:ss a zzz";
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, Locale.ENGLISH);
            dateFormat.setTimeZone(localTimeZone);
            timeString = dateFormat.format(date);
        }
        return timeString;
    }

    public static String formatTimeString(String date, String timezoneString) {
        String timeString = null;
        if (date == null) {

        } else {

            TimeZone localTimeZone;

            if (timezoneString == null || timezoneString.length() == 0) {
                localTimeZone = TimeZone.getTimeZone("Australia/Sydney");
            } else {
                localTimeZone = TimeZone.getTimeZone(timezoneString);
            }

            String formatPattern = "dd MMM yyyy hh:mm:ss a zzz";
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern, Locale.ENGLISH);
            dateFormat.setTimeZone(localTimeZone);
            // A string that is not .NET format gives null, as does a null date.
            Date parsedDate = extractDateFromDotNetFormat(date);
            if (parsedDate != null) {
                timeString = dateFormat.format(parsedDate);
            }
        }
        return timeString;

    }

    /**
     * Unlike the other methods, this one returns "" rather than null when input is missing or
     * cannot be parsed. The input is always parsed as Sydney time through getDateTime; only the
     * output uses timezoneStr.
     */
    public static String formatTimeString(String dateStr, String timezoneStr, String incomingFormat, String outgoingFormat) {
        String timeString = "";
        
        if (com.dorrifen.banking.commons.util.StringUtil.isNullOrEmpty(timezoneStr)) timezoneStr = "Australia/Sydney"; 
        TimeZone localTimeZone = TimeZone.getTimeZone(timezoneStr);
        Date date = getDateTime(dateStr, incomingFormat);

        if (dateStr == null || date == null) {

        } else {

            try {
                // An invalid outgoingFormat pattern raises IllegalArgumentException here, and the
                // result stays "".
                SimpleDateFormat dateFormat = new SimpleDateFormat(outgoingFormat, Locale.ENGLISH);
                dateFormat.setTimeZone(localTimeZone);
                timeString = dateFormat.format(date);

            } catch (IllegalArgumentException e) {

            }
        }
        
        return timeString;

    }

}
