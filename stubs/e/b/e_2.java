// Stand-in for a download library under short names (not served): told of a download's progress.
package e.b;

public interface e_2 {
    void a(i_2 progress);
}
