/*
 * Shows twenty numbered storage slots and, depending on the action type in the launching intent,
 * saves a string into a slot, loads one back, or clears it. Route strings and location strings are
 * kept under two separate key families in the app's default SharedPreferences. onCreate first
 * fixes the action type and the route/location flag, then reads every slot name to label the
 * buttons, and wires each button to record its zero-based index before calling one dispatcher. The
 * dispatcher reaches the slot's keys through two index-to-key helpers, both driven by that flag
 * and index, and then writes or reads preferences. A loaded route goes to MainActivity by intent
 * and by local broadcast, while a loaded location is left in a static field for the caller after a
 * RESULT_OK result; every save, delete and successful load ends with finish().
 */
package r485.connectiq.com.wearroutes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SaveAndLoadRouteActivity extends WearableActivity {

    /**
     * Preference keys under which slots 1 to 20 hold route data. m_GetSelectedSlotSharedPref maps
     * a zero-based slot index onto this list, so index 0 uses the _01 key and index 19 the _20
     * key.
     */
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_01 = "SHARED_PREF_SAVE_LOAD_SLOT_01";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_02 = "SHARED_PREF_SAVE_LOAD_SLOT_02";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_03 = "SHARED_PREF_SAVE_LOAD_SLOT_03";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_04 = "SHARED_PREF_SAVE_LOAD_SLOT_04";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_05 = "SHARED_PREF_SAVE_LOAD_SLOT_05";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_06 = "SHARED_PREF_SAVE_LOAD_SLOT_06";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_07 = "SHARED_PREF_SAVE_LOAD_SLOT_07";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_08 = "SHARED_PREF_SAVE_LOAD_SLOT_08";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_09 = "SHARED_PREF_SAVE_LOAD_SLOT_09";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_10 = "SHARED_PREF_SAVE_LOAD_SLOT_10";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_11 = "SHARED_PREF_SAVE_LOAD_SLOT_11";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_12 = "SHARED_PREF_SAVE_LOAD_SLOT_12";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_13 = "SHARED_PREF_SAVE_LOAD_SLOT_13";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_14 = "SHARED_PREF_SAVE_LOAD_SLOT_14";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_15 = "SHARED_PREF_SAVE_LOAD_SLOT_15";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_16 = "SHARED_PREF_SAVE_LOAD_SLOT_16";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_17 = "SHARED_PREF_SAVE_LOAD_SLOT_17";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_18 = "SHARED_PREF_SAVE_LOAD_SLOT_18";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_19 = "SHARED_PREF_SAVE_LOAD_SLOT_19";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_20 = "SHARED_PREF_SAVE_LOAD_SLOT_20";

    /**
     * Data keys for the same twenty slot numbers when locations are handled. Because they are a
     * separate family, saving location 3 never touches route slot 3, and the reverse holds too.
     */
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_01 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_01";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_02 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_02";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_03 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_03";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_04 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_04";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_05 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_05";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_06 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_06";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_07 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_07";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_08 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_08";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_09 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_09";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_10 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_10";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_11 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_11";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_12 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_12";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_13 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_13";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_14 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_14";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_15 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_15";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_16 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_16";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_17 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_17";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_18 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_18";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_19 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_19";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_20 = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_20";

    /**
     * Display-name keys paired by number with the route data keys. m_SaveRoute writes a data key
     * and its name key in one editor batch, and m_GetAllRouteNames reads only these name keys to
     * label the buttons.
     */
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_01_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_01_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_02_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_02_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_03_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_03_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_04_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_04_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_05_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_05_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_06_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_06_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_07_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_07_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_08_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_08_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_09_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_09_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_10_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_10_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_11_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_11_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_12_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_12_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_13_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_13_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_14_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_14_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_15_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_15_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_16_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_16_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_17_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_17_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_18_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_18_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_19_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_19_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_SLOT_20_NAME = "SHARED_PREF_SAVE_LOAD_SLOT_20_NAME";

    /**
     * Display-name keys for the location slots, used in place of the route name keys whenever
     * m_IsLocationOrRoute is DEALING_WITH_LOCATIONS.
     */
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_01_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_01_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_02_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_02_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_03_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_03_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_04_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_04_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_05_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_05_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_06_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_06_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_07_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_07_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_08_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_08_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_09_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_09_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_10_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_10_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_11_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_11_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_12_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_12_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_13_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_13_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_14_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_14_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_15_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_15_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_16_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_16_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_17_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_17_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_18_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_18_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_19_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_19_NAME";
    private static final String SHARED_PREF_SAVE_LOAD_LOC_SLOT_20_NAME = "SHARED_PREF_SAVE_LOAD_LOC_SLOT_20_NAME";

    /**
     * Extra keys read from the launching intent: an int action type, plus the data string and its
     * display name, which are read only in the two save modes.
     */
    public static final String INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE = "INTENT_SAVE_LOAD_ACTION_TYPE";
    public static final String INTENT_EXTRA_SAVE_ROUTE_MESSAGE = "INTENT_EXTRA_SAVE_ROUTE_MESSAGE";
    public static final String INTENT_EXTRA_SAVE_ROUTE_NAME = "INTENT_EXTRA_SAVE_ROUTE_NAME";

    /**
     * Mode values for INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE. Load and save each have a route and a
     * location variant, while delete has a single value and acts on whichever key family
     * m_IsLocationOrRoute selects.
     */
    public static final int SAVE_LOAD_ACTION_TYPE_DELETE = 0;
    public static final int SAVE_LOAD_ACTION_TYPE_LOAD_ROUTE = 1;
    public static final int SAVE_LOAD_ACTION_TYPE_SAVE_ROUTE = 2;
    public static final int SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION = 3;
    public static final int SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION = 4;

    /**
     * Values for m_IsLocationOrRoute: DEALING_WITH_LOCATIONS switches every key lookup to the
     * LOC_SLOT keys, and DEALING_WITH_ROUTES keeps the plain slot keys.
     */
    public static final int DEALING_WITH_LOCATIONS = 0;
    public static final int DEALING_WITH_ROUTES = 1;

    private Button btnDeleteRoute;
    private TextView lblInfoSaveLoad;
    /**
     * Zero-based index of the clicked slot, in the range 0 to 19. It stays -1 until a slot button
     * is pressed, and both key helpers index their arrays with it, so calling them before any
     * click would throw ArrayIndexOutOfBoundsException.
     */
    private int m_SelectedSaveSlot = -1;
    /**
     * Pending data and display name that m_SaveRoute writes. They are filled from the intent in
     * save modes, cleared by the delete button, and set to "" and "Empty" just before a delete.
     */
    private String m_RouteMessageToBeSaved = "";
    private String m_RouteMessageToBeSaved_Name = "";
    /**
     * After onCreate this changes only through the delete button, which moves either load mode to
     * SAVE_LOAD_ACTION_TYPE_DELETE.
     */
    private int m_ActionType = SAVE_LOAD_ACTION_TYPE_LOAD_ROUTE;
    private int m_IsLocationOrRoute = DEALING_WITH_LOCATIONS; // set properly in onCreate

    /**
     * Static hand-off for a loaded location. It is set just before this activity finishes with
     * RESULT_OK, so the caller must read it here, because the result intent carries no extras. The
     * field keeps its last value for as long as the process lives.
     */
    public static String m_LoadedLocation_str = "";
    /**
     * Returns the twenty slot names of the current key family in slot order. A name key that was
     * never written yields "Empty", which is the same text a delete stores, so cleared slots and
     * never-used slots look alike. The route keys are the starting choice and are replaced when
     * locations are in play.
     */
    private String[] m_GetAllRouteNames()
    {
        String[] arrayKeys_Names = {
                SHARED_PREF_SAVE_LOAD_SLOT_01_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_02_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_03_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_04_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_05_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_06_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_07_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_08_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_09_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_10_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_11_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_12_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_13_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_14_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_15_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_16_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_17_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_18_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_19_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_20_NAME
        };

        if (m_IsLocationOrRoute == DEALING_WITH_LOCATIONS) {
            arrayKeys_Names = new String[] {
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_01_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_02_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_03_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_04_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_05_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_06_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_07_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_08_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_09_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_10_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_11_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_12_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_13_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_14_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_15_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_16_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_17_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_18_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_19_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_20_NAME
            };
        }

        // The result has the same length and order as the key array, so index k labels button k+1.
        String[] arrayNames = new String[arrayKeys_Names.length];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        for (int n = 0; n < arrayKeys_Names.length; n++)
        {
            // The default "Empty" comes back only when the key is absent; a stored name, including
            // one written by a delete, is returned as it was saved.
            arrayNames[n] = prefs.getString(arrayKeys_Names[n], "Empty");
        }

        return arrayNames;
    }

    /**
     * Slot buttons 1 to 20, wired in onCreate so that each one sets m_SelectedSaveSlot to its own
     * number minus one.
     */
    private Button btnRouteSlot_01;
    private Button btnRouteSlot_02;
    private Button btnRouteSlot_03;
    private Button btnRouteSlot_04;
    private Button btnRouteSlot_05;
    private Button btnRouteSlot_06;
    private Button btnRouteSlot_07;
    private Button btnRouteSlot_08;
    private Button btnRouteSlot_09;
    private Button btnRouteSlot_10;
    private Button btnRouteSlot_11;
    private Button btnRouteSlot_12;
    private Button btnRouteSlot_13;
    private Button btnRouteSlot_14;
    private Button btnRouteSlot_15;
    private Button btnRouteSlot_16;
    private Button btnRouteSlot_17;
    private Button btnRouteSlot_18;
    private Button btnRouteSlot_19;
    private Button btnRouteSlot_20;

    /**
     * Order inside onCreate matters: the mode decides the flag, the flag decides which names are
     * read, and the names label the buttons before any click can happen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_load_route);

        Intent callingIntent = getIntent();
        // A missing action-type extra falls back to delete mode, not load-route, so the screen
        // opens ready to clear slots. The field initializer is overwritten here and never takes
        // effect.
        m_ActionType = callingIntent.getIntExtra(INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE, SAVE_LOAD_ACTION_TYPE_DELETE);
        // Only the save modes read the data and name extras; in every other mode the fields keep
        // their "" initial values. If a save intent lacks an extra, getStringExtra returns null,
        // and that null is what m_SaveRoute later passes to putString.
        if ((m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_ROUTE) || (m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION))
        {
            m_RouteMessageToBeSaved = callingIntent.getStringExtra(INTENT_EXTRA_SAVE_ROUTE_MESSAGE);
            m_RouteMessageToBeSaved_Name = callingIntent.getStringExtra(INTENT_EXTRA_SAVE_ROUTE_NAME);
        }

        // This must run before m_GetAllRouteNames() below and before any slot is clicked. Every
        // key lookup picks the route or location key set from this flag, and the flag is not
        // changed again while the activity lives.
        m_IsLocationOrRoute = DEALING_WITH_ROUTES;
        // A delete launched directly by intent counts as a route operation, so it can only clear
        // route slots. Location slots can be cleared only by switching to delete from
        // load-location mode with the delete button.
        if ((m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION) || (m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION))
        {
            m_IsLocationOrRoute = DEALING_WITH_LOCATIONS;
        }

        // Names are read once here and the buttons are not relabeled later; every action that
        // changes a slot also finishes the activity.
        String[] arrayRouteNames = m_GetAllRouteNames();
    
        // The layout must contain all twenty button ids, because findViewById returns null for a
        // missing id and the setText calls below would then throw.
        btnRouteSlot_01 = findViewById(R.id.btnRouteSlot_01);
        btnRouteSlot_02 = findViewById(R.id.btnRouteSlot_02);
        btnRouteSlot_03 = findViewById(R.id.btnRouteSlot_03);
        btnRouteSlot_04 = findViewById(R.id.btnRouteSlot_04);
        btnRouteSlot_05 = findViewById(R.id.btnRouteSlot_05);
        btnRouteSlot_06 = findViewById(R.id.btnRouteSlot_06);
        btnRouteSlot_07 = findViewById(R.id.btnRouteSlot_07);
        btnRouteSlot_08 = findViewById(R.id.btnRouteSlot_08);
        btnRouteSlot_09 = findViewById(R.id.btnRouteSlot_09);
        btnRouteSlot_10 = findViewById(R.id.btnRouteSlot_10);
        btnRouteSlot_11 = findViewById(R.id.btnRouteSlot_11);
        btnRouteSlot_12 = findViewById(R.id.btnRouteSlot_12);
        btnRouteSlot_13 = findViewById(R.id.btnRouteSlot_13);
        btnRouteSlot_14 = findViewById(R.id.btnRouteSlot_14);
        btnRouteSlot_15 = findViewById(R.id.btnRouteSlot_15);
        btnRouteSlot_16 = findViewById(R.id.btnRouteSlot_16);
        btnRouteSlot_17 = findViewById(R.id.btnRouteSlot_17);
        btnRouteSlot_18 = findViewById(R.id.btnRouteSlot_18);
        btnRouteSlot_19 = findViewById(R.id.btnRouteSlot_19);
        btnRouteSlot_20 = findViewById(R.id.btnRouteSlot_20);

        // Each block labels button k+1 with "k+1. " plus the name at index k, and its listener
        // stores index k before dispatching. For example, the third button reads "3. Empty" for an
        // unused slot and sets m_SelectedSaveSlot to 2. selectedRow is reassigned, so the
        // anonymous listeners cannot capture it, and each listener carries its own literal index
        // instead.
        int selectedRow = 0;
        btnRouteSlot_01.setText("1. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 0;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 1;
        btnRouteSlot_02.setText("2. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_02.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 1;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 2;
        btnRouteSlot_03.setText("3. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_03.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 2;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 3;
        btnRouteSlot_04.setText("4. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_04.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 3;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 4;
        btnRouteSlot_05.setText("5. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_05.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 4;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 5;
        btnRouteSlot_06.setText("6. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_06.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 5;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 6;
        btnRouteSlot_07.setText("7. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_07.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 6;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 7;
        btnRouteSlot_08.setText("8. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_08.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 7;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 8;
        btnRouteSlot_09.setText("9. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_09.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 8;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 9;
        btnRouteSlot_10.setText("10. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_10.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 9;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 10;
        btnRouteSlot_11.setText("11. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_11.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 10;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 11;
        btnRouteSlot_12.setText("12. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_12.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 11;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 12;
        btnRouteSlot_13.setText("13. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_13.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 12;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 13;
        btnRouteSlot_14.setText("14. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_14.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 13;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 14;
        btnRouteSlot_15.setText("15. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_15.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 14;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 15;
        btnRouteSlot_16.setText("16. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_16.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 15;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 16;
        btnRouteSlot_17.setText("17. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_17.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 16;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 17;
        btnRouteSlot_18.setText("18. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_18.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 17;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 18;
        btnRouteSlot_19.setText("19. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_19.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 18;
                btnRouteSlot_onClick();
            }
        });

        selectedRow = 19;
        btnRouteSlot_20.setText("20. " + arrayRouteNames[selectedRow]);
        btnRouteSlot_20.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {   m_SelectedSaveSlot = 19;
                btnRouteSlot_onClick();
            }
        });

        // Applies the prompt text and the delete-button state for the mode fixed above.
        m_UpdateInfoTextAndDeleteButton();
    }

    /**
     * Also called from btnDeleteRoute_onClick after the mode changes. It looks up the views again
     * on each call, and setOnClickListener replaces the previous listener, so repeated calls do
     * not stack handlers.
     */
    private void m_UpdateInfoTextAndDeleteButton()
    {
        lblInfoSaveLoad = findViewById(R.id.lblInfoSaveLoad);
        // LOAD_LOCATION, SAVE_ROUTE, SAVE_LOCATION and DELETE each get their own prompt;
        // LOAD_ROUTE and any other value fall through to the final route-loading prompt.
        String infoText = (m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION) ? "Select a location\nto load" : ((m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_ROUTE) ?
                "Select a slot to save.\nWarning: previously saved\nroutes will be overwritten" : ((m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION) ?
                "Select a slot to save.\nWarning: previously saved\nlocations will be overwritten" :
                ((m_ActionType == SAVE_LOAD_ACTION_TYPE_DELETE) ? "Select a slot to delete.\nThis action cannot be undone." : "Select a route\nto load")));

        lblInfoSaveLoad.setText(infoText);

        btnDeleteRoute = findViewById(R.id.btnDeleteRoute);
        // The delete button is offered only in the two load modes. INVISIBLE hides it but keeps
        // its layout space, and once the screen is in delete mode the button disappears, so delete
        // mode cannot be left from this screen.
        int visibility = ((m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_ROUTE) || (m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION)) ? (View.VISIBLE) : (View.INVISIBLE);
        btnDeleteRoute.setVisibility(visibility);
        // Reassigned on every call to this method; the listener only forwards to
        // btnDeleteRoute_onClick.
        btnDeleteRoute.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnDeleteRoute_onClick();
            }
        });
    }

    /**
     * Moves the open screen into delete mode without finishing it: it scrolls the slot list back
     * to its top, drops any pending save data, and redraws the prompt and the button. The key
     * family stays as onCreate set it, so coming from load-location it clears location slots and
     * coming from load-route it clears route slots.
     */
    private void btnDeleteRoute_onClick ()
    {
        ScrollView scroller = findViewById(R.id.scroller_id_SaveAndLoadRouteActivity);
        scroller.setScrollY(0);

        // From here on, the next slot click takes the delete branch of btnRouteSlot_onClick.
        m_ActionType = SAVE_LOAD_ACTION_TYPE_DELETE;
        m_RouteMessageToBeSaved = "";
        m_RouteMessageToBeSaved_Name = "";
        m_UpdateInfoTextAndDeleteButton();
    }

    /**
     * Dispatches a slot click by the current mode. Load modes may leave the screen open on an
     * empty slot, while save and delete always end in m_SaveRoute, which finishes.
     */
    private void btnRouteSlot_onClick ()
    {
        if ((m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_ROUTE) || (m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION))
            m_LoadRoute();
        else if ((m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_ROUTE) || (m_ActionType == SAVE_LOAD_ACTION_TYPE_SAVE_LOCATION))
        {
            // The toast is built on the application context and shown before m_SaveRoute calls
            // finish().
            Toast toast;
            toast = Toast.makeText(getApplicationContext(), "Saved!", Toast.LENGTH_LONG);
            toast.show();

            m_SaveRoute();
        }
        else if (m_ActionType == SAVE_LOAD_ACTION_TYPE_DELETE)
        {
            Toast toast;
            toast = Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_LONG);
            toast.show();

            // Delete reuses the save path, overwriting the slot's data with "" and its name with
            // "Empty". These are the values m_LoadRoute and m_GetAllRouteNames treat as an unused
            // slot; for example, deleting slot 4 writes "" under the _04 data key and "Empty"
            // under the _04_NAME key.
            m_RouteMessageToBeSaved = "";
            m_RouteMessageToBeSaved_Name = "Empty";
            m_SaveRoute();
        }
    }

    /**
     * Reads the data string of the selected slot in the current key family. An absent key and a
     * deleted slot both give "", which only shows a toast and leaves the screen open for another
     * choice.
     */
    private void m_LoadRoute ()
    {
        // Depends on m_SelectedSaveSlot already being set by the clicked button's listener.
        String sharedPref_Slot = this.m_GetSelectedSlotSharedPref();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sharedPref_ValueToLoad = prefs.getString(sharedPref_Slot, "");

        if (sharedPref_ValueToLoad.isEmpty())
        {   Toast toast;
            toast = Toast.makeText(getApplicationContext(), "This slot is empty.", Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            // Only the two load modes reach this method, so one of these branches always runs for
            // a non-empty slot.
            if (m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_ROUTE)
            {
                Toast toast;
                toast = Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG);
                toast.show();

                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // its task, and the stored string travels in the INTENT_EXTRA_MESSAGE_VALUE extra.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("INTENT_EXTRA_MESSAGE_VALUE", sharedPref_ValueToLoad);
                // The origin extra is the fixed integer 3 for every route loaded from this screen.
                intent.putExtra("INTENT_EXTRA_ORIGIN", 3);

                startActivity(intent);

                // The same stored string is also broadcast within the process as ACTION_SEND with
                // the extra "message", and it reaches only receivers registered with
                // LocalBroadcastManager for that action.
                final Intent localBroadcastIntent = new Intent();
                localBroadcastIntent.setAction(Intent.ACTION_SEND);
                localBroadcastIntent.putExtra("message", sharedPref_ValueToLoad);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcastIntent);

                // Closes the slot screen once the data has been handed over both ways.
                finish();
            }
            else if (m_ActionType == SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION)
            {
                // Assigned before finish() so the value is already in place when the caller
                // receives RESULT_OK.
                m_LoadedLocation_str = sharedPref_ValueToLoad;

                Intent location_Intent = new Intent();
                setResult(RESULT_OK, location_Intent);

                // Asks for no enter or exit animation on the transition back to the caller.
                overridePendingTransition(0,0);

                finish();
            }
        }
    }

    /**
     * Writes the pending data and name into the selected slot's two keys of the current key family
     * through one editor, then finishes. Both save and delete use it, and they differ only in the
     * field values set beforehand. apply() updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    private void m_SaveRoute ()
    {
        String sharedPref_Slot = this.m_GetSelectedSlotSharedPref();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sharedPref_Slot, m_RouteMessageToBeSaved);

        // The name key must come from the same family and the same index as the data key above, so
        // that a slot's label and content stay paired.
        sharedPref_Slot = this.m_GetSelectedSlotSharedPref_Name();
        editor.putString(sharedPref_Slot, m_RouteMessageToBeSaved_Name);

        editor.apply();
        finish();
    }

    /**
     * Maps m_SelectedSaveSlot to the slot's data key: index k gives the key numbered k+1, so index
     * 9 yields SHARED_PREF_SAVE_LOAD_SLOT_10, or SHARED_PREF_SAVE_LOAD_LOC_SLOT_10 for locations.
     * The route array is built first and swapped for the location array when m_IsLocationOrRoute
     * says so.
     */
    private String m_GetSelectedSlotSharedPref ()
    {
        String[] arraySharedPref = new String[] {
                SHARED_PREF_SAVE_LOAD_SLOT_01,
                SHARED_PREF_SAVE_LOAD_SLOT_02,
                SHARED_PREF_SAVE_LOAD_SLOT_03,
                SHARED_PREF_SAVE_LOAD_SLOT_04,
                SHARED_PREF_SAVE_LOAD_SLOT_05,
                SHARED_PREF_SAVE_LOAD_SLOT_06,
                SHARED_PREF_SAVE_LOAD_SLOT_07,
                SHARED_PREF_SAVE_LOAD_SLOT_08,
                SHARED_PREF_SAVE_LOAD_SLOT_09,
                SHARED_PREF_SAVE_LOAD_SLOT_10,
                SHARED_PREF_SAVE_LOAD_SLOT_11,
                SHARED_PREF_SAVE_LOAD_SLOT_12,
                SHARED_PREF_SAVE_LOAD_SLOT_13,
                SHARED_PREF_SAVE_LOAD_SLOT_14,
                SHARED_PREF_SAVE_LOAD_SLOT_15,
                SHARED_PREF_SAVE_LOAD_SLOT_16,
                SHARED_PREF_SAVE_LOAD_SLOT_17,
                SHARED_PREF_SAVE_LOAD_SLOT_18,
                SHARED_PREF_SAVE_LOAD_SLOT_19,
                SHARED_PREF_SAVE_LOAD_SLOT_20,
        };

        if (m_IsLocationOrRoute == DEALING_WITH_LOCATIONS)
            arraySharedPref = new String[] {
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_01,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_02,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_03,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_04,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_05,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_06,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_07,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_08,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_09,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_10,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_11,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_12,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_13,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_14,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_15,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_16,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_17,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_18,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_19,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_20,
            };

        // Valid only for indexes 0 to 19; the initial -1 would throw here.
        return arraySharedPref[m_SelectedSaveSlot];
    }

    /**
     * Same index-to-key mapping as m_GetSelectedSlotSharedPref, but for display-name keys. Both
     * helpers read the same flag and index, so within one m_SaveRoute call the data key and the
     * name key always belong to the same slot.
     */
    private String m_GetSelectedSlotSharedPref_Name ()
    {
        String[] arraySharedPref_Name = new String[] {
                SHARED_PREF_SAVE_LOAD_SLOT_01_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_02_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_03_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_04_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_05_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_06_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_07_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_08_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_09_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_10_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_11_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_12_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_13_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_14_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_15_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_16_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_17_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_18_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_19_NAME,
                SHARED_PREF_SAVE_LOAD_SLOT_20_NAME
        };
        
        if (m_IsLocationOrRoute == DEALING_WITH_LOCATIONS)
            arraySharedPref_Name = new String[] {
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_01_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_02_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_03_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_04_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_05_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_06_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_07_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_08_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_09_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_10_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_11_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_12_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_13_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_14_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_15_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_16_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_17_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_18_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_19_NAME,
                    SHARED_PREF_SAVE_LOAD_LOC_SLOT_20_NAME,
            };

        // Index 0 yields the _01_NAME key of the chosen family; like the data helper, it requires
        // an index from 0 to 19.
        return arraySharedPref_Name[m_SelectedSaveSlot];
    }
}
