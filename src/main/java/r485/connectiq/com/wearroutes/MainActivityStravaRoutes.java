/*
 * Fetches the signed-in athlete's Strava routes or activities on a background thread, shows them
 * as tappable text entries, and hands the chosen entry's polyline back to MainActivity. Routes are
 * shown when MainActivity.m_ReadFileType is 700; for any other value, activities are shown.
 * onCreate starts a fetch through m_RunMethodInThread, which fills the static lists and posts
 * REFRESH_SCREEN to the main looper. The one-second poll started in onResume calls m_ShowData,
 * which rebuilds the screen and marks it ALREADY_REFRESHED. A tap stores the entry's id and
 * summary polyline and starts a detail fetch that sets m_PolylineToLoad. The next poll tick then
 * writes it to MainActivity.m_StravaRoute and finishes with RESULT_OK.
 */
package r485.connectiq.com.wearroutes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import r485.connectiq.com.wearroutes.jstrava.api.JStravaV3;
import r485.connectiq.com.wearroutes.jstrava.entities.Activity;
import r485.connectiq.com.wearroutes.jstrava.entities.Athlete;
import r485.connectiq.com.wearroutes.jstrava.entities.Route;

/**
 * All shared state is static, so the client, lists, page number and search date outlive any one
 * instance of the screen, and the nested picker fragment can write them directly.
 */
public class MainActivityStravaRoutes extends AppCompatActivity {

    /**
     * Page size of findAthleteRoutes as this class assumes it: a page holding exactly this many
     * routes is taken to mean another page may follow.
     */
    private static final int ROUTES_PER_PAGE = 30;

    private final static int GET_ATHLETE = 1;
    private final static int GET_ROUTE_OR_ACTIVITY_TO_LOAD = 2;

    /**
     * Created lazily on the fetch thread and reused by every later fetch.
     */
    private static JStravaV3 strava;
    private static Athlete athlete;
    private static List <Route> routes;
    private static List <Activity> activities;
    /**
     * Has no initializer, so it is 0. The three display states are -1 (nothing fetched yet), 200
     * (a fetch ended and the screen must be rebuilt) and 0 (the current lists are already drawn).
     */
    private static int ALREADY_REFRESHED;
    private static int ERROR_EMPTY_DATA = 501;
    private static int REFRESH_SCREEN = 200;
    private static int UNDEFINED = -1;
    public static int m_ListStatusForDisplay = UNDEFINED;
    /**
     * Seconds since the epoch at UTC midnight of the day chosen in the picker. A value of 0 or
     * less means no date was chosen. It only affects the activity fetch, and nothing in this class
     * resets it, so it applies to every later activity fetch.
     */
    public static long m_SearchDate = -1;
    /**
     * Id of the tapped route or activity, read by the detail fetch on the worker thread.
     */
    private static long m_IdActivityOrRouteToLoad = -1;
    /**
     * Non-null once a selection is ready; the next m_ShowData call returns it and closes the
     * screen.
     */
    private static String m_PolylineToLoad = null;
    private static String m_PolylineToLoad_BU = null; // POLYLINE FROM LIST SELECTED THEN IF FILE NOT ACCESSIBLE GO BACK TO PREVIOUS WORKING POLYLINE
    /**
     * One-based page passed to findAthleteRoutes. Because it is static, reopening the screen shows
     * the same page again.
     */
    private static int m_RoutePage = 1;

    /**
     * Created while the activity is constructed on the main thread, so the polling runnable runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private int delay = 1000; //milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first, so a polyline fetched for an earlier instance that never returned it
        // cannot make the first poll tick close this screen.
        m_PolylineToLoad = null;
        m_PolylineToLoad_BU = null;
        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setGravity(Gravity.LEFT);
        activityLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gradient, null));
        setContentView(activityLayout);
        // When lists of the current type were already drawn in an earlier visit, they are redrawn
        // at once. The fetch below still runs and triggers a second redraw when it posts
        // REFRESH_SCREEN.
        if (m_ListStatusForDisplay == ALREADY_REFRESHED && ((routes != null && MainActivity.m_ReadFileType == 700) || (activities != null && MainActivity.m_ReadFileType == 600))) {
            m_ListStatusForDisplay = REFRESH_SCREEN;
            m_ShowData();
        }
        m_RunMethodInThread(GET_ATHLETE);
    }

    /**
     * The picker's onDateSet stores the chosen day and starts a new fetch; it does not redraw
     * anything itself.
     */
    private void m_ShowDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onResume() {
        // Polls every second because the fetch thread writes to static fields and posts only the
        // refresh flag to the UI. Each tick redraws once REFRESH_SCREEN is set, or returns to the
        // caller once a polyline has been chosen.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                m_ShowData();
                handler.postDelayed(runnable, delay);
            }
        }, delay);
        super.onResume();
    }

    /**
     * Called by every poll tick. A pending selection takes priority over redrawing, and a redraw
     * happens only in state 200, so ticks in states 0 and -1 do nothing.
     */
    private void m_ShowData() {
        if (m_PolylineToLoad != null) {
            m_ReturnToRouteMaker(m_PolylineToLoad);
        } else if (m_ListStatusForDisplay != ALREADY_REFRESHED && m_ListStatusForDisplay != UNDEFINED) {
            LinearLayout linearLayout1 = null;
            LinearLayout.LayoutParams linearLayout1LayoutParams = null;

            LinearLayout rootLayoutScrollView = new LinearLayout(this);
            rootLayoutScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ScrollView scrollView = new ScrollView(this);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout1 = new LinearLayout(this);
            linearLayout1.setOrientation(LinearLayout.VERTICAL);
            linearLayout1.setGravity(Gravity.LEFT);
            linearLayout1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gradient, null));
            linearLayout1LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so the indent of each entry does not scale with screen
            // density.
            linearLayout1LayoutParams.leftMargin = 180;
            linearLayout1LayoutParams.rightMargin = 80;

            // Uses the same test as the fetch thread, so the list shown is the one that was
            // fetched. A null list means the fetch failed and only a toast is shown over an empty
            // layout.
            if (MainActivity.m_ReadFileType == 700) {
                if (routes == null) {
                    Toast.makeText(getApplicationContext(), "Error loading routes", Toast.LENGTH_LONG).show();
                } else {
                    m_ShowRoutes(linearLayout1, linearLayout1LayoutParams);
                }
            } else {
                if (activities == null) {
                    Toast.makeText(getApplicationContext(), "Error loading activities", Toast.LENGTH_LONG).show();
                } else {
                    m_ShowActivities(linearLayout1, linearLayout1LayoutParams);
                }
            }
            scrollView.addView(linearLayout1);
            rootLayoutScrollView.addView(scrollView);
            setContentView(rootLayoutScrollView);
            // Later ticks do nothing until a fetch posts REFRESH_SCREEN again.
            m_ListStatusForDisplay = ALREADY_REFRESHED;
        }
    }

    /**
     * Builds the paging row and one entry per route that passes m_ValidateRoute. Invalid routes
     * are skipped silently.
     */
    private void m_ShowRoutes(LinearLayout aDisplayLayout , LinearLayout.LayoutParams aLinearLayout1LayoutParams) {
        LinearLayout navigationLayout = new LinearLayout(this);
        LinearLayout.LayoutParams navigationLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        navigationLayout.setOrientation(LinearLayout.HORIZONTAL);
        navigationLayout.setGravity(Gravity.RIGHT);
        // Counts the buttons: back when past page 1, and forward when the page is full. A 29-route
        // page on page 1 shows no row at all.
        int buttonCount = 0;
        if (m_RoutePage > 1) {
            buttonCount++;
        }
        if (routes.size() == ROUTES_PER_PAGE) {
            buttonCount++;
        }
        if (buttonCount > 0) {
            // The weight sum is set only when both buttons are present.
            if (buttonCount > 1) {
                navigationLayout.setWeightSum(buttonCount);
            }
            if (m_RoutePage > 1) {
                Button buttonsListBackward = new Button(this);
                buttonsListBackward.setText("<<");
                buttonsListBackward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Paging changes the static page and refetches. The current list stays on
                        // screen until the thread posts the refresh flag.
                        if (m_RoutePage > 1) {
                            m_RoutePage--;
                            m_RunMethodInThread(GET_ATHLETE);
                        }
                    }
                });
                buttonsListBackward.setBackgroundColor(Color.CYAN);
                navigationLayout.addView(buttonsListBackward);
            }
            if (routes.size() == ROUTES_PER_PAGE) {
                Button buttonsListForward = new Button(this);
                buttonsListForward.setText(">>");
                buttonsListForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the next page turns out to be empty, the fetch thread steps back one
                        // page, so the same full page is shown again.
                        m_RoutePage++;
                        m_RunMethodInThread(GET_ATHLETE);
                    }
                });
                buttonsListForward.setBackgroundColor(Color.GREEN);
                navigationLayout.addView(buttonsListForward);
            }
            aDisplayLayout.addView(navigationLayout, navigationLayoutLayoutParams);
        }
        List<TextView> displayedListOfRoutes = new ArrayList<>();
        if (m_ListStatusForDisplay == REFRESH_SCREEN) {
            for (int i = 0; i < routes.size(); i++) {
                Route route = routes.get(i);
                if (m_ValidateRoute(route)) {
                    TextView oTextView = new TextView(this);
                    // For example, 12345 m gives 12.3 km, and 12.345 × 0.621371 ≈ 7.67 gives 7.7
                    // mi; String.format uses the default locale's decimal separator.
                    double distanceKM = route.getDistance() / 1000;
                    String distanceFormatKM = String.format("%.1f", distanceKM);
                    String distanceFormatMI = String.format("%.1f", distanceKM * 0.621371);
                    String distanceFD = distanceFormatKM + " km = " + distanceFormatMI + " mi";
                    String displayText = "\n" + route.getName() + "\n";
                    if (route.getDescription() != null) {
                        displayText += route.getDescription() + "\n";
                    }
                    displayText += distanceFD + "\n\n";
                    oTextView.setText(displayText);
                    oTextView.setTextColor(Color.WHITE);
                    // A tap saves the id for the detail fetch and keeps the list's summary
                    // polyline as a fallback. The screen closes only when a later poll tick sees
                    // m_PolylineToLoad.
                    oTextView.setOnClickListener(view -> {
                        m_IdActivityOrRouteToLoad = route.getId();
                        m_PolylineToLoad_BU = route.getMap().getSummaryPolyline();
                        m_RunMethodInThread(GET_ROUTE_OR_ACTIVITY_TO_LOAD);
                    });
                    displayedListOfRoutes.add(oTextView);
                }
            }
            for (TextView oTextView : displayedListOfRoutes) {
                oTextView.setLayoutParams(aLinearLayout1LayoutParams);
                aDisplayLayout.addView(oTextView);
            }
        } else {
            TextView oTextView = new TextView(this);
            oTextView.setText("No data to show :-/");
            oTextView.setTextColor(Color.WHITE);
            displayedListOfRoutes.add(oTextView);
        }
    }

    /**
     * Accepts a route with non-negative distance and a summary polyline of at least 8 characters.
     * Any exception, such as from a null map or polyline, is caught and counts as invalid.
     */
    private boolean m_ValidateRoute(Route aRoute){
        boolean validRoute = false;
        try {
            if(aRoute.getDistance() >= 0) {
                if (aRoute.getMap().getSummaryPolyline().length() >= 8) {
                    validRoute = true;
                }
            }
        }catch (Exception e) {
        }
        return validRoute;
    }

    private boolean m_ValidateActivity(Activity aActivity){
        boolean validActivity = false;
        try {
            // length() >= 0 holds for any string, so the start-date test only rejects an activity
            // by throwing when the date is null, which the catch turns into false.
            if((aActivity.getDistance() >= 0) && (aActivity.getElapsedTime() >= 0) && (aActivity.getStartDateLocal().length() >= 0)) {
                if (aActivity.getMap().getSummaryPolyline().length() >= 8) {
                    validActivity = true;
                }
            }
        }catch (Exception e) {
        }
        return validActivity;
    }

    /**
     * Same layout as the route list, but with a date-search button in place of paging and an
     * elapsed time under the distance.
     */
    private void m_ShowActivities(LinearLayout aDisplayLayout , LinearLayout.LayoutParams aLinearLayout1LayoutParams) {
        List<TextView> displayedListOfActivities = new ArrayList<>();
        if (m_ListStatusForDisplay == REFRESH_SCREEN) {
            Button buttonDatePicker = new Button (this);
            buttonDatePicker.setText("Search by date");
            buttonDatePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_ShowDatePicker();
                }
            });
            buttonDatePicker.setBackgroundColor(Color.GREEN);
            aDisplayLayout.addView(buttonDatePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (m_ValidateActivity(activity)) {
                    TextView oTextView = new TextView(this);
                    double distanceKM = activity.getDistance() / 1000;
                    String distanceFormatKM = String.format("%.1f", distanceKM);
                    String distanceFormatMI = String.format("%.1f", distanceKM * 0.621371);
                    String distanceFD = distanceFormatKM + " km = " + distanceFormatMI + " mi";
                    // Splits seconds into h:mm:ss, omitting the hour part when it is zero. For
                    // example, 3725 s gives 1 h, 125 s left, 2 min, 5 s → "1:02:05"; 125 s gives
                    // "02:05".
                    int diffInSec = activity.getElapsedTime();
                    int hours = diffInSec / 3600;
                    diffInSec -= hours * 3600;
                    final int minutes = diffInSec / 60;
                    diffInSec -= minutes * 60;
                    final int seconds = diffInSec;
                    String diff = "";
                    if (hours > 0) {
                        diff += String.valueOf(hours) + ":";
                    }
                    diff += String.format("%02d", minutes) + ":";
                    diff += String.format("%02d", seconds);
                    // Each run of letters in the local start timestamp, such as the date/time
                    // separator and a trailing zone letter, becomes a space, leaving only digits
                    // and punctuation.
                    String displayText = "\n" + activity.getStartDateLocal().replaceAll("[A-z]+", " ") + "\n";
                    if (activity.getName() != null) {
                        displayText += activity.getName() + "\n";
                    }
                    if (activity.getDescription() != null) {
                        displayText += activity.getDescription() + "\n";
                    }
                    displayText += distanceFD + "\n" + diff + "\n\n";
                    oTextView.setText(displayText);
                    oTextView.setTextColor(Color.WHITE);
                    oTextView.setOnClickListener(view -> {
                        m_IdActivityOrRouteToLoad = activity.getId();
                        m_PolylineToLoad_BU = activity.getMap().getSummaryPolyline();
                        m_RunMethodInThread(GET_ROUTE_OR_ACTIVITY_TO_LOAD);
                    });
                    displayedListOfActivities.add(oTextView);
                }
            }
            for (TextView oTextView : displayedListOfActivities) {
                oTextView.setLayoutParams(aLinearLayout1LayoutParams);
                aDisplayLayout.addView(oTextView);
            }
        } else {
            TextView oTextView = new TextView(this);
            oTextView.setText("No data to show :-/");
            oTextView.setTextColor(Color.WHITE);
            displayedListOfActivities.add(oTextView);
        }
    }

    /**
     * Static with a no-argument constructor, so the fragment manager can recreate it. It reaches
     * the activity's state only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is
            // passed on unchanged.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Start of the chosen day in UTC, in seconds
            m_SearchDate = new DateTime(year +"-" + String.format("%02d",month+1) +"-" + String.format("%02d",day) +"T00:00:00+0000", DateTimeZone.UTC).getMillis();
            // Converted to seconds because the activity fetch computes its window in epoch
            // seconds.
            m_SearchDate = m_SearchDate / 1000;
            // Refetches whichever list is active. In route mode the date is stored but does not
            // change the result.
            m_RunMethodInThread(GET_ATHLETE);
        }
    }

    /**
     * The result goes back through the static MainActivity.m_StravaRoute; the returned intent
     * carries no extras.
     */
    private void m_ReturnToRouteMaker(String aStravaRoute){
        Intent returnIntent = new Intent();
        MainActivity.m_StravaRoute = aStravaRoute;
        setResult(RESULT_OK,returnIntent);
        // Both polylines are cleared before finishing, so the next visit does not return this
        // selection again.
        m_PolylineToLoad = null;
        m_PolylineToLoad_BU = null;
        finish();
    }

    @Override
    protected void onPause() {
        // Stops polling while the screen is not visible. A fetch thread still running keeps
        // writing the static fields, and the next onResume poll picks up its result.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * Network calls cannot run on the main thread. Results land in static fields that the UI
     * polls, and a failed list fetch leaves the list null. The refresh flag is set on the UI
     * thread, so a redraw that is under way cannot overwrite it.
     */
    private static void m_RunMethodInThread(int aMethodToRun){
        // Each call starts a new thread, and calls are not queued, so overlapping fetches each
        // write the same static fields and the last one to finish wins.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run () {
                try {
                    // A failed detail fetch is swallowed here, so it never reaches the outer catch
                    // and never clears the list.
                    if (aMethodToRun == GET_ROUTE_OR_ACTIVITY_TO_LOAD){
                        try {
                            if (MainActivity.m_ReadFileType == 700){
                                Route route = strava.findRoute(m_IdActivityOrRouteToLoad);
                                if (route != null){
                                    // Takes the route's full polyline; the list only held the
                                    // summary polyline.
                                    m_PolylineToLoad = route.getMap().getPolyline();
                                }
                            } else {
                                Activity activity = strava.findActivity(m_IdActivityOrRouteToLoad);
                                if (activity != null) {
                                    m_PolylineToLoad = activity.getMap().getPolyline();
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (m_PolylineToLoad == null){ // FILE NO LONGER ACCESSIBLE
                            m_PolylineToLoad = m_PolylineToLoad_BU; // LOAD BACK UP POLYLINE POINTS FROM THE LIST
                        }
                    }
                    if (aMethodToRun == GET_ATHLETE) {
                        // The client and athlete are created on the first fetch, again until the
                        // athlete has been read, and then shared by every later fetch. The access
                        // token is read each time they are created.
                        if (strava == null || athlete == null){
                            // The client is built with MainActivity.m_StravaAccessToken as it
                            // stands at that moment.
                            strava = new JStravaV3(MainActivity.m_StravaAccessToken);
                            athlete = strava.getCurrentAthlete();
                        }
                        if (MainActivity.m_ReadFileType == 700) {
                            // Fetches the current page of the athlete's routes. A null result
                            // throws on size() and lands in the outer catch, which clears the
                            // list.
                            routes = strava.findAthleteRoutes(athlete.getId(),m_RoutePage);
                            // An empty page steps back one page and fetches again. For example,
                            // moving forward from a full page 2 to an empty page 3 leaves
                            // m_RoutePage at 2 and shows page 2 again.
                            if (routes.size() == 0 && m_RoutePage > 0){
                                m_RoutePage--;
                                routes = strava.findAthleteRoutes(athlete.getId(),m_RoutePage);
                            }
                            // The flag is changed only on the main thread, where the poll tick
                            // reads it.
                            new Handler(Looper.getMainLooper()).post(() -> m_ListStatusForDisplay = REFRESH_SCREEN);
                        } else {
                            // Without a chosen date, the window runs from 31,536,000 s (365 days)
                            // before now up to now, all in epoch seconds.
                            long m_ActualTime = System.currentTimeMillis()/1000;
                            long nbSecondsInOneYear = 60*60*24*365;
                            long dateAfter = m_ActualTime - nbSecondsInOneYear; // 365 DAYS BEFORE TODAY
                            long dateBefore = m_ActualTime;
                            if(m_SearchDate > 0){
                                dateAfter = m_SearchDate - nbSecondsInOneYear;
                                // With a chosen day S, the window is [S − 31,536,000, S +
                                // 172,800]: a year before that day through the end of the
                                // following day.
                                dateBefore = m_SearchDate + 86400*2; // ADD 2 EXTRA DAYS
                            }
                            activities = strava.getCurrentAthleteActivitiesAfterBefore(dateAfter, dateBefore);
                            new Handler(Looper.getMainLooper()).post(() -> m_ListStatusForDisplay = REFRESH_SCREEN);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed list fetch clears the list, so the screen shows its error message.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Which list is cleared depends on MainActivity.m_ReadFileType when the
                        // post runs, not when the fetch began.
                        if (MainActivity.m_ReadFileType == 700) {
                            routes = null;
                        } else {
                            activities = null;
                        }
                        m_ListStatusForDisplay = REFRESH_SCREEN;
                    });
                }
            }
        });
        thread.start();
    }
}
