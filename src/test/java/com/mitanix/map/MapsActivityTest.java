/*
 * Drives MapsActivity under Robolectric along the path a host app takes: each test opens
 * ExampleActivity, takes the intent it started for a result and builds the picker from that
 * intent. Place lookups go through TestGeocoder, which answers from a static list that the tests
 * fill. The GoogleMap here keeps its markers, camera and flags in memory, so taps, searches and
 * grants can be checked by reading them back. setUp resets the MitanixMap singleton and that list
 * and installs the Play services package before each test. Several tests recreate the picker to
 * check that state, results and grants survive.
 */
package com.mitanix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The shadow applies to every test in the class, so any Geocoder that the picker or the search
 * screen creates answers from the test's addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.TestGeocoder.class)
public class MapsActivityTest {
    /** Answers from the addresses a test gives it, whichever Geocoder instance asks. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static so that Geocoders built inside the activities see what the test added; setUp
         * clears it, so addresses never carry over to the next test.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Matches within 1e-6 degrees rather than exactly, because a tapped point comes from
            // pixel maths in floating point.
            List<Address> found = find(a -> Math.abs(a.getLatitude() - latitude) < 1e-6
                    && Math.abs(a.getLongitude() - longitude) < 1e-6, maxResults);
            return found.isEmpty() ? null : found; // as the platform's may when nothing matches
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Exact, case-sensitive match on the feature name; filtering by country is left to the
            // search screen.
            return find(a -> name.equals(a.getFeatureName()), maxResults);
        }

        private static List<Address> find(Predicate<Address> match, int maxResults) {
            // The list keeps insertion order, so maxResults keeps the addresses that were added
            // first.
            return addresses.stream().filter(match).limit(maxResults).collect(Collectors.toList());
        }
    }

    private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    /**
     * Set by openPicker; later steps use the host and the start intent to hand results back and to
     * recreate the picker.
     */
    private ExampleActivity caller;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // Without this reset, a look set by an earlier test would reach this test's picker through
        // the singleton.
        MitanixMap.mitanixMap = null;
        TestGeocoder.addresses.clear();
        // The availability check looks this package name up, so the picker sees Play services as
        // installed; one test deletes it again.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(packageManager).installPackage(playServices);
    }

    private static void addAddress(String name, String country, double latitude, double longitude) {
        Address address = new Address(Locale.FRANCE);
        address.setFeatureName(name);
        address.setAddressLine(0, name + ", " + country);
        address.setCountryCode(country);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        TestGeocoder.addresses.add(address);
    }

    private static void setLastLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Only the GPS provider gets a fix; the location client takes the newest fix over all
        // providers, so this is the one it finds.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private ActivityController<MapsActivity> openPicker() {
        // setupActivity runs the host through onCreate, whose build call starts the picker for a
        // result.
        caller = Robolectric.setupActivity(ExampleActivity.class);
        started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ExampleActivity.MAPS_REQUEST, started.requestCode);
        // The picker is built from the exact intent the host started and run up to resumed.
        return Robolectric.buildActivity(MapsActivity.class, started.intent).setup();
    }

    /** Recreates the picker from its saved state up to onStart, where results are handed over. */
    private MapsActivity recreateBeforeItsMapIsReady(ActivityController<MapsActivity> controller) {
        // The new picker is built from the same intent with the saved bundle and is not resumed,
        // so a result or grant given next can arrive before its map is handed over.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        return Robolectric.buildActivity(MapsActivity.class, started.intent).create(saved).start().get();
    }

    private static GoogleMap map(MapsActivity picker) {
        GoogleMap[] map = new GoogleMap[1];
        // The fragment posts the ready callback to the main looper, so only the idle below fills
        // the one-slot array; the fragment holds a single map, so this is the picker's own
        // instance.
        mapFragment(picker).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static SupportMapFragment mapFragment(MapsActivity picker) {
        // Found by the layout id R.id.map, so every map helper depends on that id.
        return (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** Taps the map dx, dy pixels off its centre. */
    private static void tap(MapsActivity picker, float dx, float dy) {
        View view = mapFragment(picker).getView();
        // Only an ACTION_UP is sent; the map view turns its offset from the view's centre into a
        // LatLng around the camera target at the camera's zoom.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0));
    }

    private static void assertCamera(MapsActivity picker, double latitude, double longitude, float zoom) {
        CameraPosition camera = map(picker).getCameraPosition();
        // The coordinates allow for 1e-9 of rounding, while the zoom must match exactly because it
        // is set rather than computed.
        assertEquals(latitude, camera.target.latitude, 1e-9);
        assertEquals(longitude, camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 0);
    }

    private static PorterDuffColorFilter iconFilter(int color) {
        // The icon assertions rely on PorterDuffColorFilter equality, which compares colour and
        // mode.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void buildOpensThePickerWithTheDefaultLook() {
        MapsActivity picker = openPicker().get();
        TextView title = picker.findViewById(R.id.custom_title_text);
        Button send = picker.findViewById(R.id.autocomplete_save_button);
        // With nothing set on MitanixMap, the texts are the picker's French defaults and the size
        // and colours come from its resources.
        assertEquals("Choisir une adresse", title.getText().toString());
        // The dimension is cast to int, so the default title size is compared in whole pixels.
        assertEquals((int) picker.getResources().getDimension(R.dimen.rc_navigation_bar_title_text_size), title.getTextSize(), 0);
        assertEquals(picker.getColor(R.color.rc_maps_navigation_bar_title_color), title.getCurrentTextColor());
        assertEquals("Envoyer", send.getText().toString());
        assertEquals(picker.getColor(R.color.rc_maps_send_button_text_color), send.getCurrentTextColor());
    }

    @Test
    public void theLookSetOnTheInstanceReachesTheBarAndTheSendButton() {
        Typeface titleFont = Typeface.create("serif", Typeface.BOLD);
        Typeface sendFont = Typeface.create("monospace", Typeface.ITALIC);
        // These values stay on the singleton and are joined by the bar colours that
        // ExampleActivity sets before build, which is why the toolbar checks expect Color.rgb(0,
        // 96, 100) and yellow.
        MitanixMap.setMapApiKey("YOUR_API_KEY").setNavigationBarTitleText("Livraison").setNavigationBarTitleSize(31)
                .setNavigationBarTitleFont(titleFont).setNavigationBarTitleColor(Color.RED)
                .setSendButtonText("Valider").setButtonTextSize(27).setSendButtonTextFont(sendFont)
                .setSendButtonTextColor(Color.BLUE).setSendButtonBackgroundColor(Color.GREEN);
        MapsActivity picker = openPicker().get();

        TextView title = picker.findViewById(R.id.custom_title_text);
        assertEquals("Livraison", title.getText().toString());
        assertEquals(31, title.getTextSize(), 0);
        assertSame(titleFont, title.getTypeface());
        assertEquals(Color.RED, title.getCurrentTextColor());
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        assertEquals(Color.rgb(0, 96, 100), ((ColorDrawable) toolbar.getBackground()).getColor());
        // Both the up icon and the search item's icon must carry the yellow SRC_IN filter.
        assertEquals(iconFilter(Color.YELLOW), toolbar.getNavigationIcon().getColorFilter());
        assertEquals(iconFilter(Color.YELLOW), toolbar.getMenu().findItem(R.id.search).getIcon().getColorFilter());
        Button send = picker.findViewById(R.id.autocomplete_save_button);
        assertEquals("Valider", send.getText().toString());
        assertEquals(27, send.getTextSize(), 0);
        assertSame(sendFont, send.getTypeface());
        assertEquals(Color.BLUE, send.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) send.getBackground()).getColor());
    }

    @Test
    public void aMapTapLeavesOneMarkerTitledByReverseGeocoding() {
        // Quai lies at the camera's starting target 0, 0, and Port lies 90 degrees east of it on
        // the equator.
        addAddress("Quai", "FR", 0, 0);
        addAddress("Port", "FR", 0, 90);
        MapsActivity picker = openPicker().get();
        GoogleMap map = map(picker);

        tap(picker, 0, 0);
        // At density 1 a degree is 256 / 360 px, so 64 px is 64 × 360 / 256 = 90 degrees east,
        // which lands on Port.
        tap(picker, 64, 0); // at zoom 0 the world is 256 px wide
        List<Marker> markers = map.getMarkers();
        // The second tap replaces the first marker instead of adding another.
        assertEquals(1, markers.size());
        assertEquals("Port, FR", markers.get(0).getTitle());
        assertEquals(90, markers.get(0).getPosition().longitude, 1e-6);

        // The camera has not followed the taps, so -64 px from 0, 0 is longitude -90, where no
        // address lies; TestGeocoder returns null and the picker leaves the title empty.
        tap(picker, -64, 0);
        assertEquals(1, map.getMarkers().size());
        assertEquals("", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void searchFindsANamedPlaceInTheNetworkCountryOnly() {
        // Both addresses share a name, so only the country filter can tell them apart.
        addAddress("Gare", "BE", 50.84, 4.36);
        addAddress("Gare", "FR", 45.76, 4.86);
        ActivityController<MapsActivity> controller = openPicker();
        MapsActivity picker = controller.get();
        // Set after the picker opened, so the picker must read the country when the search starts;
        // the search screen compares lower-case fr with FR ignoring case.
        shadowOf(picker.getSystemService(TelephonyManager.class)).setNetworkCountryIso("fr");
        // This tap puts a marker down first, so the search result must replace it, leaving one.
        tap(picker, 0, 0);

        shadowOf(picker).clickMenuItem(R.id.search);
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        AutocompleteActivity autocomplete = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        // The search screen's content is its one EditText, hence child 0.
        EditText field = (EditText) ((ViewGroup) autocomplete.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Rechercher une adresse", field.getHint().toString());
        // A name with no address keeps the screen open; "Gare" then matches one address in FR and
        // finishes it.
        field.setText("Nulle part");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(autocomplete.isFinishing());
        field.setText("Gare");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(autocomplete.isFinishing());

        // Hands the search screen's result code and intent to the picker as if that screen had
        // returned.
        shadowOf(picker).receiveResult(search.intent, shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());
        List<Marker> markers = map(picker).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Gare, FR", markers.get(0).getTitle());
        // The picker moves the camera to the found place at zoom 17.
        assertCamera(picker, 45.76, 4.86, 17);

        // Recreated while searching, the picker can get the place before its map is ready.
        MapsActivity recreated = recreateBeforeItsMapIsReady(controller);
        // The registry restores the request code from the saved state, so this reaches the
        // recreated picker's callback; map() then idles, and the marker and camera must still show
        // the place.
        recreated.getActivityResultRegistry().dispatchResult(search.requestCode,
                shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());
        assertEquals("Gare, FR", map(recreated).getMarkers().get(0).getTitle());
        assertCamera(recreated, 45.76, 4.86, 17);
    }

    @Test
    public void theCameraGoesToTheLastLocationOnceLocationIsAllowed() {
        ActivityController<MapsActivity> controller = openPicker();
        MapsActivity picker = controller.get();
        // The picker asks for fine location while it starts, before anything has been granted.
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The grant is made on the application and then reported to the picker, as the system
        // would do after its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map(picker).isMyLocationEnabled());
        assertTrue(map(picker).getUiSettings().isMyLocationButtonEnabled());
        assertCamera(picker, 0, 0, 0); // no fix yet: the camera stays

        // Recreated while asking, the picker can get the grant before its map is ready.
        MapsActivity recreated = recreateBeforeItsMapIsReady(controller);
        // No idle is needed here because map() idles the looper itself.
        recreated.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(map(recreated).isMyLocationEnabled());

        // The grant made above still holds, so a new picker with this fix centres on it at zoom 17
        // while starting.
        setLastLocation(48.85, 2.35);
        assertCamera(openPicker().get(), 48.85, 2.35, 17);
    }

    @Test
    public void sendReturnsThePlaceToTheCaller() {
        addAddress("Quai", "FR", 0, 0);
        MapsActivity picker = openPicker().get();
        Button send = picker.findViewById(R.id.autocomplete_save_button);
        // With no marker, send only shows a toast and the picker stays open.
        send.performClick();
        assertEquals("il faut choisir une adresse !!!", ShadowToast.getTextOfLatestToast());

        tap(picker, 0, 0);
        ConnectivityManager connectivity = picker.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after a null network stands for
        // no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals("vous n'avez pas de connexion !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        send.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The defaults of 1 make a missing extra fail the check, since the real values here are 0.
        assertEquals(0, result.getDoubleExtra("latitude", 1), 1e-9);
        assertEquals(0, result.getDoubleExtra("longitude", 1), 1e-9);
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
        // The coordinates' formatting isn't fixed here, so only the address part of the host's
        // text is checked.
        assertTrue(caller.picked.getText().toString().startsWith("Quai, FR ("));
    }

    @Test
    public void theUpButtonLeavesWithoutAPlace() {
        MapsActivity picker = openPicker().get();
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Up finishes with RESULT_CANCELED and no intent, so ExampleActivity leaves its text as it
        // was.
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndThePickerFinishes() {
        // Deletes the package that setUp installed, so the availability check reports Play
        // services as missing.
        shadowOf(packageManager).deletePackage("com.google.android.gms");
        MapsActivity picker = openPicker().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aRecreatedPickerKeepsCameraAndLocation() {
        // The permission and the fix come before the picker opens, so it has already centred on
        // 43.3, 5.37 at zoom 17 when its state is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLastLocation(43.3, 5.37);
        ActivityController<MapsActivity> controller = openPicker();

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // camera_position and location are the keys the picker saves under, so renaming either
        // breaks this test.
        CameraPosition camera = saved.getParcelable("camera_position");
        assertEquals(43.3, camera.target.latitude, 1e-9);
        assertEquals(17, camera.zoom, 0);
        assertEquals(5.37, ((Location) saved.getParcelable("location")).getLongitude(), 1e-9);

        // Added only after saving, so the title can come only from a tap at the centre of the
        // restored camera, which lands on 43.3, 5.37.
        addAddress("Vieux-Port", "FR", 43.3, 5.37);
        MapsActivity recreated = controller.recreate().get();
        tap(recreated, 0, 0);
        assertEquals("Vieux-Port, FR", map(recreated).getMarkers().get(0).getTitle());
    }
}
