/*
 * Stand-in for Google Play services (play-services-maps): not served to this build. Options a
 * SupportMapFragment reads from its "MapOptions" argument; Parcelable so they travel in the
 * arguments Bundle. Unset options (null) leave the map's defaults.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {

    Boolean liteMode;
    Boolean mapToolbarEnabled;

    public GoogleMapOptions() {
    }

    /** A lite-mode map is a still picture of the map: the stand-in map is one anyway. */
    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(liteMode);
        dest.writeValue(mapToolbarEnabled);
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.liteMode = (Boolean) source.readValue(Boolean.class.getClassLoader());
            options.mapToolbarEnabled = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return options;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
