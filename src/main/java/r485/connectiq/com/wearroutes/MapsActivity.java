package r485.connectiq.com.wearroutes;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Values that the route screens share: the key of the travel mode and today's day number.
 */
public class MapsActivity {

    public static final String SHARED_PREF_LAST_MODE = "SHARED_PREF_LAST_MODE";

    /**
     * Days since 1 January 1970 in the device's time zone: the same number all day, one more the
     * next day.
     */
    public static int m_Today() {
        long now = System.currentTimeMillis();
        return (int) TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
    }

}
