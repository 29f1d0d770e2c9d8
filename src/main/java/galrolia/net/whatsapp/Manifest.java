/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant for use in code.
 */
package galrolia.net.whatsapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "galrolia.net.whatsapp.permission.C2D_MESSAGE";
    }
}
