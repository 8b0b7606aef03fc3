/*
 * Holds the app's own maps-receive permission name as a string constant.
 */
package eu.welvilio.behobia;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "eu.welvilio.behobia.permission.MAPS_RECEIVE";
    }
}
