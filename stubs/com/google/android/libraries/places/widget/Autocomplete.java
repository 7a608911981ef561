// Stand-in for Google Places, which needs Google's servers: the search screen is
// AutocompleteActivity, full screen, and Geocoder finds addresses only.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent();

        /**
         * Ignores the mode and fields, and setTypeFilter ignores its filter, all of which the real
         * builder applies to the search.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) {
            intent.putExtra("country", country);
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter filter) {
            return this;
        }

        public IntentBuilder setHint(String hint) {
            intent.putExtra("hint", hint);
            return this;
        }

        public Intent build(Context context) {
            return intent.setClass(context, AutocompleteActivity.class);
        }
    }
}
