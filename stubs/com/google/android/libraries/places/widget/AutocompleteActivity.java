// Stand-in for Google Places' autocomplete screen, which needs Google's servers: one search field;
// the name entered is looked up with Android's Geocoder, and the first address in the requested
// country comes back as the place. When none is found the screen stays.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.IOException;

public class AutocompleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText search = new EditText(this);
        search.setHint(getIntent().getStringExtra("hint"));
        search.setSingleLine();
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener((view, actionId, event) -> {
            find(view.getText().toString());
            return true;
        });
        setContentView(search);
    }

    private void find(String name) {
        String country = getIntent().getStringExtra("country");
        try {
            for (Address address : new Geocoder(this).getFromLocationName(name, 5)) {
                if (country.equalsIgnoreCase(address.getCountryCode())) {
                    setResult(RESULT_OK, new Intent().putExtra("latitude", address.getLatitude())
                            .putExtra("longitude", address.getLongitude()));
                    finish();
                    return;
                }
            }
        } catch (IOException e) {
            // No place found: the screen stays open.
        }
    }
}
