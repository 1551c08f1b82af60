/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package hubble.bubble;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE="hubble.bubble.permission.C2D_MESSAGE";
    }
}
