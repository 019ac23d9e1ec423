/*
 * Holds one Strava activity, filled by the Gson instance in JStravaV3. Its underscore naming
 * policy maps JSON keys such as elapsed_time and start_date_local onto these camel-case fields.
 */
package r485.connectiq.com.wearroutes.jstrava.entities;

/**
 * A recorded activity: distance in metres, elapsed time in seconds, local start as ISO text.
 */
public class Activity {

    private long id;
    private String name;
    private String description;
    private double distance;
    private int elapsedTime;
    private String startDateLocal;
    private Polyline map;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getDistance() {
        return distance;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public String getStartDateLocal() {
        return startDateLocal;
    }

    public Polyline getMap() {
        return map;
    }

}
