/*
 * Loads airport geofence definitions from a GeoJSON asset bundled with the app and turns them into
 * a list of value objects. fetchPlatformGeofences picks the production or test asset from a stored
 * preference, reads it whole through readFile, then walks each feature and copies its code, name,
 * radius and coordinates into a GeofenceData. Read or parse failures are logged rather than
 * thrown, so callers get an empty or partial list. GeofenceData fields are assigned only by the
 * enclosing class, and outside code reads them through getters.
 */
package com.dorrifen.banking.android.notifications.geofence;

import android.content.Context;

import com.dorrifen.banking.android.notifications.preferences.NotificationsKey;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.preferences.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GeofenceManager {
    /**
     * The TAG, the simple name of the class.
     */
    private static final String TAG = GeofenceManager.class
            .getSimpleName();

    private static final String GEODATA_PROD_FILE = "WTNAirportData.geojson";
    private static final String GEODATA_TEST_FILE = "WTNAirportTestData.geojson";


    private GeofenceManager() {
    }

    public static List<GeofenceData> fetchPlatformGeofences(Context context) {

        Log.debug(TAG, "fetchPlatformGeofences");

        List<GeofenceData> result = new ArrayList<>();

        String fileName = GEODATA_PROD_FILE;
        // if we are configured to use test data then change the name of the file that we will use
        if (Preferences.getValue(NotificationsKey.USE_TEST_DATA, false)) {
            fileName = GEODATA_TEST_FILE;
        }

        String content;

        try {
            content = readFile(context.getAssets().open(fileName));
        } catch (IOException e) {
            Log.error(TAG, e.getMessage(), e);
            // If the asset is missing or unreadable, the method returns the still-empty list.
            return result;
        }

        try {

            // If the top-level JSON value is not an object, the cast throws and the broad catch
            // below logs it, leaving the list empty.
            JSONObject json = (JSONObject) new JSONTokener(content).nextValue();

            JSONArray features = json.getJSONArray("features");

            // A malformed feature ends the loop, but earlier features stay in the result: if
            // feature 3 lacks "radius", features 0 to 2 are returned.
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);

                GeofenceData data = new GeofenceData();

                JSONObject properties = feature.getJSONObject("properties");

                data.identifier = properties.getString("airportCode");
                data.name = properties.getString("airportName");
                data.radius = (float) properties.getDouble("radius");

                JSONObject geometry = feature.getJSONObject("geometry");

                JSONArray coordinates = geometry.getJSONArray("coordinates");

                data.latitude = coordinates.getDouble(1); // GeoJSON stores longitude first, latitude second
                data.longitude = coordinates.getDouble(0);

                result.add(data);

            }

        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
        }

        return result;

    }

    private static String readFile(InputStream is) throws IOException {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {

            // No charset is given, so the platform default charset decodes the asset.
            br = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so lines are joined without separators; for
                // JSON this only removes whitespace between tokens.
                sb.append(line);
            }

            return sb.toString();

        } finally {
            // Closing the reader also closes the wrapped asset stream. A close failure is only
            // logged, so the string already built is still returned.
            if (null != br) try {
                br.close();
            } catch (IOException e) {
                Log.warn(TAG, "Failed to close file resource", e);
            }
        }
    }


    public static class GeofenceData {
        private String identifier;
        private String name;
        private double latitude;
        private double longitude;
        private float radius;

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getRadius() {
            return radius;
        }
    }
}
