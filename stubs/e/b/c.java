// Stand-in for a download library under short names (not served): told on the main thread when a download ends.
package e.b;

public interface c {
    void a();

    void b(a error);
}
