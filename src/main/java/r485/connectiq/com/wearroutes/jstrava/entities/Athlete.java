package r485.connectiq.com.wearroutes.jstrava.entities;

/**
 * The signed-in athlete, as Strava's API returns it.
 */
public class Athlete {

    private long id;

    public long getId() {
        return id;
    }

}
