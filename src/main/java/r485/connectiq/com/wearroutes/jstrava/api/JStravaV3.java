package r485.connectiq.com.wearroutes.jstrava.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import r485.connectiq.com.wearroutes.jstrava.entities.Activity;
import r485.connectiq.com.wearroutes.jstrava.entities.Athlete;
import r485.connectiq.com.wearroutes.jstrava.entities.Route;

/**
 * Client of Strava's REST API v3 for the calls the app makes, on behalf of the athlete whose
 * access token it holds. The calls block, so they run off the main thread.
 */
public class JStravaV3 {

    /**
     * The API's base URL is the setting wearroutes.strava.url (a system property), Strava's own
     * unless set.
     */
    public static final String BASE_URL_SETTING = "wearroutes.strava.url";
    private static final String STRAVA_BASE_URL = "https://www.strava.com/api/v3";
    private static final int ROUTES_PER_PAGE = 30;

    private final String accessToken;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public JStravaV3(String accessToken) {
        this.accessToken = accessToken;
    }

    public Athlete getCurrentAthlete() throws IOException {
        return get("/athlete", Athlete.class);
    }

    public List<Route> findAthleteRoutes(long athleteId, int page) throws IOException {
        return Arrays.asList(get("/athletes/" + athleteId + "/routes?page=" + page + "&per_page=" + ROUTES_PER_PAGE, Route[].class));
    }

    public Route findRoute(long id) throws IOException {
        return get("/routes/" + id, Route.class);
    }

    public Activity findActivity(long id) throws IOException {
        return get("/activities/" + id, Activity.class);
    }

    /**
     * The athlete's activities that started between the two times, in epoch seconds.
     */
    public List<Activity> getCurrentAthleteActivitiesAfterBefore(long after, long before) throws IOException {
        return Arrays.asList(get("/athlete/activities?after=" + after + "&before=" + before, Activity[].class));
    }

    private <T> T get(String path, Class<T> type) throws IOException {
        Request request = new Request.Builder()
                .url(System.getProperty(BASE_URL_SETTING, STRAVA_BASE_URL) + path)
                .header("Authorization", "Bearer " + accessToken)
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Strava answered " + response.code() + " to " + path);
            }
            return gson.fromJson(response.body().charStream(), type);
        }
    }

}
