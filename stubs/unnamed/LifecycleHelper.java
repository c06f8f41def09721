/*
 * Stand-in for the ad mediation layer's lifecycle hooks: no ad network runs, so there is nothing
 * to pause, resume or destroy.
 */
package unnamed;

public class LifecycleHelper {
    public static void pause() {
    }

    public static void resume() {
    }

    public static void destroy() {
    }
}
