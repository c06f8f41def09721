/*
 * Stand-in for the support library's Fragment (not served on Maven Central): it hands on to the
 * platform's android.app.Fragment, which has every member the app's fragments call.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
