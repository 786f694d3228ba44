// Stand-in for a download library under short names (not served): told when a download starts.
package e.b;

public interface f_2 {
    void a();
}
