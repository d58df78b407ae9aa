/*
 * Gives the locator map screens shared pin handling and an info window that renders a location's
 * details. When the map is ready, onMapSetupComplete builds the fixed pin descriptors and an empty
 * global pin cache, hides the zoom controls, and installs LocatorInfoWindowAdapter; subclasses
 * must call it before asking for pins, because the descriptors and cache are null until then.
 * Domestic locations map to a pin by bank type, and global ATMs get a pin by brand code, loaded
 * through ImageLoader and cached by URL. Global pins are delivered through a listener, at once for
 * a cached or default pin and later for a downloaded one. Subclasses supply the Location behind
 * each marker for the info window.
 */
package com.dorrifen.banking.android.locator.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.dorrifen.banking.android.commons.util.ImageLoader;
import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.android.locator.activity.LocationViewActivity;
import com.dorrifen.banking.android.locator.model.BankType;
import com.dorrifen.banking.android.locator.util.LocatorUtil;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationType;

import java.util.HashMap;
import java.util.Map;

/**
 * BaseMapFragment that handles cached pins for performance.
 */
public abstract class LocatorBaseMapFragment extends BaseMapFragment {
	private static final String TAG = LocatorBaseMapFragment.class.getSimpleName();

	/**
	 * All descriptors stay null until onMapSetupComplete has run.
	 */
	private BitmapDescriptor dorrifenBranchDescriptor;
	private BitmapDescriptor dorrifenBranchAtmDescriptor;
	private BitmapDescriptor dorrifenAtmDescriptor;
	private BitmapDescriptor unknownBranchDescriptor;
	private BitmapDescriptor stGeorgeDescriptor;
	private BitmapDescriptor bankOfMelbourneAtmDescriptor;
	private BitmapDescriptor bankSouthAusDescriptor;

	// Allows images to be reused if they were already loaded.
	public Map<String, BitmapDescriptor> cachedGlobalMapPins;

	public interface GlobalPinListener {
		void onGlobalPinObtained(BitmapDescriptor pin);
	}

	/**
	 * The info window adapter calls this; returning null means no custom window is built for that
	 * marker.
	 */
	protected abstract Location getLocationFromMarker(Marker marker);

	private BitmapDescriptor clusterDescriptor;

	@Override
	protected boolean isMyLocationButtonEnabled() {
		return false;
	}

	@Override
	protected void onMapSetupComplete() {
		// The three Dorrifen descriptors currently share one drawable. getDorrifenLocationDescriptor
		// still chooses between them by location type and ATM presence.
		dorrifenBranchDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_wpac);
		dorrifenBranchAtmDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_wpac);
		dorrifenAtmDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_wpac);
		// Fallback pin for bank types not matched in getDomesticLocationBitmapDescriptor.
		unknownBranchDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		stGeorgeDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_stg);
		bankOfMelbourneAtmDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_bom);
		bankSouthAusDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_bsa);
		clusterDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_cluster);
		// A new cache on each setup drops pins loaded for an earlier map.
		cachedGlobalMapPins = new HashMap<>();
		GoogleMap mMap = getMap();

		mMap.getUiSettings().setZoomControlsEnabled(false);

		mMap.setInfoWindowAdapter(new LocatorInfoWindowAdapter());
	}

	/**
	 * Any bank type without a case keeps the red default pin; getDomesticBankType must not return
	 * null, since switching on a null enum throws NullPointerException.
	 */
	protected BitmapDescriptor getDomesticLocationBitmapDescriptor(DomesticLocation location) {
		BankType bankType = LocatorUtil.getDomesticBankType(location);
		BitmapDescriptor bitmapDescriptor = unknownBranchDescriptor;
		switch (bankType) {
			case Dorrifen:
				bitmapDescriptor = getDorrifenLocationDescriptor(location);
				break;
			case StGeorge:
				bitmapDescriptor = stGeorgeDescriptor;
				break;
			case BankSA:
				bitmapDescriptor = bankSouthAusDescriptor;
				break;
			case BankOfMelbourne:
			// Both of these bank types share one pin.
			case StGeorgeMelbourne:
				bitmapDescriptor = bankOfMelbourneAtmDescriptor;
				break;
		}
		return bitmapDescriptor;
	}

	private BitmapDescriptor getDorrifenLocationDescriptor(Location location) {
		BitmapDescriptor locationDescriptor;
		if (location.getLocationType() == LocationType.Branch) {
			if (location.hasAtm()) {
				locationDescriptor = dorrifenBranchAtmDescriptor;
			} else {
				locationDescriptor = dorrifenBranchDescriptor;
			}
		} else {
			locationDescriptor = dorrifenAtmDescriptor;
		}
		return locationDescriptor;
	}

	protected BitmapDescriptor getClusterBitmapDescriptor() {
		return clusterDescriptor;
	}

	/**
	 * With a known brand, a cached pin is delivered synchronously and an uncached one after
	 * ImageLoader finishes; an unknown brand gets the bundled default pin at once, which is not
	 * cached.
	 */
	public void getGlobalAtmPin(Context context, String brandCode, final GlobalPinListener listener) {
		LocatorUtil.GlobalAtmResource globalAtmResource = LocatorUtil.getGlobalAtmResource(brandCode);

		if (globalAtmResource != null) {
			final String pinUrl = globalAtmResource.getPinUrl();
			if (cachedGlobalMapPins.containsKey(pinUrl)) {
				listener.onGlobalPinObtained(cachedGlobalMapPins.get(pinUrl));
			} else {
				ImageLoader.INSTANCE.getImage(context, pinUrl, new ImageLoader.ImageLoadingListener() {
					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						BitmapDescriptor result = null;
						// A null bitmap is passed on as a null pin and not cached.
						if (loadedImage != null) {
							result = BitmapDescriptorFactory.fromBitmap(loadedImage);
							cachedGlobalMapPins.put(pinUrl, result);
						}
						listener.onGlobalPinObtained(result);
					}

					@Override
					public void onLoadingFailed() {
						listener.onGlobalPinObtained(null);
					}
				});
			}

			// Preload the Logo for the InfoWindow.
			String logoUrl = globalAtmResource.getLogoUrl();
			// The info window logo is fetched whether or not the pin was cached, and only when
			// ImageLoader does not already have it; the null listener means nobody waits for it.
			boolean logoExists = ImageLoader.INSTANCE.doesImageExist(context, logoUrl);

			if (!logoExists) {
				ImageLoader.INSTANCE.getImage(context, logoUrl, null);
			}

		} else {
			BitmapDescriptor defaultGlobalPin = BitmapDescriptorFactory.fromResource(R.drawable.pin_ga_default);
			listener.onGlobalPinObtained(defaultGlobalPin);
		}
	}

	/**
	 * Reuses one view for every info window and refills it with the location from
	 * getLocationFromMarker.
	 */
	public class LocatorInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view;

		@SuppressWarnings("ConstantConditions")
		@Override
		public View getInfoWindow(Marker marker) {
			Location location = getLocationFromMarker(marker);

			// Returning null here lets getInfoContents be asked, which also returns null, so the
			// map falls back to its default window.
			if (location == null) {
				return null;
			} else {
				if (view == null) {
					view = LocatorUtil.createLocationDetailView(getActivity(), R.layout.view_location_detail_window, location);
					// The distance text is hidden only when the view is first built; later markers
					// reuse the same view, so it stays hidden.
					if (getActivity() instanceof LocationViewActivity) {
						view.findViewById(R.id.atm_distance_text).setVisibility(View.GONE);
					}
				} else {
					LocatorUtil.updateLocationDetailView(getActivity(), view, location);
				}
				return view;
			}
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Not needed since we are handling the view rendering in the above method.
			return null;
		}
	}
}
