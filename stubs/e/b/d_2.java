// Stand-in for a download library under short names (not served): a pause listener; this stand-in never pauses.
package e.b;

public interface d_2 {
    void onPause();
}
