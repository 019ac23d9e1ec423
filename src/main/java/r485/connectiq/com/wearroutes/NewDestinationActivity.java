/*
 * Lets a wearable user pick a destination by typed or spoken address, by a point chosen on a map
 * screen, or from a saved location, then asks the Directions API for a route from the current GPS
 * position and hands that route to MainActivity. Positions come from the fused location provider
 * through a GoogleApiClient that is connected in onResume and dropped in onPause. Each update
 * refreshes m_CurrentLatitude and m_CurrentLongitude, which hold -999.9 until the first one and
 * gate the Go button and saved-location routing. A request's asynchronous callback stores the
 * result and posts m_ProcessResult to a main-thread handler. That walks the first route's legs and
 * steps into turn points with instructions and a detailed path, encodes both as polylines
 * (thinning lists over 160 points), packs them into a tagged text message and finishes the
 * activity. Route requests stop at a dialog unless MainActivity.m_ProUnlocked is set or today is
 * the stored first-run day.
 */
package r485.connectiq.com.wearroutes;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.WearableActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the connection, permission and location callbacks itself, so the same instance is
 * registered with GoogleApiClient and the fused provider and has to be unregistered from the
 * provider in onPause and onConnectionSuspended.
 */
public class NewDestinationActivity extends WearableActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ActivityCompat.OnRequestPermissionsResultCallback, LocationListener {

    /**
     * Latest Directions response, written by the request callback and read by m_ProcessResult on
     * the main thread; null after m_ClearRoute and stays null when the request fails.
     */
    private DirectionsResult m_Result;

    /**
     * True only when today matches the SHARED_PREF_INSTALL_DAY stored in onCreate; route requests
     * accept it in place of MainActivity.m_ProUnlocked.
     */
    private boolean m_TemporaryProUnlocked = false;

    /**
     * Request code for the microphone permission, matched in onRequestPermissionsResult to reopen
     * the recognizer.
     */
    private static int MY_PERMISSIONS_RECORD_AUDIO = 241;
    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime; the starting 0 lets the very
     * first tap through because elapsed time since boot is far larger than any threshold.
     */
    private long mLastClickTime = 0;
    /**
     * Raised by btnNewDestinationGo_onClick each time the field holds the text noads.
     */
    private int m_DebugMode = 0;

    private Button btnNewDestinationGo;
    private Button btnNewDestinationSpeak;
    private Button btnNewDestinationLoad;
    private Button btnNewDestinationSearchOnMap;
    private Button btnNewDestinationMode;
    private EditText txtNewDestination;

    private static final String TAG = "WearableActivity";

    /**
     * Sent unchanged as the m_Source section of the route message.
     */
    private int m_Source = 0;
    /**
     * Travel mode index, 0 car, 1 walk, 2 bike; loaded from and saved to SHARED_PREF_LAST_MODE and
     * mapped to a TravelMode in m_CalculateRoute_Google.
     */
    private int m_Mode_idx = 0;

    /**
     * 200 after a successful Directions callback, -1 after a failure or m_ClearRoute;
     * m_ProcessResult branches on it.
     */
    int m_ResultCode = -1;

    /**
     * One instruction per step end point plus a closing ':-)' per route; joined with '#' into the
     * message.
     */
    private List<String> m_InstructionsArray = new ArrayList<>();
    /**
     * Turn points: the first step's start of each leg and every step's end, stored as floats and
     * capped at MAX_SAVESLOTS_WITH_INSTRUCTIONS entries; m_Lons always grows and shrinks with it.
     */
    private List<Float> m_Lats = new ArrayList<>();
    private List<Float> m_Lons = new ArrayList<>();
    /**
     * Detailed path decoded from step or overview polylines; nothing caps it while it is built,
     * and it is thinned only when encoded for the message.
     */
    private List<Float> m_Lats_Polyline = new ArrayList<>();
    private List<Float> m_Lons_Polyline = new ArrayList<>();
    private static final int MAX_SAVESLOTS = 140;
    /**
     * Caps both the number of turn points kept and the number of characters kept from each
     * instruction text.
     */
    private static final int MAX_SAVESLOTS_WITH_INSTRUCTIONS = 140;
    /**
     * Most points allowed in each encoded polyline of the message; longer lists go through
     * m_FilterGPXLocations first.
     */
    private static final int MAX_SAVESLOTS_ENCODED = 160;
    private static final int MAX_SAVESLOTS_INTERNAL = 300;

    /**
     * Location requests ask for updates every 5 seconds and accept none faster.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
    private static final long FASTEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
    private GoogleApiClient mGoogleApiClient;
    /**
     * Read in onCreate and changed by the GPS permission result; requestLocation does nothing
     * while it is false.
     */
    private boolean mGpsPermissionApproved;
    private static final int REQUEST_GPS_PERMISSION = 13;

    /**
     * Origin and address of the latest address search, kept so the near-me dialog's callback can
     * resend the request with the chosen area; -999.9 means no search yet.
     */
    private double m_LastSearch_StartLat = -999.9;
    private double m_LastSearch_StartLon = -999.9;
    private String m_LastSearch_Address = "";

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; the route callbacks use it to get back onto the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable m_ProcessResult_runnableCode = new Runnable() {
        @Override
        public void run() {
            m_ProcessResult();
            // Removing the runnable after it runs drops any second post still queued, so two
            // callbacks arriving close together process the result once.
            handler.removeCallbacks(m_ProcessResult_runnableCode);
        }
    };

    /**
     * Request codes that onActivityResult uses to tell the speech, map and save/load screens
     * apart.
     */
    private static final int SPEECH_REQUEST_CODE = 23423;
    private static final int NEW_DESTINATION_MAP_ACTIVITY = 7643;
    private static final int SAVE_LOAD_ACTIVITY_REQUEST = 3779;

    /**
     * Extra keys under which the map screen receives the current position to start from.
     */
    public final static String NEW_DESTINATION_MAP_INITIAL_LAT = "NEW_DESTINATION_MAP_INITIAL_LAT";
    public final static String NEW_DESTINATION_MAP_INITIAL_LON = "NEW_DESTINATION_MAP_INITIAL_LON";

    // Settings (system properties) of the Directions API: its base URL, Google's unless set, and
    // its key, the placeholder unless set.
    public final static String DIRECTIONS_URL_SETTING = "wearroutes.directions.url";
    public final static String DIRECTIONS_KEY_SETTING = "wearroutes.directions.key";

    /**
     * Builds the screen, wires each button to its handler, records the first-run day and builds,
     * without connecting, the location client.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_destination);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The first run stores today's day number from MapsActivity.m_Today; while later runs
        // still fall on that same day the temporary unlock is turned on.
        int lastInstallationDay = prefs.getInt("SHARED_PREF_INSTALL_DAY", -1);
        if (lastInstallationDay < 0) {
            lastInstallationDay = MapsActivity.m_Today();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SHARED_PREF_INSTALL_DAY", lastInstallationDay);
            editor.apply();
        }
        if (lastInstallationDay == MapsActivity.m_Today()) {
            m_TemporaryProUnlocked = true;
        }

        // Restores the last mode so label and request agree; any stored value other than 0 or 1 is
        // labelled bike.
        m_Mode_idx = prefs.getInt(MapsActivity.SHARED_PREF_LAST_MODE, 0);
        btnNewDestinationMode = findViewById(R.id.btnNewDestinationMode);
        if (m_Mode_idx == 0) {
            btnNewDestinationMode.setText("Mode: car");
        } else if (m_Mode_idx == 1) {
            btnNewDestinationMode.setText("Mode: walk");
        } else {
            btnNewDestinationMode.setText("Mode: bike");
        }

        btnNewDestinationMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNewDestinationMode_onClick();
            }
        });

        btnNewDestinationGo = findViewById(R.id.btnNewDestinationGo);
        // The Go button stays red with this label until onLocationChanged receives the first
        // position and turns it green.
        btnNewDestinationGo.setText("Waiting\nGPS");
        btnNewDestinationGo.setBackgroundColor(Color.rgb(170, 0, 0));
        btnNewDestinationGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNewDestinationGo_onClick();
            }
        });

        btnNewDestinationSpeak = findViewById(R.id.btnNewDestinationSpeak);
        btnNewDestinationSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNewDestinationSpeak_onClick();
            }
        });

        btnNewDestinationSearchOnMap = findViewById(R.id.btnNewDestinationSearchOnMap);
        btnNewDestinationSearchOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNewDestinationSearchOnMap_onClick();
            }
        });

        btnNewDestinationLoad = findViewById(R.id.btnNewDestinationLoad);
        btnNewDestinationLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNewDestinationLoad_onClick();
            }
        });

        txtNewDestination = findViewById(R.id.txtNewDestination);
        // Re-evaluates the map search button on each key so it hides once text is typed; returning
        // false lets the EditText still handle the key.
        txtNewDestination.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                m_Set_btnNewDestinationSearchOnMap_visibility();
                return false;
            }
        });

        // Permission is only read here; location updates are requested later, once the client
        // reports onConnected.
        mGpsPermissionApproved = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Makes the first position after creation trigger one reverse geocode of the current
        // address.
        mWaitingForGpsSignal = true;
        // Without GPS hardware the user is warned, but the activity keeps running and the client
        // is still built.
        if (!hasGps()) {
            Log.w(TAG, "This hardware doesn't have GPS, so we warn user.");

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("GPS not available")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.cancel();
                        }
                    }).setCancelable(false)
                    .create();
            dialog.show();
        }

        // The client is only built here; onResume connects it and onConnected then requests
        // locations, so the order onCreate, onResume is what starts updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Shows a cancellable one-button dialog titled with the app name; used for the premium notice.
     */
    private void m_SimpleAlertDialog(String aMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(aMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }


    public void btnNewDestinationSearchOnMap_onClick() {

        // Taps within 1300 ms of the last accepted tap are ignored, so a quick double tap opens
        // one map screen.
        if (m_TimerToHitAButton(1300)) return;

        Intent mapIntent = new Intent(this, NewDestinationActivityMap.class);
        // Before the first position this passes -999.9, but the button is hidden then by
        // m_Set_btnNewDestinationSearchOnMap_visibility.
        mapIntent.putExtra(NEW_DESTINATION_MAP_INITIAL_LAT, m_CurrentLatitude);
        mapIntent.putExtra(NEW_DESTINATION_MAP_INITIAL_LON, m_CurrentLongitude);
        startActivityForResult(mapIntent, NEW_DESTINATION_MAP_ACTIVITY);

    }

    /**
     * Opens the save/load screen in load-location mode; the choice comes back through the static
     * SaveAndLoadRouteActivity.m_LoadedLocation_str, read in onActivityResult.
     */
    public void btnNewDestinationLoad_onClick() {

        if (m_TimerToHitAButton(1300)) return;

        Intent mapIntent = new Intent(this, SaveAndLoadRouteActivity.class);
        mapIntent.putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE, SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION);
        startActivityForResult(mapIntent, SAVE_LOAD_ACTIVITY_REQUEST);

    }

    /**
     * Returns true, meaning ignore the tap, when fewer than aMinElapsedTime ms have passed since
     * the last accepted tap; only accepted taps move the clock. With 1300 and taps at t, t+1000
     * and t+1500, the second is ignored and the third accepted, since 1500 is not below 1300.
     */
    private boolean m_TimerToHitAButton(int aMinElapsedTime) {
        boolean aAnswer = false;
        if (SystemClock.elapsedRealtime() - mLastClickTime < aMinElapsedTime) {
            aAnswer = true;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
        }
        return aAnswer;
    }

    /**
     * Cycles 0, 1, 2 and back to 0, relabels the button and stores the choice at once so the next
     * launch starts in it.
     */
    private void btnNewDestinationMode_onClick() {
        m_Mode_idx++;
        if (m_Mode_idx > 2) {
            m_Mode_idx = 0;
        }
        if (m_Mode_idx == 0) {
            btnNewDestinationMode.setText("Mode: car");
        } else if (m_Mode_idx == 1) {
            btnNewDestinationMode.setText("Mode: walk");
        } else {
            btnNewDestinationMode.setText("Mode: bike");
        }
        m_SaveMode(m_Mode_idx);
    }

    /**
     * apply writes the preference asynchronously, so a reader in this process sees the new value
     * at once even before it reaches disk.
     */
    private void m_SaveMode(int aMode) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(MapsActivity.SHARED_PREF_LAST_MODE, aMode);
        editor.apply();

    }


    private void btnNewDestinationSpeak_onClick() {

        // runOnUiThread runs the action immediately when called on the UI thread, as a click
        // handler is, so the permission request is issued before the check below; with the
        // permission already held the recognizer opens now, otherwise onRequestPermissionsResult
        // opens it after the user answers.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //do your work in ui thread
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    m_AskAudioPermission();
                }
            }
        });

        m_DisplaySpeechRecognizer_IfPermissionGranted();
    }

    /**
     * Opens the recognizer only while RECORD_AUDIO is granted; called both right after the tap and
     * from the permission result.
     */
    private void m_DisplaySpeechRecognizer_IfPermissionGranted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            displaySpeechRecognizer();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void m_AskAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_RECORD_AUDIO);
        }
    }

    /**
     * For audio the grant arrays are not read; the permission state is checked again instead. For
     * GPS exactly one granted entry counts as approval, and updates are requested at once only if
     * the client is already connected, otherwise onConnected will do it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_RECORD_AUDIO) {
            m_DisplaySpeechRecognizer_IfPermissionGranted();
        } else if (requestCode == REQUEST_GPS_PERMISSION) {
            // Received permission result for GPS permission.
            Log.i(TAG, "Received response for GPS permission request.");

            // Check if the only required permission has been granted
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // GPS permission has been granted, GPS can be displayed.
                Log.i(TAG, "GPS permission granted.");
                mGpsPermissionApproved = true;
                //till now, location data was not available. Request it now.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    requestLocation();
                }

            } else {
                Log.i(TAG, "GPS permission NOT granted.");
                mGpsPermissionApproved = false;
            }

        }
    }


    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A map pick routes from the current position to the returned point; a missing extra reads
        // as -999.9.
        if ((requestCode == NEW_DESTINATION_MAP_ACTIVITY) && (resultCode == RESULT_OK)) {
            if (data != null) {
                double aLat = data.getDoubleExtra(NewDestinationActivityMap.SELECTED_LATITUDE_NEW_DESTINATION, -999.9);
                double aLon = data.getDoubleExtra(NewDestinationActivityMap.SELECTED_LONGITUDE_NEW_DESTINATION, -999.9);
                m_CalculateRoute_Google_WithCoordinates(m_CurrentLatitude, m_CurrentLongitude, aLat, aLon);
            }
        } else if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {

            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first, highest-ranked match is kept, and it is just placed in the field;
            // the user still presses Go to route.
            String spokenText = results.get(0);
            txtNewDestination.setText(spokenText);
        } else if ((requestCode == SAVE_LOAD_ACTIVITY_REQUEST) && (resultCode == RESULT_OK)) {
            // The loaded location is text 'lat,lon'; any other number of comma parts is ignored,
            // and a part that is not a number makes Double.valueOf throw NumberFormatException.
            // Without a position yet, the text goes into the field instead of being routed.
            String[] stringArray = SaveAndLoadRouteActivity.m_LoadedLocation_str.split(",");
            if (stringArray.length == 2) {
                double aLat = Double.valueOf(stringArray[0]);
                double aLon = Double.valueOf(stringArray[1]);
                if (m_CurrentLatitude > -900.0) {
                    m_CalculateRoute_Google_WithCoordinates(m_CurrentLatitude, m_CurrentLongitude, aLat, aLon);
                } else {
                    txtNewDestination.setText(SaveAndLoadRouteActivity.m_LoadedLocation_str);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty text gets a prompt; the text noads raises m_DebugMode and sets
     * MainActivity.m_ProUnlocked; any other text is routed as an address, but only once a position
     * exists, otherwise the tap does nothing.
     */
    private void btnNewDestinationGo_onClick() {
        if (txtNewDestination.getText().toString().isEmpty()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Enter an address", Toast.LENGTH_LONG);
            toast.show();
        } else if (txtNewDestination.getText().toString().equals("noads")) {
            m_DebugMode++;
            MainActivity.m_ProUnlocked = true;
        } else {
            if (m_CurrentLatitude > -900.0) {
                m_CalculateRoute_Google_WithAddress(m_CurrentLatitude, m_CurrentLongitude,
                        txtNewDestination.getText().toString());
            }
        }

    }

    /**
     * Builds the message as tagged sections, each opened by {name} and closed by }name{: the
     * encoded detailed path, the encoded turn points (empty when none), the instructions, the
     * source, the mode index and an unlock value of 0. The same text goes to MainActivity as an
     * extra and out as a local broadcast before the activity finishes.
     */
    private void m_SendRouteToMainActivityAndFinish() {

        String m_MessageToPhone_str = "{m_EncodedRoute}";
        m_MessageToPhone_str += encode_mLats_mLons_as_polyline(m_Lats_Polyline, m_Lons_Polyline); //encoded version
        m_MessageToPhone_str += "}m_EncodedRoute{";

        m_MessageToPhone_str += "{m_LatsLonsEncoded}";
        if (m_Lats.size() > 0) {
            m_MessageToPhone_str += encode_mLats_mLons_as_polyline(m_Lats, m_Lons);
        }
        m_MessageToPhone_str += "}m_LatsLonsEncoded{";

        m_MessageToPhone_str += "{m_Instructions}";
        if (m_InstructionsArray.size() > 0) {
            // Every entry is wrapped by '#', so instructions 'Head north' and ':-)' give #Head
            // north#:-)#.
            String aStr = "#";
            for (int i = 0; i < m_InstructionsArray.size(); i++) {
                aStr += m_InstructionsArray.get(i) + "#";
            }
            m_MessageToPhone_str += aStr;
        }
        m_MessageToPhone_str += "}m_Instructions{";

        m_MessageToPhone_str += "{m_Source}";
        m_MessageToPhone_str += String.valueOf(m_Source);
        m_MessageToPhone_str += "}m_Source{";

        m_MessageToPhone_str += "{m_Mode}";
        m_MessageToPhone_str += String.valueOf(m_Mode_idx);
        m_MessageToPhone_str += "}m_Mode{";

        m_MessageToPhone_str += "{m_Unlock}";
        m_MessageToPhone_str += String.valueOf(0);
        m_MessageToPhone_str += "}m_Unlock{";

        Intent resultIntent = new Intent(this, r485.connectiq.com.wearroutes.MainActivity.class);
        // NEW_TASK with CLEAR_TOP closes activities above an existing MainActivity in its task,
        // this one included, instead of stacking a new copy on top.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("INTENT_EXTRA_MESSAGE_VALUE", m_MessageToPhone_str);
        // Origin 2 marks the message as coming from this screen for MainActivity.
        resultIntent.putExtra("INTENT_EXTRA_ORIGIN", 2);
        startActivity(resultIntent);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("message", m_MessageToPhone_str);
        // Only receivers registered with LocalBroadcastManager in this process for ACTION_SEND get
        // this copy, under the extra 'message'.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }


    /**
     * Reverse-geocodes one address for the position, or returns null for a null location, an empty
     * answer or any exception such as no network. The Geocoder call blocks the thread it runs on,
     * here the one delivering location updates.
     */
    private static Address getLocalityFrmGeoCoder(Context aContext, Location location) {
        Address aAnswer = null;

        if (location != null) {
            try {
                Geocoder geocoder = new Geocoder(aContext, Locale.getDefault());
                List<Address> listAddresses = geocoder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);
                if (listAddresses.size() > 0) {
                    aAnswer = listAddresses.get(0);
                }
            } catch (Exception e) {
                // print almost no informatioin
                Log.d("GEOCODER", "GEOCODER EXCEPTION");
                e.printStackTrace();
            }
        }
        return aAnswer;
    }

    /**
     * Set only from the first position after creation; when present, address searches first ask
     * which nearby area the destination lies in.
     */
    private Address m_CurrentAddress = null;
    /**
     * Applies the premium gate, remembers the search for the dialog, then either asks for a nearby
     * area or sends the address as typed.
     */
    private void m_CalculateRoute_Google_WithAddress(double aStartLat, double aStartLon,
                                                     String aDestinationAddress) {

        if ((!MainActivity.m_ProUnlocked) && (!m_TemporaryProUnlocked)) {
            m_SimpleAlertDialog("This is a PREMIUM feature. On free version, you must use the app on your phone to create routes.");
            return;
        }

        m_LastSearch_StartLat = aStartLat;
        m_LastSearch_StartLon = aStartLon;
        m_LastSearch_Address = aDestinationAddress;
        if (m_CurrentAddress != null) {
            // 'Other' is always appended last, so more than one entry means the geocoder gave at
            // least one area name; names are not de-duplicated, so a locality equal to the admin
            // area shows twice.
            List<String> aArrayOfPossibleAreas = new ArrayList<>();
            m_AddStringToListIfNotNullOrEmpty(aArrayOfPossibleAreas, m_CurrentAddress.getLocality());
            m_AddStringToListIfNotNullOrEmpty(aArrayOfPossibleAreas, m_CurrentAddress.getSubLocality());
            m_AddStringToListIfNotNullOrEmpty(aArrayOfPossibleAreas, m_CurrentAddress.getAdminArea());
            m_AddStringToListIfNotNullOrEmpty(aArrayOfPossibleAreas, m_CurrentAddress.getSubAdminArea());
            m_AddStringToListIfNotNullOrEmpty(aArrayOfPossibleAreas, m_CurrentAddress.getCountryName());
            m_AddStringToListIfNotNullOrEmpty(aArrayOfPossibleAreas, "Other");
            if (aArrayOfPossibleAreas.size() > 1) {
                String[] aNearMeOptions = new String[aArrayOfPossibleAreas.size()];
                for (int i = 0; i < aArrayOfPossibleAreas.size(); i++) {
                    aNearMeOptions[i] = aArrayOfPossibleAreas.get(i);
                }
                //dialog with question: is any of the aNearMeOptions near me?
                m_NearMeDialog(aNearMeOptions);
            } else {
                m_CalculateRoute_Google_WithAddress_DO(aStartLat, aStartLon, aDestinationAddress);
            }
        } else {
            m_CalculateRoute_Google_WithAddress_DO(aStartLat, aStartLon, aDestinationAddress);
        }
    }

    private void m_AddStringToListIfNotNullOrEmpty(List<String> aArrayOfPossibleAreas, String aStr) {
        if ((aStr != null) && (aStr.length() > 0)) {
            aArrayOfPossibleAreas.add(aStr);
        }
    }

    /**
     * Builds a new GeoApiContext for each request from the two system properties or their
     * defaults, and routes from the position to the address text, which the Directions service
     * geocodes itself.
     */
    private void m_CalculateRoute_Google_WithAddress_DO(double aStartLat, double aStartLon,
                                                        String aDestinationAddress) {


        DirectionsApiRequest aDirectionsApiRequest = DirectionsApi.newRequest(
                new GeoApiContext.Builder().
                        baseUrlOverride(System.getProperty(DIRECTIONS_URL_SETTING, "https://maps.googleapis.com")).
                        apiKey(System.getProperty(DIRECTIONS_KEY_SETTING, "YOUR_API_KEY")).build());

        aDirectionsApiRequest.origin(
                new LatLng(aStartLat, aStartLon)
        );
        aDirectionsApiRequest.destination(aDestinationAddress);

        m_CalculateRoute_Google(aDirectionsApiRequest);

    }

    /**
     * Picking an area appends it after a comma, so 'Main Street' with 'Springfield' becomes 'Main
     * Street,Springfield'; the last item, 'Other', keeps the text as typed. Dismissing the dialog
     * sends nothing.
     */
    private void m_NearMeDialog(String[] aNearMeOptions) {

        AlertDialog.Builder smallerBuilder = new AlertDialog.Builder(this);
        smallerBuilder.setIcon(R.mipmap.ic_launcher);
        smallerBuilder.setCancelable(true);
        smallerBuilder.setTitle("Is this location near you? Select the closest option.");
        smallerBuilder.setItems(aNearMeOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // Reads the stored search fields rather than parameters, so the request is rebuilt
                // from the most recent m_CalculateRoute_Google_WithAddress call.
                String aSelectedLocationTxt = m_LastSearch_Address;
                if (item < aNearMeOptions.length - 1) {
                    //not "other" option
                    aSelectedLocationTxt += "," + aNearMeOptions[item];
                }

                m_CalculateRoute_Google_WithAddress_DO(m_LastSearch_StartLat, m_LastSearch_StartLon, aSelectedLocationTxt);


            }
        });
        AlertDialog smallAlert = smallerBuilder.create();
        smallAlert.show();

    }

    /**
     * Same premium gate and context set-up as the address path, but both ends are coordinates, so
     * there is no near-me step.
     */
    private void m_CalculateRoute_Google_WithCoordinates(double aStartLat, double aStartLon,
                                                         double aDestinationLat, double aDestinationLon) {

        if ((!MainActivity.m_ProUnlocked) && (!m_TemporaryProUnlocked)) {
            m_SimpleAlertDialog("This is a PREMIUM feature. On free version, you must use the app on your phone to create routes.");
            return;
        }

        DirectionsApiRequest aDirectionsApiRequest = DirectionsApi.newRequest(
                new GeoApiContext.Builder().
                        baseUrlOverride(System.getProperty(DIRECTIONS_URL_SETTING, "https://maps.googleapis.com")).
                        apiKey(System.getProperty(DIRECTIONS_KEY_SETTING, "YOUR_API_KEY")).build());

        aDirectionsApiRequest.origin(
                new LatLng(aStartLat, aStartLon)
        );
        aDirectionsApiRequest.destination(new LatLng(aDestinationLat, aDestinationLon));

        m_CalculateRoute_Google(aDirectionsApiRequest);

    }

    /**
     * Resets every result list and the response before a new request, so points from an earlier
     * search are not mixed in; m_RoutesInCurrentRoute is left as it is.
     */
    private void m_ClearRoute() {

        m_Result = null;
        m_ResultCode = -1;
        m_InstructionsArray.clear();
        m_Lats.clear();
        m_Lons.clear();
        m_Lats_Polyline.clear();
        m_Lons_Polyline.clear();

    }

    /**
     * Clears the previous result, sets the travel mode (1 walking, 2 bicycling, anything else
     * driving) and sends the request asynchronously. Both callbacks only record the outcome and
     * post m_ProcessResult 300 ms later on the main-thread handler, because the callback may
     * arrive on another thread and views and toasts must be touched on the UI thread.
     */
    private void m_CalculateRoute_Google(DirectionsApiRequest aDirectionsApiRequest) {

        Toast toast = Toast.makeText(getApplicationContext(), "Wait...", Toast.LENGTH_LONG);
        toast.show();

        m_ClearRoute();
        TravelMode aTravelMode = TravelMode.DRIVING;
        if (m_Mode_idx == 1) {
            aTravelMode = TravelMode.WALKING;
        } else if (m_Mode_idx == 2) {
            aTravelMode = TravelMode.BICYCLING;
        }
        aDirectionsApiRequest.mode(aTravelMode);
        aDirectionsApiRequest.setCallback(new PendingResult.Callback<DirectionsResult>() {
            @Override
            public void onResult(DirectionsResult aResult) {

                m_Result = aResult;
                m_ResultCode = 200;
                // Each new result starts in per-step polyline mode; m_DrawRoutesInCurrentRoute may
                // switch to the overview for long routes.
                m_TryToDoPolylinePerLeg = true;
                handler.postDelayed(m_ProcessResult_runnableCode, 300);
            }

            @Override
            public void onFailure(Throwable throwable) {

                m_ResultCode = -1;
                m_TryToDoPolylinePerLeg = true;
                handler.postDelayed(m_ProcessResult_runnableCode, 300);

            }
        });
    }

    /**
     * Only the first alternative route is used; it is appended to m_RoutesInCurrentRoute and
     * drawn, which also sends it and finishes. The error codes in the toasts tell a null result
     * (225) from a failed request (1414).
     */
    private void m_ProcessResult() {

        if (m_ResultCode == 200) {

            if (m_Result != null) {
                if (m_Result.routes.length > 0) {
                    m_RoutesInCurrentRoute.add(m_Result.routes[0]);
                    m_DrawRoutesInCurrentRoute();
                } else {
                    Toast toast01 = Toast.makeText(this, "No route found", Toast.LENGTH_LONG);
                    toast01.show();
                }
            } else {
                Toast toast03 = Toast.makeText(this, "Error loading route (225)", Toast.LENGTH_LONG);
                toast03.show();
            }

        } else {
            Toast toast02 = Toast.makeText(this, "Error loading route (1414)", Toast.LENGTH_LONG);
            toast02.show();
        }

    }

    /**
     * Whether the detailed path comes from each step's own polyline (true) or from the route's
     * overview polyline; set true by every callback.
     */
    boolean m_TryToDoPolylinePerLeg = true;
    /**
     * -999.9 means no position yet; checks here compare against -900 so any value below that
     * counts as none.
     */
    double m_CurrentLatitude = -999.9;
    double m_CurrentLongitude = -999.9;

    /**
     * Routes drawn into one message, in order; m_DrawRoutesInCurrentRoute treats them as one
     * continuous route.
     */
    List<DirectionsRoute> m_RoutesInCurrentRoute = new ArrayList<>();

    /**
     * Turns the routes list into turn points, instructions and the detailed path, then sends. For
     * a one-leg route with steps A and B the lists end as points [A start, A end, B end] and
     * instructions [A text, B text, ':-)'], one instruction per point.
     */
    private void m_DrawRoutesInCurrentRoute() {

        int aIter = 0;

        boolean aTryToDoPolylinePerLeg = m_TryToDoPolylinePerLeg;
        try {
            // Straight distance from the first route's start to the last route's end; any
            // exception here, such as an empty list, just leaves the mode unchanged.
            LatLng aOriginallatLng = m_RoutesInCurrentRoute.get(0).legs[0].startLocation;
            LatLng aDestinationlatLng = m_RoutesInCurrentRoute.get(m_RoutesInCurrentRoute.size() - 1).legs[m_RoutesInCurrentRoute.get(m_RoutesInCurrentRoute.size() - 1).legs.length - 1].endLocation;
            Double aDistance = m_CalculateDistance2(aOriginallatLng.lat, aOriginallatLng.lng, aDestinationlatLng.lat, aDestinationlatLng.lng);
            // Over 100000 m the coarser overview polyline replaces the per-step ones.
            if (aDistance > 100000.0) {
                aTryToDoPolylinePerLeg = false; //long routes use the overview polyline instead of per-step polylines
            }
        } catch (Exception e) {
        }

        for (int aRouteIter = 0; aRouteIter < m_RoutesInCurrentRoute.size(); aRouteIter++) {
            // aIter restarts at the number of points already stored so counting continues across
            // routes.
            aIter = m_Lats.size();
            // there's another route in the list of routes available. Start aIter counter from there
            if (aIter > 0) {
                //continue adding to existing route:
                m_InstructionsArray.remove(m_InstructionsArray.size() - 1);
                // The previous route's closing marker and last point are dropped before appending,
                // keeping one instruction per point once this route's start point and own marker
                // are added.
                m_Lats.remove(m_Lats.size() - 1);
                m_Lons.remove(m_Lons.size() - 1);
            }

            if (!aTryToDoPolylinePerLeg) {
                m_DoPolylineFromRouteOverview(aRouteIter);
            }

            for (int j = 0; j < m_RoutesInCurrentRoute.get(aRouteIter).legs.length; j++) {
                for (int i = 0; i < m_RoutesInCurrentRoute.get(aRouteIter).legs[j].steps.length; i++) {

                    // Only the first step of each leg adds its start point, and without an
                    // instruction; every step adds its end point with one.
                    if (i == 0) {
                        com.google.android.gms.maps.model.LatLng latlngStart = new com.google.android.gms.maps.model.LatLng(
                                m_RoutesInCurrentRoute.get(aRouteIter).legs[j].steps[i].startLocation.lat,
                                m_RoutesInCurrentRoute.get(aRouteIter).legs[j].steps[i].startLocation.lng);
                        aIter = m_Add_Leg_j_Step_i_toRoute(m_RoutesInCurrentRoute.get(aRouteIter), aIter, j, i, latlngStart, false);
                    }

                    if (aTryToDoPolylinePerLeg) {
                        // Decodes this step's polyline into the detailed path; if that throws on
                        // the very first step of the first leg the route's overview is used
                        // instead, while failures on later steps just leave out that step's shape.
                        try {
                            List<List<Double>> m_Polyline_Route_lat_lon = m_Polyline2Vectors(m_RoutesInCurrentRoute.get(aRouteIter).legs[j].steps[i].polyline.getEncodedPath());
                            List<Double> m_Polyline_Route_lat = m_Polyline_Route_lat_lon.get(0);
                            List<Double> m_Polyline_Route_lon = m_Polyline_Route_lat_lon.get(1);
                            for (int k = 0; k < m_Polyline_Route_lat.size(); k++) {
                                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(m_Polyline_Route_lat.get(k), m_Polyline_Route_lon.get(k));
                                m_Lats_Polyline.add((float) latLng.latitude);
                                m_Lons_Polyline.add((float) latLng.longitude);
                            }
                        } catch (Exception e) {
                            if ((i == 0) && (j == 0)) {
                                m_DoPolylineFromRouteOverview(aRouteIter);
                            }
                        }
                    }

                    com.google.android.gms.maps.model.LatLng latLngEnd = new com.google.android.gms.maps.model.LatLng(
                            m_RoutesInCurrentRoute.get(aRouteIter).legs[j].steps[i].endLocation.lat,
                            m_RoutesInCurrentRoute.get(aRouteIter).legs[j].steps[i].endLocation.lng);
                    aIter = m_Add_Leg_j_Step_i_toRoute(m_RoutesInCurrentRoute.get(aRouteIter), aIter, j, i, latLngEnd, true);
                }
            }

            m_InstructionsArray.add(":-)"); //ending
            // Warns once the turn points have reached 139 of the 140 slots, since points past the
            // cap were not stored by m_Add_Leg_j_Step_i_toRoute.
            if (m_Lats.size() >= MAX_SAVESLOTS_WITH_INSTRUCTIONS - 1) {
                Toast toastLongRoute = Toast.makeText(getApplicationContext(), "The route is too long. You'll only see turn-by-turn instructions for the first " + String.valueOf(MAX_SAVESLOTS_WITH_INSTRUCTIONS) + " points.", Toast.LENGTH_LONG);
                toastLongRoute.show();
            }

            // Called once per route in the list; each call starts MainActivity, broadcasts and
            // calls finish().
            m_SendRouteToMainActivityAndFinish();
        }


    }

    /**
     * Appends the whole route's overview polyline, decoded, to the detailed path.
     */
    private void m_DoPolylineFromRouteOverview(int aRouteIter) {
        List<List<Double>> m_Polyline_Route_lat_lon = m_Polyline2Vectors(m_RoutesInCurrentRoute.get(aRouteIter).overviewPolyline.getEncodedPath());
        List<Double> m_Polyline_Route_lat = m_Polyline_Route_lat_lon.get(0);
        List<Double> m_Polyline_Route_lon = m_Polyline_Route_lat_lon.get(1);
        for (int k = 0; k < m_Polyline_Route_lat.size(); k++) {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(m_Polyline_Route_lat.get(k), m_Polyline_Route_lon.get(k));
            m_Lats_Polyline.add((float) latLng.latitude);
            m_Lons_Polyline.add((float) latLng.longitude);
        }
    }

    /**
     * Appends one point, with this step's instruction when aAddInstruction_bool is set, and
     * returns aIter + 1 whether or not the point fit. HTML 'Turn <b>left</b>' with maneuver
     * turn-left becomes 'Turn left|turn left'.
     */
    private int m_Add_Leg_j_Step_i_toRoute(DirectionsRoute aRoute, int aIter, int j, int i, com.google.android.gms.maps.model.LatLng latlngEndOrStart, boolean aAddInstruction_bool) {
        int aAnswer = aIter;

        // Commas are removed before the HTML is parsed, and only the plain text of the markup is
        // kept.
        String aInstructionTxt = m_FromHtml(aRoute.legs[j].steps[i].htmlInstructions.replace(",", "")).toString();
        // keep only the first line of the instruction
        if (aInstructionTxt.indexOf("\n") > 0) {
            // Multi-line instructions keep their first line, with any '|' removed from it; a
            // newline at position 0 leaves the text whole.
            aInstructionTxt = aInstructionTxt.substring(0, aInstructionTxt.indexOf("\n")).replace("|", "");
        }
        // Instruction text is cut to 140 characters before the maneuver is added, so the final
        // text can be longer.
        aInstructionTxt = aInstructionTxt.substring(0, Math.min(MAX_SAVESLOTS_WITH_INSTRUCTIONS, aInstructionTxt.length()));

        if (aRoute.legs[j].steps[i].maneuver != null) {
            aInstructionTxt += "|" + (aRoute.legs[j].steps[i].maneuver).replace("-", " ");
        }

        // Once 140 points are stored, later points and their instructions are both skipped, so the
        // two lists stay paired.
        if (m_Lats.size() < MAX_SAVESLOTS_WITH_INSTRUCTIONS) {
            m_Lats.add((float) latlngEndOrStart.latitude);
            m_Lons.add((float) latlngEndOrStart.longitude);
            if (aAddInstruction_bool) {
                m_InstructionsArray.add(aInstructionTxt);
            }
        }

        aAnswer++;
        return aAnswer;
    }

    /**
     * Uses the flagged overload from API 24 on and the one-argument form before it; both return
     * styled text whose toString drops the tags.
     */
    public static Spanned m_FromHtml(String html) {
        Spanned result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    private List<List<Double>> m_Polyline2Vectors(String aEncodedPolyline) {
        // Decodes an encoded polyline into a list of latitudes and a list of longitudes.
        List<List<Double>> poly = new ArrayList<>();
        List<Double> poly_Lat = new ArrayList<>();
        List<Double> poly_Lon = new ArrayList<>();

        // Standard encoded-polyline decoding: each character minus 63 gives 5 value bits plus a
        // continuation bit (0x20), groups join low bits first, the lowest bit of the result marks
        // a negative value, and each value is a delta added to the running lat or lng in units of
        // 1e-5 degrees.
        int index = 0, len = aEncodedPolyline.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = aEncodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding: result 2 gives +1, result 3 gives ~1 = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                // A string that ends inside a value makes charAt throw
                // StringIndexOutOfBoundsException; on the per-step path the caller catches it.
                b = aEncodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            Double aLat = lat * 1E-5;
            Double aLon = lng * 1E-5;
            // Points outside the open ranges (-90, 90) and (-180, 180) are left out, but the
            // running sums still advance, so later points stay correct.
            if ((aLat > -90) && (aLat < 90) && (aLon > -180) && (aLon < 180)) {
                poly_Lat.add(aLat);
                poly_Lon.add(aLon);
            }

        }

        poly.add(poly_Lat);
        poly.add(poly_Lon);

        return poly;
    }

    /**
     * Casts to float and uses the float version, so coordinates are first rounded to float
     * precision.
     */
    private double m_CalculateDistance2(double aLatA_dbl, double aLonA_dbl, double aLatB_dbl, double aLonB_dbl) {
        return m_CalculateDistance2((float) aLatA_dbl, (float) aLonA_dbl, (float) aLatB_dbl, (float) aLonB_dbl);
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m, with 57.29578
     * degrees per radian; returns -999.0 when either latitude is at or below -900, the no-position
     * marker. Example: (0,0) to (1,0) gives dLat 0.008727 rad, a = 7.615e-5 and about 111195 m.
     */
    private double m_CalculateDistance2(float aLatA_float, float aLonA_float, float aLatB_float, float aLonB_float) {

        // distance between latitudes and longitudes
        double dLat = (aLatB_float - aLatA_float) / 57.29578 / 2;
        double dLon = (aLonB_float - aLonA_float) / 57.29578 / 2;

        // convert to radians
        double aLatA_rad = aLatA_float / 57.29578;
        double aLatB_rad = aLatB_float / 57.29578;

        // apply formula
        double a = Math.sin(dLat) * Math.sin(dLat) + Math.cos(aLatA_rad) * Math.cos(aLatB_rad) * Math.sin(dLon) * Math.sin(dLon);

        double distance = -999.0;
        if ((aLatB_float > -900) && (aLatA_float > -900) && ((Math.sqrt(a) != 0.0) || (Math.sqrt(1.0 - a) != 0.0))) {
            distance = 6371000.0 * 2.0 * m_atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        }

        return distance;
    }

    /**
     * Quadrant-aware arctangent of y/x with results in (-π, π], built from Math.atan; for x and y
     * both 0 it returns 0. Example: y = 1, x = -1 gives atan(-1) + π = 3π/4.
     */
    private double m_atan2(double y, double x) {
        double ret = 0.0;
        if (x > 0.0) {
            ret = Math.atan(y / x);
        } else if (x < 0.0 && y >= 0.0) {
            ret = Math.atan(y / x) + Math.PI;
        } else if (x < 0.0 && y < 0.0) {
            ret = Math.atan(y / x) - Math.PI;
        } else if (x == 0.0 && y > 0.0) {
            ret = Math.PI / 2.0;
        } else if (x == 0.0 && y < 0.0) {
            ret = -Math.PI / 2.0;
        }

        return ret;
    }

    /**
     * Thins lists of more than 160 points through m_FilterGPXLocations, then encodes them with the
     * library's PolylineEncoding; an empty list gives an empty string.
     */
    private String encode_mLats_mLons_as_polyline(List<Float> aLats, List<Float> aLons) {

        List<Float> mLatFiltered = aLats;
        List<Float> mLonFiltered = aLons;

        // First: filter because too many points
        if (mLatFiltered.size() > MAX_SAVESLOTS_ENCODED) {
            List<List<Float>> m_FilteredLatLon = m_FilterGPXLocations(MAX_SAVESLOTS_ENCODED, mLatFiltered, mLonFiltered);
            mLatFiltered = m_FilteredLatLon.get(0);
            mLonFiltered = m_FilteredLatLon.get(1);
        }

        List<LatLng> aLatLngs = new ArrayList<>();
        for (int i = 0; i < mLatFiltered.size(); i++) {
            aLatLngs.add(new LatLng(mLatFiltered.get(i), mLonFiltered.get(i)));
        }

        return PolylineEncoding.encode(aLatLngs);
    }

    /**
     * Zigzag step of polyline encoding: the value is doubled and negatives are inverted, so 1
     * becomes 2 and -1 becomes 1.
     */
    private static String encodeSignedNumber(int num) {
        int sgn_num = num << 1;
        if (num < 0) {
            sgn_num = ~(sgn_num);
        }
        return encodeNumber(sgn_num);
    }

    /**
     * Writes 5 bits per character, low bits first, setting 0x20 on every chunk but the last and
     * adding 63 to each; 1 gives '@', 2 gives 'A', and 32 gives '_' then '@'.
     */
    private static String encodeNumber(int num) {
        StringBuffer aEncodeString = new StringBuffer();
        while (num >= 0x20) {
            int nextValue = (0x20 | (num & 0x1f)) + 63;
            aEncodeString.append((char) (nextValue));
            num >>= 5;
        }
        num += 63;
        aEncodeString.append((char) (num));

        return aEncodeString.toString();
    }

    /**
     * Returns [lats, lons] with fewer than aMAX_SAVESLOTS_INTERNAL points when reduction succeeds.
     * Routes whose ends lie more than 10 km apart, any exception, and reductions that need over 20
     * tries go to m_FilterGPXLocations_old instead.
     */
    private List<List<Float>> m_FilterGPXLocations(int aMAX_SAVESLOTS_INTERNAL, List<Float> aLats, List<Float> aLons) {

        //here's the logic to ensure that no more than aMAX_SAVESLOTS_INTERNAL slots will be saved for the route

        boolean aError = false;
        List<Point> aReducedSeries = null;
        try {

            //long routes go straight to the distance/bearing filter
            if ((m_CalculateDistance2(aLats.get(aLats.size() - 1), aLons.get(aLons.size() - 1),
                    aLats.get(0), aLons.get(0)) > 10000.0)) {
                return m_FilterGPXLocations_old(aMAX_SAVESLOTS_INTERNAL, aLats, aLons);
            }

            // Drops points within 1e-7 degrees of the last kept point or of the first point;
            // because of the second test the first and last kept points always differ when two or
            // more remain, so the reducer's chord has non-zero length.
            List<Double> aLats2 = new ArrayList<>();
            List<Double> aLons2 = new ArrayList<>();
            for (int i = 0; i < aLats.size(); i++) {
                if (!aLats2.isEmpty()) {
                    Boolean aTestBool = true;

                    // test if the point differs from the previous point and from the first point
                    double aLast_lat = aLats2.get(aLats2.size() - 1);
                    double aLast_lon = aLons2.get(aLons2.size() - 1);
                    double aFirst_lat = aLats2.get(0);
                    double aFirst_lon = aLons2.get(0);
                    double aThis_lat = aLats.get(i);
                    double aThis_lon = aLons.get(i);
                    aTestBool = ((isADifferentPoint(aLast_lat, aLast_lon, aThis_lat, aThis_lon)) && (isADifferentPoint(aFirst_lat, aFirst_lon, aThis_lat, aThis_lon)));

                    if (aTestBool) {
                        aLats2.add((double) aLats.get(i));
                        aLons2.add((double) aLons.get(i));
                    }
                } else {
                    aLats2.add((double) aLats.get(i));
                    aLons2.add((double) aLons.get(i));
                }
            }

            List<Point> aSeries = new ArrayList<>();
            for (int i = 0; i < aLats2.size(); i++) {
                // x is longitude and y latitude, and i keeps the position in the de-duplicated
                // list.
                Point aPointImpl = new PointImpl(aLons2.get(i), aLats2.get(i), i);
                aSeries.add(aPointImpl);
            }

            // Epsilon is a perpendicular distance in degrees; it starts at 0.00001 and grows by
            // 0.00005 per try (0.00006, 0.00011, ...). The loop stops once the result has fewer
            // points than the cap, so a result exactly at the cap triggers another try.
            double epsilon = 0.00001;
            aReducedSeries = null;
            int m_Iter = 0;
            aError = false;
            while ((aReducedSeries == null) || (aReducedSeries.size() > aMAX_SAVESLOTS_INTERNAL)) {

                SeriesReducer reducer = new SeriesReducer();
                aReducedSeries = reducer.reduce(aSeries, epsilon);

                m_Iter++;
                // After the 21st reduction the attempt is abandoned and the fallback filter
                // decides.
                if (m_Iter > 20) {
                    aError = true;
                    break;
                }

                int m_PointsInSeries = aReducedSeries.size();
                if (m_PointsInSeries < aMAX_SAVESLOTS_INTERNAL) {
                    break;
                } else {
                    epsilon += 0.00005;
                }

            }
        } catch (Exception e) {
            return m_FilterGPXLocations_old(aMAX_SAVESLOTS_INTERNAL, aLats, aLons);
        }

        try {
            if (!aError) {
                // Converts the reduced points back to float lists, latitude from y and longitude
                // from x.
                List<Float> aLats_compression = new ArrayList<Float>();
                List<Float> aLons_compression = new ArrayList<Float>();
                List<Integer> aIdxLatLonInGPX_compression = new ArrayList<Integer>();
                for (int i = 0; i < aReducedSeries.size(); i++) {
                    aLons_compression.add((float) (aReducedSeries.get(i).getX()));
                    aLats_compression.add((float) (aReducedSeries.get(i).getY()));
                    aIdxLatLonInGPX_compression.add(aReducedSeries.get(i).getI());
                }

                List<List<Float>> aAnswer_compression = new ArrayList<>();
                aAnswer_compression.add(aLats_compression);
                aAnswer_compression.add(aLons_compression);

                return aAnswer_compression;

            }
        } catch (Exception e) {
            return m_FilterGPXLocations_old(aMAX_SAVESLOTS_INTERNAL, aLats, aLons);
        }

        //if error:
        return m_FilterGPXLocations_old(aMAX_SAVESLOTS_INTERNAL, aLats, aLons);
    }

    /**
     * Two points differ when either coordinate differs by more than 1e-7 degrees, about a
     * centimetre of latitude.
     */
    private boolean isADifferentPoint(double aLat1, double aLon1, double aLat2, double aLon2) {
        return ((Math.abs(aLat1 - aLat2) > 0.0000001) || (Math.abs(aLon1 - aLon2) > 0.0000001));
    }

    /**
     * Fallback thinning: keep points more than 25 m apart, then, while still over the cap, merge
     * points whose direction turns less than a threshold that grows step by step. Returns the best
     * it reached, with a toast when even the widest threshold left too many.
     */
    private List<List<Float>> m_FilterGPXLocations_old(int aMAX_SAVESLOTS_INTERNAL, List<Float> aLats, List<Float> aLons) {

        //here's the logic to ensure that no more than aMAX_SAVESLOTS_INTERNAL slots will be saved for the route


        //tactic: first filter by distance, then by bearing

        double aMinSpacing = 25.0; //meters

        List<Float> aLats_filterBearing = new ArrayList<>();
        List<Float> aLons_filterBearing = new ArrayList<>();
        List<Integer> aIdxLatLonInGPX_original = new ArrayList<>();
        for (int i = 0; i < aLons.size(); i++) {
            aIdxLatLonInGPX_original.add(i);
        }

        // Every index is passed in so the filters can report which original point each kept one
        // came from.
        FilterByDistance aFilterByDistance = new FilterByDistance(aMinSpacing, aMAX_SAVESLOTS_INTERNAL, aLats, aLons, aIdxLatLonInGPX_original).invoke();
        aLats_filterBearing = aFilterByDistance.getaLats_filterDistance();
        aLons_filterBearing = aFilterByDistance.getaLons_filterDistance();
        List<Integer> aIdxLatLonInGPX = aFilterByDistance.getaIdxLatLonInGPX_filterDistance();

        List<Integer> aCompressionSteps = new ArrayList<>();
        aCompressionSteps.add(aLats.size());

        // When spacing alone already meets the cap, the bearing stage and its loop are skipped.
        if (aLons_filterBearing.size() > aMAX_SAVESLOTS_INTERNAL) {
            List<Float> aLats_filterDistance = aLats_filterBearing;
            List<Float> aLons_filterDistance = aLons_filterBearing;

            double aMaxAngle_valries_min = Math.PI / 90.0;

            int aGranularity = 1000;
            int aIncrement = -1;
            // k counts down from 1000 to 1, so the threshold goes from π/90 (2°) at k = 1000 to
            // 999π/1000 + π/90 (about 181.8°) at k = 1; k = 900 gives 0.1π + π/90, which is 20°.
            for (int k = aGranularity; k >= 1; k += aIncrement) {

                aCompressionSteps.add(aLats_filterDistance.size());
                // the allowed angle grows from 2 degrees by up to half a turn
                double aMaxAngle_now = (aGranularity - k) * (Math.PI / aGranularity) + aMaxAngle_valries_min;

                FilterByBearing aFilterByBearing = new FilterByBearing(aMaxAngle_now, aMAX_SAVESLOTS_INTERNAL, aLats_filterDistance, aLons_filterDistance, aIdxLatLonInGPX).invoke();
                aLats_filterBearing = aFilterByBearing.getaLats_filterBearing();
                aLons_filterBearing = aFilterByBearing.getaLons_filterBearing();

                if (aLats_filterBearing.size() <= aMAX_SAVESLOTS_INTERNAL) {
                    break;
                } else {

                    //filter by distance again
                    aFilterByDistance = new FilterByDistance(aMinSpacing, aMAX_SAVESLOTS_INTERNAL, aLats, aLons, aIdxLatLonInGPX_original).invoke();
                    aLats_filterDistance = aFilterByDistance.getaLats_filterDistance();
                    aLons_filterDistance = aFilterByDistance.getaLons_filterDistance();
                    aIdxLatLonInGPX = aFilterByDistance.getaIdxLatLonInGPX_filterDistance();

                    aCompressionSteps = new ArrayList<>();
                    aCompressionSteps.add(aLats.size());
                }

            }

        }

        String aMsg = "Route compression (#points): ";
        for (int i = 0; i < aCompressionSteps.size(); i++) {
            aMsg += aCompressionSteps.get(i) + " > ";
        }
        aMsg += aLats_filterBearing.size();

        // Reached either when the bearing pass met the cap or when every threshold failed; only
        // the latter shows this toast.
        if (aLats_filterBearing.size() > aMAX_SAVESLOTS_INTERNAL) {
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry, we couldn't compress the route completely", Toast.LENGTH_LONG);
            toast.show();
        }

        List<List<Float>> aAnswer = new ArrayList<>();
        aAnswer.add(aLats_filterBearing);
        aAnswer.add(aLons_filterBearing);

        return aAnswer;
    }

    /**
     * Plane point for SeriesReducer: x longitude, y latitude as set by m_FilterGPXLocations, and i
     * an index. equals and hashCode compare x and y only, so points at the same spot with
     * different indices are equal.
     */
    public class PointImpl implements Point {
        private double x, y;
        private int i;

        public PointImpl(double x, double y, int i) {
            this.x = x;
            this.y = y;
            this.i = i;
        }

        public Point p(double x, double y, int i) {
            return new PointImpl(x, y, i);
        }

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public int getI() {
            return i;
        }

        public void setI(int i) {
            this.i = i;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits(x);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(y);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PointImpl other = (PointImpl) obj;
            if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x))
                return false;
            if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "[" + x + ", " + y + "]";
        }


    }

    /**
     * What SeriesReducer and Line need: plane coordinates plus an index carried through reduction.
     */
    public interface Point {
        double getX();

        double getY();

        int getI();
    }

    private class SeriesReducer {

        /**
         * Douglas-Peucker reduction: find the interior point farthest from the chord between the
         * first and last points; if it lies farther than epsilon, reduce both halves, which share
         * that point, and join them without repeating it; otherwise keep only the two ends. Two
         * points come back as they are, one point comes back twice, and an empty list makes
         * points.get(0) throw, which m_FilterGPXLocations catches.
         */
        public <P extends Point> List<P> reduce(List<P> points, double epsilon) {
            if (epsilon < 0) {
                throw new IllegalArgumentException("Epsilon cannot be less then 0.");
            }
            Line<P> line = new Line<P>(points.get(0), points.get(points.size() - 1));

            double distance = 0;
            int index = 0;
            for (int i = 1; i < points.size() - 1; i++) {
                double d = line.distance(points.get(i));
                if (d > distance) {
                    index = i;
                    distance = d;
                }
            }

            if (distance > epsilon) {
                // Both halves are subList views of the input sharing the split point; nothing here
                // modifies them.
                List<P> l1 = reduce(points.subList(0, index + 1), epsilon);
                List<P> l2 = reduce(points.subList(index, points.size()), epsilon);
                List<P> l = new ArrayList<P>(l1);
                l.addAll(l2.subList(1, l2.size()));
                return l;
            }


            return line.asList();

        }
    }

    /**
     * Chord through two points; distance gives the perpendicular distance from a point to the
     * infinite line through them, |dy·x - dx·y + sx·ey - ex·sy| / length. Example: start (0,0),
     * end (2,0), point (1,1) gives |0 + 2 + 0 - 0| / 2 = 1. With start equal to end the result is
     * 0/0, NaN.
     */
    private class Line<P extends Point> {
        private double dx, dy;
        private P start, end;
        private double sxey, exsy, length;

        public Line(P start, P end) {
            super();
            this.start = start;
            this.end = end;
            dx = start.getX() - end.getX();
            dy = start.getY() - end.getY();
            sxey = start.getX() * end.getY();
            exsy = end.getX() * start.getY();
            length = Math.sqrt(dx * dx + dy * dy);
        }

        public List<P> asList() {
            return Arrays.asList(start, end);
        }

        double distance(P p) {
            return Math.abs(dy * p.getX() - dx * p.getY() + sxey - exsy) / length;
        }
    }


    /**
     * Direction filter: with more than aMAX_SAVESLOTS input points it keeps the first two, then
     * for each later point compares the last kept bearing with the bearing from the last kept
     * point to it. A turn under aMaxAngleInRadian replaces the last kept point with the new one, a
     * larger turn keeps both, so the last input point always survives. Inputs at or under the cap
     * come back as the same lists.
     */
    private class FilterByBearing {
        private List<Float> aLats_input;
        private List<Float> aLons_input;
        private List<Float> aLats_filterBearing;
        private List<Float> aLons_filterBearing;
        private List<Integer> aIdxLatLonInGPX;
        private List<Integer> aIdxLatLonInGPX_filterBearing;
        private double aMaxAngleInRadian;
        private int aMAX_SAVESLOTS;


        public FilterByBearing(double aMaxAngleInRadian, int aMAX_SAVESLOTS, List<Float> aLats_input, List<Float> aLons_input, List<Integer> aIdxLatLonInGPX) {
            this.aMaxAngleInRadian = aMaxAngleInRadian;
            this.aLats_input = aLats_input;
            this.aLons_input = aLons_input;
            this.aIdxLatLonInGPX = aIdxLatLonInGPX;
            this.aMAX_SAVESLOTS = aMAX_SAVESLOTS;
        }

        public List<Float> getaLats_filterBearing() {
            return aLats_filterBearing;
        }

        public List<Float> getaLons_filterBearing() {
            return aLons_filterBearing;
        }

        public List<Integer> getaIdxLatLonInGPX_filterBearing() {
            return aIdxLatLonInGPX_filterBearing;
        }

        public FilterByBearing invoke() {
            aLats_filterBearing = new ArrayList<>();
            aLons_filterBearing = new ArrayList<>();
            aIdxLatLonInGPX_filterBearing = new ArrayList<>();
            if (aLats_input.size() > aMAX_SAVESLOTS) {
                aLats_filterBearing.add(aLats_input.get(0));        //add 1st
                aLons_filterBearing.add(aLons_input.get(0));
                aIdxLatLonInGPX_filterBearing.add(aIdxLatLonInGPX.get(0));
                aLats_filterBearing.add(aLats_input.get(1));        //add 2nd
                aLons_filterBearing.add(aLons_input.get(1));
                aIdxLatLonInGPX_filterBearing.add(aIdxLatLonInGPX.get(1));
                // Adding 4π before normalising keeps a real bearing from m_atan2 positive, and the
                // loops then bring it into [0, 2π].
                double aBearing_prev = m_CalculateBearing(aLats_filterBearing.get(aLats_filterBearing.size() - 2),
                        aLons_filterBearing.get(aLons_filterBearing.size() - 2),
                        aLats_filterBearing.get(aLats_filterBearing.size() - 1),
                        aLons_filterBearing.get(aLons_filterBearing.size() - 1)) + 4.0 * Math.PI;
                // define what is the angle:
                for (; (aBearing_prev < 0.0); aBearing_prev = aBearing_prev + 2.0 * Math.PI) {
                }
                for (; (aBearing_prev > 2.0 * Math.PI); aBearing_prev = aBearing_prev - 2.0 * Math.PI) {
                }

                for (int i = 2; i < aLats_input.size(); i++) {

                    double aBearing_curr = m_CalculateBearing(aLats_filterBearing.get(aLats_filterBearing.size() - 1),
                            aLons_filterBearing.get(aLons_filterBearing.size() - 1),
                            aLats_input.get(i),
                            aLons_input.get(i)) + 4.0 * Math.PI;
                    // A bearing of -999.0, from two identical points, is still about -986.4 after
                    // adding 4π, so it skips normalisation and below always replaces the last kept
                    // point.
                    if (aBearing_curr > -900) {
                        aBearing_curr = aBearing_curr % (2.0 * Math.PI);
                        // define what is the angle:
                        for (; (aBearing_curr < 0.0); aBearing_curr = aBearing_curr + 2.0 * Math.PI) {
                        }
                        for (; (aBearing_curr > 2.0 * Math.PI); aBearing_curr = aBearing_curr - 2.0 * Math.PI) {
                        }
                    }
                    // Smallest angle between the two bearings, in [0, π]: 0.1 and 6.2 rad give π -
                    // |6.1 - π| ≈ 0.183 rad, not 6.1.
                    double aDeltaBearing = Math.PI - Math.abs(Math.abs(aBearing_prev - aBearing_curr) - Math.PI);
                    if ((aBearing_curr < -900) || (aDeltaBearing < 1.0 * aMaxAngleInRadian)) {
                        // the last kept point barely changes the direction: replace it with this one
                        aLats_filterBearing.remove(aLats_filterBearing.size() - 1);
                        aLons_filterBearing.remove(aLons_filterBearing.size() - 1);
                        aIdxLatLonInGPX_filterBearing.remove(aIdxLatLonInGPX_filterBearing.size() - 1);
                    } else {
                        // Only a kept turn updates the reference bearing, so a run of small turns
                        // is measured from the last real corner.
                        aBearing_prev = aBearing_curr;
                    }
                    aLats_filterBearing.add(aLats_input.get(i));
                    aLons_filterBearing.add(aLons_input.get(i));
                    aIdxLatLonInGPX_filterBearing.add(aIdxLatLonInGPX.get(i));
                }
            } else {
                aLats_filterBearing = aLats_input;
                aLons_filterBearing = aLons_input;
                aIdxLatLonInGPX_filterBearing = aIdxLatLonInGPX;
            }
            return this;
        }

        /**
         * Initial great-circle bearing from A to B in radians, clockwise from north, in (-π, π];
         * -999.0 for a latitude at or below -900 or when both terms are 0, as for identical
         * points. Example: (0,0) to (0,1) gives aAux02 = 0 and aAux01 > 0, so π/2, due east.
         */
        private double m_CalculateBearing(float aLatA_float, float aLonA_float, float aLatB_float, float aLonB_float) {

            // convert to radians
            double aLatA_rad = aLatA_float / 57.29578;
            double aLatB_rad = aLatB_float / 57.29578;

            // apply formula
            double aAux01 = Math.sin(aLonB_float / 57.29578 - aLonA_float / 57.29578) * Math.cos(aLatB_rad);
            double aAux02 = Math.cos(aLatA_rad) * Math.sin(aLatB_rad) - Math.sin(aLatA_rad) * Math.cos(aLatB_rad) * Math.cos(aLonB_float / 57.29578 - aLonA_float / 57.29578);
            double aAnswer = -999.0;
            if ((aLatB_float > -900) && (aLatA_float > -900) && ((aAux02 != 0.0) || (aAux01 != 0.0))) {
                aAnswer = m_atan2(aAux01, aAux02);
            }

            return aAnswer;
        }
    }

    /**
     * Spacing filter: with more than aMAX_SAVESLOTS input points it keeps the first point, each
     * interior point more than aMaxDist metres from the last kept one, and the last point whatever
     * its spacing; at or under the cap the input lists come back unchanged. With aMaxDist 25,
     * points at 0, 10, 30 and 40 m along a line keep 0, 30 and 40.
     */
    private class FilterByDistance {
        private List<Float> aLats_input;
        private List<Float> aLons_input;
        private List<Float> aLats_filterDistance;
        private List<Float> aLons_filterDistance;
        private List<Integer> aIdxLatLonInGPX;
        private List<Integer> aIdxLatLonInGPX_filterDistance;
        private double aMaxDist;
        private int aMAX_SAVESLOTS;

        public FilterByDistance(double aMaxDist, int aMAX_SAVESLOTS, List<Float> aLats_input, List<Float> aLons_input, List<Integer> aIdxLatLonInGPX) {
            this.aMaxDist = aMaxDist;
            this.aLats_input = aLats_input;
            this.aLons_input = aLons_input;
            this.aIdxLatLonInGPX = aIdxLatLonInGPX;
            this.aMAX_SAVESLOTS = aMAX_SAVESLOTS;
        }

        public List<Float> getaLats_filterDistance() {
            return aLats_filterDistance;
        }

        public List<Float> getaLons_filterDistance() {
            return aLons_filterDistance;
        }

        public List<Integer> getaIdxLatLonInGPX_filterDistance() {
            return aIdxLatLonInGPX_filterDistance;
        }

        public FilterByDistance invoke() {
            aLats_filterDistance = new ArrayList<>();
            aLons_filterDistance = new ArrayList<>();
            aIdxLatLonInGPX_filterDistance = new ArrayList<>();
            if (aLats_input.size() > aMAX_SAVESLOTS) {
                aLats_filterDistance.add(aLats_input.get(0));
                aLons_filterDistance.add(aLons_input.get(0));
                aIdxLatLonInGPX_filterDistance.add(aIdxLatLonInGPX.get(0));
                for (int i = 1; i < aLats_input.size() - 1; i++) {
                    double aDist = m_CalculateDistance(aLats_filterDistance.get(aLats_filterDistance.size() - 1), aLons_filterDistance.get(aLons_filterDistance.size() - 1),
                            aLats_input.get(i), aLons_input.get(i));
                    if (aDist > aMaxDist) {
                        aLats_filterDistance.add(aLats_input.get(i));
                        aLons_filterDistance.add(aLons_input.get(i));
                        aIdxLatLonInGPX_filterDistance.add(aIdxLatLonInGPX.get(i));
                    }

                }
                aLats_filterDistance.add(aLats_input.get(aLats_input.size() - 1));
                aLons_filterDistance.add(aLons_input.get(aLons_input.size() - 1));
                aIdxLatLonInGPX_filterDistance.add(aIdxLatLonInGPX.get(aIdxLatLonInGPX.size() - 1));


            } else {
                aLats_filterDistance = aLats_input;
                aLons_filterDistance = aLons_input;
                aIdxLatLonInGPX_filterDistance = aIdxLatLonInGPX;
            }
            return this;
        }

        /**
         * Same haversine as m_CalculateDistance2; a -999.0 result for the no-position marker is
         * never above aMaxDist, so such a point is never kept as an interior point.
         */
        private double m_CalculateDistance(float aLatA_float, float aLonA_float, float aLatB_float, float aLonB_float) {

            // distance between latitudes and longitudes
            double dLat = (aLatB_float - aLatA_float) / 57.29578 / 2.0;
            double dLon = (aLonB_float - aLonA_float) / 57.29578 / 2.0;

            // convert to radians
            double aLatA_rad = aLatA_float / 57.29578;
            double aLatB_rad = aLatB_float / 57.29578;

            // apply formula
            double a = Math.sin(dLat) * Math.sin(dLat) + Math.cos(aLatA_rad) * Math.cos(aLatB_rad) * Math.sin(dLon) * Math.sin(dLon);

            double distance = -999.0;
            if ((aLatB_float > -900) && (aLatA_float > -900) && ((Math.sqrt(a) != 0.0) || (Math.sqrt(1.0 - a) != 0.0))) {
                distance = 6371000.0 * 2.0 * m_atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
            }

            return distance;
        }

    }

//--------------------------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(Location location) {
        // Report to the UI that the location was updated
        Log.d(TAG, "onLocationChanged() : " + location);

        // Only the first position after creation triggers the geocoder lookup, so m_CurrentAddress
        // reflects where the screen was opened.
        if (mWaitingForGpsSignal) {
            mWaitingForGpsSignal = false;
            m_CurrentAddress = getLocalityFrmGeoCoder(this, location);
        }

        m_CurrentLatitude = location.getLatitude();
        m_CurrentLongitude = location.getLongitude();
        // The label reads GO! only when MainActivity.m_ProUnlocked is set and the first-run-day
        // unlock is off; otherwise it carries the premium note.
        btnNewDestinationGo.setText("GO!\n(only premium)");
        if (MainActivity.m_ProUnlocked && (!m_TemporaryProUnlocked)) {
            btnNewDestinationGo.setText("GO!");
        }
        btnNewDestinationGo.setBackgroundColor(Color.rgb(0, 170, 0));

        // A first position can make the map search button available, so its visibility is
        // re-evaluated on every update.
        m_Set_btnNewDestinationSearchOnMap_visibility();

    }

    private boolean mWaitingForGpsSignal = true;

    /**
     * Map search is offered only with a position and an empty text field; typing an address hides
     * it.
     */
    private void m_Set_btnNewDestinationSearchOnMap_visibility() {
        if (m_CurrentLatitude < -900.0) {
            btnNewDestinationSearchOnMap.setVisibility(View.GONE);
        } else {
            btnNewDestinationSearchOnMap.setVisibility((txtNewDestination.getText().toString().isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates are removed and the client disconnected while paused; onResume reconnects and
     * onConnected requests updates again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Runs after each successful connect, including reconnects from onResume, so updates resume
     * after every pause.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        Log.d(TAG, "onConnected()");
        // Request location updates
        requestLocation();

    }

    /**
     * Asks for high-accuracy updates only when permission was approved and fine or coarse location
     * is still granted at this moment; updates go to onLocationChanged on this thread's looper,
     * the main one when called from onConnected. The result callback only logs.
     */
    private void requestLocation() {
        Log.d(TAG, "requestLocation()");

        if (mGpsPermissionApproved) {
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL_MS)
                    .setFastestInterval(FASTEST_INTERVAL_MS);

            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // no location permission granted
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.getStatus().isSuccess()) {
                                if (Log.isLoggable(TAG, Log.DEBUG)) {
                                    Log.d(TAG, "Successfully requested location updates");
                                }
                            } else {
                                Log.e(TAG,
                                        "Failed in requesting location updates, status code: " +
                                                status.getStatusCode() + ", message: " + status.getStatusMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Updates are dropped on suspension and return only through a later onConnected.
        Log.d(TAG, "onConnectionSuspended(): connection to location client suspended");
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed(): " + connectionResult.getErrorMessage());
    }

    /**
     * Return {@code true} if this device supports GPS.
     *
     * @return {@code true} if this device supports GPS
     */
    private boolean hasGps() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }



}
