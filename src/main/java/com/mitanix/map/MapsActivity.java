/*
 * Shows a map screen where the user picks a place and returns it to the calling activity as a
 * result. onCreate styles the toolbar and send button from the shared MitanixMap settings, sets up
 * Places and loads the map asynchronously. onMapReady then checks fine-location permission,
 * centers on the last known fix and installs a tap handler. A place comes either from a map tap,
 * which reverse-geocodes the point, or from the Places autocomplete screen, and both routes
 * replace the single marker field. The send button reads the address and coordinates back from
 * that marker, so the marker is the state all paths share.
 */
package com.mitanix.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, so both sides must use
     * the same constants.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    /**
     * Shared settings instance that MitanixMap.build filled with defaults before starting this
     * activity, so colors, sizes and texts are already resolved here.
     */
    private MitanixMap mitanixMap;

    /**
     * Set by the device fix and by an autocomplete pick; map taps do not update it, and
     * sendAddress reads the marker rather than this field.
     */
    private LatLng selectedLocation;
    /**
     * At most one marker exists because every new pick removes the previous one first. It stays
     * null until the user taps the map or picks a place, which is what sendAddress checks.
     */
    private Marker marker;
    private String placeAddress;
    /**
     * Restored from saved state and written again only by the location success listener.
     */
    private Location lastKnownLocation;
    private GoogleMap map;
    private CameraPosition cameraPosition;
    private PlacesClient placesClient;

    /**
     * Registered in a field initializer so the launcher exists before the activity is started, as
     * the activity result API requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted && map != null) {
                    // A recreated activity can get the grant before onMapReady. onMapReady then
                    // checks the permission again.
                    getAndCompareLocations();
                }
            });
    /**
     * Only RESULT_OK with data changes anything, so a cancelled search keeps the current marker.
     */
    private final ActivityResultLauncher<Intent> startAutocomplete = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            activityResult -> {
                if (activityResult.getResultCode() == RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        if (marker != null)
                            marker.remove();
                        Place place = Autocomplete.getPlaceFromIntent(intent);
                        // The title is not taken from the place data but from reverse-geocoding
                        // its coordinates, and it is an empty string when the Geocoder finds
                        // nothing.
                        selectedLocation = place.getLatLng();
                        placeAddress = fillInAddress(place);
                        // A recreated activity can get the place before onMapReady, so the marker
                        // waits for the map.
                        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> {
                            // This title is what sendAddress later returns as the address extra.
                            marker = googleMap.addMarker(new MarkerOptions().position(selectedLocation).title(placeAddress));
                            // Zoom 17 matches the zoom used when centering on the device location.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, 17));
                        });
                    }
                }
            });

    /**
     * Restores saved location state, styles the toolbar and the save button from MitanixMap, then
     * requests the map, whose callback is onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isGooglePlayServicesAvailable(MapsActivity.this)) {
            finish();
        }
        // Saved state is written only once the map exists, so either key can be absent and then
        // reads as null.
        if (savedInstanceState != null) {
            lastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        mitanixMap = MitanixMap.getInstance();

        setContentView(R.layout.activity_maps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the layout's custom_title_text view shows the
        // configured title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(mitanixMap.getNavigationBarBackgroundColor());
        // mutate() gives this toolbar its own drawable state, so the tint does not reach other
        // users of the same icon drawable.
        toolbar.getNavigationIcon().mutate().setColorFilter(mitanixMap.getNavigationBarIconColor(), PorterDuff.Mode.SRC_IN);
        TextView textCustomTitle = toolbar.findViewById(R.id.custom_title_text);
        textCustomTitle.setText(mitanixMap.getNavigationBarTitleText());
        textCustomTitle.setTextColor(mitanixMap.getNavigationBarTitleColor());
        // The size from MitanixMap is in pixels, so the PX unit keeps it from being scaled a second
        // time.
        textCustomTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mitanixMap.getNavigationBarTitleSize());
        // A null font leaves the view's current typeface in place; the identity check skips
        // setting the same typeface again.
        if (mitanixMap.getNavigationBarTitleFont() != null && textCustomTitle.getTypeface() != mitanixMap.getNavigationBarTitleFont())
            textCustomTitle.setTypeface(mitanixMap.getNavigationBarTitleFont());

        String apiKey = mitanixMap.getApiKey();


        // Initialize Places.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        placesClient = Places.createClient(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady runs when it is available.
        mapFragment.getMapAsync(this);


        Button saveButton = findViewById(R.id.autocomplete_save_button);
        saveButton.setBackgroundColor(mitanixMap.getSendButtonBackgroundColor());
        saveButton.setText(mitanixMap.getSendButtonText());
        saveButton.setTextColor(mitanixMap.getSendButtonTextColor());
        // Pixel unit again, because build stores sizes already converted to pixels.
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mitanixMap.getButtonTextSize());
        if (mitanixMap.getSendButtonTextFont() != null && saveButton.getTypeface() != mitanixMap.getSendButtonTextFont())
            saveButton.setTypeface(mitanixMap.getSendButtonTextFont());
        saveButton.setOnClickListener(v -> {
            sendAddress();
        });
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends the marker title as address and its position as latitude and longitude extras with
     * RESULT_OK, then closes. When offline or with no marker it shows a toast and returns, leaving
     * the screen open.
     */
    private void sendAddress() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "vous n'avez pas de connexion !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (marker == null) {
            Toast.makeText(this, "il faut choisir une adresse !!!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("address", marker.getTitle());
        data.putExtra("latitude", marker.getPosition().latitude);
        data.putExtra("longitude", marker.getPosition().longitude);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns true only when Play services report SUCCESS. For errors the user can resolve, an
     * error dialog with request code 2404 is shown before returning false.
     */
    private boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Camera and location are saved only once the map exists; before that the bundle gets
        // neither key.
        if (map != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, map.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, lastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        checkLocationPermissions();
        mapClick();
    }

    /**
     * With the permission already granted the location step runs at once; otherwise the launcher's
     * callback runs it after the user grants.
     */
    private void checkLocationPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            getAndCompareLocations();
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Enables the my-location layer and button, then asks the fused provider for its cached fix
     * and centers on it at zoom 17. The lint suppression relies on callers having checked
     * ACCESS_FINE_LOCATION; a null fix leaves the camera where it is.
     */
    @SuppressLint("MissingPermission")
    private void getAndCompareLocations() {
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(MapsActivity.this, location -> {
                    if (location == null) {
                        return;
                    }
                    lastKnownLocation = location;
                    selectedLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, 17));
                });
    }

    /**
     * Each tap removes the old marker and adds one at the tapped point, titled with the address
     * reverse-geocoded from that point.
     */
    private void mapClick(){
        GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (marker != null)
                    marker.remove();
                String address = getAdressFromLocation(latLng.latitude , latLng.longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(address);
                marker = map.addMarker(markerOptions);
            }
        };
        map.setOnMapClickListener(onMapClickListener);
    }
    /*
    *  search address from a given location (latitude+longitude)
     */
    private String getAdressFromLocation(double latitude , double longitude){
        try {
            Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> address = geocoder.getFromLocation(latitude , longitude, 1);
            if (address != null && address.size() > 0)
                return address.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same configured icon color as the toolbar's navigation icon, and mutate() keeps
     * this tint local to the menu icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.search).getIcon().mutate().setColorFilter(mitanixMap.getNavigationBarIconColor(), PorterDuff.Mode.SRC_IN);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search opens autocomplete, the up arrow closes the screen without setting a result, and any
     * other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.search) {
            startAutocompleteIntent();
        } else if (itemId == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds a full-screen autocomplete that asks only for address components, coordinates and
     * viewport, and filters suggestions to addresses.
     */
    private void startAutocompleteIntent() {
        List<Place.Field> fields = Arrays.asList(
                Place.Field.ADDRESS_COMPONENTS,
                Place.Field.LAT_LNG,
                Place.Field.VIEWPORT
        );
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Country code of the current mobile network, used to limit suggestions to that country.
        String countryCodeValue = tm.getNetworkCountryIso();
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setCountry(countryCodeValue)
                .setTypeFilter(TypeFilter.ADDRESS)
                .setHint(mitanixMap.getAutoCompleteHintText())
                .build(MapsActivity.this);
        startAutocomplete.launch(intent);
    }

    /**
     * LAT_LNG is one of the requested fields, so the autocomplete result carries coordinates to
     * geocode.
     */
    private String fillInAddress(Place place) {
        return getAdressFromLocation(place.getLatLng().latitude , place.getLatLng().longitude);
    }
}
