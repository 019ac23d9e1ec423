/*
 * Shows the current route and sends the user to the other screens, some of them started for a
 * result. A route is one message string: an encoded polyline between {m_EncodedRoute} and
 * }m_EncodedRoute{, and optionally '#'-separated instructions between {m_Instructions} and
 * }m_Instructions{. Routes arrive from the launch intent, from local ACTION_SEND broadcasts while
 * the activity lives, and from Strava results. Each one goes through m_ShowRoute, which replaces
 * m_CurrentRoute. Saving first asks for a name with GiveANameActivity; after an OK result, the
 * route or its last point goes to SaveAndLoadRouteActivity.
 */
package r485.connectiq.com.wearroutes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: shows the current route and opens the other screens, which hand a new route
 * back to it. Its static fields are the settings that the screens share.
 */
public class MainActivity extends WearableActivity {

    /**
     * 1 is metric, 2 imperial.
     */
    public static int m_UnitSystem = 1;
    /**
     * Defaults to false; onCreate replaces it with the stored OPTIONS_VIBRATE value when one
     * exists.
     */
    public static boolean m_Vibrate = false;
    /**
     * MainActivityRouteMakerOptions preselects its calculation mode spinner from this value; the
     * tests set it to 1 and expect spinner position 1.
     */
    public static int ROUTE_CALCULATION_MODE = 0;
    /**
     * Only the route maker options request checks this flag; onActivityResult clears it and
     * empties the route.
     */
    public static boolean m_ResetRouteAfterChangingOptions = false;
    /**
     * 700 lists Strava routes, 600 Strava activities.
     */
    public static int m_ReadFileType = 700;
    /**
     * Stays empty until onCreate reads SHARED_PREF_STRAVA_ACCESS_TOKEN, which also falls back to
     * "".
     */
    public static String m_StravaAccessToken = "";
    /**
     * After an OK Strava result, this text is wrapped as the route's encoded section.
     */
    public static String m_StravaRoute = null;
    public static boolean m_ProUnlocked = false;

    /**
     * The Strava sign-in is not part of the app; the token that it would keep is read from this
     * setting.
     */
    public static final String SHARED_PREF_STRAVA_ACCESS_TOKEN = "SHARED_PREF_STRAVA_ACCESS_TOKEN";

    /**
     * NAME_FOR_ROUTE_REQUEST and NAME_FOR_DESTINATION_REQUEST both open GiveANameActivity, so only
     * the request code tells onActivityResult whether to save the whole route or its last point.
     */
    private static final int NAME_FOR_ROUTE_REQUEST = 1;
    private static final int NAME_FOR_DESTINATION_REQUEST = 2;
    private static final int ROUTE_MAKER_OPTIONS_REQUEST = 3;
    private static final int STRAVA_REQUEST = 4;

    /**
     * Never null, because m_ShowRoute turns null into "". An empty string, or one without an
     * encoded section, means no route.
     */
    private String m_CurrentRoute = "";
    private TextView txtMainRoute;

    /**
     * Routes that the paired device, NewDestinationActivity or SaveAndLoadRouteActivity send while
     * this screen runs.
     */
    private final BroadcastReceiver m_RouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra carries the full route message; a missing extra gives null,
            // which shows "No route".
            MainActivity.this.m_ShowRoute(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings are read again on every onCreate. Unit system and vibrate fall back to the
        // static field's current value, but the token falls back to "".
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        MainActivity.m_UnitSystem = prefs.getInt("OPTIONS_UNIT_SYSTEM", MainActivity.m_UnitSystem);
        MainActivity.m_Vibrate = prefs.getBoolean("OPTIONS_VIBRATE", MainActivity.m_Vibrate);
        MainActivity.m_StravaAccessToken = prefs.getString(SHARED_PREF_STRAVA_ACCESS_TOKEN, "");

        // The view must be bound before m_ShowRoute, which writes to it. A launch without the
        // extra shows "No route".
        this.txtMainRoute = this.findViewById(R.id.txtMainRoute);
        this.m_ShowRoute(getIntent().getStringExtra("INTENT_EXTRA_MESSAGE_VALUE"));

        this.findViewById(R.id.btnMainNewDestination).setOnClickListener(v ->
                startActivity(new Intent(this, NewDestinationActivity.class)));
        this.findViewById(R.id.btnMainLoadRoute).setOnClickListener(v ->
                startActivity(new Intent(this, SaveAndLoadRouteActivity.class)
                        .putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE, SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_LOAD_ROUTE)));
        this.findViewById(R.id.btnMainSaveRoute).setOnClickListener(v -> m_AskForName(NAME_FOR_ROUTE_REQUEST));
        this.findViewById(R.id.btnMainSaveDestination).setOnClickListener(v -> m_AskForName(NAME_FOR_DESTINATION_REQUEST));
        this.findViewById(R.id.btnMainOptions).setOnClickListener(v ->
                startActivity(new Intent(this, OptionsActivity.class)));
        this.findViewById(R.id.btnMainRouteMakerOptions).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MainActivityRouteMakerOptions.class), ROUTE_MAKER_OPTIONS_REQUEST));
        // The file type is stored in the shared static field, and MainActivityStravaRoutes is then
        // started for a result.
        this.findViewById(R.id.btnMainStravaRoutes).setOnClickListener(v -> m_OpenStrava(700));
        this.findViewById(R.id.btnMainStravaActivities).setOnClickListener(v -> m_OpenStrava(600));

        // Registered here and unregistered in onDestroy, so a route broadcast reaches the screen
        // only while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_RouteReceiver, new IntentFilter(Intent.ACTION_SEND));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_RouteReceiver);
        super.onDestroy();
    }

    /**
     * The field is set before the screen starts, so MainActivityStravaRoutes can read which list
     * to open.
     */
    private void m_OpenStrava(int aFileType) {
        MainActivity.m_ReadFileType = aFileType;
        startActivityForResult(new Intent(this, MainActivityStravaRoutes.class), STRAVA_REQUEST);
    }

    /**
     * Refuses with a toast when the current route has no points, so the name screen only opens for
     * a route with at least one point, which the destination branch later takes.
     */
    private void m_AskForName(int aRequest) {
        if (m_RoutePoints().isEmpty()) {
            Toast.makeText(getApplicationContext(), "No route to save", Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(new Intent(this, GiveANameActivity.class), aRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the result code, so the route is cleared whatever result the options
        // screen returns. Clearing the flag keeps later results from clearing the route again.
        if (requestCode == ROUTE_MAKER_OPTIONS_REQUEST && MainActivity.m_ResetRouteAfterChangingOptions) {
            MainActivity.m_ResetRouteAfterChangingOptions = false;
            m_ShowRoute("");
        } else if (resultCode != RESULT_OK) {
            // Every other request needs RESULT_OK; a cancelled result changes nothing.
            return;
        } else if (requestCode == STRAVA_REQUEST) {
            // The Strava text gets no instructions section, so the screen shows only the point
            // count.
            m_ShowRoute("{m_EncodedRoute}" + MainActivity.m_StravaRoute + "}m_EncodedRoute{");
        } else if (requestCode == NAME_FOR_ROUTE_REQUEST) {
            // Saves the whole message, instructions included, so loading it back shows the same
            // text.
            m_SaveInSlot(SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_SAVE_ROUTE, m_CurrentRoute);
        } else if (requestCode == NAME_FOR_DESTINATION_REQUEST) {
            // "lat,lon", the form that NewDestinationActivity reads back from a location slot.
            final List<LatLng> points = m_RoutePoints();
            // With the test route ending at (47.2, 8.3), the slot receives "47.2,8.3".
            final LatLng destination = points.get(points.size() - 1);
            m_SaveInSlot(SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION, destination.lat + "," + destination.lng);
        }
    }

    /**
     * The name comes from the static GiveANameActivity.m_UserInput at the time of this call, not
     * from the result intent.
     */
    private void m_SaveInSlot(int aActionType, String aMessage) {
        startActivity(new Intent(this, SaveAndLoadRouteActivity.class)
                .putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE, aActionType)
                .putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_ROUTE_MESSAGE, aMessage)
                .putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_ROUTE_NAME, GiveANameActivity.m_UserInput));
    }

    /**
     * Makes the message the current route and shows its point count and turn instructions.
     */
    private void m_ShowRoute(String aMessage) {
        // Turning null into "" lets m_Section call indexOf without a null check.
        m_CurrentRoute = (aMessage == null) ? "" : aMessage;

        final List<LatLng> points = m_RoutePoints();
        if (points.isEmpty()) {
            this.txtMainRoute.setText("No route");
            return;
        }
        // For "#Head north#Turn right|turn right#:-)#", split gives "", "Head north", "Turn
        // right|turn right", ":-)". The trailing empty string is dropped and the leading one is
        // skipped, which shows "3 points\nHead north\nTurn right|turn right\n:-)".
        String text = points.size() + " points";
        for (String instruction : m_Section("m_Instructions").split("#")) {
            if (!instruction.isEmpty()) {
                text += "\n" + instruction;
            }
        }
        this.txtMainRoute.setText(text);
    }

    private List<LatLng> m_RoutePoints() {
        final String encoded = m_Section("m_EncodedRoute");
        // An empty section gives an empty list instead of being decoded; callers treat an empty
        // list as no route.
        return encoded.isEmpty() ? new ArrayList<>() : PolylineEncoding.decode(encoded);
    }

    /**
     * The text between {aName} and }aName{ in the current route's message.
     */
    private String m_Section(String aName) {
        // Both markers are looked up by their first occurrence.
        final int start = m_CurrentRoute.indexOf("{" + aName + "}");
        final int end = m_CurrentRoute.indexOf("}" + aName + "{");
        // A missing opening marker, or a closing marker that is missing (-1) or comes before the
        // opening one, gives "".
        if (start < 0 || end < start) {
            return "";
        }
        // Adding 2 skips the braces around the name. For "m_EncodedRoute" (14 characters), the
        // section starts 16 characters after the opening marker's index.
        return m_CurrentRoute.substring(start + aName.length() + 2, end);
    }

}
