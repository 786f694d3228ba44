// Stand-in for a download library under short names (not served): makes a download request.
package e.b;

public class g_2 {
    public static e.b.q.b a(String url, String dirPath, String fileName) {
        return new e.b.q.b(url, dirPath, fileName);
    }
}
