/*
 * Robolectric tests for NewDestinationActivity, opened from a running MainActivity. They cover the
 * GPS fix, mode cycling, typed and spoken addresses, map picks, loaded locations and the premium
 * check. A finished route makes the screen finish and start MainActivity with origin 2, and it
 * also reaches the running MainActivity. routeShown checks both and decodes the route's points for
 * the assertions.
 */
package r485.connectiq.com.wearroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.internal.PolylineEncoding;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewDestinationTest {

    /** The device's geocoder, which knows the fix's town. */
    @Implements(Geocoder.class)
    public static class GeocoderThatKnowsTheTown {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setLocality("Zurich");
            address.setCountryName("Switzerland");
            return Collections.singletonList(address);
        }
    }

    /**
     * MainActivity is opened first so that routes sent to it while it runs can be compared with
     * the one in the started intent.
     */
    private MainActivity main;
    private NewDestinationActivity screen;

    @Before
    public void openFromMainActivity() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // Reports the device as having GPS.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        main = MainActivityTest.main(null);
        screen = Robolectric.buildActivity(NewDestinationActivity.class, MainActivityTest.click(main, R.id.btnMainNewDestination).intent).setup().get();
        // A watch has been up for a while: the screen ignores clicks in its first 1.3 s of uptime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    /**
     * Sends a position straight to the screen's location listener. (47.36, 8.53) is also the first
     * point that routes are expected to start from.
     */
    private void fix() {
        Location location = new Location("fused");
        location.setLatitude(47.36);
        location.setLongitude(8.53);
        screen.onLocationChanged(location);
    }

    private EditText address() {
        return screen.findViewById(R.id.txtNewDestination);
    }

    /** Waits for the route to reach MainActivity and returns its points. */
    private List<com.google.maps.model.LatLng> routeShown() throws InterruptedException {
        // The route is built off the main thread, so the test waits until the screen finishes.
        StandIns.waitFor(() -> screen.isFinishing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("INTENT_EXTRA_ORIGIN", 0));
        // Delivers the route to the running MainActivity before its text is read.
        MainActivityTest.idle();
        String shown = MainActivityTest.shown(main);
        assertEquals(shown, MainActivityTest.shown(Robolectric.buildActivity(MainActivity.class, started).setup().get()));
        String message = started.getStringExtra("INTENT_EXTRA_MESSAGE_VALUE");
        // Adding 16 skips "{m_EncodedRoute}", leaving the encoded polyline up to its closing
        // marker.
        List<com.google.maps.model.LatLng> points = PolylineEncoding.decode(
                message.substring(message.indexOf("{m_EncodedRoute}") + 16, message.indexOf("}m_EncodedRoute{")));
        assertTrue(shown.startsWith(points.size() + " points\n"));
        return points;
    }

    /**
     * Encoded polylines keep five decimals, so points are compared within 0.0001 degrees.
     */
    private static void assertNear(double lat, double lng, com.google.maps.model.LatLng point) {
        assertEquals(lat, point.lat, 0.0001);
        assertEquals(lng, point.lng, 0.0001);
    }

    @Test
    public void aFixTurnsGoGreen() {
        Button go = screen.findViewById(R.id.btnNewDestinationGo);
        // Before a fix, Go waits and the map search is hidden. The first fix turns Go green with
        // the premium note and shows the map button.
        assertEquals("Waiting\nGPS", go.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnNewDestinationSearchOnMap).getVisibility());
        fix();
        assertEquals("GO!\n(only premium)", go.getText().toString());
        assertEquals(Color.rgb(0, 170, 0), ((ColorDrawable) go.getBackground()).getColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNewDestinationSearchOnMap).getVisibility());
    }

    @Test
    public void theModeCyclesAndIsRemembered() {
        Button mode = screen.findViewById(R.id.btnNewDestinationMode);
        assertEquals("Mode: car", mode.getText().toString());
        List<String> seen = new ArrayList<>();
        // Four clicks cycle walk, bike, car, then walk again.
        for (int i = 0; i < 4; i++) {
            mode.performClick();
            seen.add(mode.getText().toString());
        }
        assertEquals(Arrays.asList("Mode: walk", "Mode: bike", "Mode: car", "Mode: walk"), seen);
        // A new screen built without an intent starts in the last mode chosen, so the mode is kept
        // across screens.
        NewDestinationActivity again = Robolectric.buildActivity(NewDestinationActivity.class).setup().get();
        assertEquals("Mode: walk", ((Button) again.findViewById(R.id.btnNewDestinationMode)).getText().toString());
    }

    @Test
    @Config(shadows = GeocoderThatKnowsTheTown.class)
    public void aTypedAddressAsksWhetherItIsNearThenRoutesThere() throws Exception {
        fix();
        address().setText("Main Station");
        // With a fix, a typed address first asks which place it is near; the shadowed geocoder's
        // town and country are listed before "Other".
        screen.findViewById(R.id.btnNewDestinationGo).performClick();
        AlertDialog nearMe = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(Arrays.asList("Zurich", "Switzerland", "Other"), Arrays.asList(shadowOf(nearMe).getItems()));
        // Choosing the town starts the request, which the "Wait..." toast announces.
        shadowOf(nearMe).clickOnItem(0);
        assertEquals("Wait...", ShadowToast.getTextOfLatestToast());

        List<com.google.maps.model.LatLng> points = routeShown();
        assertNear(47.36, 8.53, points.get(0));
        // The route runs from the fix to the point asserted for the typed address, and carries the
        // instructions section that MainActivity shows.
        assertNear(47.37789, 8.54021, points.get(points.size() - 1));
        assertTrue(MainActivityTest.shown(main).endsWith("\nHead north\nTurn right|turn right\n:-)"));
    }

    @Test
    public void anEmptyOrUnknownAddressGivesNoRoute() throws Exception {
        fix();
        // An empty field only shows a toast and sends nothing.
        screen.findViewById(R.id.btnNewDestinationGo).performClick();
        assertEquals("Enter an address", ShadowToast.getTextOfLatestToast());
        address().setText("Atlantis");
        screen.findViewById(R.id.btnNewDestinationGo).performClick();
        // An unknown address ends with an error toast, and the screen stays open.
        StandIns.waitFor(() -> "Error loading route (1414)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void speakAsksForTheMicrophoneAndPutsTheTextInTheField() {
        // Speaking first asks for the RECORD_AUDIO permission; only after it is granted is the
        // speech recognizer started for a result.
        screen.findViewById(R.id.btnNewDestinationSpeak).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult recognizer = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        shadowOf(screen).receiveResult(recognizer.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Lake Park"))));
        // The recognizer's first result becomes the field's text.
        assertEquals("Lake Park", address().getText().toString());
    }

    /** The map renderer's part: a map whose every call does nothing. */
    private static Object renderer(Class<?> type) {
        // A dynamic proxy for the given interface. toString returns the interface name. A
        // primitive return type gets that type's default value, read from a one-element array
        // (false for boolean, 0 for int). An interface return type gets another proxy, so chained
        // calls keep working. Every other type, and void, gives null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (method.getName().equals("toString")) {
                return type.getName();
            } else if (result.isPrimitive() && result != void.class) {
                return Array.get(Array.newInstance(result, 1), 0);
            }
            return result.isInterface() ? renderer(result) : null;
        });
    }

    @Test
    public void aPointChosenOnTheMapIsRoutedTo() throws Exception {
        fix();
        screen.findViewById(R.id.btnNewDestinationSearchOnMap).performClick();
        // The map search opens NewDestinationActivityMap for a result.
        ShadowActivity.IntentForResult openMap = shadowOf(screen).getNextStartedActivityForResult();
        NewDestinationActivityMap map = Robolectric.buildActivity(NewDestinationActivityMap.class, openMap.intent).setup().get();
        Button go = map.findViewById(R.id.btnNewDestinationMapGo);
        assertEquals(View.INVISIBLE, go.getVisibility());
        // CameraUpdateFactory.zza and the GoogleMap receive proxies, so onMapReady can run without
        // a real map.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) renderer(ICameraUpdateFactoryDelegate.class));
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) renderer(IGoogleMapDelegate.class)));
        // A map click picks the destination and shows Go; pressing Go finishes the map screen with
        // a result.
        map.onMapClick(new LatLng(47.35, 8.52));
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertTrue(map.isFinishing());

        // The map's result is handed back by hand. The route must end at the clicked point, and
        // its instructions begin with "Head south".
        shadowOf(screen).receiveResult(openMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        List<com.google.maps.model.LatLng> points = routeShown();
        assertNear(47.35, 8.52, points.get(points.size() - 1));
        assertTrue(MainActivityTest.shown(main).endsWith("\nHead south\nTurn right|turn right\n:-)"));
    }

    private void loadLocationOfSlot2() {
        // The load button opens the location slots for a result. Slot 2 must hold "Lake", and its
        // result is handed back to the screen.
        screen.findViewById(R.id.btnNewDestinationLoad).performClick();
        ShadowActivity.IntentForResult openSlots = shadowOf(screen).getNextStartedActivityForResult();
        SaveAndLoadRouteActivity slots = MainActivityTest.slots(openSlots.intent);
        assertEquals("2. Lake", ((Button) slots.findViewById(R.id.btnRouteSlot_02)).getText().toString());
        slots.findViewById(R.id.btnRouteSlot_02).performClick();
        shadowOf(screen).receiveResult(openSlots.intent, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
    }

    @Test
    public void aLoadedLocationGoesInTheFieldBeforeAFixAndIsRoutedToAfterOne() throws Exception {
        // Saves "47.35501,8.54402" under "Lake" in location slot 2 with no naming screen.
        MainActivityTest.saveInSlot(SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION, "47.35501,8.54402", "Lake", R.id.btnRouteSlot_02);
        loadLocationOfSlot2();
        // Before a fix, the loaded location only fills the address field.
        assertEquals("47.35501,8.54402", address().getText().toString());

        fix();
        // The clock is advanced again, as in setup, before the load button is clicked a second
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        loadLocationOfSlot2();
        List<com.google.maps.model.LatLng> points = routeShown();
        assertNear(47.35501, 8.54402, points.get(points.size() - 1));
    }

    @Test
    public void aDayAfterTheInstallDayRoutesArePremium() {
        // An install day of yesterday is stored before a new screen is built, so that screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putInt("SHARED_PREF_INSTALL_DAY", MapsActivity.m_Today() - 1).commit();
        screen = Robolectric.buildActivity(NewDestinationActivity.class).setup().get();
        fix();
        address().setText("Main Station");
        screen.findViewById(R.id.btnNewDestinationGo).performClick();
        // A typed address then meets the premium dialog instead of a request.
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("This is a PREMIUM feature."));
        ShadowAlertDialog.getLatestDialog().dismiss();

        address().setText("");
        screen.findViewById(R.id.btnNewDestinationSearchOnMap).performClick();
        // A map result with coordinates also meets the premium dialog.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(NewDestinationActivityMap.SELECTED_LATITUDE_NEW_DESTINATION, 47.35)
                .putExtra(NewDestinationActivityMap.SELECTED_LONGITUDE_NEW_DESTINATION, 8.52));
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("This is a PREMIUM feature."));
        // No request left: the route path shows "Wait..." before it sends one.
        assertEquals(0, ShadowToast.shownToastCount());
        // The screen stays open, because no route was started.
        assertFalse(screen.isFinishing());
    }

}
