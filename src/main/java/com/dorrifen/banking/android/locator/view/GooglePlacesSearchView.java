package com.dorrifen.banking.android.locator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrifen.banking.android.locator.R;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search box (the search action of the locator screens). The typed text is sent to the Places autocomplete
 * endpoint through the LocateUs service and its predictions are shown under the box; choosing one tells the
 * listener the search started, asks the Places details endpoint for that place and hands the details (or the
 * failure) to the listener, from a worker thread.
 */
public class GooglePlacesSearchView extends LinearLayout {

    private static final String TAG = GooglePlacesSearchView.class.getSimpleName();

    private final AutoCompleteTextView searchText;
    private final TextView poweredByGoogle;
    private final PredictionsAdapter adapter;
    private final LocateUsService locateUsService = new DefaultLocateUsService();
    private final String apiKey;

    private LocationSelectedListener locationSelectedListener;

    public GooglePlacesSearchView(Context context) {
        this(context, null);
    }

    public GooglePlacesSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        apiKey = context.getString(R.string.locator_places_api_key);

        adapter = new PredictionsAdapter(context);
        searchText = new AutoCompleteTextView(context);
        searchText.setSingleLine(true);
        searchText.setHint(R.string.locator_search_hint);
        searchText.setAdapter(adapter);
        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPredictionChosen(adapter.getItem(position));
            }
        });
        addView(searchText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        poweredByGoogle = new TextView(context);
        poweredByGoogle.setText(R.string.locator_powered_by_google);
        poweredByGoogle.setVisibility(GONE);
        addView(poweredByGoogle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setShowPoweredByGoogleLogo(boolean show) {
        poweredByGoogle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnLocationSelectedListener(LocationSelectedListener listener) {
        locationSelectedListener = listener;
    }

    private void onPredictionChosen(GooglePlaceSuggestions.Prediction prediction) {
        final LocationSelectedListener listener = locationSelectedListener;
        if (listener == null) {
            return;
        }
        listener.onLocationSearchStarted(prediction);
        locateUsService.getGooglePlaceDetail(apiKey, prediction.getPlaceId(), new ServiceListener<GooglePlaceDetail>() {
            @Override
            public void success(ServiceEvent<GooglePlaceDetail> event) {
                GooglePlaceDetail detail = event.getObject();
                if (detail != null && detail.getResult() != null && detail.getResult().getGeometry() != null) {
                    listener.onLocationFound(detail);
                } else {
                    listener.onLocationSearchFailed();
                }
            }

            @Override
            public void failure(ServiceEvent<GooglePlaceDetail> event) {
                Log.warn(TAG, "Place details failed", event.getException());
                listener.onLocationSearchFailed();
            }
        });
    }

    /**
     * The predictions for the typed text; the filter asks the Places endpoint on the filter's worker thread.
     */
    private class PredictionsAdapter extends ArrayAdapter<GooglePlaceSuggestions.Prediction> {

        private final List<GooglePlaceSuggestions.Prediction> predictions = new ArrayList<>();

        PredictionsAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public int getCount() {
            return predictions.size();
        }

        @Override
        public GooglePlaceSuggestions.Prediction getItem(int position) {
            return predictions.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).getDescription());
            return view;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint == null) {
                        return results;
                    }
                    try {
                        GooglePlaceSuggestions suggestions =
                                locateUsService.getGooglePlaces(apiKey, constraint.toString(), null).get();
                        if (suggestions != null && suggestions.getPredictions() != null) {
                            results.values = suggestions.getPredictions();
                            results.count = suggestions.getPredictions().size();
                        }
                    } catch (Exception e) {
                        Log.warn(TAG, "Place suggestions failed", e);
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    predictions.clear();
                    if (results.values != null) {
                        predictions.addAll((List<GooglePlaceSuggestions.Prediction>) results.values);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((GooglePlaceSuggestions.Prediction) resultValue).getDescription();
                }
            };
        }
    }

    public interface LocationSelectedListener {
        void onLocationSearchStarted(GooglePlaceSuggestions.Prediction prediction);

        void onLocationFound(GooglePlaceDetail placeDetail);

        void onLocationSearchFailed();
    }
}
