package r485.connectiq.com.wearroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.maps.internal.PolylineEncoding;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import r485.connectiq.com.wearroutes.jstrava.api.JStravaV3;

@RunWith(RobolectricTestRunner.class)
public class StravaTest {

    private MainActivity main;
    /**
     * The launch intent recorded by the last click. It is used twice: to build the screen, and to
     * hand the screen's result back to main.
     */
    private ShadowActivity.IntentForResult open;
    private MainActivityStravaRoutes strava;

    @Before
    public void signInAndStartTheStandIns() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // The field is static, so without this reset a date picked in an earlier test of the same
        // JVM would still be set here.
        MainActivityStravaRoutes.m_SearchDate = -1;
        main = MainActivityTest.main(null);
    }

    private String open(int button, String waitForText) throws InterruptedException {
        open = MainActivityTest.click(main, button);
        // setup() takes the activity through create, start and resume, so its loading is already
        // under way when waitFor starts polling.
        strava = Robolectric.buildActivity(MainActivityStravaRoutes.class, open.intent).setup().get();
        return waitFor(waitForText);
    }

    private String waitFor(String text) throws InterruptedException {
        StandIns.waitFor(() -> screen().contains(text));
        return screen();
    }

    private String screen() {
        return StandIns.texts(strava.getWindow().getDecorView());
    }

    private void tap(String text) {
        find(strava.getWindow().getDecorView(), text).performClick();
    }

    /**
     * A depth-first search that returns the first TextView whose text contains the given part, or
     * null if there is none. Buttons are TextViews, so they match too. Unlike StandIns.texts, it
     * does not skip hidden views.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the screen to hand its polyline back, and gives MainActivity the result. */
    private int pointsReturned() throws InterruptedException {
        // Waiting for finish means the result code and intent read below are final.
        StandIns.waitFor(() -> strava.isFinishing());
        // Delivers the result before the asserts, so MainActivity has stored the route before it
        // is decoded and before its shown text is compared.
        shadowOf(main).receiveResult(open.intent, shadowOf(strava).getResultCode(), shadowOf(strava).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(strava).getResultCode());
        // m_StravaRoute holds the encoded polyline that came back. Decoding it gives one LatLng
        // per point.
        int points = PolylineEncoding.decode(MainActivity.m_StravaRoute).size();
        assertEquals(MainActivityTest.shown(main), points + " points");
        return points;
    }

    @Test
    public void routesPageOneListsTheRoutesWithAUsableMap() throws Exception {
        String page = open(R.id.btnMainStravaRoutes, "Lakeside loop");
        // (?s) lets .* span lines. The pattern needs the name, then a 'Route number 1' line, then
        // a distance line such as '12.3 km = 7.6 mi', each on a line of its own.
        assertTrue(page.matches("(?s).*\nLakeside loop\nRoute number 1\n\\d+\\.\\d km = \\d+\\.\\d mi\n.*"));
        // Page one shows the forward >> and no back <<.
        assertTrue(page.contains("Old Town climb") && page.contains(">>") && !page.contains("<<"));
        assertFalse(page.contains("Vineyard loop") || page.contains("Meadow climb"));
    }

    @Test
    public void forwardShowsPageTwoAndBackReturns() throws Exception {
        open(R.id.btnMainStravaRoutes, ">>");
        tap(">>");
        String page = waitFor("<<");
        assertTrue(page.contains("Harbour climb") && page.contains("Meadow climb") && !page.contains("Lakeside loop"));
        tap("<<");
        page = waitFor("Lakeside loop");
        assertTrue(page.contains(">>") && !page.contains("Meadow climb"));
    }

    @Test
    public void aTappedRouteReturnsItsFullPolyline() throws Exception {
        open(R.id.btnMainStravaRoutes, "Lakeside loop");
        tap("Lakeside loop");
        // The full polyline carries every point of the route.
        assertEquals(8, pointsReturned());
    }

    @Test
    public void anItemWhoseFullFetchFailsReturnsItsSummaryPolyline() throws Exception {
        open(R.id.btnMainStravaRoutes, "Harbour loop");
        tap("Harbour loop");
        assertEquals(4, pointsReturned());
    }

    @Test
    public void aFirstVisitWithoutNetworkSaysSoAndTheNextVisitLoads() throws Exception {
        // As on the first visit: no client and no athlete yet, and then the network is down.
        for (String firstVisit : new String[] {"strava", "athlete"}) {
            // Nulls the static client and athlete fields by reflection, so the screen has to build
            // them again, as on a first visit.
            Field field = MainActivityStravaRoutes.class.getDeclaredField(firstVisit);
            field.setAccessible(true);
            field.set(null, null);
        }
        String api = System.getProperty(JStravaV3.BASE_URL_SETTING);
        // Port 0 yields a free port, and the socket closes at the end of the try. After that,
        // nothing listens there and connections to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(JStravaV3.BASE_URL_SETTING, "http://localhost:" + closed.getLocalPort());
        }
        open = MainActivityTest.click(main, R.id.btnMainStravaRoutes);
        ActivityController<MainActivityStravaRoutes> offline = Robolectric.buildActivity(MainActivityStravaRoutes.class, open.intent).setup();
        try {
            StandIns.waitFor(() -> "Error loading routes".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty(JStravaV3.BASE_URL_SETTING, api);
        }
        // Tears down the offline screen before a second one is opened from the same MainActivity.
        offline.pause().stop().destroy();
        assertTrue(open(R.id.btnMainStravaRoutes, "Lakeside loop").contains(">>"));
    }

    @Test
    public void activitiesOfTheLastYearListWithTheirTimes() throws Exception {
        String list = open(R.id.btnMainStravaActivities, "Lakeside loop");
        // Checks both forms of the elapsed time: one with hours and one without.
        assertTrue(list.contains("Lakeside loop\n") && list.contains("\n1:02:05\n") && list.contains("\n02:05\n"));
        assertTrue(list.contains("Old Town ride"));
        assertFalse(list.contains("Harbour run") || list.contains("Meadow climb"));
        tap("Forest ride");
        assertEquals(8, pointsReturned());
    }

    @Test
    public void searchByDateNarrowsTheListToTheWindowAroundTheDay() throws Exception {
        open(R.id.btnMainStravaActivities, "Search by date");
        tap("Search by date");
        // Lets the dialog fragment be committed before it is looked up by its tag.
        MainActivityTest.idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) strava.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -150);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String list = waitFor("Harbour run");
        assertTrue(list.contains("Vineyard loop") && list.contains("Old Town ride"));
        assertFalse(list.contains("River climb") || list.contains("Meadow climb"));
    }

}
