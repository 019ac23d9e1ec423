/*
 * Robolectric tests that drive MainActivity and the screens it opens. Each next screen is built
 * from the intent the previous one started, so the tests follow the app's real chain of intents.
 * Results are handed back by hand with receiveResult, because Robolectric does not deliver them
 * between screens built separately. The helpers cover starting the main screen, reading its text,
 * clicking, naming, and filling slots.
 */
package r485.connectiq.com.wearroutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Three points, then an instructions section with '#' at both ends. The last point (47.2, 8.3)
     * is what a destination save stores.
     */
    static final String ROUTE = "{m_EncodedRoute}"
            + PolylineEncoding.encode(Arrays.asList(new LatLng(47.1, 8.1), new LatLng(47.2, 8.1), new LatLng(47.2, 8.3)))
            + "}m_EncodedRoute{{m_Instructions}#Head north#Turn right|turn right#:-)#}m_Instructions{";

    /**
     * setup() runs onCreate, so the receiver is registered and the extra is shown. Passing null is
     * the same as launching without a route.
     */
    static MainActivity main(String route) {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("INTENT_EXTRA_MESSAGE_VALUE", route)).setup().get();
    }

    static String shown(Activity main) {
        return ((TextView) main.findViewById(R.id.txtMainRoute)).getText().toString();
    }

    /**
     * Runs the work queued on the main looper; a route sent to a running MainActivity only shows
     * after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the intent started for a result, or null when the click started nothing; the null
     * case is how a refused save is detected.
     */
    static ShadowActivity.IntentForResult click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Types the name key by key, as GiveANameActivity sees it, and presses OK. */
    static void giveName(Intent intent, String name) {
        // The OK button must stay invisible until text is typed, as the asserts before and after
        // the loop require.
        GiveANameActivity screen = Robolectric.buildActivity(GiveANameActivity.class, intent).setup().get();
        Button ok = screen.findViewById(R.id.btnOK_GiveAName);
        EditText input = screen.findViewById(R.id.txtInput_GiveAName);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        for (char c : name.toCharArray()) {
            // The text comes from append. The key event uses the same key code for every character
            // and only signals that a key was released.
            input.append(String.valueOf(c));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        }
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        // The result is only recorded on the name screen; callers pass it on to MainActivity
        // themselves.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * The screen's mode (load, save, location) comes from the action type extra of the given
     * intent.
     */
    static SaveAndLoadRouteActivity slots(Intent intent) {
        return Robolectric.buildActivity(SaveAndLoadRouteActivity.class, intent).setup().get();
    }

    /** Saves from MainActivity's button: a name typed on GiveANameActivity, then the slot picked. */
    static SaveAndLoadRouteActivity saveUnderName(MainActivity main, int button, String name, int slot) {
        ShadowActivity.IntentForResult askName = click(main, button);
        // The name is typed on the screen that MainActivity started for a result.
        giveName(askName.intent, name);
        // An empty result intent is enough, because MainActivity reads the name from
        // GiveANameActivity's static field.
        shadowOf(main).receiveResult(askName.intent, Activity.RESULT_OK, new Intent());
        // MainActivity opens the save screen with a plain startActivity, so it is taken from the
        // started-activity queue; picking a slot then saves.
        SaveAndLoadRouteActivity save = slots(shadowOf(main).getNextStartedActivity());
        save.findViewById(slot).performClick();
        return save;
    }

    /** Fills a slot through SaveAndLoadRouteActivity's save mode, as its callers do. */
    static void saveInSlot(int actionType, String message, String name, int slot) {
        // Uses the same three extras that MainActivity.m_SaveInSlot puts in, which skips the
        // naming step.
        slots(new Intent().putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE, actionType)
                .putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_ROUTE_MESSAGE, message)
                .putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_ROUTE_NAME, name))
                .findViewById(slot).performClick();
    }

    @Test
    public void routeFromThePairedDeviceIsShown() {
        MainActivity main = main(null);
        // With no route, the destination save opens nothing and only shows a toast.
        assertEquals("No route", shown(main));
        assertNull(click(main, R.id.btnMainSaveDestination));
        assertEquals("No route to save", ShadowToast.getTextOfLatestToast());
        // A message on the "/start-activity" path whose data are the route's bytes, handed
        // straight to MessageService.
        MessageEvent event = new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return "/start-activity"; }
            public byte[] getData() { return ROUTE.getBytes(); }
            public String getSourceNodeId() { return "phone"; }
        };
        Robolectric.buildService(MessageService.class).create().get().onMessageReceived(event);
        // Delivers the route that the service sent to the running MainActivity.
        idle();

        assertEquals("3 points\nHead north\nTurn right|turn right\n:-)", shown(main));
        // The service also starts a new MainActivity with origin 1. Building that activity shows
        // the same text, so its intent carries the same message.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("INTENT_EXTRA_ORIGIN", 0));
        assertEquals(shown(main), shown(Robolectric.buildActivity(MainActivity.class, started).setup().get()));
    }

    @Test
    public void aRouteSavedUnderATypedNameLoadsBackTheSame() {
        MainActivity main = main(ROUTE);
        // The save screen finishes once a slot is picked.
        assertTrue(saveUnderName(main, R.id.btnMainSaveRoute, "Commute", R.id.btnRouteSlot_03).isFinishing());

        MainActivity other = main(null);
        // A second MainActivity without a route opens the slots in load mode.
        SaveAndLoadRouteActivity load = slots(click(other, R.id.btnMainLoadRoute).intent);
        Button slot = load.findViewById(R.id.btnRouteSlot_03);
        assertEquals("3. Commute", slot.getText().toString());
        slot.performClick();
        idle();
        Intent started = shadowOf(load).getNextStartedActivity();
        assertEquals(ROUTE, started.getStringExtra("INTENT_EXTRA_MESSAGE_VALUE"));
        // A loaded route starts MainActivity with origin 3 and the exact saved message.
        assertEquals(3, started.getIntExtra("INTENT_EXTRA_ORIGIN", 0));
        assertEquals(shown(main), shown(other));
    }

    @Test
    public void aDeletedSlotIsEmpty() {
        // Fills slot 20 directly, so only the delete path goes through the screens.
        saveInSlot(SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_SAVE_ROUTE, ROUTE, "Old", R.id.btnRouteSlot_20);

        MainActivity main = main(null);
        SaveAndLoadRouteActivity delete = slots(click(main, R.id.btnMainLoadRoute).intent);
        assertEquals("20. Old", ((Button) delete.findViewById(R.id.btnRouteSlot_20)).getText().toString());
        // Delete mode is entered from the load screen; the next slot click deletes instead of
        // loading.
        delete.findViewById(R.id.btnDeleteRoute).performClick();
        assertTrue(((TextView) delete.findViewById(R.id.lblInfoSaveLoad)).getText().toString().startsWith("Select a slot to delete."));
        delete.findViewById(R.id.btnRouteSlot_20).performClick();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        SaveAndLoadRouteActivity load = slots(click(main, R.id.btnMainLoadRoute).intent);
        assertEquals("20. Empty", ((Button) load.findViewById(R.id.btnRouteSlot_20)).getText().toString());
        // In load mode, an empty slot shows a toast and the screen stays open.
        load.findViewById(R.id.btnRouteSlot_20).performClick();
        assertEquals("This slot is empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(load.isFinishing());
    }

    @Test
    public void aSavedDestinationAppearsInTheLocationSlots() {
        // Saves ROUTE's last point (47.2, 8.3) under "Home" in location slot 1.
        saveUnderName(main(ROUTE), R.id.btnMainSaveDestination, "Home", R.id.btnRouteSlot_01);

        SaveAndLoadRouteActivity locations = slots(new Intent().putExtra(SaveAndLoadRouteActivity.INTENT_EXTRA_SAVE_LOAD_ACTION_TYPE, SaveAndLoadRouteActivity.SAVE_LOAD_ACTION_TYPE_LOAD_LOCATION));
        Button slot = locations.findViewById(R.id.btnRouteSlot_01);
        assertEquals("1. Home", slot.getText().toString());
        slot.performClick();
        // Picking a location slot puts its "lat,lon" text into the static field that
        // NewDestinationActivity reads.
        assertEquals("47.2,8.3", SaveAndLoadRouteActivity.m_LoadedLocation_str);
    }

    @Test
    public void unitsAndVibrateAreKeptAcrossARestart() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, click(main(null), R.id.btnMainOptions).intent).setup().get();
        Switch units = options.findViewById(R.id.swcMetricOrImperial);
        assertEquals("Units: metric", units.getText().toString());
        // Turning both switches on stores imperial units and vibrate. Turning vibrate on makes the
        // options screen vibrate with the asserted pattern.
        units.performClick();
        options.findViewById(R.id.swcVibrate).performClick();
        Vibrator vibrator = options.getSystemService(Vibrator.class);
        assertArrayEquals(new long[]{0, 500, 50, 300}, shadowOf(vibrator).getPattern());

        // A new process starts with the fields' defaults.
        MainActivity.m_UnitSystem = 1;
        // The new MainActivity's onCreate reads both values back from the default preferences, so
        // the options screen shows them checked.
        MainActivity.m_Vibrate = false;
        options = Robolectric.buildActivity(OptionsActivity.class, click(main(null), R.id.btnMainOptions).intent).setup().get();
        assertEquals("Units: imperial", ((Switch) options.findViewById(R.id.swcMetricOrImperial)).getText().toString());
        assertTrue(((Switch) options.findViewById(R.id.swcMetricOrImperial)).isChecked());
        assertTrue(((Switch) options.findViewById(R.id.swcVibrate)).isChecked());
    }

    @Test
    public void routeMakerOptionsAskBeforeLeavingAndAProviderChangeClearsTheRoute() {
        // The stored map type 2 is expected back as spinner position 2, which shows that the
        // options screen reads this preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE", 2).commit();
        MainActivity.ROUTE_CALCULATION_MODE = 1;
        MainActivity main = main(ROUTE);
        ShadowActivity.IntentForResult open = click(main, R.id.btnMainRouteMakerOptions);
        MainActivityRouteMakerOptions options = Robolectric.buildActivity(MainActivityRouteMakerOptions.class, open.intent).setup().get();
        // Runs the work queued on the main looper before the spinner selections are read.
        idle();
        assertEquals(1, options.m_RouteCalculationModeSpinner.getSelectedItemPosition());
        assertEquals(2, options.m_MapLayerSpinner.getSelectedItemPosition());

        Spinner provider = options.m_CalculationProviderSpinner;
        // Changing the provider makes Back ask first: onKeyDown consumes the key and shows "Save
        // changes?". The positive button stores provider 1 and finishes the screen.
        provider.setSelection(1);
        assertTrue(options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Save changes?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(options.isFinishing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(options).getInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER", 0));

        // Handing the options result back clears MainActivity's route and resets the flag that the
        // provider change set.
        shadowOf(main).receiveResult(open.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        assertEquals("No route", shown(main));
        assertFalse(MainActivity.m_ResetRouteAfterChangingOptions);
    }

}
