package r485.connectiq.com.wearroutes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import r485.connectiq.com.wearroutes.jstrava.api.JStravaV3;
import standin.DirectionsApiStandIn;
import standin.StravaApiStandIn;

/**
 * Starts the stand-ins of stubs/ on localhost once, points the app's settings at them, and helps
 * the tests and the start drive the screens.
 */
final class StandIns {

    static final String STRAVA_TOKEN = "stand-in-token";
    private static boolean started;

    static synchronized void start(Context context) throws IOException {
        if (!started) {
            System.setProperty(JStravaV3.BASE_URL_SETTING, new StravaApiStandIn(Paths.get("stubs/strava.json"), STRAVA_TOKEN).baseUrl());
            System.setProperty(NewDestinationActivity.DIRECTIONS_URL_SETTING, new DirectionsApiStandIn(Paths.get("stubs/places.csv")).baseUrl());
            // google-maps-services sends nothing with a key that doesn't look like Google's.
            System.setProperty(NewDestinationActivity.DIRECTIONS_KEY_SETTING, "AIzaStandInKey");
            started = true;
        }
        // The setting that stands in for the Strava sign-in.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MainActivity.SHARED_PREF_STRAVA_ACCESS_TOKEN, STRAVA_TOKEN).commit();
    }

    /** The texts of the visible views under the root, one a line. */
    static String texts(View view) {
        StringBuilder answer = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            answer.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                answer.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return answer.toString();
    }

    /** Lets background threads and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

}
