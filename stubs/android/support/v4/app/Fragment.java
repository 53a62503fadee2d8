// Stand-in for the support library's Fragment: the served support-v4 (r7) is older than this
// code, so the framework's own Fragment does the work.
package android.support.v4.app;

/**
 * Unlike the support class, this Fragment is a framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
