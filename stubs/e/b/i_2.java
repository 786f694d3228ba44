// Stand-in for a download library under short names (not served): a download's progress.
package e.b;

public class i_2 {
    public final long e; // bytes so far
    public final long f; // total bytes, -1 when unknown

    public i_2(long e, long f) {
        this.e = e;
        this.f = f;
    }
}
