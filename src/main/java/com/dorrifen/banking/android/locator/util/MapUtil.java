/*
 * Static helpers for the map screens. The haversine distance in metres feeds the walking-time
 * estimate and the "m"/"km" label. A fixed closed polygon supports a point-in-region test and a
 * map overlay. Two methods tint a mutable copy of a marker bitmap, stamp text or a drawable onto
 * it, and wrap it as a marker descriptor. The only shared state is the polygon list, which the
 * static initialiser fills once at class load.
 */
package com.dorrifen.banking.android.locator.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class MapUtil {
    /**
     * Mutable public list read by both the region test and the polygon overlay. The initialiser
     * repeats the first vertex at the end, which closes the ring, and anything added later changes
     * both results.
     */
    public static final List<LatLng> australiaBounds = new ArrayList<>();
    /**
     * Mean Earth radius in metres, so the haversine result comes out in metres.
     */
    private static final double RADIUS_OF_EARTH_METERS = 6371E3;
    /**
     * Divisor for the walking estimate; 83 m per minute is about 5 km/h.
     */
    private static final double WALKING_SPEED_METRES_PER_MINUTE = 83;

    private MapUtil() {
    }

    static {
        australiaBounds.add(new LatLng(-9.535748998133627, 142.174072265625));
        australiaBounds.add(new LatLng(-28.14950321154457, 170.9912109375));
        australiaBounds.add(new LatLng(-35.02999636902566, 167.431640625));
        australiaBounds.add(new LatLng(-48.04870994288686, 148.53515625));
        australiaBounds.add(new LatLng(-39.70718665682655, 108.984375));
        australiaBounds.add(new LatLng(-8.49410453755187, 101.865234375));
        australiaBounds.add(new LatLng(-10.01212955790814, 116.806640625));
        australiaBounds.add(new LatLng(-12.511665400971019, 123.70605468750001));
        australiaBounds.add(new LatLng(-9.10209673872643, 129.6826171875));
        australiaBounds.add(new LatLng(-11.092165893501988, 140.3173828125));
        australiaBounds.add(new LatLng(-9.535748998133627, 142.174072265625));
    }

    /**
     * Calculate the great-circle distance in metres between two points using the haversine formula.
     */
    public static int calculateDistanceBetweenPoints(double point1Latitude, double point1Longitude, double point2Latitude, double point2Longitude) {
        double currentLat = Math.toRadians(point1Latitude);
        double currentLng = Math.toRadians(point1Longitude);

        double resultLat = Math.toRadians(point2Latitude);
        double resultLng = Math.toRadians(point2Longitude);

        double distanceLat = resultLat - currentLat;
        double distanceLng = resultLng - currentLng;

        // a is the haversine of the central angle, and c turns it into that angle in radians.
        // Example: (0,0) to (0,1) gives a ≈ 7.615e-5 and c ≈ 0.017453, so 6371000 × 0.017453
        // rounds to 111195 m.
        double a = Math.sin(distanceLat / 2) * Math.sin(distanceLat / 2) +
                Math.cos(currentLat) * Math.cos(resultLat) *
                        Math.sin(distanceLng / 2) * Math.sin(distanceLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double meterDistance = RADIUS_OF_EARTH_METERS * c;
        return (int) Math.round(meterDistance);
    }

    public static int calculateDistanceBetweenPoints(LatLng point1, LatLng point2) {
        // Neither point may be null, since their fields are read directly.
        return calculateDistanceBetweenPoints(point1.latitude, point1.longitude, point2.latitude, point2.longitude);
    }

    /**
     * Estimate the time taken to walk the given distance, rounded up and at least one minute.
     *
     * @return minutes walking
     */
    public static int calculateMinutesWalkingForDistance(int distanceInMetres) {
        // Dividing by a double keeps the fraction before ceil. For example, 500 m gives 500/83 ≈
        // 6.02, rounded up to 7, while 0 m gives 0, raised to the minimum of 1.
        return (int) Math.max(Math.ceil(distanceInMetres / WALKING_SPEED_METRES_PER_MINUTE), 1);
    }

    /**
     * Get distance in a readable format. Converts to kilometres from 1000
     * metres.
     *
     * @return distance in String
     */
    public static String distanceToReadableFormat(int distance) {
        String distanceStr;
        // Below 1000 the raw metre count is shown, so 999 becomes "999m"; negative input also
        // lands here.
        if (distance < 1000) {
            distanceStr = distance + "m";
        } else {
            // Shows one decimal place, with grouping separators from the default locale: 1234
            // becomes "1.2km" and 12345 becomes "12.3km".
            DecimalFormat oneDecimalPlace = new DecimalFormat("#,##0.0");
            distanceStr = oneDecimalPlace.format(distance / 1000.0) + "km";
        }
        return distanceStr;
    }

    public static boolean isLatLngWithinAustralia(double latitude, double longitude) {
        return isLatLngInRegion(new LatLng(latitude, longitude), australiaBounds);
    }

    public static boolean isLatLngWithinAustralia(LatLng latLng) {
        return isLatLngInRegion(latLng, australiaBounds);
    }

    public static PolygonOptions createAustraliaPolygonOptions() {
        PolygonOptions australiaPolygonOptions = new PolygonOptions();
        return australiaPolygonOptions.addAll(australiaBounds);
    }

    /**
     * Needs at least one vertex, because the first point seeds the bounding box. Longitude is
     * treated as x and latitude as y on a flat plane.
     */
    private static boolean isLatLngInRegion(LatLng searchLatLng, List<LatLng> polygonToSearch) {
        boolean c = false;
        int numberOfPointsInPolygon = polygonToSearch.size();
        LatLng lowerLeftPoint = polygonToSearch.get(0);
        double minX = lowerLeftPoint.longitude;
        double maxX = lowerLeftPoint.longitude;
        double minY = lowerLeftPoint.latitude;
        double maxY = lowerLeftPoint.latitude;

        for (int i = 1; i < numberOfPointsInPolygon; i++) {
            LatLng q = polygonToSearch.get(i);
            minX = Math.min(q.longitude, minX);
            maxX = Math.max(q.longitude, maxX);
            minY = Math.min(q.latitude, minY);
            maxY = Math.max(q.latitude, maxY);
        }

        // A point outside the bounding box cannot be inside the polygon, so it is rejected before
        // the per-edge loop.
        if (searchLatLng.longitude < minX ||
                searchLatLng.longitude > maxX ||
                searchLatLng.latitude < minY ||
                searchLatLng.latitude > maxY) {
            return false;
        }

        // Ray casting: toggle for every polygon edge crossed
        int i = 0, j = numberOfPointsInPolygon - 1;
        while (i < numberOfPointsInPolygon) {
            LatLng iLatLng = polygonToSearch.get(i);
            LatLng jLatLng = polygonToSearch.get(j);
            // An edge counts only if it straddles the point's latitude. That test also excludes
            // horizontal edges, so the division by their zero latitude difference never runs. The
            // second test requires the edge's crossing longitude to lie east of the point.
            if ((iLatLng.latitude > searchLatLng.latitude) != (jLatLng.latitude > searchLatLng.latitude) &&
                    (searchLatLng.longitude < (jLatLng.longitude - iLatLng.longitude) * (searchLatLng.latitude - iLatLng.latitude) / (jLatLng.latitude - iLatLng.latitude) + iLatLng.longitude)) {
                c = !c;
            }
            // j takes the old i before i advances, so the pairs visited are (last, 0), (0, 1), (1,
            // 2) and so on, covering every edge once.
            j = i++;
        }
        return c;
    }

    public static void openGoogleMapsForDirections(Context ctx, double destinationLatitude, double destinationLongitude) {
        // Coordinates are appended using Double's default string form as the destination
        // parameter, and the view intent lets the system pick a handler.
        String googleDirectionURL = "http://maps.google.com/maps?daddr=" + destinationLatitude + "," + destinationLongitude;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleDirectionURL));
        ctx.startActivity(intent);
    }

    /**
     * SRC_ATOP keeps the destination's alpha and replaces its colour, so transparent areas stay
     * transparent and opaque pixels take the given colour. The canvas is expected to wrap
     * copiedBitmap, so the bitmap is redrawn tinted over itself.
     */
    private static void changeBitmapColour(Canvas canvas, Bitmap copiedBitmap, int colour) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorFilter filter = new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        canvas.drawBitmap(copiedBitmap, 0, 0, paint);
    }

    /**
     * A mutable copy is needed because a Canvas can only draw into a mutable bitmap, and the
     * caller's source stays untouched. getConfig can return null, in which case ARGB_8888 is used.
     */
    private static Bitmap createBitmapCopy(Bitmap bitmapSrc) {
        Bitmap bitmapCopy;
        Bitmap.Config bitmapConfig = bitmapSrc.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        bitmapCopy = bitmapSrc.copy(bitmapConfig, true);
        return bitmapCopy;
    }

    public static BitmapDescriptor createTextBitmapDescriptor(Resources resources,
                                                              Bitmap bitmapSrc, int backgroundColour, String text, float xDisp, float yDisp) {
        // Density scales the 12-unit text size to pixels, so a density of 2 gives 24 px text.
        float scale = resources.getDisplayMetrics().density;
        Bitmap copiedBitmap = createBitmapCopy(bitmapSrc);

        Canvas canvas = new Canvas(copiedBitmap);
        changeBitmapColour(canvas, copiedBitmap, backgroundColour);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize((int) (12 * scale));
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The layout is as wide as the bitmap and centres each line, so xDisp shifts the text off
        // centre.
        StaticLayout sl = new StaticLayout(text, textPaint,
                copiedBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);

        // save and restore confine the translation to the text draw.
        canvas.save();
        //By default, text is vertically aligned to the top, so it needs to be centred vertically
        canvas.translate(xDisp, ((copiedBitmap.getHeight() - sl.getHeight()) / 2) + yDisp);
        sl.draw(canvas);
        canvas.restore();

        return BitmapDescriptorFactory.fromBitmap(copiedBitmap);
    }

    public static BitmapDescriptor createImageBitmapDescriptor(Resources resources,
                                                               Bitmap bitmapSrc, int backgroundColour, int resourceId, float xDisp, float yDisp) {
        Bitmap copiedBitmap = createBitmapCopy(bitmapSrc);

        Canvas canvas = new Canvas(copiedBitmap);
        changeBitmapColour(canvas, copiedBitmap, backgroundColour);

        Bitmap overlayBitmap = BitmapFactory.decodeResource(resources, resourceId);

        // The offsets are computed as ints before becoming floats, so an odd difference loses its
        // half pixel: a 101 px marker with a 20 px overlay gives 40. The source size is used,
        // which equals the copy's size.
        float left = (bitmapSrc.getWidth() - overlayBitmap.getWidth()) / 2;
        float top = (bitmapSrc.getHeight() - overlayBitmap.getHeight()) / 2;
        Paint paint = new Paint();
        canvas.drawBitmap(overlayBitmap, left + xDisp, top + yDisp, paint);

        return BitmapDescriptorFactory.fromBitmap(copiedBitmap);
    }
}
