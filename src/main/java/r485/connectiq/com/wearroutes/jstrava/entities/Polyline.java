package r485.connectiq.com.wearroutes.jstrava.entities;

/**
 * The map of a route or an activity: its full and its summary polyline, both encoded.
 */
public class Polyline {

    private String polyline;
    private String summaryPolyline;

    public String getPolyline() {
        return polyline;
    }

    public String getSummaryPolyline() {
        return summaryPolyline;
    }

}
