package r485.connectiq.com.wearroutes.jstrava.entities;

/**
 * A route that the athlete planned; its distance is in metres.
 */
public class Route {

    private long id;
    private String name;
    private String description;
    private double distance;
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

    public Polyline getMap() {
        return map;
    }

}
